/*
 * Reads an enum preference that was saved as the constant's name, matching the stored string
 * against the constants of the default's class. It is a plain lambda object with no reflection
 * metadata, and it pairs with EnumSetter, which writes the names this code looks for.
 */
package com.obsanix.prefs;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;


import android.content.SharedPreferences;

final class EnumGetter extends Lambda implements Function3 {
    public static final EnumGetter INSTANCE = new EnumGetter();

    EnumGetter() {
        super(3);
    }

    // Returns the constant whose name is stored under the key, or the default if none matches.
    public final Enum getEnum(SharedPreferences sharedPreferences, String key, Enum def) {
        Object candidate;
        Intrinsics.checkNotNullParameter(sharedPreferences, "$receiver");
        Intrinsics.checkNotNullParameter(key, "k");
        Intrinsics.checkNotNullParameter(def, "d");
        // Passing the default's name as the fallback makes a missing key resolve to def itself.
        String string = sharedPreferences.getString(key, def.name());
        Object[] enumConstants = def.getClass().getEnumConstants();
        Intrinsics.checkNotNullExpressionValue(enumConstants, "d::class.java.enumConstants");
        int length = enumConstants.length;
        int i = 0;
        // Linear scan for the first constant whose name equals the stored string exactly. With def
        // Theme.LIGHT, a stored "DARK" returns DARK, while a stored name that is not a constant
        // leaves candidate null and returns def.
        while (true) {
            if (i >= length) {
                candidate = null;
                break;
            }
            candidate = enumConstants[i];
            if (Intrinsics.areEqual((Object) ((Enum) candidate).name(), (Object) string)) {
                break;
            }
            i++;
        }
        Enum match = (Enum) candidate;
        return match != null ? match : def;
    }

    @Override // Function3
    public Object invoke(Object receiver, Object key, Object def) {
        return getEnum((SharedPreferences) receiver, (String) key, (Enum) def);
    }
}
