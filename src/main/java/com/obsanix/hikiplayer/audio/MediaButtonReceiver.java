/*
 * Turns system audio broadcasts into commands for PlaybackService. An audio-becoming-noisy
 * broadcast and selected media-key releases are each mapped to an action string that is passed to
 * PlaybackService.sendAction. Ordered broadcasts are then aborted, so lower-priority receivers do
 * not get them.
 */
package com.obsanix.hikiplayer.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.obsanix.hikiplayer.PlaybackService;

public class MediaButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
			PlaybackService.sendAction(context, "com.exampledev.hikiplayer.pause");
		} else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Only the key-up half of a press acts, so each press-and-release sends one command; a
			// missing key event is ignored.
			if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
				switch (event.getKeyCode()) {
                    // The headset hook, stop and pause keys all send pause, not a toggle.
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        PlaybackService.sendAction(context, "com.exampledev.hikiplayer.pause");
                        break;

                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        PlaybackService.sendAction(context, "com.exampledev.hikiplayer.playpause");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        PlaybackService.sendAction(context, "com.exampledev.hikiplayer.next");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        PlaybackService.sendAction(context, "com.exampledev.hikiplayer.prev");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        PlaybackService.sendAction(context, "com.exampledev.hikiplayer.play");
                        break;
                }
			}
		}
		// This runs whether or not any action matched, so every ordered broadcast this receiver
		// gets is consumed.
		if (isOrderedBroadcast()) {
			abortBroadcast();
		}
	}

}
