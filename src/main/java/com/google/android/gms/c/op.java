/*
 * Parcel writer and creator for oo, with field 1 the version, 2 refreshToken, 3 accessToken, 4
 * expiresIn, 5 tokenType and 6 issuedAt. Reading assigns each numbered field to a local and passes
 * them to oo's package constructor in that order.
 */
package com.google.android.gms.c;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.common.internal.safeparcel.zzc;

public class op implements Parcelable.Creator {
    static void a(oo value, Parcel parcel, int flags) {
        int start = zzc.zzaV(parcel);
        zzc.zzc(parcel, 1, value.a);
        zzc.zza(parcel, 2, value.a(), false);
        zzc.zza(parcel, 3, value.b(), false);
        // expiresIn goes through c(), so a null value is sent as 0 and comes back as 0L rather
        // than null; an oo with expiresIn null and issuedAt 5 reads back as 0 and 5.
        zzc.zza(parcel, 4, Long.valueOf(value.c()), false);
        zzc.zza(parcel, 5, value.d(), false);
        // issuedAt is written through e(), which maps a null to 0 as c() does.
        zzc.zza(parcel, 6, Long.valueOf(value.e()), false);
        zzc.zzJ(parcel, start);
    }

    public oo a(Parcel parcel) {
        // Both Long locals stay null when their field is missing, and oo keeps that null; c() and
        // e() still report 0.
        String tokenType = null;
        Long issuedAt = null;
        int end = zzb.zzaU(parcel);
        Long expiresIn = null;
        String accessToken = null;
        String refreshToken = null;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = zzb.zzaT(parcel);
            // Unknown field numbers are passed to zzb.zzb and not stored, so the loop keeps
            // advancing towards end.
            switch (zzb.zzcW(header)) {
                case 1:
                    versionCode = zzb.zzg(parcel, header);
                    break;
                case 2:
                    refreshToken = zzb.zzq(parcel, header);
                    break;
                case 3:
                    accessToken = zzb.zzq(parcel, header);
                    break;
                case 4:
                    expiresIn = zzb.zzj(parcel, header);
                    break;
                case 5:
                    tokenType = zzb.zzq(parcel, header);
                    break;
                case 6:
                    issuedAt = zzb.zzj(parcel, header);
                    break;
                default:
                    zzb.zzb(parcel, header);
                    break;
            }
        }
        if (parcel.dataPosition() != end) {
            throw new zzb.zza(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
        }
        return new oo(versionCode, refreshToken, accessToken, expiresIn, tokenType, issuedAt);
    }

    public oo[] a(int size) {
        return new oo[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return a(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return a(size);
    }
}
