/*
 * Writes an oi into a Parcel as numbered fields and rebuilds one from them, serving as oi's
 * Parcelable creator. The writer and reader share the numbering 1 version, 2 authUri, 3
 * registered, 4 providerId, 5 forExistingProvider, 6 allProviders, so a number changed on one side
 * must change on the other.
 */
package com.google.android.gms.c;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.common.internal.safeparcel.zzc;

public class oj implements Parcelable.Creator {
    static void a(oi value, Parcel parcel, int flags) {
        // The value from zzaV is handed to zzJ once every field is written, so new fields belong
        // between these two calls.
        int start = zzc.zzaV(parcel);
        zzc.zzc(parcel, 1, value.a);
        zzc.zza(parcel, 2, value.a(), false);
        zzc.zza(parcel, 3, value.b());
        zzc.zza(parcel, 4, value.c(), false);
        zzc.zza(parcel, 5, value.d());
        zzc.zza(parcel, 6, value.e(), flags, false);
        zzc.zzJ(parcel, start);
    }

    public oi a(Parcel parcel) {
        // Absent fields keep these defaults: a parcel with only fields 1 and 2 gives registered
        // false and, through oi's constructor, an empty allProviders.
        boolean forExistingProvider = false;
        int end = zzb.zzaU(parcel);
        ow allProviders = null;
        String providerId = null;
        boolean registered = false;
        String authUri = null;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = zzb.zzaT(parcel);
            // A field number seen twice keeps the last value read; other numbers go to zzb.zzb and
            // are not stored.
            switch (zzb.zzcW(header)) {
                case 1:
                    versionCode = zzb.zzg(parcel, header);
                    break;
                case 2:
                    authUri = zzb.zzq(parcel, header);
                    break;
                case 3:
                    registered = zzb.zzc(parcel, header);
                    break;
                case 4:
                    providerId = zzb.zzq(parcel, header);
                    break;
                case 5:
                    forExistingProvider = zzb.zzc(parcel, header);
                    break;
                case 6:
                    allProviders = zzb.zza(parcel, header, ow.CREATOR);
                    break;
                default:
                    zzb.zzb(parcel, header);
                    break;
            }
        }
        // Any read past the end from zzaU throws zzb.zza instead of returning a partial oi.
        if (parcel.dataPosition() != end) {
            throw new zzb.zza(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
        }
        return new oi(versionCode, authUri, registered, providerId, forExistingProvider, allProviders);
    }

    public oi[] a(int size) {
        return new oi[size];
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
