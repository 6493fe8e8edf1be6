/*
 * Presents image tracks in a list that never allows multi-select: every row shows the same image
 * icon and the track's own title. A row's key is its image file, so tracks that are not images
 * have a null key.
 */
package com.obsanix.hikiplayer.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.obsanix.hikiplayer.AppModule;
import com.obsanix.hikiplayer.cover.FileKind;
import com.obsanix.hikiplayer.cover.Track;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ImageAdapter extends SelectableListAdapter {
    @Override
    public Object getKey(Object item) {
        return imageFile(item);
    }

    @Override
    public String getItemText(Object item) {
        return title((Track) item);
    }

    @Override
    public Drawable getStartDrawable(Object item) {
        return imageIcon((Track) item);
    }

    public ImageAdapter(AppModule module, IconFactory appearanceRes,
                        Function1<? super Integer, Boolean> isSelected,
                        Function1<? super Integer, Unit> onItemTap,
                        Function2<? super View, ? super Integer, Boolean> onItemLongTap) {
        // The false here turns multi-select off, whatever the caller wants.
        super(module, false, appearanceRes, isSelected, onItemTap, onItemLongTap);
    }

    /**
     * Gives null for any item that is not a Track or whose file does not match the image kind.
     */
    public File imageFile(Object item) {
        if (item instanceof Track && FileKind.Image.matchesFile(((Track) item).getFile()))
            return ((Track) item).getFile();
        return null;
    }

    protected AnimatedDrawable imageIcon(Track item) {
        return getAppearanceRes().getIconDrawable(Icon.Image);
    }

    /**
     * Returns the title as is, with no file-name fallback, so an empty title gives an empty row
     * text.
     */
    protected String title(Track item) {
        return item.getTitle();
    }
}
