/*
 * Keeps one MediaPlayer for its whole lifetime and lets a bound client drive it. playTrack
 * prepares a preview asynchronously, onPrepared starts it and tells PlayerFragment by broadcast,
 * and play and pause act on the prepared player. Start commands only relay their action to
 * PlayerFragment by broadcast.
 */
package com.branetro.dailymusic.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.branetro.dailymusic.model.Track;
import com.branetro.dailymusic.ui.PlayerFragment;

import java.io.IOException;

/**
 * Plays track previews for PlayerFragment and hands the playback notification's buttons on to it.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener {
    /**
     * Returned to every bind; its getService gives the bound client this instance directly.
     */
    private final IBinder binder = new MusicBinder();
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification's buttons start this service with their action: "play", "pause",
        // "next", "previous" or "close".
        if (intent != null && intent.getAction() != null) {
            sendBroadcast(new Intent(PlayerFragment.BROADCAST_ACTION).putExtra("extra", intent.getAction()));
        }
        return START_NOT_STICKY;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void playTrack(Track track) {
        // reset returns the player to its idle state, which setDataSource needs whatever state the
        // previous track left it in.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(track.getPreview_url());
        } catch (IOException e) {
            // With no data source the player stays idle, so nothing plays and no broadcast is
            // sent.
            return;
        }
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        // With no extras, PlayerFragment posts the playback notification.
        sendBroadcast(new Intent(PlayerFragment.BROADCAST_ACTION));
    }

    public void play() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void onDestroy() {
        mediaPlayer.release();
    }
}
