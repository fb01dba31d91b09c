package com.google.android.gms.c;

import com.google.android.gms.common.internal.zzac;

import java.io.IOException;
import java.util.List;

/**
 * Converts an {@link ow} to and from a JSON array of strings.
 */
public class og extends sb {
    /**
     * Must be set through a(ri) before any read or write; both directions fetch the String adapter
     * from it.
     */
    private ri a;

    /**
     * Reads a JSON array of strings into a new holder whose list can be added to; a JSON null
     * gives null.
     */
    public ow a(th reader) {
        if (reader.f() == ti.NULL) {
            // The null token is consumed so the reader stays in step with the stream.
            reader.j();
            return null;
        }
        ow holder = new ow();
        sb adapter = this.a.a(String.class);
        reader.a();
        while (reader.e()) {
            String element = (String) adapter.b(reader);
            holder.a().add(element);
        }
        reader.b();
        return holder;
    }

    public void a(ri adapterFactory) {
        this.a = zzac.zzw(adapterFactory);
    }

    public void a(tj writer, ow value) throws IOException {
        if (value == null) {
            writer.f();
            return;
        }
        // A null value writes a JSON null; a holder with a null list writes an empty array.
        sb adapter = this.a.a(String.class);
        writer.b();
        List<String> valuesList = value.a();
        int size = valuesList != null ? valuesList.size() : 0;
        for (int i = 0; i < size; i++) {
            String element = valuesList.get(i);
            adapter.a(writer, element);
        }
        writer.c();
    }

    @Override
    public void a(tj writer, Object value) throws IOException {
        a(writer, (ow) value);
    }

    @Override
    public Object b(th reader) {
        return a(reader);
    }
}
