/*
 * Holds just an artist's name, as Gson reads it from the feed's JSON.
 */
package com.branetro.dailymusic.model;

public class Artist {
    private String name;

    public String getName() {
        return name;
    }
}
