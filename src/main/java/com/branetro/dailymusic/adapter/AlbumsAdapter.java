/*
 * Feeds a RecyclerView that mixes album cards and native ad slots, and passes track choices to
 * registered observers. Albums arrive one at a time through addAlbum, and the first item added at
 * once triggers playSong so observers get the list before any tap. Binding an album card sets up
 * its track list so that a tap shows the player fragment, found by its tag, and calls playSong
 * with the album's index among albums only. playSong serializes only the albums to JSON and hands
 * that JSON, with the album and track indices, to every observer through notifyObservers.
 */
package com.branetro.dailymusic.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branetro.dailymusic.R;
import com.branetro.dailymusic.model.Album;
import com.branetro.dailymusic.model.Item;
import com.branetro.dailymusic.ui.MainActivity;
import com.branetro.dailymusic.ui.Observed;
import com.branetro.dailymusic.ui.Observer;
import com.branetro.dailymusic.ui.PlayerFragment;
import com.branetro.dailymusic.utils.TracksListView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds albums and ad slots in one list; ALBUM_TYPE and AD_TYPE values must match what each Item
 * returns from getViewType.
 */
public class AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observed {
    public static final int AD_TYPE = 1;
    public static final int ALBUM_TYPE = 0;
    /**
     * Taken from the parent in onCreateViewHolder, so it is set before any bind or click handler
     * uses it.
     */
    Context context;
    private FragmentManager fragmentManager;
    /**
     * Observers are notified in the order they were added; the list accepts the same observer
     * twice, and such an observer then gets each event twice.
     */
    List<Observer> observers = new ArrayList<>();
    /**
     * Stays null until the first track tap, which fills it in.
     */
    private PlayerFragment playerFragment;
    /**
     * Albums and ads in display order, so an adapter position indexes this list directly; the
     * album indices sent to observers count only the Album entries.
     */
    List<Item> items = new ArrayList<>();

    private class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView albumDateTextView;
        ImageView albumImageView;
        TextView albumTitleTextView;
        TextView genresTextView;
        TracksListView tracksListView;
        ImageView spotifyLogoImageView;

