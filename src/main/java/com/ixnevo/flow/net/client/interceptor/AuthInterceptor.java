/*
 * Adds the stored user_token preference as a Cookie header on every outgoing request, then
 * proceeds. ServerCookieInterceptor fills that preference from Set-Cookie response headers.
 */
package com.ixnevo.flow.net.client.interceptor;

import android.content.Context;

import com.ixnevo.flow.net.util.PrefUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.functions.Action1;

public class AuthInterceptor implements Interceptor {

    private Context context;

    public AuthInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request.Builder builder = chain.request().newBuilder();

        // Observable.just emits synchronously on subscribe, so the header is added before the
        // request is built below. addHeader appends, so any existing Cookie header stays next to
        // this one. An empty stored token still adds a Cookie header with an empty value.
        Observable.just(PrefUtil.getString(context,"user_token", ""))
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String token) {
                        addCookie(token);
                    }

                    public void addCookie(String token) {
                        builder.addHeader("Cookie", token);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        onError(error);
                    }

                    public void onError(Throwable error) {

                    }
                });

        return chain.proceed(builder.build());
    }
}
