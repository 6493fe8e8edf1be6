package com.obsanix.prefs;

import a.e.a.d;
import a.e.b.h;
import a.e.b.i;

import android.content.SharedPreferences;

final class EnumSetter extends i implements d {
    public static final EnumSetter INSTANCE = new EnumSetter();

    EnumSetter() {
        super(3);
    }

    public final SharedPreferences.Editor putEnum(SharedPreferences.Editor editor, String key, Enum value) {
        h.b(editor, "$receiver");
        h.b(key, "k");
        h.b(value, "v");
        // Only the constant's name is stored, so renaming a constant makes earlier stored values
        // read back as the default.
        SharedPreferences.Editor putString = editor.putString(key, value.name());
        h.a((Object) putString, "putString(k, v.name)");
        return putString;
    }

    @Override // a.e.a.d
    public Object a(Object receiver, Object key, Object value) {
        return putEnum((SharedPreferences.Editor) receiver, (String) key, (Enum) value);
    }
}
