package com.branetro.dailymusic;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branetro.dailymusic.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: runs the app in Robolectric against the stand-ins and prints what its screen
 * shows, the first page of the album list, then the list after scrolling to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Host.start();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("Fragment Main").getView();
        Host.waitFor(() -> list.getAdapter().getItemCount() == 20);
        print(activity, list, 0);
        list.scrollToPosition(19);
        Host.waitFor(() -> list.getAdapter().getItemCount() > 20);
        System.out.println("--- scrolled to the end ---");
        print(activity, list, 20);
        Host.server.stop();
    }

    private static void print(MainActivity activity, RecyclerView list, int from) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int row = from; row < adapter.getItemCount(); row++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(row));
            adapter.bindViewHolder(holder, row);
            View view = holder.itemView;
            if (view.findViewById(R.id.albumTitleTextView) == null) {
                System.out.println(row + ". [" + ((TextView) view).getText() + "]");
                continue;
            }
            System.out.println(row + ". " + text(view, R.id.albumTitleTextView) + " (" + text(view, R.id.albumDateTextView) + ")");
            ListView tracks = (ListView) view.findViewById(R.id.audioListView);
            ListAdapter trackAdapter = tracks.getAdapter();
            for (int track = 0; track < trackAdapter.getCount(); track++) {
                System.out.println("     " + text(trackAdapter.getView(track, null, tracks), R.id.trackNameTextView));
            }
        }
        View player = activity.getSupportFragmentManager().findFragmentByTag("PlayerFragment").getView();
        System.out.println("Player: " + text(player, R.id.artistTextView) + " - " + text(player, R.id.trackNameTextView));
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }
}
