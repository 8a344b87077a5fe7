/*
 * Digests a whole stream in 4 KB reads and returns the 16-byte MD5 as 24 Base64 characters with no
 * line break.
 */
package com.ixnevo.flow.net.util;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /** The Base64 of the stream's MD5, as in a Content-MD5 header. */
    public static String md5(InputStream in) throws NoSuchAlgorithmException, IOException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[4096];
        // Reads until end of stream; closing the stream stays with the caller.
        for (int n; (n = in.read(buffer)) != -1; ) {
            digest.update(buffer, 0, n);
        }
        return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
    }
}
