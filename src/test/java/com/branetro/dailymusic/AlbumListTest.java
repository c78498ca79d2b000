/*
 * Robolectric tests of the album list, filled from the local WebApiServer that Host serves from
 * the stubs folder. Each test starts from Host.launch, which waits for the first page of 20 rows,
 * and tearDown stops the server.
 */
package com.branetro.dailymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.branetro.dailymusic.helper.PreferenceHelper;
import com.branetro.dailymusic.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumListTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Host.launch();
    }

    @After
    public void tearDown() {
        Host.server.stop();
    }

    private String player(int id) {
        return Host.text(activity.getSupportFragmentManager().findFragmentByTag("PlayerFragment").getView(), id);
    }

    @Test
    public void firstPageShowsAlbumsInFeedOrderWithAnAdAfterTheFifth() {
        View first = Host.row(activity, 0);
        // Titles join the artist and the album name with " - ".
        assertEquals("Maren Holt - Northern Lights", Host.text(first, R.id.albumTitleTextView));
        assertEquals("Mar 10, 2017", Host.text(first, R.id.albumDateTextView));
        ListView tracks = (ListView) first.findViewById(R.id.audioListView);
        // Track rows are numbered from 1, so position 1 shows the second track.
        assertEquals("2.Cold Harbour", Host.text(tracks.getAdapter().getView(1, null, tracks), R.id.trackNameTextView));
        // Rows 4 and 6 hold the fifth and sixth albums, one on each side of the ad at row 5.
        assertEquals("Ada Winters - Paper Moon", Host.text(Host.row(activity, 4), R.id.albumTitleTextView));
        assertEquals("Brass Foundry - Steam", Host.text(Host.row(activity, 6), R.id.albumTitleTextView));
        assertEquals("Mila Novak - Stories", Host.text(Host.row(activity, 19), R.id.albumTitleTextView));
        // init gives the singleton its preferences before the read. The stored text is Gson's
        // compact JSON, so the name appears without spaces.
        PreferenceHelper.getInstance().init(activity);
        assertTrue(PreferenceHelper.getInstance().getString("last album").contains("\"name\":\"Northern Lights\""));
    }

    @Test
    public void adRowLoadsAnAd() {
        assertEquals("Ad", Host.text(Host.row(activity, 5), R.id.adView));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Showing row 19, the last row, makes the scroll listener load the page at offset 19.
        Host.list(activity).scrollToPosition(19);
        // The second page holds six albums: five at rows 20 to 24, the ad at row 25 and the sixth
        // album at row 26, 27 rows in all.
        Host.waitFor(() -> Host.list(activity).getAdapter().getItemCount() == 27);
        assertEquals("Rust Belt Choir - Factory Hymns", Host.text(Host.row(activity, 20), R.id.albumTitleTextView));
        assertEquals("Ad", Host.text(Host.row(activity, 25), R.id.adView));
        View last = Host.row(activity, 26);
        assertEquals("Saoirse Quinn - Westward", Host.text(last, R.id.albumTitleTextView));
        // A date that is not yyyy-MM-dd is shown as the feed gives it.
        assertEquals("2017", Host.text(last, R.id.albumDateTextView));
        // Rows after the ads map to their own albums.
        ListView tracks = (ListView) last.findViewById(R.id.audioListView);
        // Clicks the fourth track of that last album, passing 3 as both position and id.
        tracks.performItemClick(null, 3, 3);
        // Preparation is asynchronous, so the test waits for playback before it reads the player.
        Host.waitFor(() -> Host.musicService.getMediaPlayer().isPlaying());
        assertEquals("Saoirse Quinn", player(R.id.artistTextView));
        assertEquals("Home", player(R.id.trackNameTextView));
    }

    @Test
    public void firstAlbumQueuesItsFirstTrackWithoutPlaying() {
        // Before any click, the player already shows the first album's first track, while it is
        // hidden and silent.
        assertEquals("Maren Holt", player(R.id.artistTextView));
        assertEquals("Aurora", player(R.id.trackNameTextView));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("PlayerFragment").isHidden());
        assertFalse(Host.musicService.getMediaPlayer().isPlaying());
    }

    @Test
    public void spotifyLogoOpensTheAlbum() {
        Host.row(activity, 1).findViewById(R.id.spotifyLogoImageView).performClick();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://open.spotify.com/album/1xJHno7SmCYtWW1E9iFHXS", intent.getDataString());
    }
}
