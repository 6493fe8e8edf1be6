package com.obsanix.hikiplayer.cover;

import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

/** Notifies the state listener on every state change. */
public final class StateDelegate extends ObservableProperty {

    public StateDelegate(Object obj, Object obj1, PlaybackController playbackcontroller) {
        super(obj1);
        initial = obj;
        controller = playbackcontroller;
    }

    @Override
    protected void afterChange(KProperty property, Object obj, Object obj1) {
        // The listener gets no state value and must read getState() itself.
        controller.getStateListener().invoke();
    }

    final Object initial;
    final PlaybackController controller;
}
