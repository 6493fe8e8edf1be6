package com.obsanix.prefs;

import a.e.a.d;
import a.e.b.g;
import a.e.b.h;
import a.e.b.r;
import a.h.c;

import android.content.SharedPreferences;

/**
 * Setter given to createPreference for int preferences; returns the editor so the caller can
 * commit or apply.
 */
final class IntSetter extends g implements d {
    public static final IntSetter INSTANCE = new IntSetter();

    IntSetter() {
        super(3);
    }

    @Override
    public final c a() {
        return r.a(SharedPreferences.Editor.class);
    }

    @Override
    public final String b() {
        return "putInt";
    }

    @Override
    public final String c() {
        return "putInt(Ljava/lang/String;I)Landroid/content/SharedPreferences$Editor;";
    }

    public final SharedPreferences.Editor putInt(SharedPreferences.Editor editor, String key, int value) {
        h.b(editor, "p1");
        return editor.putInt(key, value);
    }

    @Override // a.e.a.d
    public Object a(Object receiver, Object key, Object value) {
        // value is narrowed with intValue(), e.g. a Long of 4294967297 (2^32 + 1) is stored as 1.
        return putInt((SharedPreferences.Editor) receiver, (String) key, ((Number) value).intValue());
    }
}
