/*
 * Runs the guided introduction: a game board driven by a GameControler, an instruction line, and a
 * row of progress dots, one dot per entry in the initiation_texts array. The fragment registers as
 * GameControler's signal listener. When a level's animation finishes, it fades in the next
 * instruction and dot, and goToNextLevel loads the following level. Reaching the last level
 * schedules endInitiation, which hides the board and reset button, shows the end message and
 * validate button, and logs an analytics event. Validate then tells the listener the introduction
 * is over.
 */
package com.zenvetor.objectivesquare;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Vector;

/**
 * Of the GameControl callbacks, only animationLevelFinished, goToNextLevel and leaveGame act; the
 * others have empty bodies.
 */
public class InitiationFragment extends OSFragment implements GameControler.GameControl {

	GameControler gc = null;
	private ScreenView sv = null;
	private TextView levelInstructions = null;
	private LinearLayout dotFooterEmpty = null;
	private LinearLayout dotFooterFilled = null;
	private LinearLayout centerMessageLayout = null;
	private Vector<View> dots = null;
	/**
	 * Equals the size of initiationTexts. Levels 0 to nbDots-1 index both that list and dots.
	 */
	private int nbDots = 0;
	private TextView centerMessage = null;
	/**
	 * Once true, reset clicks are ignored and endInitiation does nothing.
	 */
	boolean animationStarted = false;
	private Button reset = null;
	private Button validate = null;
	private Vector<String> initiationTexts = null;

	private int curSection = 0;
	private int curLevel = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// The same fragment instance can have its view created again, so progress state is reset
		// here.
		animationStarted = false;
		curSection = 0;
		curLevel = 0;
		View layout = inflater.inflate(R.layout.fragment_initiation, container, false);

		levelInstructions = (TextView) layout.findViewById(R.id.levelInstruction);
		RelativeLayout rlsv = (RelativeLayout) layout.findViewById(R.id.screenView);
		dotFooterEmpty = (LinearLayout) layout.findViewById(R.id.dotFooterEmpty);
		dotFooterFilled = (LinearLayout) layout.findViewById(R.id.dotFooterFilled);
		centerMessage = (TextView) layout.findViewById(R.id.centerMessage);
		centerMessageLayout = (LinearLayout) layout.findViewById(R.id.centerMessageLayout);
		reset = (Button) layout.findViewById(R.id.reset);
		validate = (Button) layout.findViewById(R.id.validate);

		Typeface tf = ObjectiveSquare.getFontRegular();
		levelInstructions.setTypeface(tf);
		centerMessage.setTypeface(tf);

