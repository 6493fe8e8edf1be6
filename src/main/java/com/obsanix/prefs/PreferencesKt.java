/*
 * Builds property delegates backed by SharedPreferences. Each typed factory pairs a getter
 * function and a setter function from this package and hands both to createPreference. The
 * $default variants fill in omitted arguments from a bitmask before calling the typed factory.
 * Each delegate caches the last value it read or wrote, uses the property's name as the key when
 * none is given, and saves either with commit or with apply.
 */
package com.obsanix.prefs;

import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function3;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import kotlin.jvm.internal.Intrinsics;


import android.content.SharedPreferences;

import java.util.Set;

public final class PreferencesKt {

    /**
     * Bit 1 resets def, bit 2 clears key so the property name is used, and bit 4 selects apply.
     * For example, mask 6 keeps def, keys by property name and saves with apply.
     */
    public static ReadWriteProperty booleanPreference$default(SharedPreferences sharedPreferences, boolean def, String key, boolean commit, int mask, Object marker) {
        if ((mask & 1) != 0) {
            def = false;
        }
        if ((mask & 2) != 0) {
            key = (String) null;
        }
        if ((mask & 4) != 0) {
            commit = false;
        }
        return booleanPreference(sharedPreferences, def, key, commit);
    }

    public static final ReadWriteProperty<Object, Boolean> booleanPreference(SharedPreferences sharedPreferences, boolean def, String key, boolean commit) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "$receiver");
        // The default is boxed so it fits the generic createPreference signature.
        return (ReadWriteProperty) createPreference(sharedPreferences, Boolean.valueOf(def), key, commit, BooleanGetter.INSTANCE, BooleanSetter.INSTANCE);
    }

    public static ReadWriteProperty intPreference$default(SharedPreferences sharedPreferences, int def, String key, boolean commit, int mask, Object marker) {
        if ((mask & 1) != 0) {
            def = 0;
        }
        if ((mask & 2) != 0) {
            key = (String) null;
        }
        if ((mask & 4) != 0) {
            commit = false;
        }
        return intPreference(sharedPreferences, def, key, commit);
    }

    public static final ReadWriteProperty<Object, Integer> intPreference(SharedPreferences sharedPreferences, int def, String key, boolean commit) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "$receiver");
        return (ReadWriteProperty) createPreference(sharedPreferences, Integer.valueOf(def), key, commit, IntGetter.INSTANCE, IntSetter.INSTANCE);
    }

    public static ReadWriteProperty stringPreference$default(SharedPreferences sharedPreferences, String def, String key, boolean commit, int mask, Object marker) {
        if ((mask & 1) != 0) {
            // An omitted string default is the empty string.
            def = "";
        }
        if ((mask & 2) != 0) {
            key = (String) null;
        }
        if ((mask & 4) != 0) {
            commit = false;
        }
        return stringPreference(sharedPreferences, def, key, commit);
    }

    public static final ReadWriteProperty<Object, String> stringPreference(SharedPreferences sharedPreferences, String def, String key, boolean commit) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "$receiver");
        // The default is required non-null because getValue and setValue fall back to it whenever
        // a value is null.
        Intrinsics.checkNotNullParameter(def, "def");
        return (ReadWriteProperty) createPreference(sharedPreferences, def, key, commit, StringGetter.INSTANCE, StringSetter.INSTANCE);
    }

    public static ReadWriteProperty stringSetPreference$default(SharedPreferences sharedPreferences, Set def, String key, boolean commit, int mask, Object marker) {
        if ((mask & 1) != 0) {
            // An omitted set default is an empty set.
            def = SetsKt.emptySet();
        }
        if ((mask & 2) != 0) {
            key = (String) null;
        }
        if ((mask & 4) != 0) {
            commit = false;
        }
        return stringSetPreference(sharedPreferences, def, key, commit);
    }

    public static final ReadWriteProperty<Object, Set<String>> stringSetPreference(SharedPreferences sharedPreferences, Set<String> def, String key, boolean commit) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "$receiver");
        Intrinsics.checkNotNullParameter(def, "def");
        return (ReadWriteProperty) createPreference(sharedPreferences, def, key, commit, StringSetGetter.INSTANCE, StringSetSetter.INSTANCE);
    }

    public static ReadWriteProperty enumPreference$default(SharedPreferences sharedPreferences, Enum def, String key, boolean commit, int mask, Object marker) {
        if ((mask & 2) != 0) {
            key = (String) null;
        }
        if ((mask & 4) != 0) {
            commit = false;
        }
        return enumPreference(sharedPreferences, def, key, commit);
    }

    /**
     * def is required and non-null; EnumGetter also uses its class to find the constants to match.
     */
    public static final <T extends Enum<?>> ReadWriteProperty<Object, T> enumPreference(SharedPreferences sharedPreferences, T def, String key, boolean commit) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "$receiver");
        Intrinsics.checkNotNullParameter(def, "def");
        return (ReadWriteProperty) createPreference(sharedPreferences, def, key, commit, EnumGetter.INSTANCE, EnumSetter.INSTANCE);
    }

    // Without an explicit key the property's name is used as the preference key.
    private static final <T> ReadWriteProperty<Object, T> createPreference(final SharedPreferences sharedPreferences, final T def, final String key, final boolean commit, final Function3<? super SharedPreferences, ? super String, ? super T, ? extends T> getter, final Function3<? super SharedPreferences.Editor, ? super String, ? super T, ? extends SharedPreferences.Editor> setter) {
        return new ReadWriteProperty<Object, T>() {
            // Null means nothing has been loaded yet. One delegate instance has one cache, so
            // every thisRef using it shares the same value.
            private T cachedValue;

            @Override
            public T getValue(Object thisRef, KProperty<?> property) {
                Intrinsics.checkNotNullParameter(property, "property");
                // Storage is read only on the first access; later changes made to the preferences
                // through other paths are not seen while the cache holds a value.
                if (cachedValue == null) {
                    T stored = null;
                    try {
                        // Any Throwable is swallowed, for example a ClassCastException when the
                        // key holds a value of another type, and def is used instead.
                        stored = getter.invoke(sharedPreferences, key == null ? property.getName() : key, def);
                    } catch (Throwable e) {
                        // A value that can't be read falls back to the default
                    }
                    // A null result, such as getString returning null, is cached as def.
                    cachedValue = stored == null ? def : stored;
                }
                T current = cachedValue;
                return current == null ? def : current;
            }

            @Override
            public void setValue(Object thisRef, KProperty<?> property, T newValue) {
                Intrinsics.checkNotNullParameter(property, "property");
                // The cache is updated before the write, so the next getValue returns newValue
                // without reading storage.
                cachedValue = newValue;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Intrinsics.checkNotNullExpressionValue(editor, "edit()");
                String preferenceKey = key == null ? property.getName() : key;
                T current = cachedValue;
                // A null newValue writes def instead; for example, setting a string property to
                // null stores the empty-string default.
                SharedPreferences.Editor updated = setter.invoke(editor, preferenceKey, current == null ? def : current);
                // commit writes synchronously on the calling thread, while apply updates memory at
                // once and writes to disk in the background.
                if (commit) {
                    updated.commit();
                } else {
                    updated.apply();
                }
            }
        };
    }
}
