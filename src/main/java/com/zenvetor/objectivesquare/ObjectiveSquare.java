/*
 * Application subclass that sets up process-wide static state in onCreate and exposes static
 * helpers that depend on it. onCreate sets up crash reporting, loads three Oxygen typefaces and
 * stores the context, resources, locale, density, the vote choices and the shared preferences. No
 * helper that reads context, res or prefs may run before onCreate has finished. The preference
 * helpers keep hint counts, bought products, the launch counter, the rate-prompt flag and the last
 * day seen, and each write is committed synchronously. Other helpers decode level characters,
 * blend colours, convert dp to pixels, build pressed-state backgrounds and show fullscreen dimmed
 * dialogs, and the rate dialog leads into goToPlayStore.
 */
package com.zenvetor.objectivesquare;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.IabHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * CLASS ObjectiveSquare
 *
 *
 * This is the Application, first called when the app is launched
 *
 * Many global functions are here
 * Many global class constants are here
 * Many global class parameters are here
 *
 */

@ReportsCrashes(
        formKey = "",
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text,
        httpMethod = HttpSender.Method.PUT,
        reportType = HttpSender.Type.JSON,
        formUri = "http://crash-reports.example:5984/acra-objectivesquare/_design/acra-storage/_update/report",
        formUriBasicAuthLogin="REPORT_USER_PLACEHOLDER",
        formUriBasicAuthPassword="REPORT_PASSWORD_PLACEHOLDER"
)

public class ObjectiveSquare extends Application
{
    /**
     * Assigned to the Application itself in onCreate and read by most static helpers below, so it
     * is null until onCreate runs.
     */
    public static Context context; // all purpose context
    static Resources res; // resources of the application
    public static Locale locale = null; // Locale of the application
    /**
     * Display density factor copied in onCreate, used by dp2px to turn dp into pixels.
     */
    public static float density;
    static final String LOG = "ObjectiveSquare"; // The LOG debug identifier


    // generics fragments codes
    public static final int FRAG_MAIN = 0;
    public static final int FRAG_ABOUT = 1;
    public static final int FRAG_INIT = 2;
    public static final int FRAG_LIST_SEC = 3;
    public static final int FRAG_LIST_GAME = 4;
    public static final int FRAG_GAME = 5;

    // request and result codes
    public static final int REQUEST_LEVEL_CATALOG = 1;
    public static final int REQUEST_PLAY_LEVEL = 2;
    public static final int REQUEST_SETTINGS = 2;
    public static final int REQUEST_EDIT_OBJECTIVE = 3;
    public static final int RESULT_OBJECTIVE = 4;
    public static final int REQUEST_NEW_GAME = 5;
    public static final int REQUEST_END_GAME_DIALOG = 6;
    public static final int REQUEST_SALES_DIALOG = 7;
    public static final int REQUEST_LEADERBOARD = 8;
    public static final int REQUEST_ACHIEVEMENTS = 9;
    public static final int REQUEST_PLUS_ONE = 10;

    // enter anim : je veux me déplacer vers la gauche
    // exit anim : je veux arriver depuis la droite
    public static final int enter_anim_leave_activity = R.anim.pull_in_left; // pull_in_left
    /**
     * Two pairs of transitions: pull_in_right with push_out_left when an activity is started,
     * pull_in_left with push_out_right when one is left.
     */
    public static final int exit_anim_start_activity  = R.anim.push_out_left; // push_out_left
    public static final int enter_anim_start_activity = R.anim.pull_in_right; // pull_in_right
    public static final int exit_anim_leave_activity  = R.anim.push_out_right; // push_out_right


    /** If is manager device, has full access */
    public static boolean isManagerDevice = false;

    /** If is tester device, has full access */
    public static boolean isTester = false;

    /** If is even more rich than tester, has full access */
    public static boolean isRich = false;

    // Is a beta ?
    public static final boolean IS_BETA = false;

