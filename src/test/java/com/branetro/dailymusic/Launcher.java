/*
 * Runs the app through Host and prints its album list. Each row shows its index, title and date
 * with its track names, ad rows show their ad text in brackets, and the player's artist and track
 * come last. It prints the first page, scrolls to row 19 so the next page loads, waits for more
 * than 20 rows and then prints from row 20 on.
 */
package com.branetro.dailymusic;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.branetro.dailymusic.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: runs the app in Robolectric against the stand-ins and prints what its screen
 * shows, the first page of the album list, then the list after scrolling to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Host.launch();
        RecyclerView list = Host.list(activity);
        print(activity, 0);
        list.scrollToPosition(19);
        // A count above 20 means the next page's albums callback has run.
        Host.waitFor(() -> list.getAdapter().getItemCount() > 20);
        System.out.println("--- scrolled to the end ---");
        print(activity, 20);
        // Stops the local server, as the test classes do in tearDown.
        Host.server.stop();
    }

    private static void print(MainActivity activity, int from) {
        for (int row = from; row < Host.list(activity).getAdapter().getItemCount(); row++) {
            View view = Host.row(activity, row);
            // Ad rows have no title view, which is how they are told apart from album rows.
            if (view.findViewById(R.id.albumTitleTextView) == null) {
                System.out.println(row + ". [" + Host.text(view, R.id.adView) + "]");
                continue;
            }
            System.out.println(row + ". " + Host.text(view, R.id.albumTitleTextView) + " (" + Host.text(view, R.id.albumDateTextView) + ")");
            ListView tracks = (ListView) view.findViewById(R.id.audioListView);
            ListAdapter trackAdapter = tracks.getAdapter();
            for (int track = 0; track < trackAdapter.getCount(); track++) {
                System.out.println("     " + Host.text(trackAdapter.getView(track, null, tracks), R.id.trackNameTextView));
            }
        }
        View player = activity.getSupportFragmentManager().findFragmentByTag("PlayerFragment").getView();
        System.out.println("Player: " + Host.text(player, R.id.artistTextView) + " - " + Host.text(player, R.id.trackNameTextView));
    }
}
