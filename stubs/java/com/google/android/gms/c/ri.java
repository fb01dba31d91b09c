/*
 * Stand-in for the Play services adapter source of this name (not served by any registry):
 * hands out adapters that do their work through Gson.
 */
package com.google.android.gms.c;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;

public class ri {

    private final Gson gson;

    public ri(Gson gson) {
        this.gson = gson;
    }

    @SuppressWarnings("unchecked")
    public sb a(Class<?> type) {
        final TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(type);
        return new sb() {
            @Override
            public void a(tj writer, Object value) throws IOException {
                adapter.write(writer.writer, value);
            }

            @Override
            public Object b(th reader) {
                try {
                    return adapter.read(reader.reader);
                } catch (IOException e) {
                    throw new com.google.gson.JsonIOException(e);
                }
            }
        };
    }
}
