package com.obsanix.hikiplayer.cover;

/** Notifies the state listener on every state change. */
public final class StateDelegate extends a.f.b {

    public StateDelegate(Object obj, Object obj1, PlaybackController playbackcontroller) {
        super(obj1);
        initial = obj;
        controller = playbackcontroller;
    }

    @Override
    protected void a(a.h.h property, Object obj, Object obj1) {
        // The listener gets no state value and must read getState() itself.
        controller.getStateListener().b_();
    }

    final Object initial;
    final PlaybackController controller;
}
