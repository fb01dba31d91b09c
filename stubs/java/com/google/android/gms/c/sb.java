/*
 * Stand-in for the Play services JSON type adapter of this name (not served by any registry):
 * writes a value to a tj and reads one from a th.
 */
package com.google.android.gms.c;

import java.io.IOException;

public abstract class sb {

    public abstract void a(tj writer, Object value) throws IOException;

    public abstract Object b(th reader);
}
