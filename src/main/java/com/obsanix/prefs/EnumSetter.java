/*
 * Writes an enum preference as a string holding the constant's name, which is the form EnumGetter
 * matches on read. invoke only casts and delegates, and the returned editor still needs commit or
 * apply.
 */
package com.obsanix.prefs;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;


import android.content.SharedPreferences;

final class EnumSetter extends Lambda implements Function3 {
    public static final EnumSetter INSTANCE = new EnumSetter();

    EnumSetter() {
        super(3);
    }

    public final SharedPreferences.Editor putEnum(SharedPreferences.Editor editor, String key, Enum value) {
        Intrinsics.checkNotNullParameter(editor, "$receiver");
        Intrinsics.checkNotNullParameter(key, "k");
        Intrinsics.checkNotNullParameter(value, "v");
        // Stores name() rather than toString(), so a constant that overrides toString still reads
        // back.
        SharedPreferences.Editor putString = editor.putString(key, value.name());
        Intrinsics.checkNotNullExpressionValue((Object) putString, "putString(k, v.name)");
        return putString;
    }

    @Override // Function3
    public Object invoke(Object receiver, Object key, Object value) {
        return putEnum((SharedPreferences.Editor) receiver, (String) key, (Enum) value);
    }
}
