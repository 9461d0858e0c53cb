// Stand-in for Firebase's FirebaseInstanceId (push service; not served by any registry): getToken() is
// this install's push token, made once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        // Never null; Firebase returns null before fetching one.
        return token;
    }
}
