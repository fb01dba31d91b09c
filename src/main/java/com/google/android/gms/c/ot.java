/*
 * Parcel writer and creator for os: field 1 carries the version and field 2 the oq list, read with
 * oq.CREATOR and passed to os's package constructor.
 */
package com.google.android.gms.c;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.common.internal.safeparcel.zzc;

import java.util.ArrayList;

public class ot implements Parcelable.Creator {
    static void a(os value, Parcel parcel, int flags) {
        int start = zzc.zzaV(parcel);
        zzc.zzc(parcel, 1, value.a);
        // The list goes out under number 2 through zzc.zzc, and the reader takes number 2 back
        // with zzb.zzc, so the pair must change together.
        zzc.zzc(parcel, 2, value.a(), false);
        zzc.zzJ(parcel, start);
    }

    public os a(Parcel parcel) {
        int end = zzb.zzaU(parcel);
        int versionCode = 0;
        // list stays null if field 2 never appears; os then stores the immutable empty list, as it
        // does for a zero-length one.
        ArrayList<oq> list = null;
        while (parcel.dataPosition() < end) {
            int header = zzb.zzaT(parcel);
            switch (zzb.zzcW(header)) {
                case 1:
                    versionCode = zzb.zzg(parcel, header);
                    break;
                case 2:
                    list = zzb.zzc(parcel, header, oq.CREATOR);
                    break;
                default:
                    zzb.zzb(parcel, header);
                    break;
            }
        }
        if (parcel.dataPosition() != end) {
            throw new zzb.zza(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
        }
        return new os(versionCode, list);
    }

    public os[] a(int size) {
        return new os[size];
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
