// Stand-in for Firebase's Publisher (not served by any registry).
package com.google.firebase.events;

public interface Publisher {
    void a(Event<?> event);
}