        public AlbumViewHolder(View itemView, TextView albumDateTextView, ImageView albumImageView, TextView albumTitleTextView, TextView genresTextView, TracksListView tracksListView, ImageView spotifyLogoImageView) {
            super(itemView);
            this.albumDateTextView = albumDateTextView;
            this.albumImageView = albumImageView;
            this.albumTitleTextView = albumTitleTextView;
            this.genresTextView = genresTextView;
            this.tracksListView = tracksListView;
            this.spotifyLogoImageView = spotifyLogoImageView;
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        NativeExpressAdView nativeExpressAdView;

        public AdViewHolder(View itemView, NativeExpressAdView nativeExpressAdView) {
            super(itemView);
            this.nativeExpressAdView = nativeExpressAdView;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each item chooses its own layout, and both onCreateViewHolder and onBindViewHolder
        // branch on this value.
        return this.items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        this.context = parent.getContext();
        // The cast requires the RecyclerView to sit in a MainActivity; the fragment manager is
        // kept for the track-tap handler that shows the player.
        this.fragmentManager = ((MainActivity) this.context).getSupportFragmentManager();
        switch (viewType) {
            // Any other view type returns a null holder.
            case ALBUM_TYPE:
                View v = LayoutInflater.from(this.context).inflate(R.layout.model_album, parent, false);
                ImageView albumImageView = (ImageView) v.findViewById(R.id.albumTitleImgView);
                ImageView spotifyLogoImageView = (ImageView) v.findViewById(R.id.spotifyLogoImageView);
                TracksListView tracksListView = (TracksListView) v.findViewById(R.id.audioListView);
                TextView albumTitleTextView = (TextView) v.findViewById(R.id.albumTitleTextView);
                TextView albumDateTextView = (TextView) v.findViewById(R.id.albumDateTextView);
                TextView genresTextView = (TextView) v.findViewById(R.id.albumGenresTextView);
                holder = new AlbumViewHolder(v, albumDateTextView, albumImageView, albumTitleTextView, genresTextView, tracksListView, spotifyLogoImageView);
                break;
            case AD_TYPE:
                View adView = LayoutInflater.from(this.context).inflate(R.layout.ad_view, parent, false);
                NativeExpressAdView nativeExpressAdView = (NativeExpressAdView) adView.findViewById(R.id.adView);
                holder = new AdViewHolder(adView, nativeExpressAdView);
                break;
        }
        return holder;
    }

    /**
     * Counts the items of the ad type.
     */
    public int getCountOfAds() {
        int count = 0;
        for (Item item : this.items) {
            if (item.getViewType() == AD_TYPE) {
                count++;
            }
        }
        return count;
    }

    private String convertDateFormat(String apiDateStr) {
        String myDateStr = apiDateStr;
        // Parses API dates such as 2017-03-05 and rewrites them as Mar 05, 2017, with the month
        // name in the default locale; if parsing throws, including on null input, the original
        // string is returned unchanged.
        SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date myDate = apiDateFormat.parse(apiDateStr);
            SimpleDateFormat myDateFormat = new SimpleDateFormat("MMM dd, yyyy");
            myDateStr = myDateFormat.format(myDate);
        } catch (Exception e) {
        }
        return myDateStr;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case ALBUM_TYPE:
                final AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
                // Loads the second entry of the album's images, so each album needs at least two
                // images.
                Picasso.with(this.context).load(((Album) this.items.get(position)).getImages().get(1).getUrl()).into(albumViewHolder.albumImageView);
                albumViewHolder.albumTitleTextView.setText(((Album) this.items.get(position)).getArtist() + " - " + ((Album) this.items.get(position)).getName());
                albumViewHolder.albumDateTextView.setText(convertDateFormat(((Album) this.items.get(position)).getRelease_date()));
                albumViewHolder.spotifyLogoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent spotifyIntent = new Intent();
                        spotifyIntent.setAction(Intent.ACTION_VIEW);
                        spotifyIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // The album is looked up at tap time from the position captured at bind,
                        // and its Spotify URL opens in whatever app handles it.
                        spotifyIntent.setData(Uri.parse(((Album) AlbumsAdapter.this.items.get(position)).getExternal_urls().get("spotify")));
                        AlbumsAdapter.this.context.startActivity(spotifyIntent);
                    }
                });
                // A new track adapter is built on every bind, so a recycled card shows the tracks
                // of the album it now holds.
                AudioListAdapter audioAdapter = new AudioListAdapter(this.context, R.layout.model_track, ((Album) this.items.get(position)).getTracks().getTracks());
                albumViewHolder.tracksListView.setAdapter(audioAdapter);
                albumViewHolder.tracksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int trackPosition, long id) {
                        // Only on the first tap is the player fragment found by tag and shown;
                        // later taps reuse the cached reference and start no transaction.
                        if (AlbumsAdapter.this.playerFragment == null) {
                            AlbumsAdapter.this.playerFragment = (PlayerFragment) AlbumsAdapter.this.fragmentManager.findFragmentByTag("PlayerFragment");
                            AlbumsAdapter.this.fragmentManager.beginTransaction().show(AlbumsAdapter.this.playerFragment).commit();
                        }
                        // Converts the adapter position to an index among albums by subtracting
                        // the ads assumed to come before it: (position + 15) / 20 is 0 for
                        // positions 0–4, 1 for 5–24 and 2 for 25–44. For example, position 25
                        // gives 25 − 2 = 23.
                        AlbumsAdapter.this.playSong(position - ((position + 15) / 20), trackPosition, true);
                    }
                });
                return;
            case AD_TYPE:
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                // A new request is built on every bind, so an ad slot scrolled back into view
                // loads a fresh ad; the device's ANDROID_ID is added as a test device.
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID)).build();
                adViewHolder.nativeExpressAdView.loadAd(adRequest);
                return;
            default:
                return;
        }
    }

    public void playSong(int numberOfAlbum, int numberOfTrack, boolean selectPlayerTab) {
        // The TypeToken keeps the List<Album> element type so Gson writes the list as an array of
        // albums.
        Type type = new TypeToken<List<Album>>() {
        }.getType();
        Gson gson = new Gson();
        List<Album> albumsList = new ArrayList<>();
        // Ads are left out, so numberOfAlbum indexes this filtered list, the same index the
        // track-tap handler computes.
        for (Item item : this.items) {
            if (item.getViewType() == ALBUM_TYPE) {
                albumsList.add((Album) item);
            }
        }
        String json = gson.toJson(albumsList, type);
        notifyObservers(json, numberOfAlbum, numberOfTrack, selectPlayerTab);
    }

    public void addAlbum(Item newAlbum) {
        this.items.add(newAlbum);
        // The new item is the last one, so its position is the count minus one.
        notifyItemInserted(getItemCount() - 1);
        // When the list goes from empty to one item, observers receive the list with album 0,
        // track 0 and selectPlayerTab false.
        if (this.items.size() == 1) {
            playSong(0, 0, false);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void addObserver(Observer o) {
        this.observers.add(o);
    }

    @Override
    public void removeObserver(Observer o) {
        // Removes only the first matching registration.
        this.observers.remove(o);
    }

    @Override
    public void notifyObservers(String jsonString, int numberOfAlbum, int numberOfTrack, boolean selectPlayerTab) {
        for (Observer observer : this.observers) {
            observer.handleEvent(jsonString, numberOfAlbum, numberOfTrack, selectPlayerTab);
        }
    }
}
