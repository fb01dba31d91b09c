/*
 * Holds a version number and five strings, read through the accessors a() to e(), each returning
 * the field one letter later. The no-argument constructor sets the version to 1 and leaves every
 * string null. The package-private constructor sets all six fields. Parcel writing is handed to
 * or.a, and CREATOR is an or instance.
 */
package com.google.android.gms.c;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;

/**
 * Five strings with a version; parcel field numbers are fixed in or, and os holds a list of these.
 */
public class oq extends zza {
    public static final Parcelable.Creator<oq> CREATOR = new or();
    @oe
    public final int a;
    private String b;
    private String c;
    private String d;
    private String e;
    private String f;

    public oq() {
        this.a = 1;
    }

    oq(int versionCode, String b, String c, String d, String e, String f) {
        this.a = versionCode;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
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

    public String d() {
        return this.e;
    }

    /**
     * e() returns f, the last of the five strings.
     */
    public String e() {
        return this.f;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        or.a(this, parcel, flags);
    }
}
