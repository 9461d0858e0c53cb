// Stand-in for Firebase's EventHandler (not served by any registry).
package com.google.firebase.events;

public interface EventHandler<T> {
    void a(Event<T> event);
}
