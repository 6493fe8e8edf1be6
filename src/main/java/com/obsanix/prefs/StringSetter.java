/*
 * Wraps SharedPreferences.Editor.putString as a three-argument function taking the editor, key and
 * value, used by stringPreference to write string properties. The reflection getters name the
 * referenced member and its JVM signature. invoke returns the editor, so the string is not saved
 * until commit or apply runs.
 */
package com.obsanix.prefs;

import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;


import android.content.SharedPreferences;

final class StringSetter extends FunctionReference implements Function3 {
    /**
     * One shared stateless instance, passed to createPreference by stringPreference.
     */
    public static final StringSetter INSTANCE = new StringSetter();

    StringSetter() {
        super(3);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(SharedPreferences.Editor.class);
    }

    @Override
    public final String getName() {
        return "putString";
    }

    @Override
    public final String getSignature() {
        return "putString(Ljava/lang/String;Ljava/lang/String;)Landroid/content/SharedPreferences$Editor;";
    }

    public final SharedPreferences.Editor putString(SharedPreferences.Editor editor, String key, String value) {
        Intrinsics.checkNotNullParameter(editor, "p1");
        return editor.putString(key, value);
    }

    @Override // Function3
    public Object invoke(Object receiver, Object key, Object value) {
        // A value that is not a String throws ClassCastException; setValue replaces null with the
        // non-null default before calling this.
        return putString((SharedPreferences.Editor) receiver, (String) key, (String) value);
    }
}
