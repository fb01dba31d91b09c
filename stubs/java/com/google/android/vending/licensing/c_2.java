/*
 * Plain stand-in for the store's licence checker (licence server, not rebuilt here). It never
 * grants a licence; the app only ever calls a(), which lets go of the checker.
 */
package com.google.android.vending.licensing;

public class c_2 {

    public synchronized void a() {
    }
}
