package com.obsanix.prefs;

import a.e.a.d;
import a.e.b.g;
import a.e.b.h;
import a.e.b.r;
import a.h.c;

import android.content.SharedPreferences;

/**
 * Setter given to createPreference for boolean preferences; returns the editor so the caller can
 * commit or apply.
 */
final class BooleanSetter extends g implements d {
    public static final BooleanSetter INSTANCE = new BooleanSetter();

    BooleanSetter() {
        super(3);
    }

    @Override
    public final c a() {
        return r.a(SharedPreferences.Editor.class);
    }

    @Override
    public final String b() {
        return "putBoolean";
    }

    @Override
    public final String c() {
        // Must match putBoolean(String, boolean) returning the Editor as declared on
        // SharedPreferences.Editor.
        return "putBoolean(Ljava/lang/String;Z)Landroid/content/SharedPreferences$Editor;";
    }

    public final SharedPreferences.Editor putBoolean(SharedPreferences.Editor editor, String key, boolean value) {
        h.b(editor, "p1");
        return editor.putBoolean(key, value);
    }

    @Override // a.e.a.d
    public Object a(Object receiver, Object key, Object value) {
        // value must be a non-null Boolean; anything else fails on the cast or unboxing.
        return putBoolean((SharedPreferences.Editor) receiver, (String) key, ((Boolean) value).booleanValue());
    }
}
