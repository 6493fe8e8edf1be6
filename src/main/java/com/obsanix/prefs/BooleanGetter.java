package com.obsanix.prefs;

import a.e.a.d;
import a.e.b.g;
import a.e.b.h;
import a.e.b.r;
import a.h.c;

import android.content.SharedPreferences;

/**
 * Getter given to createPreference for boolean preferences; reads through
 * SharedPreferences.getBoolean.
 */
final class BooleanGetter extends g implements d {
    public static final BooleanGetter INSTANCE = new BooleanGetter();

    BooleanGetter() {
        super(3);
    }

    @Override
    public final c a() {
        return r.a(SharedPreferences.class);
    }

    @Override
    public final String b() {
        return "getBoolean";
    }

    @Override
    public final String c() {
        // Must match getBoolean(String, boolean) returning boolean as declared on
        // SharedPreferences.
        return "getBoolean(Ljava/lang/String;Z)Z";
    }

    public final boolean getBoolean(SharedPreferences sharedPreferences, String key, boolean def) {
        h.b(sharedPreferences, "p1");
        return sharedPreferences.getBoolean(key, def);
    }

    @Override // a.e.a.d
    public Object a(Object receiver, Object key, Object def) {
        // def must be a non-null Boolean; anything else fails on the cast or unboxing.
        return Boolean.valueOf(getBoolean((SharedPreferences) receiver, (String) key, ((Boolean) def).booleanValue()));
    }
}
