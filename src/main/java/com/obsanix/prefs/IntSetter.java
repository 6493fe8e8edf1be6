/*
 * Wraps SharedPreferences.Editor.putInt as a three-argument function taking the editor, key and
 * value, for the generic delegate in PreferencesKt. The reflection getters name the referenced
 * member and its JVM signature. invoke returns the editor, and the value is not saved until commit
 * or apply runs.
 */
package com.obsanix.prefs;

import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;


import android.content.SharedPreferences;

final class IntSetter extends FunctionReference implements Function3 {
    /**
     * One shared stateless instance, passed to createPreference by intPreference.
     */
    public static final IntSetter INSTANCE = new IntSetter();

    IntSetter() {
        super(3);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(SharedPreferences.Editor.class);
    }

    @Override
    public final String getName() {
        return "putInt";
    }

    @Override
    public final String getSignature() {
        return "putInt(Ljava/lang/String;I)Landroid/content/SharedPreferences$Editor;";
    }

    public final SharedPreferences.Editor putInt(SharedPreferences.Editor editor, String key, int value) {
        Intrinsics.checkNotNullParameter(editor, "p1");
        return editor.putInt(key, value);
    }

    @Override // Function3
    public Object invoke(Object receiver, Object key, Object value) {
        // Any non-null Number is accepted; intValue truncates it, so 7.5 is written as 7.
        return putInt((SharedPreferences.Editor) receiver, (String) key, ((Number) value).intValue());
    }
}
