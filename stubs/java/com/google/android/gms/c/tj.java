/*
 * Stand-in for the Play services JSON writer of this name (not served by any registry): the calls
 * og makes, handed on to Gson's JsonWriter.
 */
package com.google.android.gms.c;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Writer;

public class tj {

    final JsonWriter writer;

    public tj(Writer out) {
        writer = new JsonWriter(out);
    }

    /** Begins an array. */
    public void b() throws IOException {
        writer.beginArray();
    }

    /** Ends an array. */
    public void c() throws IOException {
        writer.endArray();
    }

    /** Writes a null. */
    public void f() throws IOException {
        writer.nullValue();
    }
}
