package com.obsanix.hikiplayer.cover;

import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

/** Reschedules the sleep timer message when the sleep duration changes. */
public final class SleepDelegate extends ObservableProperty {

    public SleepDelegate(Object obj, Object obj1, PlaybackController playbackcontroller) {
        super(obj1);
        initial = obj;
        controller = playbackcontroller;
    }

    @Override
    protected void afterChange(KProperty property, Object obj, Object obj1) {
        // Duration in ms; 0 or less only cancels.
        long l = ((Number)obj1).longValue();
        // Any new value replaces the pending sleep timer.
        PlaybackController.getHandler(controller).removeMessages(PlaybackController.getMsgFadeEnd(controller));
        if(l > 0L)
            PlaybackController.getHandler(controller).sendEmptyMessageDelayed(PlaybackController.getMsgFadeEnd(controller), l);
    }

    final Object initial;
    final PlaybackController controller;
}
