package com.ixnevo.flow.net.api;

import com.ixnevo.flow.reactive.ObservableWrapper;
import com.ixnevo.flow.net.entities.BaseEntity;
import com.ixnevo.flow.net.entities.NewSDKBean;
import com.ixnevo.flow.net.entities.NewUser;
import com.ixnevo.flow.retrofit2.Call;
import com.ixnevo.flow.retrofit2.http.GET;
import com.ixnevo.flow.retrofit2.http.POST;
import com.ixnevo.flow.retrofit2.http.Path;
import com.ixnevo.flow.retrofit2.http.Query;

import java.util.List;

/**
 * The main api interface.
 *
 */

public interface ApiService {

  // user
  @POST("user/login")
  Call<BaseEntity<NewUser>> login(@Query("account") String account);


  /**
   * Same endpoint as login, but returned as an ObservableWrapper instead of a Call.
   */
  @POST("user/login")
  ObservableWrapper<BaseEntity<NewUser>> loginObservable(@Query("account") String account);


  /**
   * sid is a primitive, so it is always sent. The String query values may be null, and Retrofit
   * leaves null query values out of the URL.
   */
  @GET("content/dislike/{articleId}")
  ObservableWrapper<Void> dislikeArticle(@Path("articleId") String articleId,
                                         @Query("actfrom") String actfrom,
                                         @Query("acttime") String acttime,
                                         @Query("sid") int sid);

  /**
   * act becomes a path segment, so its value picks the content endpoint.
   */
  @GET("content/{act}")
  ObservableWrapper<BaseEntity<List<NewSDKBean>>> getContent(
          @Path("act") String act,
          @Query("cid") String cid,
          @Query("lang") String lang,
          @Query("atypes") String atype
  );

  /**
   * token/get is sent without an access token by SignInterceptor. CommonParamsInterceptor never
   * swaps in the SessionManager uid for it.
   */
  @GET("token/get")
  Call<BaseEntity<String>> getToken();



}
