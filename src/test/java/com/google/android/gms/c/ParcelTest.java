/*
 * Exercises the parcelable classes of this package through the `zzb` reader and a Gson adapter.
 * `roundTrip` writes a value, rewinds the parcel and reads it back with the given creator, and it
 * fails unless every written byte is read. `withField` builds a parcel by hand, so readers can be
 * fed a field number they do not know or a corrupted length. Other tests check which returned
 * lists can be changed and what absent values read back as.
 */
package com.google.android.gms.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cymelin.comics.CymelinApplication;
import com.google.android.gms.common.internal.safeparcel.zzb;
import com.google.android.gms.common.internal.safeparcel.zzc;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * The final assertion makes any field the creator leaves unread, or reads too far into, fail
     * the round trip.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        assertEquals("the whole parcel is read", parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return read;
    }

    private static oq provider(String id) {
        // Every value is derived from `id`; `provider("b")` gives "b", "Name b", "photo/b",
        // "fed/b" and "b@x", the values checked later in this file.
        return new oq(1, id, "Name " + id, "photo/" + id, "fed/" + id, id + "@x");
    }

    /** Each model goes through its creator and back with all its fields. */
    @Test
    public void everyModelRoundTripsThroughItsCreator() {
        oi auth = roundTrip(new oi(1, "uri", true, "password", true, new ow(Arrays.asList("google", "email"))), oi.CREATOR);
        assertEquals(Arrays.asList("uri", true, "password", true, Arrays.asList("google", "email")),
                Arrays.asList(auth.a(), auth.b(), auth.c(), auth.d(), auth.e().a()));
        // The public field `a` keeps the leading int passed to the constructor, separately from
        // the `a()` accessor.
        assertEquals(1, auth.a);

        os providers = new os(1, Arrays.asList(provider("a"), provider("b")));
        ok user = roundTrip(new ok(1, "local", "e@x", true, "Ann", "p.png", providers, "hash"), ok.CREATOR);
        assertEquals(Arrays.asList("local", "e@x", true, "Ann", "p.png", "hash"),
                Arrays.asList(user.c(), user.a(), user.b(), user.d(), user.e(), user.f()));
        oq second = user.g().a().get(1);
        assertEquals(Arrays.asList("b", "Name b", "photo/b", "fed/b", "b@x"),
                Arrays.asList(second.a(), second.b(), second.c(), second.d(), second.e()));

        om users = roundTrip(new om(1, Arrays.asList(user, user)), om.CREATOR);
        assertEquals(2, users.a().size());
        assertEquals("hash", users.a().get(1).f());

        oo token = roundTrip(new oo(1, "refresh", "access", 3600L, "Bearer", 1234L), oo.CREATOR);
        assertEquals(Arrays.asList("refresh", "access", 3600L, "Bearer", 1234L),
                Arrays.asList(token.a(), token.b(), token.c(), token.d(), token.e()));

        assertEquals("fed/a", roundTrip(provider("a"), oq.CREATOR).d());
        assertEquals("Name a", roundTrip(providers, os.CREATOR).a().get(0).b());
        ou three = roundTrip(new ou(2, "x", "y", "z"), ou.CREATOR);
        assertEquals(Arrays.asList(2, "x", "y", "z"), Arrays.asList(three.a, three.a(), three.b(), three.c()));
        assertEquals(Arrays.asList("v"), roundTrip(new ow(Arrays.asList("v")), ow.CREATOR).a());

        CymelinApplication.analytics.a("chapter_opened", new Bundle());
        // `dn.a` logs the event name followed by a space and the bundle under the tag "dn", so
        // matching the prefix is enough.
        assertTrue(ShadowLog.getLogsForTag("dn").stream().anyMatch(log -> log.msg.startsWith("chapter_opened")));
    }

    @Test
    public void listsFromParcelsAreReadOnlyAndCopiesAreNot() {
        ow read = roundTrip(new ow(Arrays.asList("a")), ow.CREATOR);
        try {
            read.a().add("b");
            // A list read back from a parcel is expected to reject `add`.
            fail("a list read from a parcel is read-only");
        } catch (UnsupportedOperationException expected) {
        }
        List<String> source = new java.util.ArrayList<>(Arrays.asList("a"));
        ow copy = new ow(source);
        source.add("later");
        // Adding to the source after construction does not reach `copy`, so `ow` keeps its own
        // list.
        assertEquals(Collections.singletonList("a"), copy.a());
        ow.a(read).a().add("b");
        oi auth = new oi(1, null, false, null, false, read);
        auth.e().a().add("c");
        // Neither `ow.a(read)` nor the list inside `auth` shares storage with `read`, whose list
        // is still just "a".
        assertEquals(Collections.singletonList("a"), read.a());
        os.a(new os(1, Arrays.asList(provider("a")))).a().add(provider("b"));
    }

    @Test
    public void absentListsAndValuesReadBackEmpty() {
        // Null lists written to a parcel read back as empty lists, not as null.
        assertTrue(roundTrip(new oi(1, null, false, null, false, null), oi.CREATOR).e().a().isEmpty());
        assertTrue(roundTrip(new om(1, null), om.CREATOR).a().isEmpty());
        assertTrue(roundTrip(new os(), os.CREATOR).a().isEmpty());
        assertTrue(new ok(1, null, null, false, null, null, null, null).g().a().isEmpty());
        assertTrue(ow.a(null).a().isEmpty());
        ou empty = roundTrip(new ou(), ou.CREATOR);
        assertNull(empty.a());
        assertEquals(1, empty.a);

        // A missing expiresIn is written as 0; a new token carries the time it was issued.
        long before = System.currentTimeMillis();
        oo token = roundTrip(new oo(), oo.CREATOR);
        assertEquals(0L, token.c());
        assertTrue(token.e() >= before);
        // The hand-built parcel has no issued-at field, so the round trip gives 0 in place of a
        // time.
        oo noIssuedAt = oo.CREATOR.createFromParcel(withField(99));
        assertEquals(0L, roundTrip(noIssuedAt, oo.CREATOR).e());
    }

    /**
     * Fields are written in the order 1, the unknown number, then 2. A reader must skip the
     * unknown field to reach field 2.
     */
    private static Parcel withField(int unknownField) {
        Parcel parcel = Parcel.obtain();
        int start = zzc.zzaV(parcel);
        zzc.zzc(parcel, 1, 3);
        zzc.zza(parcel, unknownField, "from a newer writer", false);
        zzc.zza(parcel, 2, "kept", false);
        zzc.zzJ(parcel, start);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void unknownFieldsAreSkippedAndWrongLengthsRefused() {
        ou read = ou.CREATOR.createFromParcel(withField(99));
        assertEquals(3, read.a);
        assertEquals("kept", read.a());

        // By `zzaU`, offset 4 holds the object's length right after its header int. Adding 4 or
        // 400 moves the end past the data size, and subtracting 4 ends the object inside its last
        // field.
        for (int delta : new int[]{-4, 4, 400}) {
            Parcel parcel = withField(99);
            parcel.setDataPosition(4);
            int length = parcel.readInt();
            parcel.setDataPosition(4);
            parcel.writeInt(length + delta);
            parcel.setDataPosition(0);
            try {
                ou.CREATOR.createFromParcel(parcel);
                fail("a length off by " + delta + " is refused");
            } catch (zzb.zza expected) {
            }
        }
    }

    private static og adapter() {
        // The adapter gets its Gson through `a` before any read or write.
        og adapter = new og();
        adapter.a(new Gson());
        return adapter;
    }

    private static String write(ow value) throws IOException {
        StringWriter out = new StringWriter();
        adapter().write(new JsonWriter(out), value);
        return out.toString();
    }

    @Test
    public void jsonAdapterReadsAndWritesStringArraysAndNull() throws IOException {
        ow read = adapter().read(new JsonReader(new StringReader("[\"google\",\"email\"]")));
        assertEquals(Arrays.asList("google", "email"), read.a());
        // A list read from JSON, unlike one read from a parcel, accepts `add`.
        read.a().add("more");
        assertNull(adapter().read(new JsonReader(new StringReader("null"))));
        assertEquals("[\"a\",\"b\"]", write(new ow(Arrays.asList("a", "b"))));
        assertEquals("[]", write(new ow()));
        // Writing null gives the JSON literal `null`, while an empty `ow` gives "[]".
        assertEquals("null", write(null));
    }
}
