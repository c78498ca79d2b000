/*
 * Shows the current track of a list of albums, drives playback through a bound music service, and
 * mirrors the state into a custom notification. The main fragment's adapter calls handleEvent with
 * the albums as JSON and the chosen indices, and the button, notification-broadcast and phone-call
 * paths then move mCurrentAlbumNumber and mCurrentTrackNumber and call the service. The service is
 * bound in onStart, and the media player is taken from it once it connects, so most methods need
 * both the connection and a loaded album list. A self-reposting runnable keeps the progress bar in
 * step and moves on to the next track near the end. onDestroyView undoes the receiver, the
 * listener, the binding and the notification.
 */
package com.branetro.dailymusic.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.view.menu.MenuPresenter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branetro.dailymusic.R;
import com.branetro.dailymusic.model.Album;
import com.branetro.dailymusic.model.Image;
import com.branetro.dailymusic.model.Track;
import com.branetro.dailymusic.service.MusicService;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

public class PlayerFragment extends Fragment implements Observer, View.OnClickListener, MenuBuilder.Callback, MenuPresenter.Callback {
    /**
     * One id is used both to post and to cancel, so each showNotification call replaces the
     * previous notification.
     */
    public static int PLAYER_NOTIFICATION_ID = 120;
    /**
     * Action the receiver registered in onViewCreated listens for.
     */
    public static String BROADCAST_ACTION = "com.vvv.dailysongs.ui.start";
    /**
     * Created on the main thread, so UpdateSongTime runs there and can touch views.
     */
    Handler handler = new Handler();
    TextView trackNameTextView;
    TextView artistTextView;
    ImageView albumTitleImageView;
    ProgressBar progressBar;
    ImageView nextTrackBtn, previousTrackBtn, playPauseBtn;
    MusicService musicService;
    Intent musicIntent;
    ServiceConnection mServiceConnection;
    BroadcastReceiver receiver;
    TelephonyManager telephonyManager;
    PhoneStateListener phoneStateListener;
    MediaPlayer mMediaPlayer;
    List<Album> albums;
    RemoteViews bigView;
    Notification notification;
    NotificationManager notificationManager;
    /**
     * True while the button shows the play icon (paused or not started), false while it shows
     * pause; every play and pause path sets icon and flag together.
     */
    boolean mPlayPauseButtonState = true;
    /**
     * Whether the service has been given a track with playTrack; when false, play starts the
     * current track afresh instead of resuming, and the progress bar stays at zero.
     */
    boolean mTrackSelected = false;
    /**
     * True once the background shows the current album's image; cleared on an album change so the
     * next track or play press loads the new album's image.
     */
    boolean mBackgroundChanged = false;
    /**
     * Set by the service connection callbacks.
     */
    boolean mBound;
    /**
     * Index into albums and index into that album's track items; together they pick the track that
     * the text, notification and search menu use.
     */
    int mCurrentTrackNumber, mCurrentAlbumNumber;
    /**
     * Turns the player position into a 0–100 percentage for the progress bar.
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            int seekPos;
            try {
                if (mMediaPlayer.isPlaying()) {
                    // Integer math: 45000 ms played of 180000 ms gives 45000*100/180000 = 25.
                    seekPos = mMediaPlayer.getCurrentPosition() * 100 / mMediaPlayer.getDuration();
                    // Near the end, at 198000 of 200000 ms, this gives 99 and moves on to the next
                    // track without waiting for the player to finish.
                    if (seekPos >= 99) {
                        playNextTrack();
                    }
                } else {
                    seekPos = mMediaPlayer.getCurrentPosition() * 100 / mMediaPlayer.getDuration();
                }
            } catch (ArithmeticException e) {
                // A duration of 0 makes the integer division throw, so the bar falls back to 0.
                seekPos = 0;
            }
            if (mTrackSelected) {
                progressBar.setProgress(seekPos);
            } else {
                progressBar.setProgress(0);
            }
            // Re-posts itself every 100 ms, so once started the bar keeps refreshing until the view
            // is destroyed.
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Also subscribes this fragment to the album adapter, which needs the fragment tagged
     * "Fragment Main" to already be in the activity's fragment manager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_player, container, false);
        trackNameTextView = (TextView) v.findViewById(R.id.trackNameTextView);
        artistTextView = (TextView) v.findViewById(R.id.artistTextView);
        albumTitleImageView = (ImageView) v.findViewById(R.id.playerImageView);
        progressBar = (ProgressBar) v.findViewById(R.id.playerProgressBar);
        playPauseBtn = (ImageView) v.findViewById(R.id.playerPlayBtn);
        playPauseBtn.setOnClickListener(this);
        nextTrackBtn = (ImageView) v.findViewById(R.id.playerNextBtn);
        nextTrackBtn.setOnClickListener(this);
        previousTrackBtn = (ImageView) v.findViewById(R.id.playerBackBtn);
        previousTrackBtn.setOnClickListener(this);
        v.findViewById(R.id.playerSearchBtn).setOnClickListener(this);

        MainActivity mainActivity = (MainActivity) getActivity();
        MainFragment fragment = (MainFragment) mainActivity.getSupportFragmentManager()
                .findFragmentByTag("Fragment Main");
        // From here, handleEvent is the only way albums and the indices get set.
        fragment.albumsAdapter.addObserver(this);
        return v;
    }

    /**
     * Builds the service connection, the notification broadcast receiver and the call-state
     * listener; binding itself waits for onStart.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        musicIntent = new Intent(getContext(), MusicService.class);

        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The player is fetched once per connection and reused by the progress runnable
                // and showNotification.
                musicService = ((MusicService.MusicBinder) iBinder).getService();
                mBound = true;
                mMediaPlayer = musicService.getMediaPlayer();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mBound = false;
            }
        };

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every case but pause posts the notification as ongoing, and pause lets the user
                // swipe it away.
                boolean setOngoing = true;
                if (intent.getExtras() != null) {
                    String action = intent.getExtras().getString("extra");
                    switch (action) {
                        case "play":
                            musicService.play();
                            playPauseBtn.setImageResource(R.drawable.ic_pause_black);
                            mPlayPauseButtonState = false;
                            break;
                        case "pause":
                            musicService.pause();
                            setOngoing = false;
                            playPauseBtn.setImageResource(R.drawable.ic_play_arrow_black);
                            mPlayPauseButtonState = true;
                            break;
                        case "next":
                            playNextTrack();
                            break;
                        case "previous":
                            playPreviousTrack();
                            break;
                        // Close stops playback and resets the UI to the idle state, and the return
                        // keeps the notification from being posted again.
                        case "close":
                            notificationManager.cancel(PLAYER_NOTIFICATION_ID);
                            mMediaPlayer.stop();
                            mTrackSelected = false;
                            mPlayPauseButtonState = true;
                            playPauseBtn.setImageResource(R.drawable.ic_play_arrow_black);
                            progressBar.setProgress(0);
                            return;
                    }
                }
                // Reached for play, pause, next, previous, any other value and a missing extras
                // bundle, so each of these reposts the notification.
                showNotification(setOngoing);
            }
        };
        IntentFilter intentFilter = new IntentFilter(BROADCAST_ACTION);
        // Registered on the context, so it is unregistered in onDestroyView.
        getContext().registerReceiver(receiver, intentFilter);

        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ignores call events until a player exists and albums have been loaded.
                if (mMediaPlayer != null && albums != null) {
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        // Pauses only if something is playing. The flag is left false on purpose,
                        // so the idle branch can tell that playback was running before the call
                        // and resume it.
                        if (!mPlayPauseButtonState) {
                            playPauseBtn.setImageResource(R.drawable.ic_play_arrow_black);
                            musicService.pause();
                            showNotification(false);
                        }
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        // Resumes only what the ringing branch paused. A call that starts while
                        // paused leaves the flag true and nothing happens here.
                        if (!mPlayPauseButtonState) {
                            playPauseBtn.setImageResource(R.drawable.ic_pause_black);
                            if (mTrackSelected) {
                                musicService.play();
                                showNotification(true);
                            } else {
                                mTrackSelected = true;
                                // Before any track was selected, the current indices are started
                                // from the beginning.
                                musicService.playTrack(albums.get(mCurrentAlbumNumber).getTracks()
                                        .getItems().get(mCurrentTrackNumber));
                            }

                        }
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        // getSystemService can return null, so the listener is registered only when a manager
        // exists.
        telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the notification that showNotification posted with the stored manager.
        if (notification != null) {
            notificationManager.cancel(PLAYER_NOTIFICATION_ID);
        }
        // Pairs with the bindService in onStart.
        getContext().unbindService(mServiceConnection);
        getContext().unregisterReceiver(receiver);
        // Ends the 100 ms refresh loop, which would otherwise keep re-posting itself and touching
        // views that are gone.
        handler.removeCallbacks(UpdateSongTime);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Fetched again because the field is set only by showNotification and may still be null
        // here.
        notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(PLAYER_NOTIFICATION_ID);
        super.onDestroyView();
    }

    /**
     * Binding with flags 0 does not create the service; startService creates it, and the
     * connection is then delivered. Because the service is started, it keeps running after the
     * unbind.
     */
    @Override
    public void onStart() {
        super.onStart();
        getContext().bindService(musicIntent, mServiceConnection, 0);
        getContext().startService(musicIntent);
    }

