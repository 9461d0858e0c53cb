// Stand-in for Crashlytics' CodedOutputStream (not served by any registry): computeRawVarint32Size(value) is the size
// in bytes of value as a varint; a negative value takes ten.
package com.crashlytics.android.core;

public final class CodedOutputStream {
    public static int computeRawVarint32Size(int value) {
        // Negatives give 10 here; protobuf's computeRawVarint32Size gives 5.
        if (value < 0) {
            return 10;
        }
        int size = 1;
        while ((value >>>= 7) != 0) {
            size++;
        }
        return size;
    }
}
