/*
 * Wraps SharedPreferences.getString as a three-argument function taking the preferences, key and
 * default, used by stringPreference through createPreference. The reflection getters name the
 * referenced member and its JVM signature. invoke casts the arguments and returns the stored
 * string or the default.
 */
package com.obsanix.prefs;

import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;


import android.content.SharedPreferences;

final class StringGetter extends FunctionReference implements Function3 {
    /**
     * One shared stateless instance, passed to createPreference by stringPreference.
     */
    public static final StringGetter INSTANCE = new StringGetter();

    StringGetter() {
        super(3);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(SharedPreferences.class);
    }

    @Override
    public final String getName() {
        return "getString";
    }

    @Override
    public final String getSignature() {
        return "getString(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;";
    }

    public final String getString(SharedPreferences sharedPreferences, String key, String def) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "p1");
        return sharedPreferences.getString(key, def);
    }

    @Override // Function3
    public Object invoke(Object receiver, Object key, Object value) {
        // Both casts accept null, but a non-String argument throws ClassCastException, which
        // getValue in PreferencesKt catches.
        return getString((SharedPreferences) receiver, (String) key, (String) value);
    }
}
