/*
 * Wraps SharedPreferences.getStringSet as a three-argument function taking the preferences, key
 * and default, used by stringSetPreference through createPreference. The reflection getters name
 * the referenced member and its JVM signature. invoke casts the arguments and returns the stored
 * set or the default.
 */
package com.obsanix.prefs;

import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;


import android.content.SharedPreferences;

import java.util.Set;

final class StringSetGetter extends FunctionReference implements Function3 {
    /**
     * One shared stateless instance, passed to createPreference by stringSetPreference.
     */
    public static final StringSetGetter INSTANCE = new StringSetGetter();

    StringSetGetter() {
        super(3);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(SharedPreferences.class);
    }

    @Override
    public final String getName() {
        return "getStringSet";
    }

    @Override
    public final String getSignature() {
        return "getStringSet(Ljava/lang/String;Ljava/util/Set;)Ljava/util/Set;";
    }

    public final Set<String> getStringSet(SharedPreferences sharedPreferences, String key, Set<String> def) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "p1");
        return sharedPreferences.getStringSet(key, def);
    }

    @Override // Function3
    public Object invoke(Object receiver, Object key, Object value) {
        // The cast to Set is unchecked, so the element types are not verified here.
        return getStringSet((SharedPreferences) receiver, (String) key, (Set<String>) value);
    }
}
