// Stand-in for Google Play services' SignInButtonConfig (not served by any registry): the button's
// size and colour scheme as a Parcelable, as ISignInButtonCreator sends it.
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class SignInButtonConfig implements Parcelable {
    public final int buttonSize;
    public final int colorScheme;

    public SignInButtonConfig(int buttonSize, int colorScheme) {
        this.buttonSize = buttonSize;
        this.colorScheme = colorScheme;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Bare ints here, while Play services writes it as a SafeParcelable with field headers.
        out.writeInt(buttonSize);
        out.writeInt(colorScheme);
    }

    public static final Creator<SignInButtonConfig> CREATOR = new Creator<SignInButtonConfig>() {
        @Override
        public SignInButtonConfig createFromParcel(Parcel in) {
            return new SignInButtonConfig(in.readInt(), in.readInt());
        }

        @Override
        public SignInButtonConfig[] newArray(int size) {
            return new SignInButtonConfig[size];
        }
    };
}
