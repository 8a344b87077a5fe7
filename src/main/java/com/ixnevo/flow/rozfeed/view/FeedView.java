/*
 * Screen side of the feed: shows the merged list or a load error.
 */
package com.ixnevo.flow.rozfeed.view;

import com.ixnevo.flow.net.entities.NewSDKBean;

import java.util.List;

public interface FeedView {
    void showItems(List<NewSDKBean> items);
    void showError();
}
