/*
 * Holds a version number and three strings, read through a(), b() and c(), which return b, c and
 * d. The no-argument constructor sets the version to 1 and leaves the strings null. Parcel writing
 * is handed to ov.a.
 */
package com.google.android.gms.c;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;

/**
 * Three strings with a version; parcel field numbers are fixed in ov.
 */
public class ou extends zza {
    public static final Parcelable.Creator<ou> CREATOR = new ov();
    @oe
    public final int a;
    private String b;
    private String c;
    private String d;

    public ou() {
        this.a = 1;
    }

    ou(int versionCode, String b, String c, String d) {
        this.a = versionCode;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    public String a() {
        return this.b;
    }

    public String b() {
        return this.c;
    }

    public String c() {
        return this.d;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ov.a(this, parcel, flags);
    }
}
