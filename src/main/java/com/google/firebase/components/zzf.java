/*
 * Queues published events until a() releases them, then delivers each event to every handler
 * registered under the key that event.a() returns, handing each handler-event pair to that
 * handler's own executor as a zzg task. Handlers are kept per key in map a, each paired with the
 * executor it was subscribed with; the two-argument subscribe falls back to the executor given to
 * the constructor. Publishing before a() only appends to queue b. a() detaches the queue under the
 * lock and republishes its events, and after that, publishing dispatches at once.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class zzf implements Publisher, Subscriber {

    /**
     * Inner maps are ConcurrentHashMaps, so a dispatch loop iterating an entry set outside the
     * lock does not fail when a subscription adds to the same map meanwhile.
     */
    public final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a = new HashMap<>();
    public final Executor c;
    /**
     * While non-null, events are held here instead of dispatched; a() sets it to null, and nothing
     * here sets it back.
     */
    public Queue<Event<?>> b = new ArrayDeque<>();

    public zzf(Executor executor) {
        c = executor;
    }

    public void a(Event<?> event) {
        Preconditions.checkNotNull(event);
        // The check and the add happen under the same lock that a() uses to detach the queue. So
        // each event either joins the queue that a() will replay or is dispatched directly, and
        // none is lost in between.
        synchronized (this) {
            if (b != null) {
                b.add(event);
                return;
            }
        }

        for (Map.Entry<EventHandler<Object>, Executor> entry : b(event)) {
            entry.getValue().execute(new zzg(entry, event));
        }
    }

    /**
     * Get all subscribers to the event type.
     */
    public final synchronized Set<Map.Entry<EventHandler<Object>, Executor>> b(Event<?> event) {
        Map<EventHandler<Object>, Executor> subscribers = a.get(event.a());
        if (subscribers == null) {
            return Collections.emptySet();
        }

        return subscribers.entrySet();
    }

    /**
     * Subscribes to events of the given type.
     */
    @Override
    public synchronized <T> void a(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!a.containsKey(type)) {
            a.put(type, new ConcurrentHashMap<EventHandler<Object>, Executor>());
        }
        // A handler already present under this type keeps a single entry, with its executor
        // replaced by the new one.
        a.get(type).put((EventHandler<Object>) handler, executor);
    }

    /**
     * Subscribes to events of the given type on the default executor.
     */
    @Override
    public <T> void a(Class<T> type, EventHandler<? super T> handler) {
        a(type, this.c, handler);
    }

    /**
     * Releases any pending events to their respective handlers.
     */
    public final void a() {
        Queue<Event<?>> pending = null;
        // The queue is taken and cleared under the lock but replayed outside it. Replayed events
        // pass through a(event), which now sees b as null and dispatches them; a second call finds
        // b null and does nothing.
        synchronized (this) {
            if (b != null) {
                pending = b;
                b = null;
            }
        }
        if (pending != null) {
            for (Event<?> event : pending) {
                a(event);
            }
        }
    }
}
