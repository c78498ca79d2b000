/*
 * Holds the track list and derives from it a list of names in the same order.
 */
package com.branetro.dailymusic.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The paged "tracks" object of an album.
 */
public class Tracks {
    private List<Track> items;

    public List<Track> getItems() {
        return items;
    }

    /**
     * Builds a fresh list on every call, so changes to the result leave items untouched.
     */
    public List<String> getTracks() {
        List<String> names = new ArrayList<>();
        for (Track track : items) {
            names.add(track.getName());
        }
        return names;
    }
}
