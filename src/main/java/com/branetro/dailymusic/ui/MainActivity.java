/*
 * Hosts the album list and the player as two fragments and schedules a daily alarm that fires
 * UpdateContentReceiver. It also records its own visibility in DailyMusicApplication on resume and
 * pause.
 */
package com.branetro.dailymusic.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.branetro.dailymusic.DailyMusicApplication;
import com.branetro.dailymusic.R;
import com.branetro.dailymusic.UpdateContentReceiver;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a configuration change the fragment manager restores both fragments itself, so
        // they are added only on a fresh start. The tags are how the fragments are found again
        // later.
        if (savedInstanceState == null) {
            // The player is added hidden; AlbumsAdapter shows it on the first track click.
            PlayerFragment playerFragment = new PlayerFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mainContainer, new MainFragment(), "Fragment Main")
                    .add(R.id.playerContainer, playerFragment, "PlayerFragment")
                    .hide(playerFragment)
                    .commit();
        }
        // Checks the new-releases feed once a day through UpdateContentReceiver.
        PendingIntent updateIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, UpdateContentReceiver.class), 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // This runs on every onCreate. An alarm with the same PendingIntent replaces the old one,
        // so each recreation moves the first check to a day after that moment.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, updateIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DailyMusicApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DailyMusicApplication.activityPaused();
    }
}
