package com.zenvetor.objectivesquare;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a device would (MainActivity built from the manifest) and taps its views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRunner {
	MainActivity activity;

	@Before
	public void device() {
		// ACRA would otherwise take the test's background-thread exceptions.
		Thread.setDefaultUncaughtExceptionHandler(null);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "0123456789abcdef");
		ObjectiveSquare.isTester = false;
	}

	MainActivity start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(1000);
		return activity;
	}

	/** Starts on the home screen, as every launch after the first does. */
	MainActivity startHome() {
		ObjectiveSquare.notFirstTime();
		return start();
	}

	/** Opens the level grid of the first standard pack. */
	void openEasy() {
		startHome();
		click(R.id.play);
		view(R.id.root).findViewWithTag(2).performClick();
		settle(1000);
	}

	View thumbail(int level) {
		return view(R.id.pager).findViewWithTag(level);
	}

	static final int EASY = 2;

	LevelManager.Level openLevel(int index) {
		openEasy();
		thumbail(index).performClick();
		settle(1000);
		return LevelManager.getInstance().getLevel(EASY, index);
	}

	static void installPlayServices() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Lets the worker threads post their work, and runs the main looper for ms of its time. */
	static void settle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	View view(int id) {
		View v = activity.findViewById(id);
		if (v == null)
			v = popupView(id);
		return v;
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	void click(int id) {
		view(id).performClick();
		settle(1000);
	}

	static View popupView(int id) {
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		for (String name : wm.getViewRootNames()) {
			View v = wm.getRootView(name).findViewById(id);
			if (v != null && v.isShown())
				return v;
		}
		return null;
	}

	/** Taps square squareId of the board shown: the squares are the board's last children. */
	void tapSquare(int squareId, int nbSquares) {
		ViewGroup board = (ViewGroup) ((ViewGroup) view(R.id.screenView)).getChildAt(0);
		View square = board.getChildAt(board.getChildCount() - nbSquares + squareId);
		long now = SystemClock.uptimeMillis();
		square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		settle(1000);
	}

	void play(LevelManager.Level level, int nbMoves) {
		for (int i = 0; i < nbMoves; i++)
			tapSquare(level.solution[i], level.nbSquares);
	}
}
