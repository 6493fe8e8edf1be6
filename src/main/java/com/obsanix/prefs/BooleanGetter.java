/*
 * Wraps SharedPreferences.getBoolean as a three-argument function taking the preferences, key and
 * default, so that PreferencesKt can read booleans through one generic path. getOwner, getName and
 * getSignature describe the referenced member for Kotlin reflection. invoke unboxes the default,
 * calls getBoolean and boxes the result.
 */
package com.obsanix.prefs;

import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;


import android.content.SharedPreferences;

final class BooleanGetter extends FunctionReference implements Function3 {
    /**
     * One shared stateless instance, passed to createPreference by booleanPreference.
     */
    public static final BooleanGetter INSTANCE = new BooleanGetter();

    BooleanGetter() {
        super(3);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(SharedPreferences.class);
    }

    @Override
    public final String getName() {
        return "getBoolean";
    }

    @Override
    public final String getSignature() {
        return "getBoolean(Ljava/lang/String;Z)Z";
    }

    public final boolean getBoolean(SharedPreferences sharedPreferences, String key, boolean def) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "p1");
        return sharedPreferences.getBoolean(key, def);
    }

    @Override // Function3
    public Object invoke(Object receiver, Object key, Object def) {
        // The default must be a non-null Boolean; any other object fails the cast or the unboxing.
        return Boolean.valueOf(getBoolean((SharedPreferences) receiver, (String) key, ((Boolean) def).booleanValue()));
    }
}
