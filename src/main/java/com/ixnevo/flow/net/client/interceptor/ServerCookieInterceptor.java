/*
 * After each response, keeps the server's Set-Cookie values as one cookie string in the user_token
 * preference, which AuthInterceptor sends back as the Cookie header. It also stores in TIME_DELTA
 * the offset between the server's Date header and the device clock.
 */
package com.ixnevo.flow.net.client.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.ixnevo.flow.net.util.DateUtils;
import com.ixnevo.flow.net.util.PrefUtil;

import java.io.IOException;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.Response;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * This is for keeping cookies those are returned from the server. And we also need them in the later requests.
 *
 */
public class ServerCookieInterceptor implements Interceptor {
  private Context context;

  public ServerCookieInterceptor(Context context) {
    this.context = context;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Response response = chain.proceed(chain.request());
    // keep the cookies the server sent back
    if (!response.headers("Set-Cookie").isEmpty()) {
      final StringBuffer cookieBuffer = new StringBuffer();
      // Each header is cut at its first ';' and the pieces are joined with a trailing ';'. For
      // example, "a=1; Path=/" and "b=2; HttpOnly" become "a=1;b=2;". The stored value replaces
      // the previous one entirely, so cookies not sent in this response are dropped.
      Observable.from(response.headers("Set-Cookie")).map(new Func1<String, String>() {
        @Override
        public String call(String header) {
          return extractCookie(header);
        }

        public String extractCookie(String s) {
          return s.split(";")[0];
        }
      }).forEach(new Action1<String>() {
        @Override
        public void call(String cookie) {
          appendCookie(cookie);
        }

        public void appendCookie(String s) {
          cookieBuffer.append(s).append(";");
        }
      });
      PrefUtil.putString(context, "user_token", cookieBuffer.toString());
    }

    // update time diff
    if(!TextUtils.isEmpty(response.header("Date"))){
      String headerDate = response.header("Date");
      //extract time
      long dateMillis = 0;
      try {
        // If parsing fails, dateMillis stays 0 and TIME_DELTA keeps its old value.
        dateMillis = DateUtils.HTTP_DATE_FORMAT.parse(headerDate).getTime();
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (dateMillis > 0) {
        // For example, a server time of 10:00:05 against a device time of 10:00:00 stores 5000.
        // The value is negative when the device clock is ahead.
        long serverDiffLocal = dateMillis - new Date().getTime();
        PrefUtil.putLong(context, "TIME_DELTA", serverDiffLocal);
      }

    }
    
    return response;
  }
}