		if (Build.VERSION.SDK_INT < 11) {
			sv = new ScreenView7(getActivity());
		}
		else {
			sv = new ScreenView11(getActivity());
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		int marginH = getResources().getDimensionPixelSize(R.dimen.horizontal_margin_screenview);
		int marginV = getResources().getDimensionPixelSize(R.dimen.vertical_margin_screenview);
		lp.setMargins(marginH, marginV, marginH, marginV);
		// The board is added in code to the screenView container, with margins from resources on
		// each side.
		rlsv.addView(sv, lp);


		initiationTexts = new Vector<String>();
		ObjectiveSquare.loadArray(initiationTexts, R.array.initiation_texts);

		dotFooterFilled.removeAllViews();
		dots = new Vector<View>();
		nbDots = initiationTexts.size();
		// Each step gets an empty dot in dotFooterEmpty and a matching filled dot in
		// dotFooterFilled. Only the first filled dot starts visible, so with 4 texts, 4 empty dots
		// show and one is filled.
		for (int i=0; i<nbDots; i++) {
			View emptyDot = new View(getActivity());
			int dim = getResources().getDimensionPixelSize(R.dimen.dot_size);
			int margin = getResources().getDimensionPixelSize(R.dimen.page_number_padding);
			LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(dim, dim);
			emptyParams.setMargins(margin, margin, margin, margin);
			ObjectiveSquare.setBackground(emptyDot, getResources().getDrawable(R.drawable.dot_empty));
			dotFooterEmpty.addView(emptyDot, emptyParams);

			View filledDot = new View(getActivity());
			LinearLayout.LayoutParams filledParams = new LinearLayout.LayoutParams(dim, dim);
			filledParams.setMargins(margin, margin, margin, margin);
			ObjectiveSquare.setBackground(filledDot, getResources().getDrawable(R.drawable.dot_filled));
			// INVISIBLE keeps the dot's space, so revealing it later does not shift the row.
			if (i>0) {
				filledDot.setVisibility(View.INVISIBLE); 
			}
			dotFooterFilled.addView(filledDot, filledParams);
			dots.add(filledDot);
		}

		// The controller must exist before loadLevel calls into it. The listener is registered
		// through a static method on GameControler, not on gc.
		gc = new GameControler(sv, getActivity(), true);
		GameControler.setOnMySignalListener(this);
		// Level 0 loads without animation, and its text is set directly with no fade.
		loadLevel(0, false);
		levelInstructions.setText(initiationTexts.get(0));

		// Only set while attached, since setting these needs the fragment's resources.
		if (isAdded()) {
			ObjectiveSquare.setBackgroundState(reset, R.drawable.ic_refresh, R.drawable.ic_refresh_sel, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);
			ObjectiveSquare.setBackgroundState(validate, R.drawable.ic_forward, R.drawable.ic_forward_sel, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);
		}

		reset.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignored once the end sequence has started.
				if (!animationStarted) {
					gc.runActionReset();
				}
				
			}
		});
	
		validate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				leaveGame();
					
				
			}
		});
		
		
		return layout;
	}

	@Override
	public void updateSteps(int nbCurrentSteps, int nbObjectiveSteps) {
	}

	private void loadLevel(int level, boolean animate) {
		// Set before calling the controller, so callbacks that read curLevel see the new level.
		curLevel = level;
		gc.loadLevel(curSection, level, animate);
		updateScreen();
	}

	@Override
	public void animationLevelFinished() {
		// nextLevel must be below nbDots, because it indexes both initiationTexts and dots, so the
		// last level shows no next text or dot.
		final int nextLevel = curLevel+1;
		if (nextLevel >= nbDots)
			return;
		// nextLevel is final so the listener below can use it. The text fades out over 500 ms;
		// then, in onAnimationEnd, the new text fades in over 500 ms and the next dot is shown and
		// fades in over 300 ms. For example, when level 0 finishes, text 1 and dot 1 appear.
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		fadeOutAnimation.setDuration(500);
		fadeOutAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				levelInstructions.setText(initiationTexts.get(nextLevel));
				Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
				fadeInAnimation.setDuration(500);
				levelInstructions.startAnimation(fadeInAnimation);
				
				Animation dotFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
				dotFadeIn.setDuration(300);
				dots.get(nextLevel).setVisibility(View.VISIBLE);
				dots.get(nextLevel).startAnimation(dotFadeIn);
			}
		});
		levelInstructions.startAnimation(fadeOutAnimation);
	}


	@Override
	public void goToNextLevel(boolean animate, boolean fadeTransition) {
		// loadLevel has already updated curLevel, so the check below tests the new level. With 4
		// texts, moving to level 3 makes 3+1 equal 4 and starts the timer.
		loadLevel(curLevel+1, animate);
		if (curLevel+1 == nbDots) {
			Handler handler = new Handler();
			// The Runnable runs 6000 ms later on the calling thread's looper, possibly after the
			// fragment is detached, which is why endInitiation checks isAdded.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					endInitiation();
				}
			}, 6000);
		}
	}

	void endInitiation() {
		// This guard makes the end sequence, including the analytics event, run at most once per
		// view, and only while the fragment is added. It also disables reset from then on.
		if (!animationStarted && isAdded()) {
			animationStarted = true;
			// getResources needs the fragment to be attached, which the guard above ensures.
			centerMessage.setText(getResources().getString(R.string.end_initiation));
			fadeOut(levelInstructions);
			fadeOut(sv);
			fadeOut(reset);
			fadeIn(centerMessageLayout);
			fadeIn(validate);

			EasyTracker et = EasyTracker.getInstance(getActivity());
			// Sends an event with category "Initiation", a localized action, and a null label and
			// value.
			et.send(MapBuilder.createEvent("Initiation", "Initiation terminée", null, null).build());
		}
	}
	
	/**
	 * The 600 ms start offset matches fadeOut's 600 ms duration, so the new elements appear as the
	 * old ones finish. fillAfter keeps the final opaque state, and visibility turns VISIBLE at
	 * start so views hidden in the layout show.
	 */
	private void fadeIn(final View v) {
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		animation.setDuration(600);
		animation.setStartOffset(600);
		animation.setFillAfter(true);
		animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				v.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				
			}
		});
		v.startAnimation(animation);
	}
	
	/**
	 * Without fillAfter the view would snap back to full opacity after the animation, so it is set
	 * INVISIBLE when the animation ends.
	 */
	private void fadeOut(final View v) {
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		animation.setDuration(600);
		animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				v.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				v.setVisibility(View.INVISIBLE);
			}
		});
		v.startAnimation(animation);
	}

	public void updateScreen() {
		if (sv == null) {
		}
	}

	@Override
	public void leaveGame() {
		// Reached from the validate button and hands control back to the host listener.
		listener.initiationIsFinished();
	}

	@Override
	public void showGameFinishedDialog() {

	}

	@Override
	public void openSalesDialog() {
		
	}
}
