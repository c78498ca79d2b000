/*
 * Robolectric tests of playback, driven as a user and the system would drive it. They tap tracks
 * in bound album rows, click the player's buttons, send notification actions to MusicService and
 * set the telephony call state. Each test launches MainActivity through Host and keeps its
 * PlayerFragment and the MediaPlayer of Host's MusicService. Because preparation is asynchronous,
 * tap waits for playback, while click and notificationButton idle the main looper so that posted
 * work and broadcasts finish before the assertions.
 */
package com.branetro.dailymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.branetro.dailymusic.service.MusicService;
import com.branetro.dailymusic.ui.MainActivity;
import com.branetro.dailymusic.ui.PlayerFragment;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private MainActivity activity;
    private PlayerFragment player;
    private MediaPlayer mediaPlayer;

    @Before
    public void setUp() throws Exception {
        activity = Host.launch();
        player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("PlayerFragment");
        mediaPlayer = Host.musicService.getMediaPlayer();
    }

    @After
    public void tearDown() {
        Host.server.stop();
    }

    /**
     * Passes the track index as both the position and the id of the list click.
     */
    private void tap(int row, int track) throws Exception {
        ((ListView) Host.row(activity, row).findViewById(R.id.audioListView)).performItemClick(null, track, track);
        Host.waitFor(() -> mediaPlayer.isPlaying());
    }

    private void click(int id) {
        player.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String track() {
        return Host.text(player.getView(), R.id.trackNameTextView);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null once the notification is cancelled.
        return shadowOf(manager).getNotification(PlayerFragment.PLAYER_NOTIFICATION_ID);
    }

    private void notificationButton(String action) {
        // Calls onStartCommand as a notification button's start intent would. Only the action is
        // read, so flags and startId carry no meaning here.
        Host.musicService.onStartCommand(new Intent(activity, MusicService.class).setAction(action), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedTrackPlaysItsPreviewWithThePlayerAndNotificationShown() throws Exception {
        tap(1, 1);
        assertFalse(player.isHidden());
        // The preview URL points at the local server, and Host gave it media info so the shadow
        // player can prepare it.
        assertEquals(DataSource.toDataSource(Host.server.url() + "/previews/1xJHno7SmCYtWW1E9iFHXS-2.mp3"),
                shadowOf(mediaPlayer).getDataSource());
        // While a track plays, the play button shows the pause icon.
        assertEquals(R.drawable.ic_pause_black,
                shadowOf(((ImageView) player.getView().findViewById(R.id.playerPlayBtn)).getDrawable()).getCreatedFromResId());
        Notification notification = notification();
        // The notification is ongoing while the track plays; pausing clears the flag, as the
        // notification-button test checks.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View big = notification.bigContentView.apply(activity.getApplication(), new FrameLayout(activity));
        assertEquals("Lantern Road", Host.text(big, R.id.notificationArtistTextView));
        assertEquals("Slow Lane", Host.text(big, R.id.notificationTrackTextView));
    }

    @Test
    public void controlsMoveThroughTracksAndAlbums() throws Exception {
        // The fourth track is the first album's last, so next crosses to the second album's first
        // track.
        tap(0, 3);
        click(R.id.playerNextBtn);
        assertEquals("Headlights", track());
        // Back from an album's first track goes to the last track of the album before.
        click(R.id.playerBackBtn);
        assertEquals("Drift Ice", track());
        // The play button toggles: the first click pauses, the second resumes.
        click(R.id.playerPlayBtn);
        assertFalse(mediaPlayer.isPlaying());
        click(R.id.playerPlayBtn);
        assertTrue(mediaPlayer.isPlaying());
        // Near the end of a track the player moves on by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("Headlights", track());
        // After the last album the player wraps to the first.
        tap(19, 2);
        click(R.id.playerNextBtn);
        assertEquals("Aurora", track());
    }

    @Test
    public void backOnTheFirstTrackDoesNothingAndNextFromPauseLeavesPauseWorking() throws Exception {
        // The first album's first track is queued but not playing; back neither moves nor starts
        // it.
        click(R.id.playerBackBtn);
        assertEquals("Aurora", track());
        assertFalse(mediaPlayer.isPlaying());
        tap(0, 0);
        click(R.id.playerPlayBtn);
        // Next from a paused track starts the next track playing.
        click(R.id.playerNextBtn);
        Host.waitFor(() -> mediaPlayer.isPlaying());
        click(R.id.playerPlayBtn);
        assertFalse(mediaPlayer.isPlaying());
    }

    @Test
    public void notificationButtonsReachThePlayer() throws Exception {
        tap(0, 0);
        notificationButton("pause");
        assertFalse(mediaPlayer.isPlaying());
        // Pausing leaves the notification posted but no longer ongoing.
        assertEquals(0, notification().flags & Notification.FLAG_ONGOING_EVENT);
        notificationButton("play");
        assertTrue(mediaPlayer.isPlaying());
        notificationButton("next");
        // Next and previous move within the first album: to its second track, then back to its
        // first.
        assertEquals("Cold Harbour", track());
        notificationButton("previous");
        assertEquals("Aurora", track());
        notificationButton("close");
        // Close cancels the notification and stops playback.
        assertNull(notification());
        assertFalse(mediaPlayer.isPlaying());
    }

    @Test
    public void searchMenuLooksTheTrackUp() throws Exception {
        tap(1, 1);
        // The search button opens a popup list. Its fifth item searches YouTube for the artist and
        // track, with spaces encoded as %20.
        click(R.id.playerSearchBtn);
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 4, 4);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.youtube.com/results?search_query=Lantern%20Road%20Slow%20Lane", intent.getDataString());
    }

    @Test
    public void ringingCallPausesAndIdleResumes() throws Exception {
        tap(0, 0);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // No looper idling follows, so the pause must happen as soon as the state changes.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(mediaPlayer.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(mediaPlayer.isPlaying());
    }

    @Test
    public void removedPlayerNoLongerFollowsCallsOrTheTrack() throws Exception {
        tap(0, 0);
        // The music plays on in its service; the player's view is gone.
        activity.getSupportFragmentManager().beginTransaction().remove(player).commitNow();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // With the fragment gone, a ringing call no longer pauses playback.
        assertTrue(mediaPlayer.isPlaying());
        DataSource playing = shadowOf(mediaPlayer).getDataSource();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The same data source after 30 seconds shows that the player did not move to another
        // track.
        assertEquals(playing, shadowOf(mediaPlayer).getDataSource());
    }

    @Test
    public void backgroundIsBlurredOnceTheAlbumImageHasLoaded() throws Exception {
        tap(0, 3);
        // Out of the cache, the next album's image loads in the background.
        Picasso.with(activity).invalidate(Host.server.url() + "/images/1xJHno7SmCYtWW1E9iFHXS/300");
        click(R.id.playerNextBtn);
        ImageView background = (ImageView) activity.findViewById(R.id.backgroundImage);
        Drawable beforeLoad = background.getDrawable();
        // Picasso hands loaded images over in batches, after a delay on the looper clock.
        Host.waitFor(() -> {
            // Each pass advances the looper clock by 100 ms, because waitFor's own idle runs only
            // the tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return background.getDrawable() != null && background.getDrawable() != beforeLoad;
        });
        assertEquals(BitmapDrawable.class, background.getDrawable().getClass());
    }
}
