/*
 * The subject side of Observer: it adds, removes and notifies observers with album JSON and
 * positions.
 */
package com.branetro.dailymusic.ui;

public interface Observed {
    void addObserver(Observer o);

    void removeObserver(Observer o);

    void notifyObservers(String jsonString, int numberOfAlbum, int numberOfTrack, boolean selectPlayerTab);
}
