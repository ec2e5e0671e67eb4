package com.soldaria.android.ui.lifestream.pojo;

import android.os.Parcelable;

import java.util.Date;

/**
 * Common interface for all feeds used to populate lifestream
 */
public interface BaseFeedEntry extends Parcelable {
    /**
     * Get feed time
     * 
     * @return
     */
    public Date getFeedTime();
}
