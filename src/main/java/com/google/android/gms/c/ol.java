/*
 * Parcel writer and creator for ok, using field 1 for the version, 2 localId, 3 email, 4
 * emailVerified, 5 displayName, 6 photoUrl, 7 the nested os and 8 passwordHash. The reader fills
 * locals by field number and hands them to ok's package constructor, which copies the os.
 */
package com.google.android.gms.c;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.common.internal.safeparcel.zzc;

public class ol implements Parcelable.Creator {
    static void a(ok value, Parcel parcel, int flags) {
        int start = zzc.zzaV(parcel);
        zzc.zzc(parcel, 1, value.a);
        // Field 2 is written from c() and field 3 from a() because ok's getters are named apart
        // from their fields; swapping them would exchange localId and email after a round trip.
        zzc.zza(parcel, 2, value.c(), false);
        zzc.zza(parcel, 3, value.a(), false);
        zzc.zza(parcel, 4, value.b());
        zzc.zza(parcel, 5, value.d(), false);
        zzc.zza(parcel, 6, value.e(), false);
        // flags is forwarded so the nested os is written with the same flags as its parent.
        zzc.zza(parcel, 7, value.g(), flags, false);
        zzc.zza(parcel, 8, value.f(), false);
        zzc.zzJ(parcel, start);
    }

    public ok a(Parcel parcel) {
        // Fields absent from the parcel keep these values: no field 4 means emailVerified false,
        // and no field 7 gives ok an empty os.
        boolean emailVerified = false;
        int end = zzb.zzaU(parcel);
        String passwordHash = null;
        String photoUrl = null;
        String displayName = null;
        String email = null;
        String localId = null;
        os providerUserInfo = null;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = zzb.zzaT(parcel);
            switch (zzb.zzcW(header)) {
                case 1:
                    versionCode = zzb.zzg(parcel, header);
                    break;
                case 2:
                    localId = zzb.zzq(parcel, header);
                    break;
                case 3:
                    email = zzb.zzq(parcel, header);
                    break;
                case 4:
                    emailVerified = zzb.zzc(parcel, header);
                    break;
                case 5:
                    displayName = zzb.zzq(parcel, header);
                    break;
                case 6:
                    photoUrl = zzb.zzq(parcel, header);
                    break;
                case 7:
                    providerUserInfo = zzb.zza(parcel, header, os.CREATOR);
                    break;
                case 8:
                    passwordHash = zzb.zzq(parcel, header);
                    break;
                default:
                    zzb.zzb(parcel, header);
                    break;
            }
        }
        // The loop has to stop exactly at the end from zzaU; any overread throws zzb.zza naming
        // that end.
        if (parcel.dataPosition() != end) {
            throw new zzb.zza(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
        }
        return new ok(versionCode, localId, email, emailVerified, displayName, photoUrl, providerUserInfo, passwordHash);
    }

    public ok[] a(int size) {
        return new ok[size];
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
