// Stand-in for Crashlytics (crash reporting service; not served by any registry): the kit whose
// core g records the user, keys, log lines and exceptions of this process.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public final CrashlyticsCore g = new CrashlyticsCore();

    public static Crashlytics t() {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit == null) {
            throw new IllegalStateException("Crashlytics must be initialized by calling Fabric.with(Context) first.");
        }
        return kit;
    }

    public static void a(String userName) {
        t().g.d(userName);
    }

    public static void b(String userIdentifier) {
        t().g.e(userIdentifier);
    }
}
