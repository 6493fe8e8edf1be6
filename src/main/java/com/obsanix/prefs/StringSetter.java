package com.obsanix.prefs;

import a.e.a.d;
import a.e.b.g;
import a.e.b.h;
import a.e.b.r;
import a.h.c;

import android.content.SharedPreferences;

/**
 * Setter given to createPreference for string preferences; returns the editor so the caller can
 * commit or apply.
 */
final class StringSetter extends g implements d<SharedPreferences.Editor, String, String, SharedPreferences.Editor> {
    public static final StringSetter INSTANCE = new StringSetter();

    StringSetter() {
        super(3);
    }

    @Override
    public final c a() {
        return r.a(SharedPreferences.Editor.class);
    }

    @Override
    public final String b() {
        return "putString";
    }

    @Override
    public final String c() {
        return "putString(Ljava/lang/String;Ljava/lang/String;)Landroid/content/SharedPreferences$Editor;";
    }

    @Override // a.e.a.d
    public final SharedPreferences.Editor a(SharedPreferences.Editor editor, String key, String value) {
        h.b(editor, "p1");
        // createPreference never passes null here because it substitutes the default; a null value
        // would remove the key.
        return editor.putString(key, value);
    }
}
