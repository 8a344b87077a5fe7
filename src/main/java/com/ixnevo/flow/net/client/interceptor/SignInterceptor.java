/*
 * Adds signature headers to each request. intercept fetches an access token from SessionManager,
 * except for token/get, and hands the request to signRequest. signRequest sets Content-Type and
 * Content-MD5 for POST bodies and a fixed set of X-Ca-* headers with a nonce and timestamp. It
 * then computes X-Ca-Signature with SignUtils over the method, the decoded path, the headers and
 * the query and form parameters, using the stored app key. Because this interceptor runs after
 * RequestEncryptInterceptor, it signs the encrypted body and reads the tag that interceptor sets.
 */
package com.ixnevo.flow.net.client.interceptor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnevo.flow.net.client.helper.SessionManager;
import com.ixnevo.flow.net.client.helper.SignUtils;
import com.ixnevo.flow.net.util.Md5Utils;
import com.ixnevo.flow.net.util.PrefUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * This interceptor add Sign in the requests.
 *
 */
public class SignInterceptor implements Interceptor {
  private Context context;

  public SignInterceptor(Context context) {
    this.context = context;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    String action = TextUtils.join("/", request.url().pathSegments());
    String token = "";
    if (!action.contains("token/get")) { // token/get itself is sent without an access token
      // false asks for the current session without forcing a refresh; ResponseDecryptInterceptor
      // passes true on status 453.
      token = SessionManager.getSession(context, request.url().host(), false);
    }

    // Tagged requests are marked "1" in X-Ca-Encryption-Type and others "-1", the same flag values
    // ResponseDecryptInterceptor uses.
    if ("encrypt".equals(request.tag())) {
      return chain.proceed(signRequest(request, token, "1"));
    } else {
      return chain.proceed(signRequest(request, token, "-1"));
    }
  }

  private Request signRequest(Request request, String token, String needEncrypt) throws IOException {
    // The nonce is a random UUID with its dashes removed, which gives 32 hex characters. The
    // timestamp is the device clock in milliseconds.
    String nonce = UUID.randomUUID().toString().replace("-", "");
    String timestamp = String.valueOf(System.currentTimeMillis());
    List<String> signedHeaderNames = signedHeaderNames();

    Headers.Builder headersBuilder = request.headers()
        .newBuilder();
    // Content-Type is written into the headers so the signature covers it. A body with no type is
    // declared form-encoded.
    if (TextUtils.equals(request.method(), "POST")) {
      RequestBody requestBody = request.body();
      if (requestBody != null) {
        MediaType contentType = requestBody.contentType();
        if (contentType != null) {
          headersBuilder.set("Content-Type", contentType.toString());
        } else {
            headersBuilder.set("Content-Type", "application/x-www-form-urlencoded");
        }

        // bodyMd5 returns null for form bodies, so they get no Content-MD5; their fields reach the
        // signature through paramsToMap instead.
        String contentMd5 = bodyMd5(requestBody);
        if (contentMd5 != null) {
          headersBuilder.set("Content-MD5", contentMd5);
        }
      }
    }


    // set replaces any header of the same name. X-Ca-Signature-Headers becomes
    // "X-Ca-App-Key,X-Ca-Access-Token,X-Ca-Request-Nonce,X-Ca-Encryption-Type,X-Ca-Request-Time".
    Headers newHeaders = headersBuilder
        .set("X-Ca-Request-With", "OUTSIDE")
        .set("X-Ca-App-Key", PrefUtil.getString(context, "app", ""))
        .set("X-Ca-Access-Token", token)
        .set("X-Ca-Request-Nonce", nonce)
        .set("X-Ca-Encryption-Type", needEncrypt)
        .set("X-Ca-Request-Time", timestamp)
        .set("X-Ca-Signature-Headers", TextUtils.join(",", signedHeaderNames))
        .build();

    // The signature is computed from newHeaders and only then added as a header, so X-Ca-Signature
    // is not part of its own input. The path is decoded first, so "/a%20b" is signed as "/a b".
    return request.newBuilder()
        .headers(newHeaders)
        .header("X-Ca-Signature", SignUtils.sign(
            PrefUtil.getString(context, "value", ""),
            request.method(),
            URLDecoder.decode(request.url().encodedPath(), "UTF-8"),
            headersToMap(newHeaders),
            paramsToMap(request.url(), request.body(), request.method()),
            signedHeaderNames))
        .build();
  }

