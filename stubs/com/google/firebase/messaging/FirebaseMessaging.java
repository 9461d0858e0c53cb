// Stand-in for Firebase's FirebaseMessaging (push service; not served by any registry): subscribeToTopic(topic)
// subscribes this install to a topic.
package com.google.firebase.messaging;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    public final Set<String> topics = new CopyOnWriteArraySet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        // No check; Firebase rejects invalid topic names with IllegalArgumentException.
        topics.add(topic);
    }
}
