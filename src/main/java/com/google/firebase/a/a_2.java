/*
 * Wraps a delegate of type dn that is passed to zzac.zzw at construction; the static factory
 * obtains an instance through dn, and the two-argument method forwards a name and Bundle through
 * the delegate.
 */
package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.c.dn;
import com.google.android.gms.common.internal.zzac;

public final class a_2 {

    public static class c_2 {
    }

    private final dn a;

    public static class b_2 {
    }

    public static class a_3 {
    }

    public a_2(dn delegate) {
        zzac.zzw(delegate);
        this.a = delegate;
    }

    public static a_2 a(Context context) {
        return dn.a(context).n();
    }

    public void a(String name, Bundle params) {
        this.a.m().a(name, params);
    }
}
