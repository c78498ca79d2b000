/*
 * Receives the album JSON with an album number, a track number and a boolean.
 */
package com.branetro.dailymusic.ui;

public interface Observer {
    void handleEvent(String jsonAlbums, int albumNumber, int trackNumber, boolean playFromList);
}
