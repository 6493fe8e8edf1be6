/*
 * Wraps SharedPreferences.getInt as a three-argument function taking the preferences, key and
 * default, for the generic delegate in PreferencesKt. The reflection getters name the referenced
 * member and its JVM signature. invoke converts the boxed default and boxes the result.
 */
package com.obsanix.prefs;

import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;


import android.content.SharedPreferences;

final class IntGetter extends FunctionReference implements Function3 {
    /**
     * One shared stateless instance, passed to createPreference by intPreference.
     */
    public static final IntGetter INSTANCE = new IntGetter();

    IntGetter() {
        super(3);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(SharedPreferences.class);
    }

    @Override
    public final String getName() {
        return "getInt";
    }

    @Override
    public final String getSignature() {
        return "getInt(Ljava/lang/String;I)I";
    }

    public final int getInt(SharedPreferences sharedPreferences, String key, int def) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "p1");
        return sharedPreferences.getInt(key, def);
    }

    @Override // Function3
    public Object invoke(Object receiver, Object key, Object def) {
        // Any non-null Number is accepted as the default; intValue truncates it, so 2.9 becomes 2.
        return Integer.valueOf(getInt((SharedPreferences) receiver, (String) key, ((Number) def).intValue()));
    }
}
