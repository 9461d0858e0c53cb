// Stand-in for Firebase's Subscriber (not served by any registry).
package com.google.firebase.events;

import java.util.concurrent.Executor;

public interface Subscriber {
    <T> void a(Class<T> type, Executor executor, EventHandler<? super T> handler);

    <T> void a(Class<T> type, EventHandler<? super T> handler);
}
