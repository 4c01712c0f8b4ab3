/* Stand-in for the Play Games client (not rebuilt here): the intents that open its leaderboard and achievements screens. */
package com.google.android.gms.games;

import android.content.Intent;

public class GamesClient {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    public Intent getAllLeaderboardsIntent() {
        return new Intent(ACTION_SHOW_LEADERBOARDS).setPackage("com.google.android.gms");
    }

    public Intent getAchievementsIntent() {
        return new Intent(ACTION_SHOW_ACHIEVEMENTS).setPackage("com.google.android.gms");
    }
}
