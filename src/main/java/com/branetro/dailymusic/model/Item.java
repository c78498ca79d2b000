package com.branetro.dailymusic.model;

/**
 * A row of the album list; the view type is AlbumsAdapter.ALBUM_TYPE or AlbumsAdapter.AD_TYPE.
 */
public interface Item {
    /**
     * Must return one of the two row kinds the album list's adapter knows.
     */
    int getViewType();
}
