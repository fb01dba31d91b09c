/*
 * Holds the values Gson maps from the JSON keys authUri, registered, providerId,
 * forExistingProvider and allProviders, plus a version code, and sends them over a Parcel through
 * oj.
 */
package com.google.android.gms.c;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.gson.annotations.SerializedName;

public class oi extends zza {
    public static final Parcelable.Creator<oi> CREATOR = new oj();
    @oe
    public final int a;
    @SerializedName("allProviders")
    private ow f;
    @SerializedName("authUri")
    private String b;
    @SerializedName("registered")
    private boolean c;
    @SerializedName("providerId")
    private String d;
    @SerializedName("forExistingProvider")
    private boolean e;

    /**
     * Version 1 and an empty, modifiable ow for instances built without a parcel.
     */
    public oi() {
        this.a = 1;
        this.f = ow.b();
    }

    oi(int versionCode, String authUri, boolean registered, String providerId, boolean forExistingProvider, ow allProviders) {
        this.a = versionCode;
        this.b = authUri;
        this.c = registered;
        this.d = providerId;
        this.e = forExistingProvider;
        // A missing allProviders becomes an empty ow, and a present one is copied by ow.a, so the
        // result never shares the list read from the parcel.
        this.f = allProviders == null ? ow.b() : ow.a(allProviders);
    }

    public String a() {
        return this.b;
    }

    public boolean b() {
        return this.c;
    }

    public String c() {
        return this.d;
    }

    public boolean d() {
        return this.e;
    }

    public ow e() {
        return this.f;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        oj.a(this, parcel, flags);
    }
}
