package com.obsanix.prefs;

import a.e.a.d;
import a.e.b.g;
import a.e.b.h;
import a.e.b.r;
import a.h.c;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Setter given to createPreference for string-set preferences; returns the editor so the caller
 * can commit or apply.
 */
final class StringSetSetter extends g implements d<SharedPreferences.Editor, String, Set<String>, SharedPreferences.Editor> {
    public static final StringSetSetter INSTANCE = new StringSetSetter();

    StringSetSetter() {
        super(3);
    }

    @Override
    public final c a() {
        return r.a(SharedPreferences.Editor.class);
    }

    @Override
    public final String b() {
        return "putStringSet";
    }

    @Override
    public final String c() {
        return "putStringSet(Ljava/lang/String;Ljava/util/Set;)Landroid/content/SharedPreferences$Editor;";
    }

    @Override // a.e.a.d
    public final SharedPreferences.Editor a(SharedPreferences.Editor editor, String key, Set<String> value) {
        h.b(editor, "p1");
        // The set passed should be a new instance rather than one returned by getStringSet, which
        // must not be modified.
        return editor.putStringSet(key, value);
    }
}
