// Stand-in for Crashlytics (crash reporting service; not served by any registry): the kit whose
// core records the user, keys, log lines and exceptions of this process.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit == null) {
            throw new IllegalStateException("Crashlytics must be initialized by calling Fabric.with(Context) first.");
        }
        return kit;
    }

    public static void setUserName(String userName) {
        getInstance().core.setUserName(userName);
    }

    public static void setUserIdentifier(String userIdentifier) {
        getInstance().core.setUserIdentifier(userIdentifier);
    }
}
