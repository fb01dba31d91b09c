/*
 * Stand-in for the Play services JSON reader of this name (not served by any registry): the calls
 * og makes, handed on to Gson's JsonReader.
 */
package com.google.android.gms.c;

import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;

public class th {

    final JsonReader reader;

    public th(Reader in) {
        reader = new JsonReader(in);
    }

    private interface Step<T> {
        T run() throws IOException;
    }

    private static <T> T step(Step<T> step) {
        try {
            return step.run();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    /** Begins an array. */
    public void a() {
        step(() -> { reader.beginArray(); return null; });
    }

    /** Ends an array. */
    public void b() {
        step(() -> { reader.endArray(); return null; });
    }

    /** Whether the current array or object has another element. */
    public boolean e() {
        return step(reader::hasNext);
    }

    /** The kind of the next token. */
    public ti f() {
        return ti.valueOf(step(reader::peek).name());
    }

    /** Consumes a null. */
    public void j() {
        step(() -> { reader.nextNull(); return null; });
    }
}
