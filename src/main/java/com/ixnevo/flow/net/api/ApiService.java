/*
 * Declares the HTTP endpoints as Retrofit methods. The path and query annotations build each URL
 * relative to the base URL of the Retrofit instance that creates the interface. Each method
 * returns either a Call, to execute or enqueue, or an Observable produced through the RxJava call
 * adapter.
 */
package com.ixnevo.flow.net.api;

import com.ixnevo.flow.net.entities.BaseEntity;
import com.ixnevo.flow.net.entities.NewSDKBean;
import com.ixnevo.flow.net.entities.NewUser;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;

import rx.Observable;

/**
 * The main api interface.
 *
 */

public interface ApiService {

  // user
  @POST("user/login")
  Call<BaseEntity<NewUser>> login(@Query("account") String account);


  /**
   * Same endpoint as login, but returned as an Observable instead of a Call.
   */
  @POST("user/login")
  Observable<BaseEntity<NewUser>> loginObservable(@Query("account") String account);


  /**
   * The article id goes into the path and the other three arguments become query parameters. The
   * Void type means the response body is discarded, not converted.
   */
  @GET("content/dislike/{articleId}")
  Observable<Void> dislikeArticle(@Path("articleId") String articleId,
                                         @Query("actfrom") String actfrom,
                                         @Query("acttime") String acttime,
                                         @Query("sid") int sid);

  /**
   * act selects the path segment under content/. The atype argument is sent as the query parameter
   * atypes.
   */
  @GET("content/{act}")
  Observable<BaseEntity<List<NewSDKBean>>> getContent(
          @Path("act") String act,
          @Query("cid") String cid,
          @Query("lang") String lang,
          @Query("atypes") String atype
  );

  /**
   * SignInterceptor sends this path without an access token, and CommonParamsInterceptor skips its
   * uid fallback for it.
   */
  @GET("token/get")
  Call<BaseEntity<String>> getToken();



}
