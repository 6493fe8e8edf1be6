package com.obsanix.prefs;

import a.e.a.d;
import a.e.b.g;
import a.e.b.h;
import a.e.b.r;
import a.h.c;

import android.content.SharedPreferences;

/**
 * Getter given to createPreference for string preferences; getString returns def when the key is
 * absent.
 */
final class StringGetter extends g implements d<SharedPreferences, String, String, String> {
    public static final StringGetter INSTANCE = new StringGetter();

    StringGetter() {
        super(3);
    }

    @Override
    public final c a() {
        return r.a(SharedPreferences.class);
    }

    @Override
    public final String b() {
        return "getString";
    }

    @Override
    public final String c() {
        return "getString(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;";
    }

    @Override // a.e.a.d
    public final String a(SharedPreferences sharedPreferences, String key, String def) {
        h.b(sharedPreferences, "p1");
        // A non-string value under the key throws ClassCastException, which createPreference turns
        // into the default.
        return sharedPreferences.getString(key, def);
    }
}
