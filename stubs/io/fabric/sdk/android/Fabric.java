// Stand-in for Fabric (crash reporting service; not served by any registry): with() registers each
// kit once per process, getKit() returns the registered one.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Fabric {
    private static final Map<Class<?>, Kit> kits = new ConcurrentHashMap<>();

    public static void with(Context context, Kit... newKits) {
        for (Kit kit : newKits) {
            kits.putIfAbsent(kit.getClass(), kit);
        }
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        // Null when unregistered; Fabric throws IllegalStateException before with() is called.
        return type.cast(kits.get(type));
    }
}