    // PARAMETERS

    // Nb for first
    public static final int LAUNCHES_BEFORE_ASK_RATE = 11;
    public static final int LAUNCHES_BEFORE_SHARE_PROPOSITION = 5;
    /**
     * Amount subtracted from the stored launch counter by snoozeAskRate.
     */
    public static final int SNOOZE_ASK_RATE = 5;
    
    

    // EXTRA_LEVEL used in the intents - Parcelable of level
    public static final String extra_level = "com.zenvetor.objectivesquare.extra_level";
    // EXTRA_CURRENT_LEVEL used in the intents for the results
    public static final String extra_current_level = "com.zenvetor.objectivesquare.current_level";
    // EXTRA_SECTION used in the intents - Parcelable of section
    public static final String extra_section = "com.zenvetor.objectivesquare.extra_section";
    // EXTRA_SECTION_NUMBER used for the return of the result activityResult
    public static final String extra_section_number = "com.zenvetor.objectivesquare.extra_section_number";
    // is refresh needed
    public static final String extra_is_refresh_needed = "com.zenvetor.objectivesquare.is_refresh_needed";

    // preference for the number of launch before suggesting rate dialog
    public static final String prefs_ask_rate = "com.zenvetor.objectivesquare.prefs_ask_rate";
    /**
     * Key of the launch counter, raised by one in addALaunch and lowered by SNOOZE_ASK_RATE in
     * snoozeAskRate.
     */
    public static final String prefs_nb_launches = "com.zenvetor.objectivesquare.prefs_nb_launches";
    public static final String prefs_ad_free = "com.zenvetor.objectivesquare.prefs_ad_free";


    /**
     * Created once from assets in onCreate and returned by getFontLight, getFontRegular and
     * getFontBold; each is null before that.
     */
    private static Typeface m_typeFaceOxygenLight = null;
    private static Typeface m_typeFaceOxygenRegular = null;
    private static Typeface m_typeFaceOxygenBold = null;

    public static IabHelper mHelper = null;

    // Choice for vote dialog
    static CharSequence[] voteChoices = null;

    /**
     * Element kinds a level character maps to through typeFromChar.
     */
    enum typeElement
    {
        square, objective, changeDir
    }

    /**
     * Four directions in clockwise order, as angleDegreeDir shows: each step adds 90 degrees.
     */
    enum direction
    {
        haut, droite, bas, gauche
    }

    /**
     * Decodes a direction letter: 'H' gives haut, 'D' droite, 'B' bas, and every other character,
     * not only 'G', falls through to gauche.
     */
    static direction D(char dir)
    {
        return (dir == 'H') ? direction.haut : ((dir == 'D') ? direction.droite
                : ((dir == 'B') ? direction.bas : direction.gauche));
    }

    /**
     * Angle in degrees for a direction, 0 for haut, then 90, 180 and 270 in enum order. The
     * default branch covers gauche.
     */
    static int angleDegreeDir(direction dir){
        switch (dir) {
            case haut:
                return 0;
            case droite:
                return 90;
            case bas:
                return 180;
            default:
                return 270;
        }
    }

    /**
     * 'C' maps to changeDir and 'O' to objective. Any other character counts as a plain square.
     */
    static typeElement typeFromChar(char type)
    {
        switch (type)
        {
            case 'C':
                return typeElement.changeDir;
            case 'O':
                return typeElement.objective;
            default:
                return typeElement.square;
        }
    }
    
    /**
     * Maps a colour letter to a resource colour. Both 'N' and 'V' give green, and any unknown
     * letter gives pink. It reads the static context, so it fails before onCreate.
     */
    static int color(char c){
    	int color;
        Resources r = context.getResources();
        if(c == 'N' || c == 'V')
    		color = r.getColor(R.color.green);
    	else if(c == 'B')
    		color = r.getColor(R.color.blue);
    	else if(c == 'R')
    		color = r.getColor(R.color.red);
    	else if (c == 'J')
    		color = r.getColor(R.color.yellow);
    	else
    		color = r.getColor(R.color.pink);
    	
    	return color;
    	
    }

