/*
 * Holds token data mapped by Gson from refresh_token, access_token, expires_in, token_type and
 * issued_at, plus a version code, and parcels it through op. The two Long fields may be null, and
 * c() and e() read them as 0 in that case.
 */
package com.google.android.gms.c;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.gson.annotations.SerializedName;

public class oo extends zza {
    public static final Parcelable.Creator<oo> CREATOR = new op();
    @oe
    public final int a;
    @SerializedName("issued_at")
    private Long f;
    @SerializedName("refresh_token")
    private String b;
    @SerializedName("access_token")
    private String c;
    @SerializedName("expires_in")
    private Long d;
    @SerializedName("token_type")
    private String e;

    oo(int versionCode, String refreshToken, String accessToken, Long expiresIn, String tokenType, Long issuedAt) {
        this.a = versionCode;
        this.b = refreshToken;
        this.c = accessToken;
        this.d = expiresIn;
        this.e = tokenType;
        this.f = issuedAt;
    }

    /**
     * Only issuedAt is set here, to the current time in milliseconds since the epoch; the string
     * fields and expiresIn start null.
     */
    public oo() {
        this.a = 1;
        this.f = Long.valueOf(System.currentTimeMillis());
    }

    public String a() {
        return this.b;
    }

    public String b() {
        return this.c;
    }

    public long c() {
        return this.d == null ? 0L : this.d.longValue();
    }

    public String d() {
        return this.e;
    }

    /**
     * A missing issuedAt (a parcel without field 6) reads as 0.
     */
    public long e() {
        return this.f == null ? 0L : this.f.longValue();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        op.a(this, parcel, flags);
    }
}
