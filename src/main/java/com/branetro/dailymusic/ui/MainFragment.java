/*
 * Loads Spotify's new-releases feed page by page into an AlbumsAdapter, shown in a RecyclerView
 * built in code. Each page chains three Ion requests through their callbacks: a client-credentials
 * token, then the feed page that gives the album ids, then the full albums for those ids, which
 * Gson turns into Album rows. isLoading is set as a page starts and cleared at each early return
 * and when the albums arrive, so only one page loads at a time.
 */
package com.branetro.dailymusic.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.branetro.dailymusic.adapter.AlbumsAdapter;
import com.branetro.dailymusic.helper.PreferenceHelper;
import com.branetro.dailymusic.model.Ad;
import com.branetro.dailymusic.model.Album;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;

/**
 * Shows the new-releases feed page by page, 19 albums a page with one ad row after the 5th.
 */
public class MainFragment extends Fragment {
    /**
     * Sent as the Basic auth value to the token endpoint, like UpdateService's.
     */
    private String BINARY_CREDIT = "YOUR_BASE64_CLIENT_CREDENTIALS";
    /**
     * Holds every row loaded so far, albums and ads alike. Its item count and ad count give the
     * next page's offset.
     */
    AlbumsAdapter albumsAdapter = new AlbumsAdapter();
    private boolean isLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getContext());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(albumsAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The last row is shown: the next page starts after the albums loaded so far.
                if (!isLoading && layoutManager.findLastVisibleItemPosition() == albumsAdapter.getItemCount() - 1) {
                    // Example: after a full first page there are 20 rows, one of them an ad, so
                    // the next page starts at offset 19.
                    loadAlbums(albumsAdapter.getItemCount() - albumsAdapter.getCountOfAds());
                }
            }
        });
        loadAlbums(0);
        return recyclerView;
    }

    private void loadAlbums(final int offset) {
        isLoading = true;
        // A token is fetched anew for each page, sending grant_type=client_credentials as a form
        // body with the Basic header.
        Ion.with(getContext()).load("https://accounts.spotify.com/api/token")
                .addHeader("Authorization", "Basic " + BINARY_CREDIT)
                .setBodyParameter("grant_type", "client_credentials")
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // A refused token request gives no exception but a body without a token.
                if (e != null || !result.has("access_token")) {
                    isLoading = false;
                    return;
                }
                // The token goes on as a Bearer header value to both of the page's API requests.
                loadPage(offset, "Bearer " + result.get("access_token").getAsString());
            }
        });
    }

    private void loadPage(final int offset, final String authorization) {
        // Pages hold 19 albums so that, with the one ad row, a full page adds 20 rows.
        Ion.with(getContext()).load("https://api.spotify.com/v1/browse/new-releases")
                .addQuery("limit", "19")
                .addQuery("offset", String.valueOf(offset))
                .addQuery("country", "US")
                .addHeader("Authorization", authorization)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // A failed request is treated as an empty page, so the one check below covers both
                // cases.
                JsonArray items = e == null ? result.getAsJsonObject("albums").getAsJsonArray("items") : new JsonArray();
                // Nothing is added for an empty page. Clearing isLoading lets the next scroll to
                // the end try again.
                if (items.size() == 0) {
                    isLoading = false;
                    return;
                }
                // UpdateService compares the feed's newest album with this exact text.
                if (offset == 0) {
                    PreferenceHelper.getInstance().init(getContext());
                    // Only the first item of the first page is kept, serialized by Gson as compact
                    // JSON.
                    PreferenceHelper.getInstance().putString("last album", new Gson().toJson(items.get(0)));
                }
                StringBuilder ids = new StringBuilder();
                for (JsonElement item : items) {
                    // Builds a comma list such as "a,b,c". No comma goes before the first id,
                    // because the builder is still empty at that point.
                    ids.append(ids.length() == 0 ? "" : ",").append(item.getAsJsonObject().get("id").getAsString());
                }
                Ion.with(getContext()).load("https://api.spotify.com/v1/albums")
                        .addQuery("ids", ids.toString())
                        .addHeader("Authorization", authorization)
                        .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Cleared before the error check, so a failed request still lets the next
                        // scroll retry this offset.
                        isLoading = false;
                        if (e != null) {
                            return;
                        }
                        // The TypeToken keeps the List<Album> element type, which erasure would
                        // otherwise lose.
                        List<Album> albums = new Gson().fromJson(result.getAsJsonArray("albums"),
                                new TypeToken<List<Album>>() {
                                }.getType());
                        for (int i = 0; i < albums.size(); i++) {
                            albumsAdapter.addAlbum(albums.get(i));
                            // AlbumsAdapter maps rows to albums as if the ads sit at rows 5, 25, 45, ...
                            if (i == 4) {
                                // A page with fewer than five albums gets no ad row.
                                albumsAdapter.addAlbum(new Ad());
                            }
                        }
                    }
                });
            }
        });
    }
}
