/*
 * Three repeat modes; as a Java enum it is already serializable, so implementing Serializable adds
 * nothing.
 */
package com.obsanix.hikiplayer.model;

import java.io.Serializable;

public enum RepeatMode implements Serializable {
	All,
	Folder,
	File;

	/**
	 * Cycles All → Folder → File → All.
	 */
	public RepeatMode next() {
		return this == All ? Folder : this == Folder ? File : All;
	}
}
