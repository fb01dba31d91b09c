/*
 * Stand-in for the Play services helper of this name (not served by any registry): the one
 * null check the first commit calls.
 */
package com.google.android.gms.common.internal;

public class zzac {

    /**
     * Returns the argument; a null argument is refused.
     */
    public static <T> T zzw(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
