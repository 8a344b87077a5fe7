/*
 * Fetches a page of a channel's feed in the app's current language; the returned Observable sends
 * no request until it is subscribed.
 */
package com.ixnevo.flow.net.data;

import android.content.Context;

import com.ixnevo.flow.net.client.ApiProvider;
import com.ixnevo.flow.net.entities.BaseEntity;
import com.ixnevo.flow.net.entities.NewSDKBean;
import com.ixnevo.flow.net.util.LanguageHelper;

import java.util.List;

import rx.Observable;

public class FeedRepository {
    private Context context;

    public FeedRepository(Context context) {
        this.context = context;
    }

    /** A page of the channel's articles; the load type (autorefresh, pulldown, pullup) picks which. */
    public Observable<BaseEntity<List<NewSDKBean>>> fetchFeed(String loadType, String channelId) {
        // The language is read at call time, so a language change applies to the next fetch.
        return ApiProvider.getApiService(context).getContent(loadType, channelId, LanguageHelper.getLanguage(), null);
    }
}
