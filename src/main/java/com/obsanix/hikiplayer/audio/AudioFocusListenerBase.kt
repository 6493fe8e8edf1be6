/*
 * Gives a no-op ducking hook to override and a replaceable focus-state callback.
 */
package com.obsanix.hikiplayer.audio

open class AudioFocusListenerBase {
    open fun onDuckingChanged(duck: Boolean) {
    }

    enum class FocusState { Lost, LostCanDuck, Gained }
    var focusChangeAction: (FocusState) -> Unit = { }
}
