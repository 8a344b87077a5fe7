/*
 * Callbacks for a feed item's dislike tap (with its anchor view), an article tap, and a refresh.
 */
package com.ixnevo.flow.rozfeed.listener;

import android.view.View;

import com.ixnevo.flow.net.entities.NewSDKBean;

public interface FeedItemListener {
    void onDislikeClick(View view, NewSDKBean bean, int pos);
    void onArticleClick(NewSDKBean bean, int pos);
    void onRefresh();
}
