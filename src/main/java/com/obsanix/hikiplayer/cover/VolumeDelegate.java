package com.obsanix.hikiplayer.cover;

import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

/** Applies volume changes to the media player. */
public final class VolumeDelegate extends ObservableProperty {

    public VolumeDelegate(Object obj, Object obj1, PlaybackController playbackcontroller) {
        super(obj1);
        initial = obj;
        controller = playbackcontroller;
    }

    @Override
    protected void afterChange(KProperty property, Object obj, Object obj1) {
        // Same value goes to left and right channels.
        float f = ((Number)obj1).floatValue();
        // getPlayer creates a player if none exists.
        PlaybackController.getMediaPlayer(controller).setVolume(f, f);
    }

    final Object initial;
    final PlaybackController controller;
}
