/*
 * Parcel writer and creator for oq, which carries a version code and five strings numbered 2 to 6.
 * The writer takes them from a() through e() in order, and the reader returns field n as oq's n-th
 * constructor argument, so each getter must match the argument read back under its number.
 */
package com.google.android.gms.c;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.common.internal.safeparcel.zzc;

public class or implements Parcelable.Creator {
    static void a(oq value, Parcel parcel, int flags) {
        int start = zzc.zzaV(parcel);
        zzc.zzc(parcel, 1, value.a);
        zzc.zza(parcel, 2, value.a(), false);
        zzc.zza(parcel, 3, value.b(), false);
        zzc.zza(parcel, 4, value.c(), false);
        zzc.zza(parcel, 5, value.d(), false);
        zzc.zza(parcel, 6, value.e(), false);
        zzc.zzJ(parcel, start);
    }

    public oq a(Parcel parcel) {
        int end = zzb.zzaU(parcel);
        int versionCode = 0;
        // Any of the five strings missing from the parcel reaches oq as null; versionCode defaults
        // to 0.
        String field6 = null;
        String field5 = null;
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
                case 5:
                    field5 = zzb.zzq(parcel, header);
                    break;
                case 6:
                    field6 = zzb.zzq(parcel, header);
                    break;
                // Field numbers outside 1 to 6 go to zzb.zzb and never reach the result.
                default:
                    zzb.zzb(parcel, header);
                    break;
            }
        }
        // The read must end exactly at end; otherwise zzb.zza is thrown with that end in its
        // message.
        if (parcel.dataPosition() != end) {
            throw new zzb.zza(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
        }
        return new oq(versionCode, field2, field3, field4, field5, field6);
    }

    public oq[] a(int size) {
        return new oq[size];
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
