/*
 * Runs the app's daily new-release check under Robolectric against the local Web API server held
 * in Host.server, and inspects the notification it posts. Two tests reach the check the way the
 * app does: MainActivity schedules a daily repeating alarm, firing it broadcasts to a receiver
 * that starts UpdateService, and the test then runs that service by hand. The other two start
 * UpdateService directly after cutting off either the token request or the new-releases request,
 * and expect no notification. Host.server is static state used by every test, so tearDown stops it
 * after each one.
 */
package com.branetro.dailymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.branetro.dailymusic.helper.PreferenceHelper;
import com.branetro.dailymusic.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;

import spotify.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The alarm and notification shadows read this application's system services, so the checks
     * see what the app scheduled and posted.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Runs after every test, including the ones that already stopped the server themselves.
        Host.server.stop();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks only at the notification posted under UpdateContentReceiver.NOTIFICATION_ID; gives
        // null while none is posted.
        return shadowOf(manager).getNotification(UpdateContentReceiver.NOTIFICATION_ID);
    }

    /** Fires the daily alarm that MainActivity set and runs the service the receiver starts. */
    private void fireDailyAlarm() throws Exception {
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        // Fails the test if the next scheduled alarm is not the one-day repeating alarm, before it
        // is fired.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarmManager).peekNextScheduledAlarm().interval);
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
        // Idling the main looper delivers the fired broadcast, so the receiver runs and its
        // service start is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Robolectric only records started services, possibly several, so this skips ahead to the
        // first intent aimed at UpdateService.
        do {
            started = shadowOf(application).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(UpdateService.class.getName()));
        // Builds UpdateService with the recorded intent and calls onStartCommand with flags 0 and
        // start id 1, which is where the check actually runs.
        Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
    }

    /** Gives the check time to finish when it is to post nothing. */
    private void idleForASecond() throws Exception {
        long end = System.currentTimeMillis() + 1000;
        // The condition turns true only when the second has passed, so the caller waits a fixed
        // second rather than for any event.
        Host.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void dailyAlarmNotifiesANewRelease() throws Exception {
        Host.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the list shows twenty albums, so the activity's first load has finished
        // before it goes to the background.
        Host.waitFor(() -> Host.list(controller.get()).getAdapter().getItemCount() == 20);
        controller.pause().stop();
        // The preference helper needs the application before it can store a value.
        PreferenceHelper.getInstance().init(application);
        // Saves a last album named differently from the newest release the test expects, so the
        // check has something new to report.
        PreferenceHelper.getInstance().putString("last album", "{\"name\":\"Older Album\"}");
        fireDailyAlarm();
        Host.waitFor(() -> notification() != null);
        assertEquals(application.getString(R.string.app_name), notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(application.getString(R.string.new_releases), notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
        // With the app on screen, the notification opens it just the same.
        controller.start().resume();
        ((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // cancelAll above removes the first notification, so the wait below can only be satisfied
        // by the one this second alarm posts.
        fireDailyAlarm();
        Host.waitFor(() -> notification() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void noNotificationWhenTheNewestAlbumIsTheSavedOne() throws Exception {
        // The test relies on the state after Host.launch() making the newest release match the
        // saved album, so the check should post nothing.
        Host.launch();
        fireDailyAlarm();
        idleForASecond();
        assertNull(notification());
    }

    @Test
    public void failedTokenRequestEndsTheCheckWithoutNotification() throws Exception {
        Host.start();
        // Stopping the server before the service runs leaves the token request with nothing to
        // connect to.
        Host.server.stop();
        // Starts the service directly, without the alarm, since only the failed request matters
        // here.
        Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        idleForASecond();
        assertNull(notification());
    }

    @Test
    public void failedNewReleasesRequestEndsTheCheckWithoutNotification() throws Exception {
        Host.start();
        // Creating a server and stopping it at once yields a URL whose port has nothing listening;
        // it reads catalogue.txt and cover.png from the stubs folder.
        WebApiServer closed = new WebApiServer(Paths.get("stubs"));
        closed.stop();
        // The token comes from the stand-in; the new-releases request finds nothing listening.
        Host.route(Uri.parse(Host.server.url()), Uri.parse(closed.url()));
        // Started directly, as in the previous test, so only the failing new-releases request
        // decides the outcome.
        Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        idleForASecond();
        assertNull(notification());
    }
}
