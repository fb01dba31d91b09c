/*
 * Stand-in for the Play services parcelable base of this name (not served by any registry).
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

public abstract class zza implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
