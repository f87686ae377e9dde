/*
 * Stand-in for Firebase push messaging (com.google.firebase:firebase-iid), which needs Google Play
 * services and Google's servers. This small local replacement makes a push token once and keeps it
 * for the life of the process. Only the members the app calls are here.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The push token of this installation. */
    public String getToken() {
        return token;
    }
}
