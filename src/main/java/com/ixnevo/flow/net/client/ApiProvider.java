/*
 * Lazy holder for the single network client.
 */
package com.ixnevo.flow.net.client;

import android.content.Context;

import com.ixnevo.flow.net.api.ApiService;
import com.ixnevo.flow.net.api.StaticApiService;

/**
 * Creates the ApiClient once, on first use (after RozFeed.initialize, so that its requests are
 * signed), and hands out its services.
 */
public class ApiProvider {
    private static ApiClient client;

    /**
     * Synchronized so that two threads on first use cannot each build a client; the client is
     * built with the first caller's context, and later contexts are ignored.
     */
    private static synchronized ApiClient client(Context context) {
        if (client == null) {
            client = new ApiClient(context);
        }
        return client;
    }

    public static ApiService getApiService(Context context) {
        return client(context).getApiService();
    }

    public static StaticApiService getStaticApiService(Context context) {
        return client(context).getStaticApiService();
    }
}
