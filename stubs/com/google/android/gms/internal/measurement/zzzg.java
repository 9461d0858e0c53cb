// Stand-in for Google's measurement message type (not served by any registry): named fields.
package com.google.android.gms.internal.measurement;

import java.util.LinkedHashMap;
import java.util.Map;

public class zzzg {
    public final Map<String, Object> fields = new LinkedHashMap<>();
}
