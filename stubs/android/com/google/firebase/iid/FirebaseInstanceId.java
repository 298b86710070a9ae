package com.google.firebase.iid;

import java.util.UUID;

// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid, a push service SDK that no
// package registry here serves), written from this app's calls: one instance per process whose
// token is an id made here (no network), the same for the life of the process.
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public String getToken() {
        return token;
    }
}
