package com.branetro.dailymusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branetro.dailymusic.service.MusicService;
import com.branetro.dailymusic.ui.MainActivity;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.Ion;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import spotify.WebApiServer;

/**
 * What a phone and the network give the app, set up in Robolectric: the Spotify stand-in with Ion
 * pointed at it, the MusicService binder for bindService and media info for the preview URLs.
 */
public class Host {
    public static WebApiServer server;
    public static MusicService musicService;

    public static void start() throws Exception {
        // Serves the feed, images and previews from the stubs directory.
        server = new WebApiServer(Paths.get("stubs"));
        Uri local = Uri.parse(server.url());
        // Token and API requests both go to the one local server.
        route(local, local);
        Application application = RuntimeEnvironment.getApplication();
        // One service instance, so tests read its MediaPlayer directly.
        musicService = Robolectric.setupService(MusicService.class);
        // bindService then hands out this binder with no real service start.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, MusicService.class), musicService.onBind(null));
        for (String url : server.previewUrls()) {
            // Each preview lasts 30 s and prepares at once; PlayerTest's 30 s idles rely on that
            // length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
    }

    /** Points Ion's requests for accounts.spotify.com at one server and for the other spotify.com hosts at another. */
    public static void route(Uri accounts, Uri api) {
        Ion.getDefault(RuntimeEnvironment.getApplication()).configure().setAsyncHttpRequestFactory((uri, method, headers) -> {
            // Hosts starting with "accounts." go to the token server, all others to the API
            // server.
            Uri to = uri.getHost().startsWith("accounts.") ? accounts : api;
            // Only scheme and authority change, so path and query stay; hosts outside spotify.com
            // pass through.
            return new AsyncHttpRequest(uri.getHost().endsWith("spotify.com")
                    ? uri.buildUpon().scheme(to.getScheme()).encodedAuthority(to.getEncodedAuthority()).build()
                    : uri, method, headers);
        });
    }

    /** Starts MainActivity as the launcher does and lets its first page of albums load. */
    public static MainActivity launch() throws Exception {
        start();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // 20 rows: the first page's 19 albums and one ad.
        waitFor(() -> list(activity).getAdapter().getItemCount() == 20);
        return activity;
    }

    public static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("Fragment Main").getView();
    }

    /** The view of a row of the album list, bound as the list binds it. */
    public static View row(MainActivity activity, int position) {
        RecyclerView.Adapter adapter = list(activity).getAdapter();
        // A new holder bound directly, so rows off the screen can be read too.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(activity), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The text of a TextView in a view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper while Ion and Picasso work in the background, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock limit of 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs callbacks posted to the main thread; the sleep leaves the background threads
            // time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
