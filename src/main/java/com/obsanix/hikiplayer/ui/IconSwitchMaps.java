package com.obsanix.hikiplayer.ui;

/** @suppress */
public final class IconSwitchMaps {

}
