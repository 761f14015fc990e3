/*
 * Stand-in for the push service's instance id: a push service is not rebuilt here. d() is this
 * install's token, made once.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    /**
     * A fresh value in each process, unlike the Firebase token, which persists across launches.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String d() {
        return token;
    }
}
