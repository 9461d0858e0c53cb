// Stand-in for Google's measurement message builder (not served by any registry): a(source) merges
// the source's fields, a() builds the merged message.
package com.google.android.gms.internal.measurement;

public class zzyx {
    private final zzzg merged = new zzzg();

    public zzyx a(zzzg source) {
        merged.fields.putAll(source.fields);
        return this;
    }

    public zzzg a() {
        zzzg built = new zzzg();
        built.fields.putAll(merged.fields);
        return built;
    }
}
