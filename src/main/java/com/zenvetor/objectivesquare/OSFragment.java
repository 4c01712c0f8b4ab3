/*
 * Base fragment that reports to one host controller held in a static field shared by every
 * instance. On attach it asks the host to refresh its screens. Each transition animation is wired
 * to the host, so the host knows when an animation starts and ends.
 */
package com.zenvetor.objectivesquare;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.gms.plus.PlusClient;

public class OSFragment extends Fragment {

	/**
	 * Only one controller exists at a time; each call to setOnMySignalListener replaces it for all
	 * fragments.
	 */
	public static HomeControler listener;
	
	public static void setOnMySignalListener(HomeControler listener) {
		OSFragment.listener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host refresh runs before the fragment is attached.
		if (listener != null) listener.updateScreens();
		super.onAttach(activity);
	}

	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
		// If the base class gives no animation but a resource id was supplied, that resource is
		// loaded. The callbacks then use listener directly, so it must be set before any animated
		// transaction.
		if (anim == null && nextAnim != 0) {
			anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		}
		if (anim != null) {
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					listener.setAnimationStarted();
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					listener.setAnimationFinished();
				}
			});
		}
		return anim;
	}
	
	/**
	 * Contract the host activity fulfils: sign-in, navigation, level selection and the sales
	 * dialog.
	 */
	public interface HomeControler {
		public void setAnimationStarted();
		public void setAnimationFinished();
		public PlusClient getPlusClient();
		//-----------GoogleGames----------
		public void signInGames();
		public void logOutGoogleGames();
		public void showLeaderBoard();
		public boolean isSignedInToGames();
		public void goToPlayGames();
		//------AppSettings------
		public int getBannerSize();
		//------Navigation------		
		public void showInitiation();
		public void showHome();
		public void showListSection();
		public void showGame(int idLevel, int idGame);
		public void showSuccess();
		public void showAbout();
		public void leaveFragment();
		public void initiationIsFinished();
		//------LevelSelection----	
		public void showListGame(int idSection);
		public void updateScreens();
		public void load();
		public void setCurrentLevel(int idLevelDone);
		public void openSalesDialog();
	}	

}
