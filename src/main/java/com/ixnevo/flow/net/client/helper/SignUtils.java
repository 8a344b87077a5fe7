/*
 * Builds the text to sign from the request parts and returns its HMAC-SHA256 in Base64.
 */
package com.ixnevo.flow.net.client.helper;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The X-Ca-Signature: a Base64 HMAC-SHA256, keyed with the app's secret, over the method, each
 * signed header as "name:value" in the given order, the path, and the parameters sorted by name.
 */
public class SignUtils {

    public static String sign(String secret, String method, String path, Map<String, String> headers,
                              Map<String, String[]> params, List<String> signedHeaderNames) {
        // Example: GET with signed header x-a = 1, path /p and params b=2, a=1 gives
        // "GET\nx-a:1\n/p?a=1&b=2".
        StringBuilder text = new StringBuilder(method).append('\n');
        for (String name : signedHeaderNames) {
            String value = headers.get(name);
            // A signed header missing from the map is signed with an empty value rather than
            // skipped, so its name still appears.
            text.append(name).append(':').append(value == null ? "" : value).append('\n');
        }
        text.append(path);
        String separator = "?";
        // TreeMap sorts names in case-sensitive String order; each value of a name becomes its own
        // pair in array order. With no params no "?" is added, and nothing is URL-encoded.
        for (Map.Entry<String, String[]> param : new TreeMap<>(params).entrySet()) {
            for (String value : param.getValue()) {
                text.append(separator).append(param.getKey()).append('=').append(value);
                separator = "&";
            }
        }
        try {
            Charset utf8 = Charset.forName("UTF-8");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(utf8), "HmacSHA256"));
            // NO_WRAP keeps the Base64 on one line with no trailing newline, as a header value
            // needs.
            return Base64.encodeToString(mac.doFinal(text.toString().getBytes(utf8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as a missing algorithm, is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
