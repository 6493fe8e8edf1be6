/*
 * Keeps the sleep timer message in step with the sleep duration. After every assignment, any
 * pending fade-end message is removed, and a new one is posted only for a positive duration.
 */
package com.obsanix.hikiplayer.cover;

import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

/** Reschedules the sleep timer message when the sleep duration changes. */
public final class SleepDelegate extends ObservableProperty {

    public SleepDelegate(Object initial, Object initialValue, PlaybackController controller) {
        super(initialValue);
        this.initial = initial;
        this.controller = controller;
    }

    @Override
    protected void afterChange(KProperty property, Object oldValue, Object newValue) {
        long duration = ((Number)newValue).longValue();
        // Removed unconditionally, so setting 0 cancels the timer. A value of 1800000 starts the
        // fade out about 30 minutes later.
        PlaybackController.getHandler(controller).removeMessages(PlaybackController.getMsgFadeEnd(controller));
        if(duration > 0L)
            PlaybackController.getHandler(controller).sendEmptyMessageDelayed(PlaybackController.getMsgFadeEnd(controller), duration);
    }

    final Object initial;
    final PlaybackController controller;
}
