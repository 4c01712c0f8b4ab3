/*
 * Runs one game level on screen: it inflates the layout, builds a ScreenView suited to the API
 * level and hands it to a GameControler, which plays the level and calls back into this fragment.
 * curSection and curLevel must be set through setLevel before the view is created, since
 * onCreateView loads that level straight away. Step counts reach updateSteps, are stored, and
 * updateScreen redraws the counters, star icon and tester widgets from them. A background thread
 * started in onStart and interrupted in onStop pulses the help button. When a level ends, a popup
 * grades the result, and how it is dismissed decides whether the last move is undone or the next
 * level is loaded.
 */
package com.zenvetor.objectivesquare;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Registers itself as the GameControler signal listener in onCreateView, so the controller can
 * push step counts and end-of-level events here.
 */
public class GameFragment extends OSFragment implements GameControler.GameControl	
{
	/**
	 * Last values received through updateSteps; they are shown as "current/objective" and used to
	 * grade the level in showGameFinishedDialog.
	 */
	public int nbCurrentSteps;
	public int nbObjectiveSteps;
	
    /**
     * Created in onCreateView before the first loadLevel, which calls gc.loadLevel and reads the
     * title code from gc.g.
     */
    GameControler gc=null;
    private ScreenView sv = null;    
    private TextView pageTitle = null;
    private TextView nbSteps = null;
    private TextView nbHelp = null;
    private ImageView iconCompletion = null;
    private LinearLayout changeLevel = null;
    private TextView rateValue = null;
    private ImageView light = null;
    private Button rate = null;
    private Button help = null;
    /**
     * A new thread is made on each onStart and interrupted on each onStop, so at most one pulse
     * loop runs per started period.
     */
    private Thread hintHighlight = null;
    /**
     * Set while the end-of-level popup is on screen; the hint thread skips its pulse while it is
     * true.
     */
    private boolean dialogEndGameShown = false;
    
    // Current game section
    private int curSection;
    
    // Current game level
    private int curLevel;
    
