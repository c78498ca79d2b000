/*
 * One track's name and the URL of its audio preview, filled by Gson.
 */
package com.branetro.dailymusic.model;

public class Track {
    private String name;
    private String preview_url;

    public String getName() {
        return name;
    }

    public String getPreview_url() {
        return preview_url;
    }
}
