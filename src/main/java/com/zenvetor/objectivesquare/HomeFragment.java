/*
 * Builds the home screen from fragment_home, sets the regular font on its text, and connects each
 * tile's click to a call on the listener inherited from OSFragment: opening the sales dialog, the
 * introduction, the about page or the games screen. The blue tile launches a view intent itself,
 * and the play tile goes through showListSection. updateScreen fills the star count and the hint
 * counter from LevelManager and ObjectiveSquare. It runs at the end of onCreateView and can be
 * called again later to refresh those values.
 */
package com.zenvetor.objectivesquare;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Home screen class 
 */
public class HomeFragment extends OSFragment {
		
	/**
	 * These stay null until onCreateView runs, and updateScreen relies on that to do nothing
	 * before the view exists.
	 */
	private MainElementImageView play = null;
	private MainElementImageView about = null;
	private MainElementImageView store = null;
	private MainElementImageView init = null;
	private MainElementImageView games = null;
	private MainElementImageView yellow = null;
	private MainElementImageView blue = null;
	private MainElementImageView red = null;
	private TextView starNumber = null;
	private TextView jokerNumber = null;
	private View layout = null;


	/**
	 * Executed when the fragment is created 
	 * @param inflater Used to inflate the fragment
	 * @param container Container the fragment belongs to if it exists
	 * @param savedInstanceState Used to load the fragment correctly when restoring
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// attachToRoot is false because the fragment machinery attaches the returned view to the
		// container itself.
		layout = inflater.inflate(R.layout.fragment_home, container, false);
		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setTypeface(ObjectiveSquare.getFontRegular());
		
		play = (MainElementImageView) layout.findViewById(R.id.play);
		init = (MainElementImageView) layout.findViewById(R.id.initiation);
		about = (MainElementImageView) layout.findViewById(R.id.about);
		store = (MainElementImageView) layout.findViewById(R.id.store);
		games = (MainElementImageView) layout.findViewById(R.id.games);
		jokerNumber = (TextView) layout.findViewById(R.id.hintNumber);
		starNumber = (TextView) layout.findViewById(R.id.starNumber);
		yellow = (MainElementImageView) layout.findViewById(R.id.yellow);
		blue = (MainElementImageView) layout.findViewById(R.id.blue);
		red = (MainElementImageView) layout.findViewById(R.id.red);
		starNumber.setTypeface(ObjectiveSquare.getFontRegular());
		jokerNumber.setTypeface(ObjectiveSquare.getFontRegular());
			
		View jokerIcon = layout.findViewById(R.id.hintIcon);
		ObjectiveSquare.setBackgroundState(jokerIcon, R.drawable.ic_help, R.drawable.ic_help_sel, 0, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);
		
		// The hint icon and the store tile both open the same sales dialog.
		jokerIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.openSalesDialog();
				
			}
		});
		
		init.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.showInitiation();
				
			}
		});
		
		about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.showAbout();
			}
		});
		
		
		store.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.openSalesDialog();
				
			}
		});
		
		
		games.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.goToPlayGames();
			}
		});
		
		
		yellow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		blue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri;
				Intent intent;
			    // getPackageInfo throws when the package is not installed, which jumps to the
			    // catch branch. Because any Exception is caught, a startActivity failure in the
			    // try, such as no activity accepting the profile URI, also falls back to the web
			    // page.
			    try
			    {
					// Open the page in the Facebook app when it is installed, otherwise in the browser
					getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
				    uri = Uri.parse("fb://profile/1000000000000001");
				    intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
			    }
			    catch (Exception e)
			    {
				    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pages/Example-Page/1000000000000001"));
					startActivity(intent);
			    }
				
			}
		});
		
		play.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes through showListSection, which forwards only when a listener is set.
				showListSection();
			}
		});
		
		
		// Called only after every view field above is assigned, so the counters are filled on
		// first display.
		updateScreen();
		return layout;
	}
	
	public void showListSection() {
		if (listener != null) {
			listener.showListSection();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();	
	}
	
	public void updateScreen() {
		// All three views are assigned together in onCreateView, so checking jokerNumber alone
		// tells whether the view has been built.
		if (jokerNumber != null) {
			starNumber.setText(Integer.toString(LevelManager.getInstance().getStarNumber()));
			// Joins the two counts with a slash; for example, 3 and 10 give "3/10".
			jokerNumber.setText(ObjectiveSquare.getHintNumber()+"/"+ObjectiveSquare.getHintStockNumber());
			games.setImageResource(R.drawable.google_games_connected);
		}
	}
}
