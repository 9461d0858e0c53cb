/*
 * Fixes the results of AppUtils' arithmetic, text, error and header helpers, and of three scroll
 * helpers on real views. Worked values are used, so a change to any formula shows up as a wrong
 * number.
 */
package com.lorleVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.AppUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.internal.measurement.zzyx;
import com.google.android.gms.internal.measurement.zzzg;

import io.fabric.sdk.android.Fabric;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppUtilsTest extends AppTest {
    @Test
    public void arithmeticHelpers() {
        assertEquals((3 + java.util.Arrays.hashCode(new Object[] {"a"})) * 31, AppUtils.arrayHashScaled(new Object[] {"a"}, 3, 31));
        // An empty array adds nothing here: the result is just 3 × 31 = 93.
        assertEquals(3 * 31, AppUtils.arrayHashScaled(new Object[0], 3, 31));
        zzzg source = new zzzg();
        source.fields.put("k", 1);
        zzyx target = new zzyx();
        // The sum is 2 + 3 = 5, and the source's field is copied into the target along the way.
        assertEquals(5, AppUtils.mergeAndSum(target, source, 2, 3));
        assertEquals(1, target.a().fields.get("k"));
        // Tag 15 shifted left by three is 120, one varint byte; tag 16 gives 128, two bytes; the
        // other three arguments add 6.
        assertEquals(1 + 6, AppUtils.computeTagSize(15, 1, 2, 3));
        assertEquals(2 + 6, AppUtils.computeTagSize(16, 1, 2, 3));
        // 300 needs two varint bytes because it lies between 128 and 16383; -1 is sign-extended to
        // 64 bits and takes ten.
        assertEquals(2 + 3, AppUtils.computeVarintSize(300, 1, 1, 1));
        assertEquals(10, AppUtils.computeVarintSize(-1, 0, 0, 0));
        assertEquals(("java.lang.String".hashCode() + 1) * 2, AppUtils.classHashScaled("x", 1, 2));
        // A null string counts as "null", four characters, so 4 + 2 = 6.
        assertEquals(6, AppUtils.stringLengthPlus(null, 2));
        int[] dest = new int[5];
        AppUtils.copyArray(10, 2, 3, new int[] {1, 2, 3, 4, 5}, 0, dest, 0);
        assertEquals(5, dest[4]);
    }

    @Test
    public void textHelpers() {
        assertEquals("id=42", AppUtils.newBuilderWithIntAndSuffix(8, "id=", 42));
        assertEquals("abcd", AppUtils.concatFour(0, "a", "b", "c", "d"));
        assertEquals("anull", AppUtils.concatObject("a", null));
        StringBuilder builder = AppUtils.newBuilderFrom("x");
        // The builder is changed in place, so the second call appends "1y" again: "x" + "1y" +
        // "1y".
        AppUtils.appendObjectAndString(builder, 1, "y");
        assertEquals("x1y1y", AppUtils.appendObjectAndString(builder, 1, "y"));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        // The list's toString is appended after the existing "[".
        assertEquals("[" + list, AppUtils.appendRecyclerText(list, new StringBuilder("[")));
    }

    @Test
    public void errorsAndHeaderHelpers() {
        // Crashlytics must be set up through Fabric before getKit can return it.
        Fabric.with(RuntimeEnvironment.getApplication(), new Crashlytics());
        IllegalStateException reported = new IllegalStateException("submitted");
        // Only the second throwable is expected among the reported exceptions.
        AppUtils.reportError(new RuntimeException("printed"), reported);
        assertTrue(Fabric.getKit(Crashlytics.class).core.exceptions.contains(reported));

        prefs().edit().putString("admin", "VIP").commit();
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        header current = new header();
        assertFalse(current == AppUtils.showHeaderText(current, view, "anna", prefs()));
        // The rank from the "admin" preference goes in brackets on a second line, and the call
        // returns an object other than the header it was given.
        assertEquals("anna\n[VIP]", view.getText().toString());
    }

    @Test
    public void scrollHelpersActOnRealViews() {
        schedule page = Robolectric.buildActivity(schedule.class).setup().get();
        schedule.ScrollToY scroll = new schedule.ScrollToY();
        scroll.page = page;
        scroll.scrollY = 120;
        scroll.run();
        assertEquals(120, page.webView.getScrollY());

        twitchChatbox chat = Robolectric.buildActivity(twitchChatbox.class).setup().get();
        ScrollToYRunnable toY = new ScrollToYRunnable();
        toY.chatbox = chat;
        toY.scrollY = 80;
        toY.run();
        assertEquals(80, twitchChatbox.getMainWebView(chat).getScrollY());

        ScrollTopRefreshListener listener = new ScrollTopRefreshListener();
        listener.scrollView = new ScrollView(RuntimeEnvironment.getApplication());
        android.view.View content = new android.view.View(RuntimeEnvironment.getApplication());
        // Content 1000 high inside a 100-high view leaves room to scroll; without measure and
        // layout, ScrollView would clamp setScrollY to 0.
        content.setMinimumHeight(1000);
        listener.scrollView.addView(content);
        listener.scrollView.measure(100, 100);
        listener.scrollView.layout(0, 0, 100, 100);
        listener.refreshLayout = new SwipeRefreshLayout(RuntimeEnvironment.getApplication());
        listener.scrollView.setScrollY(5);
        listener.onScrollChanged();
        // The refresh gesture is off while the view is scrolled away from the top and comes back
        // on at scrollY 0.
        assertFalse(listener.refreshLayout.isEnabled());
        listener.scrollView.setScrollY(0);
        listener.onScrollChanged();
        assertTrue(listener.refreshLayout.isEnabled());
    }
}
