/*
 * Gson adapter that turns an ow into a JSON array of its strings and back, with a JSON null on
 * either side standing for a null ow. Both read and write look up Gson's String adapter from the
 * instance stored by a(Gson), so that setter has to run before the adapter is used.
 */
package com.google.android.gms.c;

import com.google.android.gms.common.internal.zzac;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

/**
 * Converts an {@link ow} to and from a JSON array of strings.
 */
public class og extends TypeAdapter<ow> {
    /**
     * Must be set through a(Gson) before any read or write; both directions fetch the String adapter
     * from it.
     */
    private Gson a;

    @Override
    public ow read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // ow() starts with a modifiable list, which the add calls below depend on; an empty JSON
        // array yields an ow with no values.
        ow holder = new ow();
        TypeAdapter<String> adapter = this.a.getAdapter(String.class);
        reader.beginArray();
        while (reader.hasNext()) {
            String element = adapter.read(reader);
            holder.a().add(element);
        }
        reader.endArray();
        return holder;
    }

    public void a(Gson gson) {
        this.a = zzac.zzw(gson);
    }

    @Override
    public void write(JsonWriter writer, ow value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        TypeAdapter<String> adapter = this.a.getAdapter(String.class);
        writer.beginArray();
        List<String> valuesList = value.a();
        // A null list is written as an empty array, [], rather than as null.
        int size = valuesList != null ? valuesList.size() : 0;
        for (int i = 0; i < size; i++) {
            String element = valuesList.get(i);
            adapter.write(writer, element);
        }
        writer.endArray();
    }
}
