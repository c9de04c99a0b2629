// Stand-in for Firebase's instance id, outside code that is not served here. No token has been issued to this app here:
// getToken answers null, and a token comes only through the messaging service's onNewToken.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
