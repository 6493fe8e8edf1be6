/*
 * Wraps SharedPreferences.Editor.putStringSet as a three-argument function taking the editor, key
 * and value, used by stringSetPreference to write set properties. The reflection getters name the
 * referenced member and its JVM signature. invoke returns the editor, so the set is not saved
 * until commit or apply runs.
 */
package com.obsanix.prefs;

import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;


import android.content.SharedPreferences;

import java.util.Set;

final class StringSetSetter extends FunctionReference implements Function3 {
    /**
     * One shared stateless instance, passed to createPreference by stringSetPreference.
     */
    public static final StringSetSetter INSTANCE = new StringSetSetter();

    StringSetSetter() {
        super(3);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(SharedPreferences.Editor.class);
    }

    @Override
    public final String getName() {
        return "putStringSet";
    }

    @Override
    public final String getSignature() {
        return "putStringSet(Ljava/lang/String;Ljava/util/Set;)Landroid/content/SharedPreferences$Editor;";
    }

    public final SharedPreferences.Editor putStringSet(SharedPreferences.Editor editor, String key, Set<String> value) {
        Intrinsics.checkNotNullParameter(editor, "p1");
        return editor.putStringSet(key, value);
    }

    @Override // Function3
    public Object invoke(Object receiver, Object key, Object value) {
        // The cast to Set is unchecked; a value of any other type throws ClassCastException.
        return putStringSet((SharedPreferences.Editor) receiver, (String) key, (Set<String>) value);
    }
}
