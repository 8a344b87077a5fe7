/*
 * Retrofit description of the stats endpoint: one GET with action, type and count as query
 * parameters, and its body is not read.
 */
package com.ixnevo.flow.net.api;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The stats server: usage events, unsigned.
 */
public interface StaticApiService {

  @GET("stat/event")
  Observable<Void> reportEvent(@Query("action") String action,
                               @Query("type") String type,
                               @Query("count") int count);
}
