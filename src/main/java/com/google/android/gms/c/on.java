/*
 * Parcel writer and creator for om: field 1 is the version and field 2 the ok list, read element
 * by element with ok.CREATOR.
 */
package com.google.android.gms.c;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.common.internal.safeparcel.zzc;

import java.util.ArrayList;

public class on implements Parcelable.Creator {
    static void a(om value, Parcel parcel, int flags) {
        int start = zzc.zzaV(parcel);
        zzc.zzc(parcel, 1, value.a);
        // Written with zzc.zzc, the call that the reader's zzb.zzc with ok.CREATOR is paired with;
        // the two must change together.
        zzc.zzc(parcel, 2, value.a(), false);
        zzc.zzJ(parcel, start);
    }

    public om a(Parcel source) {
        int end = zzb.zzaU(source);
        int version = 0;
        // users stays null when field 2 is absent, and om then holds the immutable empty list.
        ArrayList<ok> users = null;
        while (source.dataPosition() < end) {
            int header = zzb.zzaT(source);
            switch (zzb.zzcW(header)) {
                case 1:
                    version = zzb.zzg(source, header);
                    break;
                case 2:
                    users = zzb.zzc(source, header, ok.CREATOR);
                    break;
                default:
                    zzb.zzb(source, header);
                    break;
            }
        }
        // Ending anywhere but end throws zzb.zza, so a malformed parcel never yields a partial om.
        if (source.dataPosition() != end) {
            throw new zzb.zza(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), source);
        }
        return new om(version, users);
    }

    public om[] a(int size) {
        return new om[size];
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