    /**
     * Localised label for a finished state. Any state other than done, wellDone or perfect yields
     * an empty string, not null.
     */
    static String getStateLevelString(LevelManager.stateLevel sl) {
        Resources r = context.getResources();
        switch(sl) {
            case done:
                return r.getString(R.string.done);
            case wellDone:
                return r.getString(R.string.wellDone);
            case perfect:
                return r.getString(R.string.perfect);
            default:
                return "";
        }
    }

    /**
     * Star count from 0 to 3 matching getStateLevelString. A state without a label gets 0 stars.
     */
    static int getStateLevelStars(LevelManager.stateLevel sl) {
        switch(sl) {
            case done:
                return 1;
            case wellDone:
                return 2;
            case perfect:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public void onCreate()
    {

        // Crash reporting is set up first so that a failure in the rest of onCreate, such as a
        // missing font asset, is still reported.
        ACRA.init(this);
        // Typeface.createFromAsset throws if the file is missing, so these three assets must ship
        // with the app.
        m_typeFaceOxygenLight = Typeface.createFromAsset(getAssets(), "fonts/Oxygen-Light.ttf");
        m_typeFaceOxygenRegular = Typeface.createFromAsset(getAssets(), "fonts/Oxygen-Regular.ttf");
        m_typeFaceOxygenBold = Typeface.createFromAsset(getAssets(), "fonts/Oxygen-Bold.ttf");

        // Set constants
        context = this;
        // From here on the static helpers can work: context, res, locale and density are all set,
        // in that order, before prefs.
        res = getResources();
        locale = getResources().getConfiguration().locale;
        density = res.getDisplayMetrics().density;

        // Fill static vote choices CharSequence
        TypedArray voteChoicesArray = res.obtainTypedArray(R.array.vote_choices);
        // The vote labels are copied into a plain array so the TypedArray can be released right
        // away.
        int nbChoices = voteChoicesArray.length();
        voteChoices = new CharSequence[nbChoices];

        for(int i = 0; i < nbChoices; ++i) {
            voteChoices[i] = voteChoicesArray.getString(i);
        }
        // A TypedArray must be recycled once read. After this line only voteChoices holds the
        // strings.
        voteChoicesArray.recycle();

        // Set last, so every preference helper such as getHintNumber or isANewDay only works once
        // onCreate is complete.
        prefs = context.getSharedPreferences(
                "com.zenvetor.objectivesquare", Context.MODE_PRIVATE);
    }

    public static void startAppCheck()
    {
        // Reads the device's secure Android ID. It is logged, then compared with two fixed IDs,
        // and a match sets isManagerDevice. Afterwards isANewDay(true) records today, and on the
        // first call of a new day fillHints tops up the hints. Because the day is stored at once,
        // a second call on the same day no longer refills.
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Log.d(LOG, "id machine : " + android_id);

        // If is a manager
        if (0 == android_id.compareTo("ad467aced8623e8c") ||
                0 == android_id.compareTo("1c6ffa7914399dc6"))
            isManagerDevice = true;

        // Check if it's a new day
        if (isANewDay(true)) {
            // Filling hints
            fillHints();
        }
    }

    /**
     * Appends every string of the array resource to the container. It returns the container's
     * total size, not the number added: a vector already holding 2 items plus a 3-entry array
     * returns 5.
     */
    static int loadArray(Vector<String> container, int arrayCode)
    {
        TypedArray typedArray = res.obtainTypedArray(arrayCode);
        int size = typedArray.length();

        for (int i = 0; i < size; ++i)
        {
            container.add(typedArray.getString(i));
        }
        // Recycled before returning so the TypedArray is released on every call.
        typedArray.recycle();

        return container.size();
    }

    static Typeface getFontLight() {
        return m_typeFaceOxygenLight;
    }

    static Typeface getFontRegular() {
        return m_typeFaceOxygenRegular;
    }

    static Typeface getFontBold() {
        return m_typeFaceOxygenBold;
    }

    /**
     * Adds each view's left offset while walking up the parents until it reaches root. root must
     * be an ancestor of myView, since each parent is cast to View. Example: a button at left 10
     * inside a layout at left 30 directly under root returns 40.
     */
    static int getRelativeLeft(View myView, View root) {
        if (myView.getParent() == root)
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent(), root);
    }

    /**
     * Same upward walk as getRelativeLeft, but summing top offsets, so the same ancestor rule
     * applies.
     */
    static int getRelativeTop(View myView, View root) {
        if (myView.getParent() == root)
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent(), root);
    }

