/*
 * Rewrites every request URL to carry a fixed set of device, app and locale query parameters, then
 * proceeds with the same method and body.
 */
package com.ixnevo.flow.net.client.interceptor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ixnevo.flow.net.AppConfig;
import com.ixnevo.flow.net.client.helper.SessionManager;
import com.ixnevo.flow.net.util.DeviceUtils;
import com.ixnevo.flow.net.util.LanguageHelper;
import com.ixnevo.flow.net.util.NetworkUtil;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This interceptor add the common parameters pair in the requests.
 *
 */

public class CommonParamsInterceptor implements Interceptor {
    private Context context;

    public CommonParamsInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String action = TextUtils.join("/", request.url().pathSegments());

        String uid = DeviceUtils.getUid(context);
        // When the device has no uid, SessionManager supplies one. The exception is the three
        // paths listed below, where the empty uid is sent as it is.
        boolean firstStartApp = TextUtils.isEmpty(uid);
        boolean needCommit = !action.contains("user/areg")
                && !action.contains("token/get")
                && !action.contains("user/login");
        if (firstStartApp && needCommit) {
            uid = SessionManager.getUserId(context);
        }

        // Scheme and host are set back to their current values. setQueryParameter removes any
        // existing values of a name before adding, so each parameter ends up with exactly one
        // value.
        HttpUrl newUrl = request.url().newBuilder()
                .scheme(request.url().scheme())
                .host(request.url().host())
                .setQueryParameter("mos", "1")
                .setQueryParameter("uid", uid)
                .setQueryParameter("net", NetworkUtil.getNetworkType(context))
                .setQueryParameter("did", DeviceUtils.getDeviceId(context))
                .setQueryParameter("lang", LanguageHelper.getLanguage())
                .setQueryParameter("mosv", Build.VERSION.RELEASE)
                .setQueryParameter("appv", AppConfig.APP_VERSION)
                .setQueryParameter("appid", AppConfig.APP_ID)
                .setQueryParameter("brand", Build.MANUFACTURER)
                .setQueryParameter("pmod", DeviceUtils.getModel())
                .build();

        // method(request.method(), request.body()) keeps the original method and body; only the
        // URL changes.
        Request newRequest = request.newBuilder()
                .method(request.method(), request.body())
                .url(newUrl)
                .build();
        return chain.proceed(newRequest);
    }
}
