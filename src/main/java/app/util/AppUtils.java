package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.core.CodedOutputStream;
import com.google.android.gms.internal.measurement.zzut;
import com.google.android.gms.internal.measurement.zzyx;
import com.google.android.gms.internal.measurement.zzze;
import com.google.android.gms.internal.measurement.zzzg;
import com.google.android.gms.measurement.internal.zzco;
import com.lorleVia.header;
import com.lorleVia.helper.errorSubmit;

/**
 * Holds only static helpers. Integer arithmetic in them wraps silently on overflow.
 */
public abstract class AppUtils {
    /**
     * Returns (seed + zzze.a(values)) * factor. If zzze.a returns 4, seed 3 and factor 31 give
     * 217.
     */
    public static int arrayHashScaled(Object[] values, int seed, int factor) {
        seed += zzze.a(values);
        return seed * factor;
    }

    /**
     * target.a(source) runs before target.a(). The returned sum does not depend on either call.
     */
    public static int mergeAndSum(zzyx target, zzzg source, int first, int second) {
        target.a(source);
        target.a();
        return first + second;
    }

    /**
     * Adds i2, i3 and i4 to zzut.c(i).
     */
    public static int computeTagSize(int i, int i2, int i3, int i4) {
        return zzut.c(i) + i2 + i3 + i4;
    }

    public static int computeVarintSize(int i, int i2, int i3, int i4) {
        return CodedOutputStream.computeRawVarint32Size(i) + i2 + i3 + i4;
    }

    /**
     * obj must not be null, since getClass() throws on null. The result is (i + class-name hash) *
     * i1.
     */
    public static int classHashScaled(Object obj, int i, int i1) {
        String name = obj.getClass().getName();
        i += name.hashCode();
        return i * i1;
    }

    /**
     * A null obj becomes "null", so (null, 2) returns 6.
     */
    public static int stringLengthPlus(Object obj, int i) {
        return String.valueOf(obj).length() + i;
    }

    /**
     * Prints the trace of e but submits t, and the two need not be the same throwable.
     */
    public static void reportError(Exception e, Throwable t)
    {
        e.printStackTrace();
        errorSubmit errOutput = new errorSubmit();
        errOutput.submit(t);
    }

    public static void logWarning(zzco component , String message) {
        component.c().x().a(message);
    }

    public static void logInfoWithValue(zzco component, String message, Object value)
    {
        component.c().u().a(message, value);
    }

    public static void logInfo(zzco component, String message) {
        component.c().u().a(message);
    }

    /**
     * Each header helper acts on current and then returns a newly built header, never current
     * itself. The application context is passed instead of the activity.
     */
    public static header showHeaderOnImage(Activity activity, header current, ImageView imageView) {
        Context context = activity.getApplicationContext();
        current.setUserInfoClick(context, imageView);
        return new header();
    }

    public static header showHeaderOnLayout(Activity activity, header current, RelativeLayout layout) {
        Context context = activity.getApplicationContext();
        current.setTabClickListeners(context, layout);
        return new header();
    }

    public static header showHeaderOnLayoutWithPrefs(Activity activity, header current, RelativeLayout layout, SharedPreferences preferences) {
        Context context = activity.getApplicationContext();
        current.startLiveStatusLoop(layout, preferences, context);
        return new header();
    }

    public static header showHeaderImage(header current, ImageView imageView, SharedPreferences preferences) {
        current.loadImageView(imageView, preferences);
        return new header();
    }

    public static header showHeaderText(header current, TextView textView, String s, SharedPreferences preferences) {
        current.setAdminText(textView, s, preferences);
        return new header();
    }

    public static header updateHeaderText(header current, TextView textView, String s, SharedPreferences preferences) {
        current.setViewText(textView, s, preferences);
        return new header();
    }

    public static header showHeaderImageAndText(header current, ImageView imageView, TextView textView, SharedPreferences preferences) {
        current.applyPlaceholderTheme(imageView, textView, preferences);
        return new header();
    }


    /**
     * capacity only sizes the first buffer, and a negative one throws. (8, "id=", 42) gives
     * "id=42".
     */
    public static String newBuilderWithIntAndSuffix(int capacity, String prefix, int value) {
        return new StringBuilder(capacity).append(prefix).append(value).toString();
    }

    public static String concatTwo(int capacity, String prefix, String d) {
        return new StringBuilder(capacity).append(prefix).append(d).toString();
    }

    public static String concatThree(int capacity, String prefix, String d, String e) {
        return new StringBuilder(capacity).append(prefix).append(d).append(e).toString();
    }

    public static String concatFour(int capacity, String prefix, String d, String e, String f) {
        return new StringBuilder(capacity).append(prefix).append(d).append(e).append(f).toString();
    }

    /**
     * A null prefix or d appears as "null".
     */
    public static String concatObject(String prefix, Object d) {
        return prefix + d;
    }

    public static String concatObjectSuffix(String prefix, Object d, String f) {
        return prefix + d + f;
    }

    public static String concatStrings(String prefix, String d) {
        return prefix + d;
    }

    public static String concatThreeStrings(String prefix, String d, String e) {
        return prefix + d + e;
    }

    /**
     * tag is the last parameter but the first Log.v argument. t is the message prefix.
     */
    public static void logVerbose(String t, Object value, String tag) {
        Log.v(tag, t + value);
    }

    public static StringBuilder newBuilderFrom(String text) {
        return new StringBuilder().append(text);
    }

    /**
     * Changes the caller's builder in place and returns a snapshot of it.
     */
    public static String appendRecyclerText(RecyclerView r, StringBuilder builder) {
        builder.append(r.toString());
        return builder.toString();
    }

    public static StringBuilder newBuilderWithInt(String prefix, int value, String d) {
        return new StringBuilder().append(prefix).append(value).append(d);
    }

    /**
     * Appends to the caller's builder, so repeated calls accumulate.
     */
    public static String appendObjectAndString(StringBuilder builder, Object h, String d) {
        builder.append(h);
        builder.append(d);
        return builder.toString();
    }

    /**
     * Copies total - first - second elements, so (10, 2, 3) copies 5. A negative count throws.
     */
    public static void copyArray(int total, int first, int second, Object src, int srcPos, Object dest, int destPos) {
        System.arraycopy(src, srcPos, dest, destPos, total - first - second);
    }
}
