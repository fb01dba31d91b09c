/*
 * Parcel writer and creator for ou, which carries a version code and three strings numbered 2 to
 * 4. The writer reads them from a(), b() and c(), and the reader passes them back as ou's second
 * to fourth constructor arguments, so getter order and constructor order must agree.
 */
package com.google.android.gms.c;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.common.internal.safeparcel.zzc;

public class ov implements Parcelable.Creator {
    static void a(ou value, Parcel parcel, int flags) {
        int start = zzc.zzaV(parcel);
        zzc.zzc(parcel, 1, value.a);
        zzc.zza(parcel, 2, value.a(), false);
        zzc.zza(parcel, 3, value.b(), false);
        zzc.zza(parcel, 4, value.c(), false);
        zzc.zzJ(parcel, start);
    }

    public ou a(Parcel parcel) {
        int end = zzb.zzaU(parcel);
        int versionCode = 0;
        // Strings absent from the parcel arrive at ou as null, and a missing version as 0.
        String field4 = null;
        String field3 = null;
        String field2 = null;
        while (parcel.dataPosition() < end) {
            int header = zzb.zzaT(parcel);
            switch (zzb.zzcW(header)) {
                case 1:
                    versionCode = zzb.zzg(parcel, header);
                    break;
                case 2:
                    field2 = zzb.zzq(parcel, header);
                    break;
                case 3:
                    field3 = zzb.zzq(parcel, header);
                    break;
                case 4:
                    field4 = zzb.zzq(parcel, header);
                    break;
                default:
                    // Unrecognised numbers are handed to zzb.zzb instead of being stored, so a
                    // field numbered 5 is ignored rather than breaking the read.
                    zzb.zzb(parcel, header);
                    break;
            }
        }
        // Stopping anywhere but end throws zzb.zza.
        if (parcel.dataPosition() != end) {
            throw new zzb.zza(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
        }
        return new ou(versionCode, field2, field3, field4);
    }

    public ou[] a(int size) {
        return new ou[size];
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
