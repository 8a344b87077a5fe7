/*
 * A generic envelope filled by Gson; its fields have no setters and are set only by
 * deserialization.
 */
package com.ixnevo.flow.net.entities;

/**
 * The envelope of every answer of the feed server: a status and the data.
 */
public class BaseEntity<T> {
    private int status;
    private T data;

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
