/*
 * Builds two Retrofit services that share the converter factories, the call adapter and one OkHttp
 * cache. apiService uses AppConfig.apiBaseUrl and staticApiService uses AppConfig.staticBaseUrl.
 * Both OkHttp clients come from createClient, with the same timeouts and interceptor chain. Only
 * the api client can also get request signing. The constructor must assign cache before calling
 * createClient, because createClient reads that field.
 */
package com.ixnevo.flow.net.client;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.ixnevo.flow.net.AppConfig;
import com.ixnevo.flow.net.api.ApiService;
import com.ixnevo.flow.net.api.StaticApiService;
import com.ixnevo.flow.net.client.helper.GsonTypeAdapter;
import com.ixnevo.flow.net.client.helper.ResponseConverterFactory;
import com.ixnevo.flow.net.client.interceptor.AuthInterceptor;
import com.ixnevo.flow.net.client.interceptor.CommonParamsInterceptor;
import com.ixnevo.flow.net.client.interceptor.RequestEncryptInterceptor;
import com.ixnevo.flow.net.client.interceptor.ResponseDecryptInterceptor;
import com.ixnevo.flow.net.client.interceptor.ServerCookieInterceptor;
import com.ixnevo.flow.net.client.interceptor.SignInterceptor;
import com.ixnevo.flow.net.util.PrefUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the OkHttp clients and the Retrofit services.
 */

public class ApiClient {
    /**
     * Both services are assigned once, in the constructor.
     */
    final ApiService apiService;
    final StaticApiService staticApiService;
    private Context context;
    private Cache cache;

    ApiClient(Context context) {
        // Keeping the application context means the clients and interceptors built below do not
        // hold on to the caller's activity.
        this.context = context.getApplicationContext();
        // This factory is registered before Gson, and Retrofit asks converter factories in the
        // order they were added. Gson therefore handles only the types this factory declines.
        ResponseConverterFactory responseConverterFactory = new ResponseConverterFactory();
        RxJavaCallAdapterFactory callAdapterFactory = RxJavaCallAdapterFactory.create();
        GsonConverterFactory gsonConverterFactory = GsonConverterFactory.create(
                new GsonBuilder()
                        .setExclusionStrategies(new ExclusionStrategy() {
                            @Override
                            public boolean shouldSkipField(FieldAttributes fieldInfo) {
                                return false;
                            }

                            @Override
                            public boolean shouldSkipClass(Class<?> aClass) {
                                return false;
                            }
                        })
                        .registerTypeAdapterFactory(new GsonTypeAdapter())
                        .create());

        // One cache serves both clients, since two caches must not share one directory.
        cache = new Cache(this.context.getCacheDir(), 10 * 1024 * 1024);

        // needSign is false here, so the static client never gets a SignInterceptor. The api
        // client gets one only if credentials are stored.
        OkHttpClient staticOkHttpClient = createClient(false, false);
        OkHttpClient apiOkHttpClient = createClient(true, false);

        // One builder serves both services. The later baseUrl and client calls replace the earlier
        // values, so the static Retrofit gets its own URL and client but the same factories.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .addConverterFactory(responseConverterFactory)
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(callAdapterFactory);

        Retrofit apiRetrofit = retrofitBuilder.baseUrl(AppConfig.apiBaseUrl).client(apiOkHttpClient).build();

        Retrofit staticRetrofit = retrofitBuilder.baseUrl(AppConfig.staticBaseUrl).client(staticOkHttpClient).build();

        apiService = apiRetrofit.create(ApiService.class);
        staticApiService = staticRetrofit.create(StaticApiService.class);
    }

    ApiService getApiService() {
        return apiService;
    }

    StaticApiService getStaticApiService() {
        return staticApiService;
    }

    /**
     * Interceptors see the request in the order they are added and the response in reverse. Query
     * parameters are added first, then the Cookie header. RequestEncryptInterceptor then encrypts
     * the body and tags the request. SignInterceptor comes last, so it signs the encrypted body
     * and reads the tag. ResponseDecryptInterceptor decrypts the response before
     * ServerCookieInterceptor sees it.
     */
    private OkHttpClient createClient(boolean needSign, boolean test) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        builder.addInterceptor(new CommonParamsInterceptor(context))
                .addInterceptor(new ServerCookieInterceptor(context))
                .addInterceptor(new AuthInterceptor(context))
                .addInterceptor(new RequestEncryptInterceptor(context))
                .addInterceptor(new ResponseDecryptInterceptor(context));

        // The credentials are read only while the client is built. If they are stored later, this
        // client stays unsigned until a new ApiClient is constructed.
        String appId = PrefUtil.getString(context, "app", "");
        String appKey = PrefUtil.getString(context, "value", "");
        if (needSign && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            builder.addInterceptor(new SignInterceptor(context));
        }
        return builder.build();
    }
}
