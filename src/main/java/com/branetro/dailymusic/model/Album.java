/*
 * Read-only row data for an album. The getters hand back the fields as parsed, except getArtist,
 * which reduces the artist list to one name.
 */
package com.branetro.dailymusic.model;

import com.branetro.dailymusic.adapter.AlbumsAdapter;

import java.util.List;
import java.util.Map;

/**
 * An album of the Spotify feed; field names follow its JSON, which Gson reads into them.
 */
public class Album implements Item {
    private String name;
    private String release_date;
    private List<Artist> artists;
    private List<Image> images;
    private Map<String, String> external_urls;
    private Tracks tracks;

    @Override
    public int getViewType() {
        return AlbumsAdapter.ALBUM_TYPE;
    }

    public String getName() {
        return name;
    }

    public String getRelease_date() {
        return release_date;
    }

    /**
     * Only the first artist's name is returned, so the list must hold at least one artist; an
     * empty list throws IndexOutOfBoundsException.
     */
    public String getArtist() {
        return artists.get(0).getName();
    }

    public List<Image> getImages() {
        return images;
    }

    public Map<String, String> getExternal_urls() {
        return external_urls;
    }

    public Tracks getTracks() {
        return tracks;
    }
}