    /**
     * Replaces the album list on every event. When playFromList is set it also starts playback and
     * the progress loop; in all cases it updates the artist, track name and cover.
     */
    @Override
    public void handleEvent(String jsonAlbums, int albumNumber, int trackNumber, boolean playFromList) {
        Gson gson = new Gson();
        Type itemsList = new TypeToken<List<Album>>() {
        }.getType();
        // The TypeToken keeps the generic type so Gson builds a List of Album rather than raw
        // maps.
        albums = gson.fromJson(jsonAlbums, itemsList);
        mCurrentTrackNumber = trackNumber;
        mCurrentAlbumNumber = albumNumber;
        if (playFromList) {
            // Uses the image at index 1, so each album needs at least two images.
            setBackgroundImage(albums.get(albumNumber).getImages().get(1));
            playPauseBtn.setImageResource(R.drawable.ic_pause_black);
            mPlayPauseButtonState = false;
            mTrackSelected = true;
            musicService.playTrack(albums.get(albumNumber).getTracks()
                    .getItems().get(trackNumber));
            // Starts the self-reposting progress loop.
            handler.postDelayed(UpdateSongTime, 100);
        }
        artistTextView.setText(albums.get(albumNumber).getArtist());
        trackNameTextView.setText(albums.get(albumNumber).getTracks().getItems()
                .get(trackNumber).getName());

        Picasso.with(getContext())
                .load(albums.get(albumNumber).getImages().get(1).getUrl())
                .into(albumTitleImageView);
    }

