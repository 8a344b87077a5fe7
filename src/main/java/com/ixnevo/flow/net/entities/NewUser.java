/*
 * Holds the uid that a login response carries, read back through getUid.
 */
package com.ixnevo.flow.net.entities;

public class NewUser {
    private String uid;

    public String getUid() {
        return uid;
    }
}
