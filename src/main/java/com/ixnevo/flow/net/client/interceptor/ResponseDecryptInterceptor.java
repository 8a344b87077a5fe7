/*
 * Reads every response body fully into a string and replaces the body with that string. Along the
 * way it gunzips the body when Content-Encoding is gzip. It also decrypts with the stored app key
 * when RequestEncryptInterceptor tagged the request "encrypt". The JSON status field of the result
 * is checked: 453 refreshes the session and resends the request, and 101 resends it with a fresh
 * uid. readBody produces the text, and parseStatus reads the status from it.
 */
package com.ixnevo.flow.net.client.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.ixnevo.flow.net.exception.CryptoException;
import com.ixnevo.flow.net.client.helper.SessionManager;
import com.ixnevo.flow.net.util.CryptoUtils;
import com.ixnevo.flow.net.util.PrefUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intercept the response and decrypt the response
 *
 */

public class ResponseDecryptInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private Context context;

    public ResponseDecryptInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        ResponseBody body = response.body();
        if (body != null) {
            // "1" tells readBody to decrypt. Any other value leaves the text as it was read.
            String encryptType = "encrypt".equals(request.tag()) ? "1" : "-1";
            String bodyString = readBody(response.headers(), body, encryptType);

            // The status is parsed from the decrypted text, so it comes from the plain JSON.
            int status = parseStatus(bodyString);
            // On 453 the session is refreshed (third argument true) and the same request is sent
            // again once. The replayed response gets no status check, but is read and decrypted
            // as the first one was.
            if (status == 453) {
                // The third argument true asks SessionManager to refresh the session;
                // SignInterceptor passes false.
                SessionManager.getSession(context, request.url().host(), true);
                // The first response is closed so its connection is released before the request
                // goes out again.
                body.close();
                response = chain.proceed(request);
                body = response.body();
                bodyString = readBody(response.headers(), body, encryptType);
            } else if (status == 101) {
                // On 101, the uid query parameter is replaced with SessionManager's uid and the
                // request is sent once more. As with 453, the new response is not checked for a
                // status again.
                String uid = SessionManager.getUserId(context);
                HttpUrl newUrl = chain.request().url()
                        .newBuilder()
                        .setQueryParameter("uid", uid)
                        .build();
                Request newRequest = chain.request()
                        .newBuilder()
                        .url(newUrl)
                        .build();
                body.close();
                response = chain.proceed(newRequest);
                body = response.body();
                bodyString = readBody(response.headers(), body, encryptType);
            }
            // bodyString is null when readBody found no charset or a Content-Length of 0. In that
            // case the response is returned as it is. readBody consumed only copies of the
            // buffered bytes, so that body can still be read.
            if (bodyString != null) {
                // The new body keeps the original content type; its length is that of the string.
                ResponseBody wrappedBody = ResponseBody.create(
                        body.contentType(),
                        bodyString);

                return response
                        .newBuilder()
                        .body(wrappedBody)
                        .build();
            }
        }
        return response;
    }

    /**
     * Returns 0 for empty text, text that is not a JSON object, or a missing or non-numeric
     * status. For example, {"status":453,"data":{}} gives 453.
     */
    private int parseStatus(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                return jsonResponse.optInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * source.request(Long.MAX_VALUE) pulls the whole body into the source's buffer. Only clones of
     * that buffer are read below, so the buffered bytes stay in place for later readers.
     */
    private String readBody(Headers headers, ResponseBody body, String needDecrypt) throws IOException {
        BufferedSource source = body.source();
        source.request(Long.MAX_VALUE);
        Buffer responseBuffer = source.buffer();
        // contentLength is -1 when the length is unknown; only an explicit 0 makes this method
        // return null.
        long contentLength = body.contentLength();

        if ("gzip".equalsIgnoreCase(headers.get("Content-Encoding"))) {
            GzipSource gzippedResponseBody = null;
            try {
                // A clone of the compressed bytes is decompressed into a fresh buffer, leaving the
                // source buffer compressed.
                gzippedResponseBody = new GzipSource(responseBuffer.clone());

                responseBuffer = new Buffer();
                responseBuffer.writeAll(gzippedResponseBody);
            } finally {
                if (gzippedResponseBody != null) {
                    gzippedResponseBody.close();
                }
            }
        }

        Charset charset = UTF8;
        MediaType contentType = body.contentType();
        if (contentType != null) {
            charset = contentType.charset(UTF8);
        }

        // A null result tells intercept to keep the original response.
        if (charset == null || contentLength == 0) {
            return null;
        }

        String bodyString = responseBuffer.clone().readString(charset);

        // If decryption fails, the error is printed and the undecrypted text is returned instead.
        if (TextUtils.equals(needDecrypt, "1")) {
            // decrypt the body response
            try {
                String appKey = PrefUtil.getString(context, "value", "");
                return CryptoUtils.decrypt(bodyString, appKey);
            } catch (CryptoException e) {
                e.printStackTrace();
            }
        }

        return bodyString;
    }
}
