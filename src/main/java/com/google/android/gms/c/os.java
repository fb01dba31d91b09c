/*
 * Holds a version code and a list of oq, parcelled through ot. The no-arg constructor and the
 * static b() and a(os) give a modifiable list, while the parcel constructor gives a read-only one.
 */
package com.google.android.gms.c;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class os extends zza {
    public static final Parcelable.Creator<os> CREATOR = new ot();
    public final int a;
    private List<oq> b;

    public os() {
        this.a = 1;
        this.b = new ArrayList<>();
    }

    os(int versionCode, List<oq> providers) {
        this.a = versionCode;
        // An empty or null list from a parcel becomes the shared immutable empty list.
        if (providers == null || providers.isEmpty()) {
            this.b = Collections.emptyList();
        } else {
            this.b = Collections.unmodifiableList(providers);
        }
    }

    // Copies into a new, modifiable list.
    public static os a(os source) {
        // source must be non-null, since its list is read first.
        List<oq> sourceList = source.a();
        os copy = new os();
        if (sourceList != null) {
            copy.a().addAll(sourceList);
        }
        return copy;
    }

    public static os b() {
        return new os();
    }

    public List<oq> a() {
        return this.b;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ot.a(this, parcel, flags);
    }
}
