/*
 * Holds eleven int tables, one per switch over Action, each indexed by a constant's ordinal and
 * holding that constant's case number in that switch. The static block fills them: each table is
 * an array the length of Action.values(), and the constants listed for it are numbered 1, 2, 3
 * upward in the order written. A switch reads table[action.ordinal()] and branches on that number,
 * and a slot never written stays 0, which matches no listed case. Ordinals are read when this
 * class initializes, so the tables follow whatever order Action declares at that point.
 */
package com.obsanix.hikiplayer.ui;

// Ordinal lookup tables for the switches over Action.
public final class ActionSwitchMaps {
    /**
     * Sized to Action.values().length so every constant of Action has a slot; a constant not
     * listed for this table reads as 0.
     */
    public static final int[] $SwitchMap$com$obsanix$hikiplayer$ui$Action = new int[Action.values().length];
    /**
     * These ten are blank finals, so the static block must assign each exactly once, and it
     * creates each array just before writing that table's entries.
     */
    public static final int[] $SwitchMap$com$obsanix$hikiplayer$ui$Action$;
    public static final int[] $SwitchMap$com$obsanix$hikiplayer$ui$Action$$;
    public static final int[] $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$;
    public static final int[] $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$;
    public static final int[] $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$;
    public static final int[] $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$;
    public static final int[] $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$;
    public static final int[] $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$;
    public static final int[] $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$;
    public static final int[] $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$$;

    static {
        // Two entries, Playlists 1 and GoDir 2: a switch on this table given GoDir takes its
        // second case, while Select reads 0 and takes none.
        $SwitchMap$com$obsanix$hikiplayer$ui$Action[Action.Playlists.ordinal()] = 1;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action[Action.GoDir.ordinal()] = 2;
        // Holds the same two actions as the first table, but Loading and Playlist come first,
        // moving Playlists to 3 and GoDir to 4.
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$ = new int[Action.values().length];
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$[Action.Loading.ordinal()] = 1;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$[Action.Playlist.ordinal()] = 2;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$[Action.Playlists.ordinal()] = 3;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$[Action.GoDir.ordinal()] = 4;
        // Four entries: Rename 1, NewDir 2, NewFile 3, NewPlaylist 4.
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$ = new int[Action.values().length];
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$[Action.Rename.ordinal()] = 1;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$[Action.NewDir.ordinal()] = 2;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$[Action.NewFile.ordinal()] = 3;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$[Action.NewPlaylist.ordinal()] = 4;
        // Five entries; Select and SelectAll are separate constants with separate numbers, 4 and
        // 5.
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$ = new int[Action.values().length];
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$[Action.Properties.ordinal()] = 1;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$[Action.Rename.ordinal()] = 2;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$[Action.Delete.ordinal()] = 3;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$[Action.Select.ordinal()] = 4;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$[Action.SelectAll.ordinal()] = 5;
        // Pro, Edit and Delete get 1 to 3; one constant can carry different numbers in different
        // tables, as Delete is 3 here but 15 in the ninth table.
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$ = new int[Action.values().length];
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$[Action.Pro.ordinal()] = 1;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$[Action.Edit.ordinal()] = 2;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$[Action.Delete.ordinal()] = 3;
        // Two entries, Pro 1 and Sleep 2; Pro appears in three tables and is 1 in each of them.
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$ = new int[Action.values().length];
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$[Action.Pro.ordinal()] = 1;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$[Action.Sleep.ordinal()] = 2;
        // Three entries: OpenAs 1, Properties 2, Sleep 3.
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$ = new int[Action.values().length];
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$[Action.OpenAs.ordinal()] = 1;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$[Action.Properties.ordinal()] = 2;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$[Action.Sleep.ordinal()] = 3;
        // Six entries from Play to Remove, with Select at 4 between Replace and PlayNext.
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$ = new int[Action.values().length];
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$[Action.Play.ordinal()] = 1;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$[Action.Add.ordinal()] = 2;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$[Action.Replace.ordinal()] = 3;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$[Action.Select.ordinal()] = 4;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$[Action.PlayNext.ordinal()] = 5;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$[Action.Remove.ordinal()] = 6;
        // Twenty-four entries, Loading 1 through GoDir 24; Play and Select are not listed, so both
        // read 0 here.
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$ = new int[Action.values().length];
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.Loading.ordinal()] = 1;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.Playlist.ordinal()] = 2;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.Settings.ordinal()] = 3;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.DownloadAlbumart.ordinal()] = 4;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.NewPlaylist.ordinal()] = 5;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.Rename.ordinal()] = 6;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.OpenAs.ordinal()] = 7;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.Send.ordinal()] = 8;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.Favorite.ordinal()] = 9;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.NewDir.ordinal()] = 10;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.NewFile.ordinal()] = 11;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.Copy.ordinal()] = 12;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.Cut.ordinal()] = 13;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.Paste.ordinal()] = 14;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.Delete.ordinal()] = 15;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.Edit.ordinal()] = 16;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.Properties.ordinal()] = 17;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.SelectAll.ordinal()] = 18;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.PlayNext.ordinal()] = 19;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.Replace.ordinal()] = 20;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.Add.ordinal()] = 21;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.Remove.ordinal()] = 22;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.Playlists.ordinal()] = 23;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$[Action.GoDir.ordinal()] = 24;
        // Also twenty-four entries in a different order, with Play at 14 and Select at 17 but
        // without Loading or Playlist, which read 0.
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$ = new int[Action.values().length];
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.Playlists.ordinal()] = 1;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.Settings.ordinal()] = 2;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.GoDir.ordinal()] = 3;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.Cut.ordinal()] = 4;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.Copy.ordinal()] = 5;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.Paste.ordinal()] = 6;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.SelectAll.ordinal()] = 7;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.Favorite.ordinal()] = 8;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.Send.ordinal()] = 9;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.PlayNext.ordinal()] = 10;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.NewPlaylist.ordinal()] = 11;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.Add.ordinal()] = 12;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.Replace.ordinal()] = 13;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.Play.ordinal()] = 14;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.Remove.ordinal()] = 15;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.DownloadAlbumart.ordinal()] = 16;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.Select.ordinal()] = 17;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.Edit.ordinal()] = 18;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.OpenAs.ordinal()] = 19;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.Rename.ordinal()] = 20;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.Delete.ordinal()] = 21;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.NewDir.ordinal()] = 22;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.NewFile.ordinal()] = 23;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$[Action.Properties.ordinal()] = 24;
        // Nine entries, Pro 1 through Edit 9; Sleep is 2 here, as in the sixth table.
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$$ = new int[Action.values().length];
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$$[Action.Pro.ordinal()] = 1;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$$[Action.Sleep.ordinal()] = 2;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$$[Action.NewDir.ordinal()] = 3;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$$[Action.NewFile.ordinal()] = 4;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$$[Action.NewPlaylist.ordinal()] = 5;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$$[Action.Rename.ordinal()] = 6;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$$[Action.OpenAs.ordinal()] = 7;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$$[Action.Delete.ordinal()] = 8;
        $SwitchMap$com$obsanix$hikiplayer$ui$Action$$$$$$$$$$[Action.Edit.ordinal()] = 9;
    }
}
