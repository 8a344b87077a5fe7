/*
 * encrypt and decrypt both call cipher, which rebuilds the key and GCM parameters from the key
 * text and nonce on each call. decrypt therefore succeeds only with the same key text and the
 * nonce that encrypt put at the front of its output. Every failure on either path comes back as
 * CryptoException.
 */
package com.ixnevo.flow.net.util;

import android.util.Base64;

import com.ixnevo.flow.net.exception.CryptoException;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a key made from the SHA-256 of the given key text. The Base64 text holds the
 * 12-byte nonce, then the cipher text with its tag, so a wrong key fails instead of giving garbage.
 */
public class CryptoUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String text, String key) throws CryptoException {
        try {
            byte[] nonce = new byte[12];
            // A new random nonce on every call makes two encryptions of the same text differ.
            new SecureRandom().nextBytes(nonce);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, nonce).doFinal(text.getBytes(UTF8));
            // 12 nonce bytes plus the text plus a 16-byte tag: a 5-byte text gives 33 bytes, which
            // is 44 Base64 characters.
            byte[] out = new byte[nonce.length + sealed.length];
            System.arraycopy(nonce, 0, out, 0, nonce.length);
            System.arraycopy(sealed, 0, out, nonce.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new CryptoException("encrypt failed", e);
        }
    }

    public static String decrypt(String text, String key) throws CryptoException {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            byte[] nonce = new byte[12];
            // Input shorter than 12 bytes makes this copy throw, which also surfaces as
            // CryptoException.
            System.arraycopy(in, 0, nonce, 0, nonce.length);
            return new String(cipher(Cipher.DECRYPT_MODE, key, nonce).doFinal(in, nonce.length, in.length - nonce.length), UTF8);
        } catch (Exception e) {
            throw new CryptoException("decrypt failed", e);
        }
    }

    private static Cipher cipher(int mode, String key, byte[] nonce) throws Exception {
        // The 32-byte digest gives an AES-256 key from key text of any length.
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, nonce));
        return cipher;
    }
}
