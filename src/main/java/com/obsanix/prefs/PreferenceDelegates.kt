/*
 * Extension functions on SharedPreferences that pass each argument unchanged to the matching
 * PreferencesKt factory, so Kotlin code can declare a stored property as "by
 * prefs.intPreference(5)". Each default gives the value used when nothing is stored, and key and
 * commit default to null and false.
 */
package com.obsanix.prefs

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty

// Kotlin callers' forms of the PreferencesKt delegates; without a key the property's name is used

fun SharedPreferences.booleanPreference(default: Boolean = false, key: String? = null, commit: Boolean = false): ReadWriteProperty<Any, Boolean> =
    PreferencesKt.booleanPreference(this, default, key, commit)

fun SharedPreferences.intPreference(default: Int = 0, key: String? = null, commit: Boolean = false): ReadWriteProperty<Any, Int> =
    PreferencesKt.intPreference(this, default, key, commit)

fun SharedPreferences.stringPreference(default: String = "", key: String? = null, commit: Boolean = false): ReadWriteProperty<Any, String> =
    PreferencesKt.stringPreference(this, default, key, commit)

/**
 * The default also fixes the enum type T, so no class argument is needed.
 */
fun <T : Enum<T>> SharedPreferences.enumPreference(default: T, key: String? = null, commit: Boolean = false): ReadWriteProperty<Any, T> =
    PreferencesKt.enumPreference(this, default, key, commit)
