// Stand-in for Firebase's event delivery task (not served by any registry): run on a handler's
// executor, it hands the event to that handler.
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;
import java.util.concurrent.Executor;

final class zzg implements Runnable {
    private final Map.Entry<EventHandler<Object>, Executor> entry;
    private final Event<?> event;

    zzg(Map.Entry<EventHandler<Object>, Executor> entry, Event<?> event) {
        this.entry = entry;
        this.event = event;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        entry.getKey().a((Event<Object>) event);
    }
}
