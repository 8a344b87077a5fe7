/*
 * Loads a channel's feed by load type, exposes the merged list, and cancels pending loads.
 */
package com.ixnevo.flow.rozfeed.presenter;

import com.ixnevo.flow.net.entities.NewSDKBean;

import java.util.List;

public interface FeedPresenter {
    void loadItems(String loadType, String channelId);
    List<NewSDKBean> getItems();
    void release();
}
