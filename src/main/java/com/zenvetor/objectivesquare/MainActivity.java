/*
 * The launcher activity keeps one instance of each screen fragment and swaps them in a single
 * container, using the back stack to record the way back to home. onCreate makes this activity the
 * fragments' signal listener and starts billing setup. It then loads the levels, counts the
 * launch, adds home, and may push the initiation, start a games sign-in or show the rate dialog.
 * Screen changes go through showFragment, showHome and leaveFragment, which do nothing while the
 * animation flag is set. The billing helper lives in a static field of ObjectiveSquare and is
 * disposed in onDestroy.
 */
package com.zenvetor.objectivesquare;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusClient;

/**
 * The launcher activity: it starts the billing helper, loads the levels, refills the hints, and
 * shows one screen fragment at a time, with the back stack for going back.
 */
public class MainActivity extends FragmentActivity implements OSFragment.HomeControler {

	/**
	 * Read from the configuration once in onCreate; nothing in this class updates it afterwards.
	 */
	public boolean isLandScape = false;
	/**
	 * Toggled only through setAnimationStarted and setAnimationFinished. While true, showFragment,
	 * showHome and leaveFragment return without touching the fragment manager, so taps during a
	 * transition stack no extra transactions.
	 */
	private boolean isAnimationRunning = false;

	/**
	 * Both clients stay null until onCreate, so the games methods below must not run before it.
	 */
	private PlusClient mPlusClient = null;
	private GamesClient mGamesClient = null;

	// One instance of each screen
	private HomeFragment homeFragment = new HomeFragment();
	private InitiationFragment initiationFragment = new InitiationFragment();
	private AboutFragment aboutFragment = new AboutFragment();
	private ListSectionFragment listSectionFragment = new ListSectionFragment();
	/**
	 * showListGame and showGame configure these same instances before each visit, so their state
	 * carries over from one visit to the next.
	 */
	private ListGameFragment listGameFragment = new ListGameFragment();
	private GameFragment gameFragment = new GameFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screens are not restored: the activity always starts again from home.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		isLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Must be set before any fragment is shown.
		OSFragment.setOnMySignalListener(this);

		mPlusClient = new PlusClient(this);
		mGamesClient = new GamesClient();

