/*
 * Checked exception that carries a message and the underlying cause of an encrypt or decrypt
 * failure.
 */
package com.ixnevo.flow.net.exception;

public class CryptoException extends Exception {
    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
