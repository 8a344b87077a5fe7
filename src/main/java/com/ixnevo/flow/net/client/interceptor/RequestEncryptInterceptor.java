package com.ixnevo.flow.net.client.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.ixnevo.flow.net.exception.CryptoException;
import com.ixnevo.flow.net.util.CryptoUtils;
import com.ixnevo.flow.net.util.PrefUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * Encrypts the POST request body of requests that carry an Encrypt header.
 *
 */

public class RequestEncryptInterceptor implements Interceptor {
  private Context context;

  public RequestEncryptInterceptor(Context context) {
    this.context = context;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    Request.Builder newRequestBuilder = request.newBuilder();
    // Only the presence of the Encrypt header matters; its value is ignored. It is stripped from
    // the sent request and replaced by the "encrypt" tag.
    String encryptValue = request.header("Encrypt");
    if (encryptValue != null) {
      newRequestBuilder.removeHeader("Encrypt").tag("encrypt");
      if (TextUtils.equals(request.method(), "POST")) {
        // encrypt POST request body
        RequestBody requestBody = request.body();
        if (requestBody != null) {
          Charset charset = Charset.forName("UTF-8");
          MediaType contentType = requestBody.contentType();
          if (contentType != null) {
            MediaType formUrlEncoded = MediaType.parse("application/x-www-form-urlencoded");
            MediaType multipartFormData = MediaType.parse("multipart/form-data");
            // Form and multipart bodies proceed with the original request. The Encrypt header
            // stays, no tag is set, and the body is sent unencrypted. Parameters such as the
            // multipart boundary are left out of the comparison.
            MediaType bareType = MediaType.parse(contentType.type() + "/" + contentType.subtype());
            if (bareType.equals(formUrlEncoded) || bareType.equals(multipartFormData)) {
              return chain.proceed(request);
            }
            charset = contentType.charset(charset);
          }

          Buffer requestBuffer = new Buffer();
          requestBody.writeTo(requestBuffer);

          String bodyString = null;
          if (charset != null) {
            // readString consumes the buffer, which holds the only copy of the body text.
            bodyString = requestBuffer.readString(charset);

            // need to encrypt request body
            try {
              String appKey = PrefUtil.getString(context, "value", "");
              bodyString = CryptoUtils.encrypt(bodyString, appKey);
            } catch (CryptoException e) {
              // An encryption failure fails the whole call as an IOException.
              throw new IOException("Failed to encrypt request body", e);
            }

            // The encrypted text keeps the original content type.
            RequestBody modifiedBody = RequestBody.create(contentType, bodyString);


            newRequestBuilder.post(modifiedBody);
          }
        }
      }
    }

    return chain.proceed(newRequestBuilder.build());
  }

}
