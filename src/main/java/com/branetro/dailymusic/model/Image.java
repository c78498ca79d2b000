/*
 * Holds one image URL of an album, as Gson reads it from JSON.
 */
package com.branetro.dailymusic.model;

public class Image {
    private String url;

    public String getUrl() {
        return url;
    }
}
