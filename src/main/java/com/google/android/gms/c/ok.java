/*
 * Holds one user record mapped by Gson from localId, email, emailVerified, displayName, photoUrl,
 * providerUserInfo and passwordHash, plus a version code, and parcels it through ol. The getters
 * do not follow field order: a() gives email, c() gives localId, and g() gives the nested os.
 */
package com.google.android.gms.c;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.gson.annotations.SerializedName;

public class ok extends zza {
    public static final Parcelable.Creator<ok> CREATOR = new ol();
    @oe
    public final int a;
    @SerializedName("providerUserInfo")
    private os g;
    @SerializedName("localId")
    private String b;
    @SerializedName("email")
    private String c;
    @SerializedName("emailVerified")
    private boolean d;
    @SerializedName("displayName")
    private String e;
    @SerializedName("photoUrl")
    private String f;
    @SerializedName("passwordHash")
    private String h;

    /**
     * Starts with version 1 and an empty, modifiable os.
     */
    public ok() {
        this.a = 1;
        this.g = new os();
    }

    ok(int versionCode, String localId, String email, boolean emailVerified, String displayName, String photoUrl, os providerUserInfo, String passwordHash) {
        this.a = versionCode;
        this.b = localId;
        this.c = email;
        this.d = emailVerified;
        this.e = displayName;
        this.f = photoUrl;
        // A missing os becomes a fresh empty one and a present one is copied by os.a, so callers
        // may add to g()'s list.
        this.g = providerUserInfo == null ? os.b() : os.a(providerUserInfo);
        this.h = passwordHash;
    }

    public String a() {
        return this.c;
    }

    public boolean b() {
        return this.d;
    }

    public String c() {
        return this.b;
    }

    public String d() {
        return this.e;
    }

    public String e() {
        return this.f;
    }

    public String f() {
        return this.h;
    }

    public os g() {
        return this.g;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ol.a(this, parcel, flags);
    }
}
