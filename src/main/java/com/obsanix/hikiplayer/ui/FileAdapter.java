/*
 * Turns tracks into list rows for the selectable list: each row gets text from the track's title
 * or file name, a start icon only in multi-select mode, and an end icon marking the track the
 * player holds or the queue's current track. Settings, player and queue are taken from the module
 * once, in the constructor, and read again each time a row's text, icon or key is asked for.
 */
package com.obsanix.hikiplayer.ui;

import android.graphics.drawable.Drawable;

import com.obsanix.files.FileUtils;
import com.obsanix.hikiplayer.AppModule;
import com.obsanix.hikiplayer.cover.FileKind;
import com.obsanix.hikiplayer.cover.PlaybackController;
import com.obsanix.hikiplayer.cover.Settings;
import com.obsanix.hikiplayer.cover.Track;
import com.obsanix.hikiplayer.cover.TrackQueue;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class FileAdapter extends SelectableListAdapter {
    private final Settings settings;
    private final PlaybackController player;
    private final TrackQueue playlists;

    @Override
    public String getItemText(Object item) {
        return displayName((Track) item);
    }

    @Override
    public Drawable getEndDrawable(Object item) {
        return cursorIcon((Track) item);
    }

    @Override
    public Drawable getStartDrawable(Object item) {
        return audioIcon((Track) item);
    }

    public FileAdapter(AppModule module, boolean multiSelect, IconFactory appearanceRes,
                       Function1 isSelected,
                       Function1 onItemTap,
                       Function2 onItemLongTap) {
        super(module, multiSelect, appearanceRes, isSelected, onItemTap, onItemLongTap);
        settings = module.getSettings();
        player = module.getPlayer();
        playlists = module.getPlaylists();
    }

    /**
     * Compares with the player's track through equals, so a distinct but equal Track object also
     * counts as current.
     */
    public final boolean isCurrent(Track item) {
        return item.equals(player.getTrack());
    }

    /**
     * A URI wins over the file; a track without one is keyed by its file only if that is an
     * existing regular file and not an image, so directories, missing files, images and non-Track
     * items all give null.
     */
    @Override
    public Object getKey(Object item) {
        if (item instanceof Track && ((Track) item).getUri() != null) {
            return ((Track) item).getUri();
        }
        if (item instanceof Track && ((Track) item).getFile().isFile()
                && !FileKind.Image.matchesFile(((Track) item).getFile())) {
            return ((Track) item).getFile();
        }
        return null;
    }

    protected AnimatedDrawable audioIcon(Track item) {
        return isMultiSelect() ? getAppearanceRes().getIconDrawable(Icon.Audio) : null;
    }

    /**
     * The player's track is checked first, so a track that is both playing and current in the
     * queue shows the plain cursor, not the next-cursor.
     */
    protected AnimatedDrawable cursorIcon(Track item) {
        return isCurrent(item) ? getAppearanceRes().getIconDrawable(Icon.Cursor)
                : item.equals(playlists.getCurrentTrack()) ? getAppearanceRes().getIconDrawable(Icon.CursorNext) : null;
    }

    protected String displayName(Track item) {
        // A ranged track with a non-empty title always shows the title; an empty title falls
        // through to the file name.
        if (item.hasRange() && item.getTitle().length() > 0) return item.getTitle();
        // if single file has tags -- display tags (if setting allows)
        if (item.getTitle().length() > 0 && (settings.getPlaylistTags() || item.hasRange()))
            return item.getTitle();
        // Fallback when the title is empty, or when tags are turned off for a single unranged
        // file.
        return FileUtils.INSTANCE.removeExtension(item.getFile().getName());
    }
}
