/*
 * Pairs each open-as label with the MIME wildcard used for that choice; the declaration order sets
 * the row order in the OpenAs dialog.
 */
package com.obsanix.hikiplayer.ui;

import com.obsanix.hikiplayer.pro.R;

public enum OpenAsVariant {
	Text(R.string.actionOpenAsText, "text/*"),
	Image(R.string.actionOpenAsImage, "image/*"),
	Audio(R.string.actionOpenAsAudio, "audio/*"),
	Video(R.string.actionOpenAsVideo, "video/*"),
	Other(R.string.actionOpenAsOther, "application/*");

	public final int title;
	public final String mime;

	OpenAsVariant(int title, String mime) {
		this.title = title;
		this.mime = mime;
	}
}
