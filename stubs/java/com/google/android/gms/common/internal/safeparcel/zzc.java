/*
 * Stand-in for the Play services parcel writer of this name (not served by any registry),
 * written from the creators' calls. Layout: an object is OBJECT_HEADER, its byte length, then
 * its fields; a field is its number, its byte length, then its value. A null value is left out
 * unless writeNull asks for an empty field.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class zzc {

    static final int OBJECT_HEADER = 0x4f45;

    /**
     * Starts an object; the returned position goes to zzJ once its fields are written.
     */
    public static int zzaV(Parcel parcel) {
        return begin(parcel, OBJECT_HEADER);
    }

    /**
     * Closes the object or field begun at start by filling in its length.
     */
    public static void zzJ(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /**
     * Headers here are plain ints, the number and then the length. The Play services writer
     * instead ORs the number with 0xFFFF0000, or packs a short length into the header's high half.
     */
    private static int begin(Parcel parcel, int header) {
        parcel.writeInt(header);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static boolean absent(Parcel parcel, int id, Object value, boolean writeNull) {
        if (value == null && writeNull) {
            zzJ(parcel, begin(parcel, id));
        }
        return value == null;
    }

    public static void zzc(Parcel parcel, int id, int value) {
        int start = begin(parcel, id);
        parcel.writeInt(value);
        zzJ(parcel, start);
    }

    public static void zza(Parcel parcel, int id, boolean value) {
        zzc(parcel, id, value ? 1 : 0);
    }

    public static void zza(Parcel parcel, int id, String value, boolean writeNull) {
        if (absent(parcel, id, value, writeNull)) return;
        int start = begin(parcel, id);
        parcel.writeString(value);
        zzJ(parcel, start);
    }

    public static void zza(Parcel parcel, int id, Long value, boolean writeNull) {
        if (absent(parcel, id, value, writeNull)) return;
        int start = begin(parcel, id);
        parcel.writeLong(value);
        zzJ(parcel, start);
    }

    public static void zza(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (absent(parcel, id, value, writeNull)) return;
        int start = begin(parcel, id);
        value.writeToParcel(parcel, flags);
        zzJ(parcel, start);
    }

    /**
     * A string list: its size, then each string.
     */
    public static void zzb(Parcel parcel, int id, List<String> values, boolean writeNull) {
        if (absent(parcel, id, values, writeNull)) return;
        int start = begin(parcel, id);
        parcel.writeStringList(values);
        zzJ(parcel, start);
    }

    /**
     * A typed list: its size, then per element 0 for null, or 1 and the element's own parcel.
     */
    public static <T extends Parcelable> void zzc(Parcel parcel, int id, List<T> values, boolean writeNull) {
        if (absent(parcel, id, values, writeNull)) return;
        int start = begin(parcel, id);
        parcel.writeInt(values.size());
        for (T value : values) {
            parcel.writeInt(value == null ? 0 : 1);
            if (value != null) {
                value.writeToParcel(parcel, 0);
            }
        }
        zzJ(parcel, start);
    }
}
