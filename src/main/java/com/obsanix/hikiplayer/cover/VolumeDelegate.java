/*
 * Forwards each new volume value to the controller's media player.
 */
package com.obsanix.hikiplayer.cover;

import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

/** Applies volume changes to the media player. */
public final class VolumeDelegate extends ObservableProperty {

    public VolumeDelegate(Object initial, Object initialValue, PlaybackController controller) {
        super(initialValue);
        this.initial = initial;
        this.controller = controller;
    }

    @Override
    protected void afterChange(KProperty property, Object oldValue, Object newValue) {
        float volume = ((Number)newValue).floatValue();
        // The same value goes to both channels. getMediaPlayer creates the player if none exists.
        PlaybackController.getMediaPlayer(controller).setVolume(volume, volume);
    }

    final Object initial;
    final PlaybackController controller;
}