		// The store's public key is not part of this build.
		ObjectiveSquare.mHelper = new IabHelper(this, "");
		// Setup runs asynchronously and its result is only logged; onCreate goes on without
		// waiting for it.
		ObjectiveSquare.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(ObjectiveSquare.LOG, "Billing setup: " + result);
			}
		});

		// Runs before the home fragment is added, so the first screen finds the levels already
		// loaded.
		load();
		ObjectiveSquare.startAppCheck();
		// The returned launch count feeds the rate-dialog check below.
		int nbLaunches = ObjectiveSquare.addALaunch();

		// Home is added without addToBackStack, so it is the base of the stack. Popping everything
		// returns to it, and back with an empty stack finishes the activity.
		getSupportFragmentManager().beginTransaction().add(R.id.container, homeFragment).commit();
		// On a first launch the initiation is pushed over home; initiationIsFinished later pops
		// it.
		if (ObjectiveSquare.isFirstTime())
			showInitiation();

		if (!ObjectiveSquare.isGooglePlayGameAsked())
			signInGames();

		// The dialog needs both conditions: enough launches counted, and the ask-rate preference
		// still true (absent counts as true).
		if (nbLaunches >= ObjectiveSquare.LAUNCHES_BEFORE_ASK_RATE
				&& ObjectiveSquare.prefs.getBoolean(ObjectiveSquare.prefs_ask_rate, true))
			ObjectiveSquare.showRateDialog(this);
	}

	@Override
	protected void onDestroy() {
		// The helper is disposed and the static field cleared, so nothing later reaches a disposed
		// helper through it.
		if (ObjectiveSquare.mHelper != null)
			ObjectiveSquare.mHelper.dispose();
		ObjectiveSquare.mHelper = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back goes through leaveFragment, so it follows the same animation guard as in-app
		// navigation.
		leaveFragment();
	}

	/**
	 * Replaces the container and records the change on the back stack. The last two animations
	 * play when the entry is popped.
	 */
	private void showFragment(Fragment fragment) {
		if (isAnimationRunning)
			return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(ObjectiveSquare.enter_anim_start_activity, ObjectiveSquare.exit_anim_start_activity,
				ObjectiveSquare.enter_anim_leave_activity, ObjectiveSquare.exit_anim_leave_activity);
		ft.replace(R.id.container, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	public void setAnimationStarted() {
		isAnimationRunning = true;
	}

	public void setAnimationFinished() {
		isAnimationRunning = false;
	}

	//-----------GoogleGames----------
	public PlusClient getPlusClient() {
		return mPlusClient;
	}

	public void signInGames() {
		mPlusClient.connect();
	}

	public void logOutGoogleGames() {
		mPlusClient.disconnect();
	}

	public boolean isSignedInToGames() {
		return mPlusClient.isConnected();
	}

	/**
	 * While not connected this only starts a sign-in, so the leaderboard needs a second call once
	 * connected.
	 */
	public void showLeaderBoard() {
		if (isSignedInToGames())
			startActivityForResult(mGamesClient.getAllLeaderboardsIntent(), ObjectiveSquare.REQUEST_LEADERBOARD);
		else
			signInGames();
	}

	public void showSuccess() {
		if (isSignedInToGames())
			startActivityForResult(mGamesClient.getAchievementsIntent(), ObjectiveSquare.REQUEST_ACHIEVEMENTS);
		else
			signInGames();
	}

	public void goToPlayGames() {
		showLeaderBoard();
	}

	//------AppSettings------
	public int getBannerSize() {
		// Returns 0 once the ad-free product is bought; otherwise it returns the banner height
		// dimension in pixels.
		return ObjectiveSquare.isProductBought(ObjectiveSquare.prefs_ad_free) ? 0
				: getResources().getDimensionPixelSize(R.dimen.banner_height);
	}

	//------Navigation------
	public void showInitiation() {
		showFragment(initiationFragment);
	}

	public void showHome() {
		// Popping inclusively with a null name clears every entry and leaves only home, which was
		// added outside the stack.
		if (!isAnimationRunning)
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public void showListSection() {
		showFragment(listSectionFragment);
	}

	public void showGame(int idSection, int idLevel) {
		// The level is set even when showFragment then drops the call because an animation is
		// running.
		gameFragment.setLevel(idSection, idLevel);
		showFragment(gameFragment);
	}

	public void showAbout() {
		showFragment(aboutFragment);
	}

	/**
	 * Pops one screen. With no entry left, home is showing and the activity finishes.
	 */
	public void leaveFragment() {
		if (isAnimationRunning)
			return;
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
			getSupportFragmentManager().popBackStack();
		else
			finish();
	}

	public void initiationIsFinished() {
		// Marks the initiation done before leaving, so later launches skip it.
		ObjectiveSquare.notFirstTime();
		leaveFragment();
	}

	//------LevelSelection----
	public void showListGame(int idSection) {
		// The section and page are reset before showing, so the grid opens on the first page of
		// the chosen pack.
		listGameFragment.setSectionId(idSection);
		listGameFragment.resetPage();
		showFragment(listGameFragment);
	}

	public void updateScreens() {
		homeFragment.updateScreen();
		listSectionFragment.updateScreen();
		gameFragment.updateScreen();
		// Passes -1 here, where setCurrentLevel passes the id of a finished level.
		listGameFragment.updateScreen(-1);
	}

	public void load() {
		LevelManager.getInstance().loadLevels();
	}

	public void setCurrentLevel(int idLevelDone) {
		listGameFragment.updateScreen(idLevelDone);
	}

	public void openSalesDialog() {
		SalesDialog.newInstance().show(getSupportFragmentManager(), "sales");
	}
}