  /**
   * The same list fills X-Ca-Signature-Headers and is passed to SignUtils.sign, so both name the
   * same headers in the same order.
   */
  private List<String> signedHeaderNames() {
    List<String> signedHeaderNameList = new ArrayList<>();
    signedHeaderNameList.add("X-Ca-App-Key");
    signedHeaderNameList.add("X-Ca-Access-Token");
    signedHeaderNameList.add("X-Ca-Request-Nonce");
    signedHeaderNameList.add("X-Ca-Encryption-Type");
    signedHeaderNameList.add("X-Ca-Request-Time");

    return signedHeaderNameList;
  }

  /**
   * headers.get returns the last value of a name, so a repeated header contributes only one value.
   */
  private Map<String, String> headersToMap(Headers headers) {
    Map<String, String> headerMap = new HashMap<>();

    for(String headerName: headers.names()) {
      headerMap.put(headerName, headers.get(headerName));
    }

    return headerMap;
  }

  /**
   * For the URL ?a=1&a=2&b with the form field a=3, the result is a mapped to ["1","2","3"] and b
   * mapped to [""].
   */
  private Map<String, String[]> paramsToMap(HttpUrl httpUrl, RequestBody requestBody, String method) {
    Map<String, String[]> paramMap = new HashMap<>();

    Set<String> querySet = httpUrl.queryParameterNames();
    for (String name : querySet) {
      // Each name comes from the URL, so its value list is not empty and the array has exactly its
      // size. A parameter with no value, such as ?b, yields a null entry, which is replaced by "".
      String[] values = httpUrl.queryParameterValues(name).toArray(new String[1]);
      // trim null values
      for (int i = 0; i < values.length; i++) {
        if (values[i] == null) {
          values[i] = "";
        }
      }
      paramMap.put(name, values);
    }

    if (TextUtils.equals(method, "POST")) {
      // Only FormBody fields are added here; other POST bodies enter the signature through
      // Content-MD5.
      if (requestBody instanceof FormBody) {
        FormBody formDataBody = (FormBody) requestBody;
        for (int i = 0; i < formDataBody.size(); i++) {
          String name = formDataBody.name(i);
          // A form field whose name is already present is appended after the query values of that
          // name.
          if (paramMap.get(name) != null) {
            String[] values = paramMap.get(name);
            String[] newValues = new String[values.length + 1];
            System.arraycopy(values, 0, newValues, 0, values.length);
            newValues[values.length] = formDataBody.value(i);
            paramMap.put(name, newValues);
          } else {
            paramMap.put(formDataBody.name(i), new String[]{formDataBody.value(i)});
          }
        }
      }
    }

    return paramMap;
  }

  /**
   * equals compares the whole media type, parameters included, so only a bare form type is
   * skipped.
   */
  private String bodyMd5(@NonNull RequestBody body) throws IOException {
    MediaType mediaType = body.contentType();
    if (mediaType != null) {
      MediaType formUrlEncoded = MediaType.parse("application/x-www-form-urlencoded");
      if (mediaType.equals(formUrlEncoded)) {
        return null;
      }
    }
    Buffer buffer = new Buffer();
    // The body is written here and again when the request is sent, so it must support being
    // written more than once.
    body.writeTo(buffer);

    try {
      // If MD5 is unavailable, the error is printed, null is returned and no Content-MD5 header is
      // set.
      return Md5Utils.md5(buffer.clone().inputStream());
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }

    return null;
  }
}
