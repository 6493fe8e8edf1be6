package com.obsanix.prefs;

import a.e.a.d;
import a.e.b.h;
import a.e.b.i;

import android.content.SharedPreferences;

final class EnumGetter extends i implements d {
    public static final EnumGetter INSTANCE = new EnumGetter();

    EnumGetter() {
        super(3);
    }

    // Returns the constant whose name is stored under the key, or the default if none matches.
    public final Enum getEnum(SharedPreferences sharedPreferences, String key, Enum def) {
        Object candidate;
        h.b(sharedPreferences, "$receiver");
        h.b(key, "k");
        h.b(def, "d");
        // The default's name serves as the fallback string, so a missing key yields def.
        String string = sharedPreferences.getString(key, def.name());
        Object[] enumConstants = def.getClass().getEnumConstants();
        h.a(enumConstants, "d::class.java.enumConstants");
        int length = enumConstants.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                candidate = null;
                break;
            }
            candidate = enumConstants[i];
            // Linear search by name. Example: stored "BLUE" with only RED and GREEN declared
            // matches nothing, so def is returned; a renamed constant therefore reads back as the
            // default.
            if (h.a((Object) ((Enum) candidate).name(), (Object) string)) {
                break;
            }
            i++;
        }
        Enum match = (Enum) candidate;
        return match != null ? match : def;
    }

    @Override // a.e.a.d
    public Object a(Object receiver, Object key, Object def) {
        return getEnum((SharedPreferences) receiver, (String) key, (Enum) def);
    }
}
