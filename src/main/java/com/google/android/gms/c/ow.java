/*
 * Holds a version code and a list of strings mapped by Gson from the values key, parcelled through
 * ox and turned into a JSON array by og. ow(List), ow(), b() and a(ow) give a modifiable copy; the
 * parcel constructor wraps its list read-only.
 */
package com.google.android.gms.c;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ow extends zza {
    public static final Parcelable.Creator<ow> CREATOR = new ox();
    @oe
    public final int a;
    @SerializedName("values")
    private List<String> b;

    public ow() {
        // Delegates with null, giving version 1 and the empty modifiable list that og's reader
        // adds to.
        this(null);
    }

    ow(int versionCode, List<String> values) {
        this.a = versionCode;
        if (values == null || values.isEmpty()) {
            this.b = Collections.emptyList();
        } else {
            this.b = Collections.unmodifiableList(values);
        }
    }

    public ow(List<String> list) {
        this.a = 1;
        this.b = new ArrayList<>();
        // Elements are copied, so passing ["a"] and then adding "b" to the caller's list leaves
        // a() as ["a"].
        if (list != null && !list.isEmpty()) {
            this.b.addAll(list);
        }
    }

    public List<String> a() {
        return this.b;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ox.a(this, parcel, flags);
    }

    public static ow b() {
        return new ow(null);
    }

    // Copies into a new, modifiable list; a null source gives an empty one.
    public static ow a(ow sourceHolder) {
        List<String> sourceValues = null;
        if (sourceHolder != null) {
            sourceValues = sourceHolder.a();
        }
        return new ow(sourceValues);
    }
}