    // Set current level
    public void setLevel(int section, int level)   {
    	curSection = section;
    	curLevel = level;
    }
        
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.fragment_game, container, false);
        pageTitle = (TextView) v.findViewById(R.id.pageTitle);
        nbSteps = (TextView) v.findViewById(R.id.nb_steps);
        nbHelp = (TextView) v.findViewById(R.id.nbHelp);
        iconCompletion = (ImageView) v.findViewById(R.id.icon_completion);
        changeLevel = (LinearLayout) v.findViewById(R.id.tester_console);

        RelativeLayout rlsv = (RelativeLayout)v.findViewById(R.id.screenView);
            
        Button go_back = (Button) v.findViewById(R.id.go_back);
        Button undo = (Button) v.findViewById(R.id.undo);
        Button reset = (Button) v.findViewById(R.id.reset);
        help = (Button) v.findViewById(R.id.help);
        Button back = (Button) v.findViewById(R.id.back);
        Button forward = (Button) v.findViewById(R.id.forward);
        rate = (Button) v.findViewById(R.id.rate);
        rateValue = (TextView) v.findViewById(R.id.rateValue);
        light = (ImageView) v.findViewById(R.id.light);
        
        Typeface tf = ObjectiveSquare.getFontRegular();
        pageTitle.setTypeface(tf);        
        nbHelp.setTypeface(tf);
        
        // API levels below 11 get ScreenView7, others ScreenView11; either one is added to fill
        // the screenView container.
        if (Build.VERSION.SDK_INT < 11)
        	sv = new ScreenView7(getActivity());
        else
        	sv = new ScreenView11(getActivity());
        
        rlsv.addView(sv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.MATCH_PARENT));
        
        gc = new GameControler(sv, getActivity(), false);
        // The listener is registered statically, so the controller reports to whichever
        // GameFragment registered last.
        GameControler.setOnMySignalListener(this);
        loadLevel(curLevel, false);
        // The portrait and landscape branches differ only in the zero margins passed for undo,
        // reset, help and light; all other buttons get the same states in both.
        if (isAdded() && !((MainActivity)getActivity()).isLandScape)
        {
	        ObjectiveSquare.setBackgroundState(go_back, 
	        									R.drawable.ic_back, R.drawable.ic_back_sel, 
	        									R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);
	        ObjectiveSquare.setBackgroundState(undo, 
											    R.drawable.ic_undo, R.drawable.ic_undo_sel, 
											    R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);
	        ObjectiveSquare.setBackgroundState(reset, 
											    R.drawable.ic_refresh, R.drawable.ic_refresh_sel, 
											    0, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);
	        ObjectiveSquare.setBackgroundState(help, 
											    R.drawable.ic_help, R.drawable.ic_help_sel, 
											    0, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);
	        ObjectiveSquare.setBackgroundState(light, 
				    							R.drawable.ic_help_light, R.drawable.ic_help_light, 
				    							0, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);
	        ObjectiveSquare.setBackgroundState(back, 
											    R.drawable.ic_back, R.drawable.ic_back_sel, 
											    R.dimen.icon_margin, R.dimen.icon_margin, 0, R.dimen.icon_margin);
	        ObjectiveSquare.setBackgroundState(forward, 
											    R.drawable.ic_forward, R.drawable.ic_forward_sel, 
											    0, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);
	        ObjectiveSquare.setBackgroundState(rate, 
			    								R.drawable.ic_rate, R.drawable.ic_rate_sel, 
			    								R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);
	        ObjectiveSquare.setBackgroundState(rateValue, 
			    								R.drawable.circle, R.drawable.circle_icon, 
			    								R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);
        } else
        {
	        ObjectiveSquare.setBackgroundState(go_back, 
					R.drawable.ic_back, R.drawable.ic_back_sel, 
					R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);
	        ObjectiveSquare.setBackgroundState(undo, 
								R.drawable.ic_undo, R.drawable.ic_undo_sel, 
								R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin, 0);
	        ObjectiveSquare.setBackgroundState(reset, 
								R.drawable.ic_refresh, R.drawable.ic_refresh_sel, 
								R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);
	        ObjectiveSquare.setBackgroundState(help, 
								R.drawable.ic_help, R.drawable.ic_help_sel, 
								R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);
	        ObjectiveSquare.setBackgroundState(light, 
								R.drawable.ic_help_light, R.drawable.ic_help_light, 
								R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);
	        ObjectiveSquare.setBackgroundState(back, 
								R.drawable.ic_back, R.drawable.ic_back_sel, 
								R.dimen.icon_margin, R.dimen.icon_margin, 0, R.dimen.icon_margin);
	        ObjectiveSquare.setBackgroundState(forward, 
								R.drawable.ic_forward, R.drawable.ic_forward_sel, 
								0, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);
	        ObjectiveSquare.setBackgroundState(rate, 
	    								R.drawable.ic_rate, R.drawable.ic_rate_sel, 
	    								R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);
	        ObjectiveSquare.setBackgroundState(rateValue, 
	    								R.drawable.circle, R.drawable.circle_icon, 
	    								R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);
        }
        
        
        go_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				leaveGame();
			}
		});

        undo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				gc.runActionUndo();
			}
		});
        
        reset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				gc.runActionReset();
			}
		});

        help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				gc.runActionHelp();
			}
		});
        
        // Long press solves the level only in tester mode, and returns false so the long press is
        // not consumed.
        help.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View arg0) 
			{
				if (ObjectiveSquare.isTester)
					gc.runActionResolve();
				
				return false;
			}
		});
        
        
        back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Keeps curLevel from going below 0; the previous level is loaded without a fade.
				if (curLevel > 0)
					goToPreviousLevel(false);
			}
		});
        
        forward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Allows moving forward up to the last index of the section. With 20 levels,
				// forward works while curLevel is 18 or less. Unlike the swipe, it does not check
				// whether the next level is locked.
				if (curLevel < LevelManager.getInstance().getSection(curSection).size() - 1)
					goToNextLevel(false, false);
			}
		});
        
        rate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				voteDialog();				
			}
		});
        
        rateValue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				voteDialog();
			}
		});     
        
        // Swipe navigation is wired only on manager devices, and both directions use the fade
        // transition.
        if (ObjectiveSquare.isManagerDevice)
        {
	        sv.setOnTouchListener(new OnSwipeTouchListener(getActivity()) 
			{
	            public void onSwipeRight() {
	                // Previous level
	                if (curLevel > 0)
	                	goToPreviousLevel(true);
	            }
	            public void onSwipeLeft() {
	                // Next level
	            	LevelManager lm = LevelManager.getInstance();
	                if (curLevel < lm.getSection(curSection).size() - 1)
	                {
	                	// Swiping left also requires that the next level is not locked.
	                	if (lm.getLevelState(curSection, curLevel + 1) != LevelManager.stateLevel.locked)
	                		goToNextLevel(false, true);
	                }
	            }
	            // Every touch on the screen view goes through the swipe gesture detector, and its
	            // result decides whether the event is consumed.
	            public boolean onTouch(View v, MotionEvent event) {
	                return gestureDetector.onTouchEvent(event);
	            }
	        });
        }
        
        return v;
	}

	@Override
    public void onResume() {
		// Forces a redraw of the board when the fragment becomes visible again.
		sv.invalidate();		
		super.onResume();    	
    }

	@Override
	public void onStart() {
		// Waits 30 s, then every 15 s posts a 1 s decelerating fade-out of the help button to the
		// UI thread, chained to a 1 s accelerating fade-in when it ends.
		hintHighlight = new Thread() {			
			public void run() {
				try {
					Thread.sleep(30000); // 30 seconds
					
					// interrupted() clears the flag as it reads it. An interrupt that arrives
					// during either sleep throws InterruptedException instead, which also ends the
					// loop.
					while (!interrupted())
					{
						if (!dialogEndGameShown)
						{
							getActivity().runOnUiThread(new Runnable() {
								
								public void run() {
									Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
									a.setDuration(1000);
									a.setInterpolator(new DecelerateInterpolator());
									a.setAnimationListener(new Animation.AnimationListener(){
										public void onAnimationStart(Animation animation) {}
										
										public void onAnimationRepeat(Animation animation) {}
										
										public void onAnimationEnd(Animation animation) {
											Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
											a.setDuration(1000);
											a.setInterpolator(new AccelerateInterpolator());
											help.startAnimation(a);
										}
									});
									help.startAnimation(a);
								}
							});
						}					
						Thread.sleep(15000); // 15 seconds
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		hintHighlight.start();
		super.onStart();
	}
	
	@Override
	public void onStop() {
		// Stops the pulse loop; onStart creates a fresh thread next time.
		hintHighlight.interrupt();
		super.onStop();
	}
	
	/**
	 * Tester vote picker: the chosen item index minus one is stored as the level vote. Picking the
	 * first item stores -1, which updateScreen treats as no vote; the third item stores 2.
	 */
	private void voteDialog() 
	{
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final GameFragment fragment = this;
		builder.setTitle("Vote");
		builder.setItems(ObjectiveSquare.voteChoices, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	LevelManager lm = LevelManager.getInstance();
		    	lm.setLevelVote(curSection, curLevel, which -1);		    	
		    	fragment.updateScreen();
		    }
		});
		builder.show();
	}
	
	/**
	 * curLevel is updated and passed to the listener before the controller loads the board. The
	 * title then comes from the loaded level's code, formatted with the level_title string in
	 * portrait and shown raw in landscape.
	 */
	private void loadLevel(int level, boolean animate)
	{     	
		curLevel = level;
		
		listener.setCurrentLevel(curLevel);
		gc.loadLevel(curSection, level, animate);
		
		String title;
		if (isAdded() && !((MainActivity)getActivity()).isLandScape)
			title = String.format(getResources().getString(R.string.level_title),gc.g.getCurLevel().code);
		else
			title = gc.g.getCurLevel().code;
		
		pageTitle.setText(title);	   	
	}
	
	/**
	 * Empty hook, run by the end-of-level validate runnable just before the controller advances.
	 */
	public void animationLevelFinished()
	{
		
	}
	
	public void openSalesDialog()
	{
		listener.openSalesDialog();
	}
		
	/**
	 * No bounds check here; the buttons and swipe handlers check curLevel against the section size
	 * before calling.
	 */
	public void goToNextLevel(boolean animateSquares, boolean fadeTransition)
	{    	
		if (!fadeTransition)
			loadLevel(curLevel + 1, animateSquares);
		else
			fadeToLevel(curLevel + 1);
	}
	
	public void goToPreviousLevel(boolean fadeTransition)
	{	
		if (!fadeTransition)
			loadLevel(curLevel - 1, false);
		else
			fadeToLevel(curLevel - 1);
	}

	/**
	 * The direction is decided before loadLevel changes curLevel. A higher level slides the board
	 * out to the left and the new one in from the right, and a lower level does the opposite. The
	 * new level is loaded when the first 300 ms animation ends, so the swap takes about 600 ms.
	 */
	private void fadeToLevel(final int level){
		final boolean isNext;
		if(level>curLevel){
			isNext = true;
		}else{
			isNext = false;
		}
		
		Animation a = AnimationUtils.loadAnimation(getActivity(), isNext ? R.anim.fade_out_to_left : R.anim.fade_out_to_right);
		a.setDuration(300);		
		a.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				loadLevel(level, false);
				
				Animation a = AnimationUtils.loadAnimation(getActivity(), 
						isNext ? R.anim.fade_in_from_right : R.anim.fade_in_from_left);
				a.setDuration(300);
				sv.startAnimation(a);
			}
		});
		sv.startAnimation(a);
	}

	/**
	 * sv is null until onCreateView runs, so early calls do nothing.
	 */
	public void updateScreen()
	{
		if (sv != null)
		{
			sv.invalidate();
			
			String nbJokers;
			
			// Landscape appends a trailing space after the hint count.
			if (isAdded() && !((MainActivity)getActivity()).isLandScape)
				nbJokers = ObjectiveSquare.getHintNumber() + "x";
			else
				nbJokers = ObjectiveSquare.getHintNumber() + "x ";
			
			nbHelp.setText(nbJokers);
			nbSteps.setText(nbCurrentSteps + "/" + nbObjectiveSteps);
			
			LevelManager lm = LevelManager.getInstance();
			LevelManager.stateLevel curLevelState = lm.getLevelState(curSection, curLevel);
			// Starts from the zero-star icon and replaces it for done (1 star), wellDone (2) or
			// perfect (3); any other state keeps zero stars.
			iconCompletion.setImageResource(R.drawable.smallres0star);
			if (curLevelState == LevelManager.stateLevel.done)
				iconCompletion.setImageResource(R.drawable.smallres1star);
			if (curLevelState == LevelManager.stateLevel.wellDone)
				iconCompletion.setImageResource(R.drawable.smallres2star);
			else if (curLevelState == LevelManager.stateLevel.perfect)
				iconCompletion.setImageResource(R.drawable.smallres3star);
			
			changeLevel.setVisibility(ObjectiveSquare.isTester ? View.VISIBLE : View.GONE);
			
			// The hint count is blanked once the level is perfect or when the controller reports
			// that a reboot is needed to help.
			if (curLevelState == LevelManager.stateLevel.perfect || gc.rebootNeededToHelp())
				nbHelp.setText("");
			
			// In tester mode the hint count is always blank. A negative vote shows the rate
			// button; any vote of 0 or more shows its number in rateValue instead.
			if (ObjectiveSquare.isTester)
			{
				nbHelp.setText("");
				int vote = lm.getLevelVote(curSection, curLevel);
				rateValue.setVisibility(vote < 0 ? View.GONE : View.VISIBLE);
				rate.setVisibility(vote < 0 ? View.VISIBLE : View.GONE);
				
				if (vote >= 0)
				{
					rateValue.setText(Integer.toString(vote));
				}
			}
		}
	}
	
	public void leaveGame()
	{
		listener.leaveFragment();
	}

	
	/**
	 * Stores the counts before updateScreen so the "current/objective" text shows the new values.
	 */
	public void updateSteps(int nbCurrentSteps, int nbObjectiveSteps) 
	{
		this.nbCurrentSteps = nbCurrentSteps;
		this.nbObjectiveSteps = nbObjectiveSteps;
		updateScreen();
	}
	
	/**
	 * Cleared each time the popup opens and set only by its next-level button; the dismiss
	 * listener reads it to choose between undo and advance.
	 */
	private boolean hasClickedOnNextLevel = false;

	public void showGameFinishedDialog() 
	{
		final Resources res = getResources();
		
		//Define popup dialog
		LayoutInflater layoutInflater 
		     = (LayoutInflater)getActivity().getBaseContext()
		      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.fragment_game_finished_dialog, null);  
		final PopupWindow popupWindow = new PopupWindow(popupView, 
			ViewGroup.LayoutParams.WRAP_CONTENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT);  
		
		hasClickedOnNextLevel = false;
		
		Button nextLevel = (Button)popupView.findViewById(R.id.nextLevel);
		Button close = (Button)popupView.findViewById(R.id.close);
		TextView congrats = (TextView)popupView.findViewById(R.id.congrats);
		TextView score = (TextView)popupView.findViewById(R.id.score);
		ImageView star1 = (ImageView)popupView.findViewById(R.id.star1);
		ImageView star2 = (ImageView)popupView.findViewById(R.id.star2);
		ImageView star3 = (ImageView)popupView.findViewById(R.id.star3);
		ImageView star1_empty = (ImageView)popupView.findViewById(R.id.star1_empty);
		ImageView star2_empty = (ImageView)popupView.findViewById(R.id.star2_empty);
		ImageView star3_empty = (ImageView)popupView.findViewById(R.id.star3_empty);
				
		ObjectiveSquare.setBackgroundState(nextLevel, 
			    							R.drawable.ic_forward, R.drawable.ic_forward_sel, 
			    							R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin, 0);
		ObjectiveSquare.setBackgroundState(close, 
			    							R.drawable.cross, R.drawable.cross_sel, 
			    							R.dimen.dim_small_icon_margin, R.dimen.dim_small_icon_margin, R.dimen.dim_small_icon_margin, R.dimen.dim_small_icon_margin);
		
		Typeface tf = ObjectiveSquare.getFontRegular();		
		congrats.setTypeface(tf);
		score.setTypeface(tf);
		
		final LevelManager lm = LevelManager.getInstance();
		// The grade comes from the step counts alone, e.g. current against objective steps. Its
		// star count drives staggered star reveals at 600, 700 and 800 ms.
		LevelManager.stateLevel curState = lm.getCalculatedLevelState(nbCurrentSteps, nbObjectiveSteps);
		congrats.setText(ObjectiveSquare.getStateLevelString(curState)); 
		score.setText(res.getString(R.string.end_game_steps) + nbCurrentSteps + "    " + res.getString(R.string.end_game_perfect) + nbObjectiveSteps);
		int nbStars = ObjectiveSquare.getStateLevelStars(curState);
		
		if (nbStars >= 1)
			changeStars(star1, star1_empty, 600);
		if (nbStars >= 2)
			changeStars(star2, star2_empty, 700);
		if (nbStars >= 3)
			changeStars(star3, star3_empty, 800);
		
		nextLevel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Remove dialog
				hasClickedOnNextLevel = true;
				popupWindow.dismiss();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Remove dialog
				popupWindow.dismiss();
			}
		});
		
		// Both actions are posted through a Handler after a short delay, so they run after the
		// popup has closed.
		final Handler handler = new Handler();
		final Runnable cancel = new Runnable(){
			public void run(){
				gc.runActionUndo();
			}
		};
		final Runnable validate = new Runnable(){
				public void run(){
				lm.notifyUnlockedSections(getActivity());
				animationLevelFinished();
				gc.goToNextLevel();
			}
		};
		
		// Any dismissal other than the next-level button, such as close, an outside tap or back,
		// undoes the last move after 200 ms. Next level waits 500 ms, reports newly unlocked
		// sections, then asks the controller to advance.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			public void onDismiss() 
			{
				dialogEndGameShown = false;
				if (!hasClickedOnNextLevel){
					
						handler.postDelayed(cancel, 200);
					}else{
						handler.postDelayed(validate, 500);
				}
			}
		});
		
		// Outside touches, focus and a non-null background drawable together let taps outside the
		// popup and the back key dismiss it, which sends them down the undo path.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.gameFinishedDialog);
		popupWindow.showAtLocation(sv, Gravity.CENTER, 0, 0);
		// Set after the popup is shown and cleared in its dismiss listener, pausing the help pulse
		// in between.
		dialogEndGameShown = true;
	}
	
	/**
	 * Below API 11 the filled star simply replaces the empty one. Otherwise, after the given
	 * delay, the filled star is made visible at alpha 0 and both animations start.
	 */
	private void changeStars(final ImageView star, final ImageView star_empty, int delay)
	{
		if (Build.VERSION.SDK_INT < 11)
        {
			star.setVisibility(View.VISIBLE);
			star_empty.setVisibility(View.INVISIBLE);
        }
		else
		{
			int duration = 250;			
			 
			final ObjectAnimator sXUp = ObjectAnimator.ofFloat(star, "scaleX", 1.35f);
			final ObjectAnimator sYUp = ObjectAnimator.ofFloat(star, "scaleY", 1.35f);
			final ObjectAnimator sXDown = ObjectAnimator.ofFloat(star, "scaleX", 1.0f);
			final ObjectAnimator sYDown = ObjectAnimator.ofFloat(star, "scaleY", 1.0f);
			final ObjectAnimator a = ObjectAnimator.ofFloat(star, "alpha", 1.0f);
			
			// The set's 250 ms duration applies to every child. The filled star fades in while
			// growing to 1.35, then shrinks back to 1.0 over another 250 ms, about 500 ms in all.
			final AnimatorSet animSet = new AnimatorSet();      
			animSet.setDuration(duration);
			animSet.playTogether(sXUp, sYUp, a);
			animSet.play(sXDown).after(sXUp);
			animSet.play(sYDown).after(sYUp);
			
			final ObjectAnimator sXUp2 = ObjectAnimator.ofFloat(star_empty, "scaleX", 1.35f);
			final ObjectAnimator sYUp2 = ObjectAnimator.ofFloat(star_empty, "scaleY", 1.35f);
			final ObjectAnimator a2 = ObjectAnimator.ofFloat(star_empty, "alpha", 0.0f);
			
			// The empty star grows to 1.35 and fades to alpha 0 in 250 ms, and is not scaled back.
			final AnimatorSet animSet2 = new AnimatorSet();      
			animSet2.setDuration(duration);
			animSet2.playTogether(sXUp2, sYUp2, a2);
			
			Handler handler = new Handler();
			Runnable run = new Runnable()
			{
				public void run()
				{
					star.setVisibility(View.VISIBLE);
					star.setAlpha(0.0f);
					animSet.start();
					animSet2.start();
				}
			};
			
			handler.postDelayed(run, delay);
		}
	}
}