    /**
     * Loads the image into the activity's background view and blurs it there, also loads it into
     * the cover view, and marks the background as current.
     */
    public void setBackgroundImage(Image image) {
        final ImageView view = (ImageView) getActivity().findViewById(R.id.backgroundImage);
        Picasso.with(getContext())
                .load(image.getUrl())
                .into(view, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Once the image is shown, tries a strong blur first, then a weaker one. If
                        // both fail, the error is swallowed and the loaded image is left unblurred.
                        try {
                            // The blur captures the view as drawn, which is why it runs only after
                            // Picasso reports success.
                            Blurry.with(getContext()).radius(40).capture(view).into(view);
                        } catch (Throwable throwable) {
                            // fall back to a smaller blur radius
                            try {
                                Blurry.with(getContext()).radius(20).capture(view).into(view);
                            } catch (Throwable throwable2) {

                            }
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
        // The same image goes into the cover view, which showNotification later reads as a bitmap.
        Picasso.with(getContext())
                .load(image.getUrl())
                .into(albumTitleImageView);
        mBackgroundChanged = true;
    }

    /**
     * Clicks do nothing until handleEvent has loaded albums, and each accepted click posts the
     * progress runnable.
     */
    @Override
    public void onClick(View view) {
        if (albums != null && albums.get(mCurrentAlbumNumber) != null) {
            handler.postDelayed(UpdateSongTime, 100);
            switch (view.getId()) {
                case R.id.playerNextBtn:
                    playNextTrack();
                    break;
                case R.id.playerBackBtn:
                    playPreviousTrack();
                    break;
                case R.id.playerPlayBtn:
                    // The first play press after an album change loads that album's background.
                    if (!mBackgroundChanged) {
                        setBackgroundImage(albums.get(mCurrentAlbumNumber).getImages().get(1));
                        mBackgroundChanged = true;
                    }
                    playPauseTrack();
                    break;
                case R.id.playerSearchBtn:
                    showSearchMenu(view);
                    break;
            }
        }
    }

    /**
     * Builds a popup from the search menu resource with icons forced on; this fragment receives
     * the chosen item through onMenuItemSelected.
     */
    public void showSearchMenu(View view) {
        MenuBuilder menuBuilder = new MenuBuilder(getContext());
        menuBuilder.setCallback(this);
        MenuPopupHelper popupMenu = new MenuPopupHelper(getContext(), menuBuilder, view);
        popupMenu.setPresenterCallback(this);
        popupMenu.setForceShowIcon(true);
        SupportMenuInflater inflater = new SupportMenuInflater(getContext());
        inflater.inflate(R.menu.find_track_menu, menuBuilder);
        popupMenu.show();
    }

    /**
     * Steps forward through the albums. For an album of 10 tracks at index 9, the size check 10 >
     * 10 fails, so play moves to track 0 of the next album, or back to album 0 after the last
     * album.
     */
    public void playNextTrack() {
        if (albums.get(mCurrentAlbumNumber).getTracks().getItems()
                .size() > mCurrentTrackNumber + 1) {
            mCurrentTrackNumber++;
        } else {
            if (mCurrentAlbumNumber < albums.size() - 1) {
                mCurrentAlbumNumber++;
                mCurrentTrackNumber = 0;
                // A new album means its background image must be loaded again.
                mBackgroundChanged = false;
            } else {
                mCurrentAlbumNumber = 0;
                mCurrentTrackNumber = 0;
                mBackgroundChanged = false;
            }
        }
        if (!mBackgroundChanged) {
            setBackgroundImage(albums.get(mCurrentAlbumNumber).getImages().get(1));
            mBackgroundChanged = true;
        }
        // The button shows pause here, and the state follows it.
        mTrackSelected = true;
        playPauseBtn.setImageResource(R.drawable.ic_pause_black);
        mPlayPauseButtonState = false;
        artistTextView.setText(albums.get(mCurrentAlbumNumber).getArtist());
        trackNameTextView.setText(albums.get(mCurrentAlbumNumber).getTracks().getItems()
                .get(mCurrentTrackNumber).getName());
        musicService.playTrack(albums.get(mCurrentAlbumNumber).getTracks()
                .getItems().get(mCurrentTrackNumber));
    }

    /**
     * Steps back one track, or to the last track of the previous album. At track 0 of album 0 the
     * return leaves everything unchanged, so it does not wrap.
     */
    public void playPreviousTrack() {
        if (mCurrentTrackNumber - 1 >= 0) {
            mCurrentTrackNumber--;
        } else if (mCurrentAlbumNumber > 0) {
            mCurrentAlbumNumber--;
            mCurrentTrackNumber = albums.get(mCurrentAlbumNumber).getTracks().getTracks().size() - 1;
            mBackgroundChanged = false;
        } else return;
        if (!mBackgroundChanged) {
            setBackgroundImage(albums.get(mCurrentAlbumNumber).getImages().get(1));
            mBackgroundChanged = true;
        }
        mTrackSelected = true;
        playPauseBtn.setImageResource(R.drawable.ic_pause_black);
        mPlayPauseButtonState = false;
        artistTextView.setText(albums.get(mCurrentAlbumNumber).getArtist());
        trackNameTextView.setText(albums.get(mCurrentAlbumNumber).getTracks()
                .getItems().get(mCurrentTrackNumber).getName());
        musicService.playTrack(albums.get(mCurrentAlbumNumber).getTracks()
                .getItems().get(mCurrentTrackNumber));
    }

    /**
     * Toggles between pause and play. Pause also posts a dismissible notification; resume posts an
     * ongoing one, and a first start goes through playTrack with no notification here.
     */
    public void playPauseTrack() {
        if (!mPlayPauseButtonState) {
            playPauseBtn.setImageResource(R.drawable.ic_play_arrow_black);
            mPlayPauseButtonState = true;
            musicService.pause();
            showNotification(false);
        } else {
            playPauseBtn.setImageResource(R.drawable.ic_pause_black);
            mPlayPauseButtonState = false;
            if (mTrackSelected) {
                musicService.play();
                showNotification(true);
            } else {
                mTrackSelected = true;
                musicService.playTrack(albums.get(mCurrentAlbumNumber).getTracks()
                        .getItems().get(mCurrentTrackNumber));
            }
        }
    }

    /**
     * Rebuilds both notification layouts from the current indices, the cover bitmap and the player
     * state, then posts them under the fixed id.
     */
    public void showNotification(boolean isPlaying) {
        bigView = new RemoteViews(getActivity().getPackageName(), R.layout.big_notification_model);
        RemoteViews smallView = new RemoteViews(getActivity().getPackageName(), R.layout.small_notification_model);

        bigView.setTextViewText(R.id.notificationArtistTextView, albums.get(mCurrentAlbumNumber).getArtist());
        bigView.setTextViewText(R.id.notificationTrackTextView, albums.get(mCurrentAlbumNumber).getTracks()
                .getItems().get(mCurrentTrackNumber).getName());
        Bitmap bitmap = null;
        // The cover is copied only once an image has loaded into the view, and the bitmap is
        // reused for the small layout.
        if (albumTitleImageView.getDrawable() != null) {
            bitmap = ((BitmapDrawable) albumTitleImageView.getDrawable()).getBitmap();
            bigView.setImageViewBitmap(R.id.notificationImageView, bitmap);
        }
        Intent playPauseIntent = new Intent(getContext(), MusicService.class);
        // The button sends the action that is the opposite of the player's state when the
        // notification is built.
        if (!mMediaPlayer.isPlaying()) {
            playPauseIntent.setAction("play");
        } else {
            playPauseIntent.setAction("pause");
        }
        // All four PendingIntents use request code 0, but their different actions make the intents
        // unequal, so each gets its own PendingIntent.
        PendingIntent playPausePendingIntent = PendingIntent.getService(getContext(), 0, playPauseIntent, 0);
        bigView.setOnClickPendingIntent(R.id.notificationPlayPauseImageView, playPausePendingIntent);
        if (mMediaPlayer.isPlaying()) {
            bigView.setImageViewResource(R.id.notificationPlayPauseImageView, R.mipmap.ic_pause);
        } else {
            bigView.setImageViewResource(R.id.notificationPlayPauseImageView, R.mipmap.ic_play);
        }

        Intent nextIntent = new Intent(getContext(), MusicService.class);
        nextIntent.setAction("next");
        PendingIntent nextPendingIntent = PendingIntent.getService(getContext(), 0, nextIntent, 0);
        bigView.setOnClickPendingIntent(R.id.notificationNextImageView, nextPendingIntent);
        Intent prevIntent = new Intent(getContext(), MusicService.class);
        prevIntent.setAction("previous");
        PendingIntent prevPendingIntent = PendingIntent.getService(getContext(), 0, prevIntent, 0);
        bigView.setOnClickPendingIntent(R.id.notificationPreviousImageView, prevPendingIntent);
        Intent killIntent = new Intent(getContext(), MusicService.class);
        killIntent.setAction("close");
        PendingIntent closePendingIntent = PendingIntent.getService(getContext(), 0, killIntent, 0);
        bigView.setOnClickPendingIntent(R.id.notificationCloseImageView, closePendingIntent);

        smallView.setTextViewText(R.id.smallNotificationArtistTextView, albums.get(mCurrentAlbumNumber).getArtist());
        smallView.setTextViewText(R.id.smallNotificationTrackTextView, albums.get(mCurrentAlbumNumber).getTracks()
                .getItems().get(mCurrentTrackNumber).getName());
        if (bitmap != null)
            smallView.setImageViewBitmap(R.id.smallNotificationImageView, bitmap);
        // isPlaying sets ongoing, so a paused notification can be dismissed.
        notification = new NotificationCompat.Builder(getContext())
                .setCustomBigContentView(bigView)
                .setCustomContentView(smallView)
                .setSmallIcon(R.drawable.ic_notification)
                .setOngoing(isPlaying)
                .build();
        // Stored so the receiver's close case and onDestroyView can cancel it.
        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(PLAYER_NOTIFICATION_ID, notification);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
    }

    /**
     * Each item opens a view intent for a web search whose query is the current artist, a space
     * and the track name passed through Uri.encode; for artist "A B" and track "C" the query is
     * A%20B%20C.
     */
    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_amazon:
                Intent amazonIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/s?url=search-alias=digital-music&field-keywords="
                        + Uri.encode(albums.get(mCurrentAlbumNumber).getArtist() + " "
                        + albums.get(mCurrentAlbumNumber).getTracks().getItems().get(mCurrentTrackNumber).getName())));
                startActivity(amazonIntent);
                break;
            case R.id.item_google_play:
                Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?c=music&q="
                        + Uri.encode(albums.get(mCurrentAlbumNumber).getArtist() + " "
                        + albums.get(mCurrentAlbumNumber).getTracks().getItems().get(mCurrentTrackNumber).getName())));
                startActivity(googlePlayIntent);
                break;
            case R.id.item_sound_cloud:
                Intent soundCloudIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://soundcloud.com/search/sounds?q="
                        + Uri.encode(albums.get(mCurrentAlbumNumber).getArtist() + " "
                        + albums.get(mCurrentAlbumNumber).getTracks().getItems().get(mCurrentTrackNumber).getName())));
                startActivity(soundCloudIntent);
                break;
            case R.id.item_vk:
                Intent vkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.vk.com/audio?act=search&q="
                        + Uri.encode(albums.get(mCurrentAlbumNumber).getArtist() + " "
                        + albums.get(mCurrentAlbumNumber).getTracks().getItems().get(mCurrentTrackNumber).getName())));
                startActivity(vkIntent);
                break;
            case R.id.item_youtube:
                Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query="
                        + Uri.encode(albums.get(mCurrentAlbumNumber).getArtist() + " "
                        + albums.get(mCurrentAlbumNumber).getTracks().getItems().get(mCurrentTrackNumber).getName())));
                startActivity(youtubeIntent);
                break;
        }
        // Returns true for every id, so the menu treats any selection as handled.
        return true;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }

    /**
     * No submenus are handled here.
     */
    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        return false;
    }
}
