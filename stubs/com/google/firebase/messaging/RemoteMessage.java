// Stand-in for Firebase's RemoteMessage (push service; not served by any registry): the data
// payload and the optional notification part.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title, body, color, link;

        public Notification(String title, String body, String color, String link) {
            this.title = title;
            this.body = body;
            this.color = color;
            this.link = link;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getColor() {
            return color;
        }

        /**
         * A String here; Firebase's Notification.getLink() returns a Uri.
         */
        public String getLink() {
            return link;
        }
    }
}
