/*
 * Choices for a preference list: pause, or lower the volume to a fixed percentage from 10 to 50.
 */
package com.obsanix.hikiplayer.model;

import android.content.Context;

import com.obsanix.hikiplayer.pro.R;
import com.obsanix.tools.preference.PreferenceBuilder;

public enum AudioFocusLossAction implements PreferenceBuilder.TitledItem {

    pause(0), volume10(10), volume20(20), volume30(30), volume40(40), volume50(50);
    public final int volume;

    private AudioFocusLossAction(int volume) {
        this.volume = volume;
    }

    @Override
    public String getTitle(Context context) {
        // A volume of 0 marks the pause entry; the others read as the volume label plus the
        // number, e.g. "… 30%".
        return volume == 0 ? context.getString(R.string.prefPause) : context.getString(R.string.prefVolume) + " " + volume + "%";
    }
}
