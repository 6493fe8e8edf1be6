/*
 * Lookup tables that map each Playlist.Mode ordinal to a small case number: All to 1, Album to 2,
 * File to 3. The static block fills both tables the same way, and any ordinal not listed there
 * stays 0.
 */
package com.obsanix.hikiplayer.cover;

public final class ModeSwitchMap {
    public static final int[] $SwitchMap$com$obsanix$hikiplayer$cover$Playlist$Mode = new int[Playlist.Mode.values().length];
    /**
     * Assigned in the static block below, after the first table has been filled.
     */
    public static final int[] $SwitchMap$com$obsanix$hikiplayer$cover$Playlist$Mode$;

    static {
        $SwitchMap$com$obsanix$hikiplayer$cover$Playlist$Mode[Playlist.Mode.All.ordinal()] = 1;
        $SwitchMap$com$obsanix$hikiplayer$cover$Playlist$Mode[Playlist.Mode.Album.ordinal()] = 2;
        $SwitchMap$com$obsanix$hikiplayer$cover$Playlist$Mode[Playlist.Mode.File.ordinal()] = 3;
        $SwitchMap$com$obsanix$hikiplayer$cover$Playlist$Mode$ = new int[Playlist.Mode.values().length];
        $SwitchMap$com$obsanix$hikiplayer$cover$Playlist$Mode$[Playlist.Mode.All.ordinal()] = 1;
        $SwitchMap$com$obsanix$hikiplayer$cover$Playlist$Mode$[Playlist.Mode.Album.ordinal()] = 2;
        $SwitchMap$com$obsanix$hikiplayer$cover$Playlist$Mode$[Playlist.Mode.File.ordinal()] = 3;
    }
}
