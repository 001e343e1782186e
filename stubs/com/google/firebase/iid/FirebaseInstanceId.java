/*
 * Stand-in for Firebase's instance ID, which is not served here: no push server is reachable, so the
 * token is made once and kept for the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here, unlike Firebase's getToken before a token exists.
     */
    public String getToken() {
        return token;
    }
}
