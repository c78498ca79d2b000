/*
 * The ad row of the album list; it carries no data, only AlbumsAdapter's ad view type.
 */
package com.branetro.dailymusic.model;

import com.branetro.dailymusic.adapter.AlbumsAdapter;

public class Ad implements Item {
    @Override
    public int getViewType() {
        return AlbumsAdapter.AD_TYPE;
    }
}
