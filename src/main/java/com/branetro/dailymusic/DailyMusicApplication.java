/*
 * A static flag, set by activityResumed and cleared by activityPaused, which MainActivity calls
 * from its onResume and onPause.
 */
package com.branetro.dailymusic;

import android.app.Application;

public class DailyMusicApplication extends Application {
    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
