package com.obsanix.prefs;

import a.e.a.d;
import a.e.b.g;
import a.e.b.h;
import a.e.b.r;
import a.h.c;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Getter given to createPreference for string-set preferences; getStringSet returns def when the
 * key is absent.
 */
final class StringSetGetter extends g implements d<SharedPreferences, String, Set<String>, Set<String>> {
    public static final StringSetGetter INSTANCE = new StringSetGetter();

    StringSetGetter() {
        super(3);
    }

    @Override
    public final c a() {
        return r.a(SharedPreferences.class);
    }

    @Override
    public final String b() {
        return "getStringSet";
    }

    @Override
    public final String c() {
        return "getStringSet(Ljava/lang/String;Ljava/util/Set;)Ljava/util/Set;";
    }

    @Override // a.e.a.d
    public final Set<String> a(SharedPreferences sharedPreferences, String key, Set<String> def) {
        h.b(sharedPreferences, "p1");
        // The returned set must not be modified; SharedPreferences does not keep such changes
        // consistent with what it stores.
        return sharedPreferences.getStringSet(key, def);
    }
}
