package com.obsanix.hikiplayer.model;

import java.io.Serializable;

public enum PlayList$RepeatMode implements Serializable {
	All,
	Folder,
	File;

	/**
	 * Cycles All → Folder → File → All.
	 */
	public PlayList$RepeatMode next() {
		return this == All ? Folder : this == Folder ? File : All;
	}
}
