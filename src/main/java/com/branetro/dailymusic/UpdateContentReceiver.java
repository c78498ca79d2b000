package com.branetro.dailymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the daily alarm set by MainActivity and starts the new-releases check.
 */
public class UpdateContentReceiver extends BroadcastReceiver {
    public static final int NOTIFICATION_ID = 100;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The check runs in UpdateService because onReceive must return quickly.
        context.startService(new Intent(context, UpdateService.class));
    }
}
