// Stand-in for Firebase Cloud Messaging's topic API, outside code that is not served here. There is no FCM server here to
// keep subscriptions: a topic subscription reaches no one.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * No Task returned, unlike Firebase.
     */
    public void subscribeToTopic(String topic) {
    }

    public void unsubscribeFromTopic(String topic) {
    }
}
