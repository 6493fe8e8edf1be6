/*
 * Supplies the icon, label and play marker for each file row in a SelectableListAdapter. The
 * constructor takes the media browser model, the playback controller and the track queue from the
 * AppModule, and every lookup consults them. When the model has no current directory, storage
 * roots, the playlists directory and media directories get special icons, and the root, external
 * storage and playlists directory get localized labels. Otherwise the icon follows the file kind
 * and the label is the file name. Items that match the playlist file or the current track get a
 * cursor icon at the end.
 */
package com.obsanix.hikiplayer.ui;

import android.view.View;

import com.obsanix.hikiplayer.AppModule;
import com.obsanix.hikiplayer.cover.FileKind;
import com.obsanix.hikiplayer.cover.MediaBrowser;
import com.obsanix.hikiplayer.cover.PlaybackController;
import com.obsanix.hikiplayer.cover.Track;
import com.obsanix.hikiplayer.cover.TrackQueue;
import com.obsanix.hikiplayer.pro.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

/** An adapter for file system and directory items. */
public final class FileItemAdapter extends SelectableListAdapter<File> {
    private final MediaBrowser model;
    private final PlaybackController player;
    private final TrackQueue playlists;

    /**
     * Returns the item as a File, or null for any other type.
     */
    @Override public File getKey(Object item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        return (File) (!(item instanceof File) ? null : item);
    }

    /** Whether [item] is currently under play cursor. */
    public final boolean isPlaying(@NotNull File item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // The queue's playlist file counts as playing even when no track is loaded.
        if (Intrinsics.areEqual(item, playlists.getPlaylistFile())) {
            return true;
        }
        Track track = player.getTrack();
        // Matches the current track's own file; with no track the comparison is against null,
        // which a non-null item never equals.
        if (Intrinsics.areEqual(item, track != null ? track.getFile() : null)) {
            return true;
        }
        Track current = player.getTrack();
        // Also true when the current track's isInside reports it lies inside this item.
        return current != null && current.isInside(item);
    }

    @Nullable
    @Override protected AnimatedDrawable getEndDrawable(@NotNull File item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // Only playing items show the cursor icon; every other item gets no end drawable.
        return isPlaying(item) ? getAppearanceRes().getIconDrawable(Icon.Cursor) : null;
    }

    @NotNull
    @Override protected AnimatedDrawable getStartDrawable(@NotNull File item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // Branches are tested in order and the first match wins, so at the top level a storage
        // root that is also a media dir shows the SD card icon. The three special icons apply only
        // when the model has no current directory.
        if (model.hasNoCurrentDir() && model.isStorageRoot(item)) {
            return getAppearanceRes().getIconDrawable(Icon.SdCard);
        } else if (model.hasNoCurrentDir() && Intrinsics.areEqual(item, playlists.getDir())) {
            return getAppearanceRes().getIconDrawable(Icon.Playlists);
        } else if (model.hasNoCurrentDir() && model.isMediaDir(item)) {
            return getAppearanceRes().getIconDrawable(Icon.Favorite);
        } else if (FileKind.Audio.matchesFile(item)) {
            return getAppearanceRes().getIconDrawable(Icon.Audio);
        } else if (FileKind.Video.matchesFile(item)) {
            return getAppearanceRes().getIconDrawable(Icon.Video);
        } else if (FileKind.Image.matchesFile(item)) {
            return getAppearanceRes().getIconDrawable(Icon.Image);
        } else if (FileKind.Dir.matchesFile(item)) {
            return getAppearanceRes().getIconDrawable(Icon.Folder);
        } else {
            return getAppearanceRes().getIconDrawable(Icon.File);
        }
    }

    @NotNull
    @Override protected String getItemText(@NotNull File item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // These localized labels apply only at the top level; deeper in the tree the same
        // directories show their plain names.
        if (model.hasNoCurrentDir() && Intrinsics.areEqual(item, model.getRootDir())) {
            return getAppearanceRes().getContext().getString(R.string.mainFileSystem);
        } else if (model.hasNoCurrentDir() && Intrinsics.areEqual(item, model.getExternalStorage())) {
            return getAppearanceRes().getContext().getString(R.string.mainSdCard);
        } else if (model.hasNoCurrentDir() && Intrinsics.areEqual(item, playlists.getDir())) {
            return getAppearanceRes().getContext().getString(R.string.actionPlaylists);
        } else {
            return item.getName();
        }
    }

    public FileItemAdapter(@NotNull AppModule module, @NotNull IconFactory appearanceRes,
                           @NotNull Function1<? super Integer, Boolean> isSelected,
                           @NotNull Function1<? super Integer, Unit> onItemTap,
                           @NotNull Function2<? super View, ? super Integer, Boolean> onItemLongTap) {
        super(module, true, appearanceRes, isSelected, onItemTap, onItemLongTap);
        Intrinsics.checkParameterIsNotNull(module, "module");
        Intrinsics.checkParameterIsNotNull(appearanceRes, "appearanceRes");
        Intrinsics.checkParameterIsNotNull(isSelected, "isSelected");
        Intrinsics.checkParameterIsNotNull(onItemTap, "onItemTap");
        Intrinsics.checkParameterIsNotNull(onItemLongTap, "onItemLongTap");
        // The three collaborators are read once here and kept for the adapter's lifetime.
        model = module.getModel();
        player = module.getPlayer();
        playlists = module.getPlaylists();
    }
}
