/*
 * Holds a context set through the chained setter and uses it to reach the stats service, one
 * request per report call.
 */
package com.ixnevo.flow.common.stats.report;

import android.content.Context;

import com.ixnevo.flow.net.client.ApiProvider;

import rx.functions.Actions;
import rx.schedulers.Schedulers;

/**
 * Sends one usage event to the stats server, in the background; a failure is dropped.
 */
public class EventReporter {
    private Context context;

    public EventReporter setContext(Context context) {
        this.context = context;
        return this;
    }

    public void report(String action, String type, int count) {
        // setContext must be called first, since report passes the stored context on to
        // ApiProvider.
        ApiProvider.getStaticApiService(context)
                .reportEvent(action, type, count)
                .subscribeOn(Schedulers.io())
                .subscribe(Actions.empty(), Actions.empty());
    }
}
