/*
 * Calls the controller's current state listener after each assignment to the state property.
 */
package com.obsanix.hikiplayer.cover;

import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

/** Notifies the state listener on every state change. */
public final class StateDelegate extends ObservableProperty {

    public StateDelegate(Object initial, Object initialValue, PlaybackController controller) {
        super(initialValue);
        this.initial = initial;
        this.controller = controller;
    }

    @Override
    protected void afterChange(KProperty property, Object oldValue, Object newValue) {
        // Runs even when the new state equals the old one. The listener is read at call time, so a
        // replaced listener takes effect at once.
        controller.getStateListener().invoke();
    }

    final Object initial;
    final PlaybackController controller;
}