    public static int dp2px(float dpInput) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. At density
        // 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, so 21.
        return (int)(ObjectiveSquare.density * dpInput + 0.5f);
    }

    public static String getStringById(int idString) {
        return ObjectiveSquare.context.getResources().getString(idString);
    }

    /**
     * Inverts blending: given the visible colour, the background and alpha, it finds the colour
     * that, drawn at that alpha over the background, gives the visible colour. It solves visible =
     * c·alpha + background·(1−alpha) for c per channel. Results are clamped to 0–255 and the
     * output is opaque.
     */
    public static int getColorWithoutAlpha(int colorWithAlpha, int colorBackground, float alpha) {
        int colorWithAlphaRed = Color.red(colorWithAlpha);
        int colorWithAlphaGreen = Color.green(colorWithAlpha);
        int colorWithAlphaBlue = Color.blue(colorWithAlpha);

        int backgroundRed = Color.red(colorBackground);
        int backgroundGreen = Color.green(colorBackground);
        int backgroundBlue = Color.blue(colorBackground);

        // Example for one channel: visible 150, background 100, alpha 0.5 gives (150 − 100·0.5) /
        // 0.5 = 200. Values outside the range, such as −20 or 300, are clamped to 0 or 255.
        int outputRed = Math.min(255, Math.max(0, (int)((colorWithAlphaRed - backgroundRed * (1.0f - alpha)) / alpha)));
        int outputGreen = Math.min(255, Math.max(0, (int)((colorWithAlphaGreen - backgroundGreen * (1.0f - alpha)) / alpha)));
        int outputBlue = Math.min(255, Math.max(0, (int)((colorWithAlphaBlue - backgroundBlue * (1.0f - alpha)) / alpha)));
        return Color.rgb(outputRed, outputGreen, outputBlue);
    }

    /**
     * Mixes two colours per channel with alpha as the weight of colorBackground, not of the
     * foreground. alpha 0 returns the foreground and alpha 1 returns the background. The result is
     * opaque.
     */
    static int setAlphaToColor(int colorForeground, int colorBackground, float alpha) {
        int foregroundRed = Color.red(colorForeground);
        int foregroundGreen = Color.green(colorForeground);
        int foregroundBlue = Color.blue(colorForeground);

        int backgroundRed = Color.red(colorBackground);
        int backgroundGreen = Color.green(colorBackground);
        int backgroundBlue = Color.blue(colorBackground);

        // Example: foreground 200, background 100, alpha 0.25 gives 200·0.75 + 100·0.25 = 175. The
        // cast truncates rather than rounds.
        int outputRed = (int)(foregroundRed * (1.0f - alpha) + backgroundRed * alpha);
        int outputGreen = (int)(foregroundGreen * (1.0f - alpha) + backgroundGreen * alpha);
        int outputBlue = (int)(foregroundBlue * (1.0f - alpha) + backgroundBlue * alpha);
        return Color.rgb(outputRed, outputGreen, outputBlue);
    }


    /**
     * Scales only the HSV value (brightness) and leaves hue and saturation alone: a factor above 1
     * lightens and one below 1 darkens.
     */
    public static int modifyBrightness(int color, float alpha) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        // Example: value 0.5 times 1.3 gives 0.65, as used for the pressed text colour in
        // setTextClickableColor.
        hsv[2] *= alpha;

        // HSVToColor returns a fully opaque colour, so any alpha in the input colour is dropped.
        return Color.HSVToColor(hsv);
    }

    // Preferences
    static SharedPreferences prefs;
    public static final String prefs_hint_number = "com.zenvetor.objectivesquare.prefs_joker_number";
    public static final String prefs_hint_stock_number = "com.zenvetor.objectivesquare.prefs_joker_stock_number";
    public static final String prefs_last_day = "com.zenvetor.objectivesquare.prefs_last_day";
    public static final String prefs_packs_other_apps = "com.zenvetor.objectivesquare.prefs_packs_other_apps";

    // Key prefixes for the level states
    public static final String package_is_unlocked = "is_unlocked.";
    public static final String package_is_finished = "is_finished.";
    public static final String package_is_all_stars = "is_all_stars.";

    /**
     * Tops the hint count up to the stock size and never lowers it. With 2 hints and a stock of 5
     * the count becomes 5, while 7 hints stay 7.
     */
    static void fillHints() {
        SharedPreferences.Editor prefsEdit = prefs.edit();
        // The stock read here defaults to 5 when no stock was ever stored.
        if(getHintNumber() < getHintStockNumber())
            prefsEdit.putInt(prefs_hint_number, getHintStockNumber());
        prefsEdit.commit();
    }

    /**
     * Read-modify-write of the hint count. A negative num lowers it.
     */
    static void addNHints(int num) {
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putInt(prefs_hint_number, getHintNumber() + num);
        prefsEdit.commit();
    }

    /**
     * Hint count. It is 0 until fillHints or addNHints first write it.
     */
    static int getHintNumber() {
        return prefs.getInt(prefs_hint_number, 0);
    }

    /**
     * Size the daily refill tops up to. It defaults to 5 and only extendStockNumber raises it.
     */
    static int getHintStockNumber() {
        return prefs.getInt(prefs_hint_stock_number, 5);
    }

    /**
     * Raises the daily refill stock permanently. The current count only benefits at the next
     * fillHints.
     */
    static void extendStockNumber(int num) {
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putInt(prefs_hint_stock_number, getHintStockNumber() + num);
        prefsEdit.commit();
    }

    static void useAHint() {
        // Testers never use up hints. For everyone else the count drops by one, with no lower
        // bound applied here.
        if(!isTester) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            prefsEdit.putInt(prefs_hint_number, getHintNumber() - 1);
            prefsEdit.commit();
        }
    }

    /**
     * isRich makes every product count as bought. Otherwise a key that was never stored reads as
     * false.
     */
    static boolean isProductBought(String key) {
        if(isRich)
            return true;
        return prefs.getBoolean(key, false);
    }

    /**
     * Marks the given key as bought by storing true under it. Nothing here ever resets it to
     * false.
     */
    static void buyProduct(String key) {
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putBoolean(key, true);
        prefsEdit.commit();
    }



    /**
     * True until notFirstTime has been called once, since the key's default is true.
     */
    static boolean isFirstTime() {
        return prefs.getBoolean("firstTime", true);
    }

    static void notFirstTime() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("firstTime", false);
        editor.commit();
    }

    /**
     * Returns the stored flag and sets it to true when it was false, so the first call ever
     * returns false and every later call returns true.
     */
    static boolean isGooglePlayGameAsked() {
        boolean isGooglePlayGameAsked = prefs.getBoolean("googlePlayGameAsked", false);
        if(!isGooglePlayGameAsked) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("googlePlayGameAsked", true);
            editor.commit();
        }
        return isGooglePlayGameAsked;
    }

    static int addALaunch() {
        int nbLaunches = prefs.getInt(prefs_nb_launches, 0);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        // Pre-increment: the first launch stores and returns 1, not 0.
        prefsEdit.putInt(prefs_nb_launches, ++nbLaunches);
        prefsEdit.commit();
        return nbLaunches;
    }

    static void snoozeAskRate() {
        int nbLaunches = prefs.getInt(prefs_nb_launches, 0);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        // Moves the counter back by SNOOZE_ASK_RATE. A count of 11 becomes 6, so five more
        // addALaunch calls bring it back to 11. Nothing stops it from going below zero.
        prefsEdit.putInt(prefs_nb_launches, nbLaunches - SNOOZE_ASK_RATE);
        prefsEdit.commit();
    }

    static boolean isANewDay(boolean updateLastDay) {
        // Default 0 (the epoch), so the first call ever reports a new day.
        long lastDay = prefs.getLong(prefs_last_day, 0L);

        // Getting today
        Calendar today = Calendar.getInstance();
        Calendar todayCopy = Calendar.getInstance();
        // clear() followed by setting only year, month and day gives local midnight of today.
        // Every call on the same day therefore yields the same millis, which is what gets stored
        // and compared.
        today.clear();
        today.set(todayCopy.get(Calendar.YEAR),
                todayCopy.get(Calendar.MONTH), todayCopy.get(Calendar.DAY_OF_MONTH));

        // Saving if necessary
        if(updateLastDay) {
            // The day is stored before the comparison below is returned, so with updateLastDay
            // true only the first call of each day returns true. The check is strictly greater, so
            // a clock set back to an earlier day also returns false.
            SharedPreferences.Editor prefsEdit = prefs.edit();
            prefsEdit.putLong(prefs_last_day, today.getTimeInMillis());
            prefsEdit.commit();
        }
        // If there is not the same day
        return today.getTimeInMillis() > lastDay;
    }



    static void setBackground(View v, Drawable d)
    {
        // View.setBackground exists only from API 16. Older versions go through the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= 16)
        {
            setBackgroundV16Plus(v, d);
        }
        else
        {
            setBackgroundV16Minus(v, d);
        }
    }

    /**
     * Only reached when SDK_INT is at least 16, which the TargetApi annotation declares to lint.
     */
    @TargetApi(16)
    private static void setBackgroundV16Plus(final View view, final Drawable d)
    {
        view.setBackground(d);
    }

    /**
     * Deprecated call kept for devices below API 16.
     */
    @SuppressWarnings("deprecation")
    private static void setBackgroundV16Minus(final View view, final Drawable d)
    {
        view.setBackgroundDrawable(d);
    }

    /**
     * Builds a pressed/normal background from two drawables sharing the same insets. An inset id
     * of 0 means no inset on that side; any other value is read as a dimension resource in pixels.
     */
    static void setBackgroundState(View v, int idIcon, int idIconSel, int idInsetLeft, int idInsetTop, int idInsetRight, int idInsetBottom) {
        Resources r = ObjectiveSquare.context.getResources();

        int left = (idInsetLeft == 0) ? 0 : r.getDimensionPixelSize(idInsetLeft);
        int top = (idInsetTop == 0) ? 0 : r.getDimensionPixelSize(idInsetTop);
        int right = (idInsetRight == 0) ? 0 : r.getDimensionPixelSize(idInsetRight);
        int bottom = (idInsetBottom == 0) ? 0 : r.getDimensionPixelSize(idInsetBottom);

        // Both drawables get identical insets, so the icon does not shift when it switches to the
        // selected image.
        InsetDrawable dIconSel = new InsetDrawable(r.getDrawable(idIconSel), left, top, right, bottom);
        InsetDrawable dIcon = new InsetDrawable(r.getDrawable(idIcon), left, top, right, bottom);

        StateListDrawable states = new StateListDrawable();

        // The pressed state must be added first. A StateListDrawable uses the first matching
        // entry, and the empty set below matches every state, so in the other order the pressed
        // image would never show.
        states.addState(new int[] {android.R.attr.state_pressed},
                dIconSel);
        // The empty state set is the fallback, used whenever the view is not pressed.
        states.addState(new int[] { },
                dIcon);

        ObjectiveSquare.setBackground(v, states);

    }

    static void setTextClickableColor(final TextView t) {

        // The colour is captured once, when this is called, and restored on release or cancel. A
        // later setTextColor by other code would be overwritten after the next touch.
        final int color = t.getCurrentTextColor();

        t.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down brightens the text by a factor of 1.3. Up and cancel restore it, so a drag
                // off the view does not leave it lit.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // PRESSED
                        t.setTextColor(ObjectiveSquare.modifyBrightness(color, 1.3f));
                        break;
                    case MotionEvent.ACTION_UP:
                        // RELEASED
                        t.setTextColor(color);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        t.setTextColor(color);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own click handling,
                // such as the listeners set in the dialogs, still runs.
                return false;
            }
        });
    }

    // RATEDIALOG

    public static void showRateDialog(final Context mContext) {
        // custom dialog
        final Dialog dialog = new Dialog(mContext);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        // requestFeature must come before setContentView, or Android throws. The same order is
        // kept in getConfirmDialog and alert.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_dialog);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Cancel not available
        dialog.setCanceledOnTouchOutside(false);
        // Set dim opacity
        WindowManager.LayoutParams lp = window.getAttributes();
        // The screen behind the dialog is dimmed to 30 %.
        lp.dimAmount = 0.3f;
        window.setAttributes(lp);

        TextView neverRate = (TextView) dialog.findViewById(R.id.neverRate);
        TextView rateLater = (TextView) dialog.findViewById(R.id.rateLater);
        TextView rate = (TextView) dialog.findViewById(R.id.rate);

        // Gives each of the three text buttons the brighten-on-press feedback.
        setTextClickableColor(neverRate);
        setTextClickableColor(rateLater);
        setTextClickableColor(rate);

        Typeface font = getFontRegular();
        ((TextView) dialog.findViewById(R.id.message)).setTypeface(font);

        rateLater.setTypeface(font);
        neverRate.setTypeface(font);
        rate.setTypeface(font);


        rateLater.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // Later: the dialog closes and the launch counter moves back by SNOOZE_ASK_RATE,
                // so the request can come again after more launches.
                ObjectiveSquare.snoozeAskRate();
            }
        });

        neverRate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SharedPreferences.Editor prefsEdit = ObjectiveSquare.prefs.edit();
                // Never: clears the ask-rate flag, the same flag goToPlayStore clears after a
                // successful opening.
                prefsEdit.putBoolean(ObjectiveSquare.prefs_ask_rate, false);
                prefsEdit.commit();
                dialog.dismiss();
            }
        });

        rate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens this app's store page. goToPlayStore clears the ask-rate flag only if
                // opening succeeds, and the dialog closes either way.
                goToPlayStore(mContext, false);
                dialog.dismiss();
            }
        });

        // Shown right away. Nothing is returned, so the caller cannot dismiss it.
        dialog.show();
    }

    // CONFIRMATION

    static Dialog getConfirmDialog(Context context, String text) {

        // Builds a dialog like showRateDialog's, but touching outside cancels it. It is returned
        // without being shown and with no action on ok, so the caller must add the ok listener and
        // call show.
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_dialog);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Cancel available by touching outside
        dialog.setCanceledOnTouchOutside(true);
        // Set dim opacity
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.3f;
        window.setAttributes(lp);

        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        TextView message = (TextView) dialog.findViewById(R.id.message);

        setTextClickableColor(cancel);
        setTextClickableColor(ok);

        Typeface font = getFontRegular();
        ((TextView) dialog.findViewById(R.id.message)).setTypeface(font);

        cancel.setTypeface(font);
        ok.setTypeface(font);
        message.setTypeface(font);

        message.setText(text);

        // Only cancel is wired here, and it just dismisses.
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        // Not shown yet, so the caller controls when it appears.
        return dialog;
    }



    static void goToPlayStore(Context m_Context, boolean goToZenvetor)
    {

        // Without Google Play services available, a toast is shown and no intent is sent.
        if (!isGooglePlayAvailable())
        {
            Toast.makeText(m_Context,
                    m_Context.getResources()
                            .getString(R.string.error_market_not_installed),
                    Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Stays true unless an exception reaches the outer catch. It decides whether the
            // ask-rate flag is cleared.
            boolean succeeded = true;
            // Starts an external activity.
            try
            {
                // With true, a store search page opens in a browser instead of this app's page.
                if (goToZenvetor)
                {
                    m_Context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/search?q=examplestudio")));
                }
                else
                {
                    String appPackageName = m_Context.getPackageName();
                    try
                    {
                        // Tries the market: scheme first. If no activity handles it, the fallback
                        // below opens the https store page.
                        m_Context.startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + appPackageName)));
                    }
                    catch (ActivityNotFoundException anfe)
                    {
                        // If this fallback also fails, its exception reaches the outer catch,
                        // which shows an error toast.
                        m_Context.startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + appPackageName)));
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure to start an activity ends here, and the ask-rate flag is left
                // unchanged.
                Toast.makeText(
                        m_Context,
                        m_Context.getResources().getString(
                                R.string.error_market),
                        Toast.LENGTH_SHORT).show();
                succeeded = false;
            }

            // if all goes well, don't ask again
            if (succeeded)
            {
                // Once the store has opened, the ask-rate flag is set to false, which marks the
                // request as answered.
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putBoolean(prefs_ask_rate, false);
                prefsEdit.commit();
            }
        }
    }

    /** Return whether the Google Play Services are available on this device */
    static boolean isGooglePlayAvailable() {
        // Only ConnectionResult.SUCCESS counts. Any other code, such as an outdated or disabled
        // service, returns false.
        int val = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        return (val == ConnectionResult.SUCCESS);
    }

    // Return version code of the APK
    static int getVersionCode()
    {
        // The package's own versionCode. It returns 0 if the package lookup fails.
        int pversion;
        PackageInfo pinfo;
        try
        {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            // 0 marks a failed lookup, distinct from any real version code.
            return 0;
        }
        pversion = pinfo.versionCode;

        return pversion;
    }

    static String getVersionName()
    {
        PackageInfo pinfo;
        try
        {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            // "?" is returned in place of a version name when the package cannot be found.
            return "?";
        }

        return pinfo.versionName;
    }

    static void complain(String message, Context c) {
        // Logged at error level with a marker prefix, then shown to the user through alert.
        Log.e(ObjectiveSquare.LOG, "**** Error: " + message);
        alert(message, c);
    }

    static void alert(String message, Context c) {

        // Fullscreen, dimmed dialog that cannot be cancelled by touching outside. Its single
        // button only dismisses it.
        final Dialog dialog = new Dialog(c);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Cancel not available
        dialog.setCanceledOnTouchOutside(false);
        // Set dim opacity
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.3f;
        window.setAttributes(lp);

        Button validate = (Button)dialog.findViewById(R.id.validate);
        TextView vMessage = (TextView)dialog.findViewById(R.id.message);

        // The message is shown as given, with no lookup or formatting.
        vMessage.setText(message);

        // Setting typeface
        Typeface font = getFontRegular();
        vMessage.setTypeface(font);
        validate.setTypeface(font);

        // The validate button only closes the dialog and does nothing else.
        validate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        // Shown immediately. The caller gets no handle to the dialog.
        dialog.show();
    }

}
