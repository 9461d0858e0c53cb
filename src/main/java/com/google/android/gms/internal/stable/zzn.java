package com.google.android.gms.internal.stable;

import java.lang.ref.WeakReference;

/**
 * A weak reference to a throwable, keyed by the int a.
 */
public final class zzn extends WeakReference<Throwable> {
    public int a;

    protected zzn() {
        super(null);
    }

    /**
     * Equal when the class matches, a matches and the referent is identical. Two cleared
     * references with the same a are equal.
     */
    @Override
    public final boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj.getClass() == this.getClass()) {
                if (this != obj) {
                    if (this.a == ((zzn)obj).a) {
                        result = true;
                        if (this.get() != ((zzn)obj).get()) {
                            result = false;
                        }
                    }
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // Uses only a, so equal objects always share a hash.
        return this.a;
    }
}
