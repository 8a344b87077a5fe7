/*
 * Sends a dislike report on an IO thread, with the current time in milliseconds as a string; both
 * result and error go to empty actions, so a failure stays silent.
 */
package com.ixnevo.flow.common.stat;

import android.content.Context;

import com.ixnevo.flow.net.client.ApiProvider;

import rx.functions.Actions;
import rx.schedulers.Schedulers;

public class StatReporter {

    /** Tells the feed server that the user does not want this article. */
    public static void reportDislike(Context context, String id, String actfrom, int sid) {
        ApiProvider.getApiService(context)
                .dislikeArticle(id, actfrom, String.valueOf(System.currentTimeMillis()), sid)
                .subscribeOn(Schedulers.io())
                .subscribe(Actions.empty(), Actions.empty());
    }
}
