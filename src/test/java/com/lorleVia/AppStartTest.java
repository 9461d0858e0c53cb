/*
 * Checks which screen the launcher starts for each sign-in flag, and that screens needing no
 * server data open without finishing.
 */
package com.lorleVia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lorleVia.Admin.Adminmenu;
import com.lorleVia.Admin.Buntetopont;
import com.lorleVia.Admin.Webban;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTest {
    private String launcherOpens(String loggedIn) {
        // commit writes synchronously, so Verzio sees the flag as soon as it starts.
        prefs().edit().putString("loggedin", loggedIn).commit();
        Robolectric.buildActivity(Verzio.class).setup();
        // getNextStartedActivity removes the oldest recorded start; with none recorded it returns
        // null and the test fails on getComponent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherOpensSignInUnlessSignedIn() {
        assertEquals(twitchLogin.class.getName(), launcherOpens("0"));
        assertEquals(Home.class.getName(), launcherOpens("1"));
    }

    @Test
    public void screensThatOnlyShowALayoutOpen() {
        Class<?>[] screens = {Kapcsolat.class, Adminmenu.class, Verzioinfo.class, options.class, Hibajelentes.class,
                Otletek.class, Buntetopont.class, Webban.class, pushMessageFCM.class, socialNetworks.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            // The class name labels which screen failed.
            assertEquals(screen.getSimpleName(), false, activity.isFinishing());
        }
    }
}
