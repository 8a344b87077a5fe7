package com.ixnevo.flow.rozfeed.listener;

import android.view.View;

import com.ixnevo.flow.net.entities.NewSDKBean;

public interface FeedItemListener {
    void onItemClick(View view, NewSDKBean bean, int pos);
    void onItemChildClick(NewSDKBean bean, int pos);
    void onRefresh();
}
