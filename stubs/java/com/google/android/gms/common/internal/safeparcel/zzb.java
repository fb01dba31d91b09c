/*
 * Stand-in for the Play services parcel reader of this name (not served by any registry),
 * written from the creators' calls; it reads the layout that zzc writes. Every field is read
 * within its recorded length: reading past it, or stopping short, is refused with zza.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class zzb {

    public static class zza extends RuntimeException {
        public zza(String message, Parcel parcel) {
            super(message + " (parcel position " + parcel.dataPosition() + ", size " + parcel.dataSize() + ")");
        }
    }

    /**
     * Reads an object's head and returns the position where its fields end.
     */
    public static int zzaU(Parcel parcel) {
        int header = parcel.readInt();
        if (header != zzc.OBJECT_HEADER) {
            throw new zza("Expected object header, got " + header, parcel);
        }
        int length = parcel.readInt();
        int end = parcel.dataPosition() + length;
        if (length < 0 || end > parcel.dataSize()) {
            throw new zza("Object length " + length + " runs past the parcel", parcel);
        }
        return end;
    }

    /**
     * Reads a field's header; zzcW gives its number and the field readers its length.
     */
    public static int zzaT(Parcel parcel) {
        return parcel.readInt();
    }

    /**
     * Here the whole header is the field number. The real reader keeps the number in the low 16
     * bits and can pack the length into the high ones.
     */
    public static int zzcW(int header) {
        return header;
    }

    /**
     * Reads the field's length and returns where its value ends.
     */
    private static int fieldEnd(Parcel parcel) {
        int length = parcel.readInt();
        int end = parcel.dataPosition() + length;
        if (length < 0 || end > parcel.dataSize()) {
            throw new zza("Field length " + length + " runs past the parcel", parcel);
        }
        return end;
    }

    private static void check(Parcel parcel, int end, int header) {
        if (parcel.dataPosition() != end) {
            throw new zza("Field " + header + " does not fill its length, end=" + end, parcel);
        }
    }

    public static void zzb(Parcel parcel, int header) {
        parcel.setDataPosition(fieldEnd(parcel));
    }

    public static int zzg(Parcel parcel, int header) {
        int end = fieldEnd(parcel);
        int value = parcel.readInt();
        check(parcel, end, header);
        return value;
    }

    public static boolean zzc(Parcel parcel, int header) {
        return zzg(parcel, header) != 0;
    }

    public static String zzq(Parcel parcel, int header) {
        int end = fieldEnd(parcel);
        String value = parcel.dataPosition() == end ? null : parcel.readString();
        check(parcel, end, header);
        return value;
    }

    public static Long zzj(Parcel parcel, int header) {
        int end = fieldEnd(parcel);
        Long value = parcel.dataPosition() == end ? null : parcel.readLong();
        check(parcel, end, header);
        return value;
    }

    public static <T extends Parcelable> T zza(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int end = fieldEnd(parcel);
        T value = parcel.dataPosition() == end ? null : creator.createFromParcel(parcel);
        check(parcel, end, header);
        return value;
    }

    public static ArrayList<String> zzE(Parcel parcel, int header) {
        int end = fieldEnd(parcel);
        ArrayList<String> values = parcel.dataPosition() == end ? null : parcel.createStringArrayList();
        check(parcel, end, header);
        return values;
    }

    public static <T> ArrayList<T> zzc(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int end = fieldEnd(parcel);
        ArrayList<T> values = null;
        if (parcel.dataPosition() != end) {
            int size = parcel.readInt();
            values = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                values.add(parcel.readInt() == 0 ? null : creator.createFromParcel(parcel));
            }
        }
        check(parcel, end, header);
        return values;
    }
}
