/*
 * A Retrofit converter factory that checks the status field of each JSON body before the real
 * conversion runs.
 */
package com.ixnevo.flow.net.client.helper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * The first converter: an answer whose status is not a success fails the call with an
 * IOException; any other answer goes on to the next converter.
 */
public class ResponseConverterFactory extends Converter.Factory {
    public static final int STATUS_SUCCESS = 200;

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // next is the converter registered after this factory for the same type.
        final Converter<ResponseBody, ?> next = retrofit.nextResponseBodyConverter(this, type, annotations);
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                // string() reads and closes the body, so the text is kept and a new body is built
                // from it for the next converter.
                String text = body.string();
                int status;
                try {
                    // optInt gives 0 when status is missing, so such a body fails as "status 0"; a
                    // body that is not a JSON object fails with the parse error.
                    status = new JSONObject(text).optInt("status");
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                if (status != STATUS_SUCCESS) {
                    throw new IOException("status " + status);
                }
                // The original content type is kept, so the next converter reads the same charset.
                return next.convert(ResponseBody.create(body.contentType(), text));
            }
        };
    }
}
