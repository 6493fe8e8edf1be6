/*
 * Wraps SharedPreferences.Editor.putBoolean as a three-argument function taking the editor, key
 * and value, which PreferencesKt uses to write boolean properties. The reflection getters name the
 * referenced member and its JVM signature. invoke unboxes the value and returns the editor, so
 * nothing is stored until the caller runs commit or apply.
 */
package com.obsanix.prefs;

import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;


import android.content.SharedPreferences;

final class BooleanSetter extends FunctionReference implements Function3 {
    /**
     * One shared stateless instance, passed to createPreference by booleanPreference.
     */
    public static final BooleanSetter INSTANCE = new BooleanSetter();

    BooleanSetter() {
        super(3);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(SharedPreferences.Editor.class);
    }

    @Override
    public final String getName() {
        return "putBoolean";
    }

    @Override
    public final String getSignature() {
        return "putBoolean(Ljava/lang/String;Z)Landroid/content/SharedPreferences$Editor;";
    }

    public final SharedPreferences.Editor putBoolean(SharedPreferences.Editor editor, String key, boolean value) {
        Intrinsics.checkNotNullParameter(editor, "p1");
        return editor.putBoolean(key, value);
    }

    @Override // Function3
    public Object invoke(Object receiver, Object key, Object value) {
        // The value must be a non-null Boolean, or the cast or the unboxing fails.
        return putBoolean((SharedPreferences.Editor) receiver, (String) key, ((Boolean) value).booleanValue());
    }
}
