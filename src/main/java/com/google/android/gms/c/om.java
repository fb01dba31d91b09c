/*
 * Holds a version code and the list of ok users mapped by Gson from the users key, parcelled
 * through on.
 */
package com.google.android.gms.c;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class om extends zza {
    public static final Parcelable.Creator<om> CREATOR = new on();
    @oe
    public final int a;
    @SerializedName("users")
    private List<ok> b;

    public om() {
        this.a = 1;
        this.b = new ArrayList<>();
    }

    om(int versionCode, List<ok> users) {
        this.a = versionCode;
        // A parcel list is wrapped read-only and a null one becomes the immutable empty list, so
        // add on a() fails for such instances.
        this.b = users == null ? Collections.emptyList() : Collections.unmodifiableList(users);
    }

    public List<ok> a() {
        return this.b;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        on.a(this, parcel, flags);
    }
}
