/*
 * Scrobbler choices, each building the broadcast intent for its app from track details. Off keeps
 * the base getIntent, which returns null, so nothing is sent. SLS sends only while playing, and
 * ScrobbleDroid always sends with a playing flag. Each constant's display name is its preference
 * title.
 */
package com.obsanix.hikiplayer.model;

import android.content.Context;
import android.content.Intent;

import com.obsanix.tools.app.AppInfo;
import com.obsanix.tools.preference.PreferenceBuilder;

public enum Scrobbling implements PreferenceBuilder.TitledItem {
	Off("Off"), SLS("Simple Last.fm Scrobbling") {
		@Override
		public Intent getIntent(Context context, String artist, String album, String title, int duration, boolean playing, boolean paused) {
			Intent intent = null;
			// Returns null when not playing, so this scrobbler is not told when playback stops.
			if (playing) {
				intent = new Intent("com.adam.aslfms.notify.playstatechanged");
				// paused becomes 3 and playing becomes 0 under "state".
				intent.putExtra("state", paused ? 3 : 0); // playstate
				intent.putExtra("app-name", AppInfo.getAppName(context));
				intent.putExtra("app-package", context.getPackageName());
				intent.putExtra("artist", artist);
				intent.putExtra("album", album);
				intent.putExtra("track", title);
				intent.putExtra("duration", duration);
			}
			return intent;
		}
	},
	ScrobbleDroid("ScrobbleDroid") {
		@Override
		public Intent getIntent(Context context, String artist, String album, String title, int duration, boolean playing, boolean paused) {
			// Unlike SLS, this intent is built even when not playing, and the playing flag is
			// carried as an extra.
			Intent intent = new Intent("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
			intent.putExtra("playing", playing);
			intent.putExtra("artist", artist);
			intent.putExtra("album", album);
			intent.putExtra("track", title);
			// The duration is forwarded unchanged under the "secs" key.
			intent.putExtra("secs", duration);
			return intent;
		}
	};

	/**
	 * Display name returned by getTitle; the enum constant's own name is the value that is stored.
	 */
	public final String name;

	private Scrobbling(String name) {
		this.name = name;
	}

	/**
	 * Returns an intent to scrobble the input track, or null if nothing is to be sent.
	 */
	public Intent getIntent(Context context, String artist, String album, String title,
							int duration, boolean playing, boolean paused) {
		return null;
	}

	@Override
	public String getTitle(Context context) {
		return this.name;
	}

}
