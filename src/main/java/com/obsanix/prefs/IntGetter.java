package com.obsanix.prefs;

import a.e.a.d;
import a.e.b.g;
import a.e.b.h;
import a.e.b.r;
import a.h.c;

import android.content.SharedPreferences;

/**
 * Getter given to createPreference for int preferences; reads through SharedPreferences.getInt.
 */
final class IntGetter extends g implements d {
    public static final IntGetter INSTANCE = new IntGetter();

    IntGetter() {
        super(3);
    }

    @Override
    public final c a() {
        return r.a(SharedPreferences.class);
    }

    @Override
    public final String b() {
        return "getInt";
    }

    @Override
    public final String c() {
        return "getInt(Ljava/lang/String;I)I";
    }

    public final int getInt(SharedPreferences sharedPreferences, String key, int def) {
        h.b(sharedPreferences, "p1");
        return sharedPreferences.getInt(key, def);
    }

    @Override // a.e.a.d
    public Object a(Object receiver, Object key, Object def) {
        // def may be any non-null Number and is narrowed with intValue(), e.g. a default of 2.7 is
        // read as 2.
        return Integer.valueOf(getInt((SharedPreferences) receiver, (String) key, ((Number) def).intValue()));
    }
}
