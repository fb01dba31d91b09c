/*
 * Parcel writer and creator for ow: field 1 is the version and field 2 the string list, written
 * with zzc.zzb and read back with zzb.zzE.
 */
package com.google.android.gms.c;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.common.internal.safeparcel.zzc;

import java.util.ArrayList;

public class ox implements Parcelable.Creator {
    static void a(ow value, Parcel parcel, int flags) {
        int start = zzc.zzaV(parcel);
        zzc.zzc(parcel, 1, value.a);
        zzc.zzb(parcel, 2, value.a(), false);
        zzc.zzJ(parcel, start);
    }

    public ow a(Parcel parcel) {
        int end = zzb.zzaU(parcel);
        int versionCode = 0;
        // list stays null when field 2 is absent, and ow then holds the immutable empty list, so
        // a() on the result rejects add.
        ArrayList<String> list = null;
        while (parcel.dataPosition() < end) {
            int header = zzb.zzaT(parcel);
            switch (zzb.zzcW(header)) {
                case 1:
                    versionCode = zzb.zzg(parcel, header);
                    break;
                case 2:
                    list = zzb.zzE(parcel, header);
                    break;
                default:
                    // Other field numbers go to zzb.zzb and are not stored.
                    zzb.zzb(parcel, header);
                    break;
            }
        }
        // Ending past end throws zzb.zza rather than returning an ow.
        if (parcel.dataPosition() != end) {
            throw new zzb.zza(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
        }
        return new ow(versionCode, list);
    }

    public ow[] a(int size) {
        return new ow[size];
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
