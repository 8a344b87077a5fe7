/*
 * Fetches and caches access tokens per host, and logs the device in to get a user id. Both methods
 * make blocking calls on the feed service and must run off the main thread.
 */
package com.ixnevo.flow.net.client.helper;

import android.content.Context;
import android.text.TextUtils;

import com.ixnevo.flow.net.client.ApiProvider;
import com.ixnevo.flow.net.entities.BaseEntity;
import com.ixnevo.flow.net.entities.NewUser;
import com.ixnevo.flow.net.util.DeviceUtils;
import com.ixnevo.flow.net.util.PrefUtil;

import java.io.IOException;

/**
 * The access token of each host and the user id, fetched from the feed server when needed.
 */
public class SessionManager {

    /** The stored access token of this host; a new one from token/get when forced or missing. */
    public static synchronized String getSession(Context context, String host, boolean forceRefresh) throws IOException {
        // Tokens are stored under "access_token_" plus the host, so hosts do not share one; the
        // class lock makes concurrent callers wait for one fetch.
        String key = "access_token_" + host;
        String token = PrefUtil.getString(context, key, "");
        // A missing token and a stored empty string both count as absent, so an empty answer is
        // fetched again next time.
        if (forceRefresh || TextUtils.isEmpty(token)) {
            BaseEntity<String> response = ApiProvider.getApiService(context).getToken().execute().body();
            // A missing body leaves an empty token, which is stored and returned instead of an
            // exception.
            token = response == null ? "" : response.getData();
            PrefUtil.putString(context, key, token);
        }
        return token;
    }

    /** Logs in with the device id, stores the uid the server gives and returns it. */
    public static synchronized String getUserId(Context context) throws IOException {
        BaseEntity<NewUser> response = ApiProvider.getApiService(context)
                .login(DeviceUtils.getDeviceId(context)).execute().body();
        // Every call logs in again and overwrites the stored uid; no cached value is read.
        String uid = response == null ? "" : response.getData().getUid();
        PrefUtil.putString(context, "uid", uid);
        return uid;
    }
}
