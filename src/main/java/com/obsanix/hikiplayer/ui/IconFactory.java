/*
 * Supplies icons for the UI in two ways: a bitmap from a custom skin folder, or a vector routine
 * from a built-in IconStyle. The constructor picks the style by exact skin name, converts
 * appearance sizes from dp to pixels and starts from the default colors. getIconDrawable lazily
 * fills a cache with one AnimatedDrawable for each icon that has a nonzero size. refreshAppearance
 * then switches to the resolved colors and tints every cached drawable. createDrawable and
 * renderIcon try the skin PNG first and fall back to the style's drawing when no bitmap loads.
 * Icons with an alternate cross-fade to it by progress.
 */
package com.obsanix.hikiplayer.ui;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obsanix.hikiplayer.cover.Appearance;
import com.obsanix.hikiplayer.UiUtils;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Factory accessing icon drawables. */
public final class IconFactory {
    @NonNull private final Context context;
    @NonNull private final Resources resources;
    @NonNull private final Appearance appearance;
    @NonNull private final IconStyle style;
    /**
     * Pixel sizes derived from the appearance's dp values in the constructor.
     */
    private final int iconSize, smallIconSize;
    /**
     * Stays empty until the first getIconDrawable call; an empty map is the signal that the cache
     * still has to be built.
     */
    private Map<Icon, ? extends AnimatedDrawable> iconCache = Collections.<Icon, AnimatedDrawable>emptyMap();
    @NonNull private final Typeface typeface;
    private final int seekSize;
    private final int touchTargetSize;
    private final int textSize;
    /**
     * Start as the appearance defaults and are replaced by resolved colors in refreshAppearance.
     */
    private int iconColor, textColor, bgColor;

    public IconFactory(@NonNull Context ctx, @NonNull Appearance appearance) {
        context = ctx;
        this.appearance = appearance;
        resources = context.getResources();
        final String skin = this.appearance.getSkin();
        IconStyle matchingStyle = null;
        for (final IconStyle candidate : IconStyle.values()) {
            if (candidate.name().equals(skin)) {
                matchingStyle = candidate;
                break;
            }
        }
        // Skin names are matched exactly against style constant names; with no match, the style
        // comes from ArraysKt.first over all styles.
        style = matchingStyle != null ? matchingStyle : ArraysKt.first(IconStyle.values());
        final android.util.DisplayMetrics metrics = resources.getDisplayMetrics();
        // Rounds dp to pixels: 40dp at density 1.5 gives 60.5, which truncates to 60.
        iconSize = (int)(this.appearance.getIconSize() * metrics.density + 0.5f);
        smallIconSize = (int)(this.appearance.getIconSizeDefault() * metrics.density + 0.5f);
        typeface = Typeface.create(this.appearance.getTypeface().getFontName(), android.graphics.Typeface.NORMAL);
        seekSize = (int)(this.appearance.getSeekSize() * metrics.density + 0.5f);
        // Uses 64dp on large screen layouts and 48dp otherwise, so at density 2.0 the result is
        // 128 or 96 px.
        touchTargetSize = (int)(((resources.getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE ? 64 : 48) * metrics.density + 0.5f);
        // Kept as the raw appearance value; getItemHeight scales it with scaledDensity.
        textSize = this.appearance.getTextSize();
        iconColor = this.appearance.getIconColorDefault();
        textColor = this.appearance.getTextColorDefault();
        bgColor = this.appearance.getBgColorDefault();
    }

    @NonNull public final Context getContext() {
        return context;
    }

    @NonNull public final Typeface getTypeface() {
        return typeface;
    }

    public final int getSeekSize() {
        return seekSize;
    }

    public final int getTouchTargetSize() {
        return touchTargetSize;
    }

    public final int getTextSize() {
        return textSize;
    }

    public final int getIconColor() {
        return iconColor;
    }

    public final int getTextColor() {
        return textColor;
    }

    public final int getBgColor() {
        return bgColor;
    }

    @Nullable
    public final AnimatedDrawable getIconDrawable(@NonNull Icon icon) {
        // Builds the cache only once; if every icon had size 0 the map would stay empty and this
        // loop would run again on each call.
        if (iconCache.isEmpty()) {
            final Map<Icon, AnimatedDrawable> drawables = new LinkedHashMap<>();
            for (final Icon item : Icon.values()) {
                final int size = getIconSize(item);
                // Icons that fall into the zero-size default branch are left out, so get returns
                // null for them.
                if (size > 0)
                    drawables.put(item, createDrawable(item, size));
            }
            iconCache = drawables;
        }
        return iconCache.get(icon);
    }

    /** Height of a list row: at least the icon size, else the text size plus 12sp. */
    public final int getItemHeight() {
        // Example: textSize 14 at scaledDensity 2.0 gives (14+12)*2+0.5 = 52.5, which truncates to
        // 52; with an iconSize of 60 the result is 60.
        return Math.max(iconSize, (int)((textSize + 12) * resources.getDisplayMetrics().scaledDensity + 0.5f));
    }

    public final int getIconSize(@NonNull Icon icon)
    {
        int size;
        // The first group uses the configured icon size, the player controls use the default size,
        // toolbar icons use a fixed 32dp, scroll icons use 48dp, and anything else gets 0.
        switch (icon) {
            case Folder:
            case Video:
            case Audio:
            case Image:
            case File:
            case Cursor:
            case CursorNext:
            case Favorite:
            case Playlists:
            case SdCard:
                size = iconSize;
                break;
            case Play:
            case Pause:
            case Prev:
            case Dot:
            case Next:
            case Lyrics:
            case Equalizer:
            case RepeatAll:
            case RepeatFile:
            case RepeatFolder:
            case Shuffle:
            case Repeat:
            case Sleep:
                size = smallIconSize;
                break;

            case Drawer:
            case Arrow:
            case Overflow:
            case Check:
            case GoPlaylists:
            case GoFolder:
                size = (int)(32 * resources.getDisplayMetrics().density + 0.5f);
                break;

            case ScrollUp:
            case ScrollDown:
                size = (int)(48 * resources.getDisplayMetrics().density + 0.5f);
                break;

            default:
                size = 0;
                break;
        }
        return size;
    }

    @Nullable
    private Icon getAlternateIcon(@NonNull Icon icon) {
        final Icon altIcon;
        // Only these two icons have a second image, which createDrawable fades toward as progress
        // rises.
        switch (icon) {
            case Pause:
                altIcon = Icon.Play;
                break;
            case Drawer:
                altIcon = Icon.Arrow;
                break;
            default:
                altIcon = null;
                break;
        }
        return altIcon;
    }

    public final void refreshAppearance() {
        textColor = appearance.getResolvedTextColor();
        iconColor = appearance.getResolvedIconColor();
        bgColor = appearance.getResolvedBgColor();
        // Tints only cached drawables; ones made directly by createDrawable keep their own color,
        // and nothing is tinted before the cache has been built.
        for (final AnimatedDrawable drawable : iconCache.values())
            UiUtils.instance.tintDrawable(drawable, iconColor);
    }

    @NonNull
    public final AnimatedDrawable createDrawable(@NonNull final Icon icon, final int size) {
        final Icon altIcon = getAlternateIcon(icon);
        // Both bitmaps are loaded once here and captured by draw, so later skin changes don't
        // affect this drawable.
        final Bitmap bitmap = loadIconBitmap(icon, size);
        final Bitmap altBitmap = altIcon != null ? loadIconBitmap(altIcon, size) : null;
        return new AnimatedDrawable(size) {
            @Override
            public void draw(@NonNull Canvas canvas) {
                // Save, translate and restore keep the shift to the bounds origin from leaking
                // into the caller's canvas.
                final int save = canvas.save();
                canvas.translate(getBounds().left, getBounds().top);
                // Uses bitmaps only when the main bitmap loaded and, if there is an alternate, its
                // bitmap loaded too; otherwise the vector routine draws both states, so a bitmap
                // is never mixed with a vector image.
                if (bitmap != null && (altIcon == null || altBitmap != null)) {
                    if (altBitmap != null) {
                        // Cross-fades by progress: at 0.25 the main image draws at alpha 0.75 and
                        // the alternate at 0.25.
                        getPainter().setAlpha(1f - getProgress());
                        canvas.drawBitmap(bitmap, 0f, 0f, getPainter().getPaint());
                        getPainter().setAlpha(getProgress());
                        canvas.drawBitmap(altBitmap, 0f, 0f, getPainter().getPaint());
                    } else
                        canvas.drawBitmap(bitmap, 0f, 0f, getPainter().getPaint());
                } else {
                    // Sizes the shared painter and points it at this canvas before the style
                    // draws; the path is reset afterward so the next draw starts empty.
                    getPainter().setSize(size).setCanvas(canvas);
                    IconFactory.this.style.getOnDraw().invoke(icon, getPainter(), getProgress());
                    getPainter().getPath().reset();
                }
                canvas.restoreToCount(save);
            }
        };
    }

    /** Uses the default pen (-1) when bit 2 of the mask is set. */
    @NonNull
    public static Bitmap renderIcon(IconFactory iconFactory, Icon icon, int size, int pen, int mask, Object unused) {
        // Bit value 4 in mask overrides any pen passed in.
        if ((mask & 4) != 0) {
            pen = -1;
        }
        return iconFactory.renderIcon(icon, size, pen);
    }
    @NonNull
    public final Bitmap renderIcon(@NonNull Icon icon, int size, int pen) {
        // A loaded skin bitmap is returned as is, and then pen has no effect; only the drawn
        // fallback uses a new painter with pen and progress 0.
        Bitmap bitmap = loadIconBitmap(icon, size);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            IconPainter iconPainter = new IconPainter().setSize(size).setCanvas(new Canvas(bitmap)).setColor(pen);
            style.getOnDraw().invoke(icon, iconPainter, 0.0f);
        }
        return bitmap;
    }

	@Nullable
	private Bitmap loadIconBitmap(@NonNull Icon icon, int size)
	{
		String skinSet = appearance.getSkin();
		// A blank skin name means no file skin, so callers draw with the style.
		if (StringsKt.isBlank(skinSet))
			return null;
		// Built-in styles are drawn, only custom skins are loaded from files
		for (IconStyle iconStyle : IconStyle.values())
			if (iconStyle.name().equals(skinSet))
				return null;
		String dim = skinSet.isEmpty() ? "" : new File(appearance.getSkinsDir(), skinSet).getAbsolutePath();
		try {
			// Reads <skinsDir>/<skin>/<icon file name>.png; decodeFile returns null when the file
			// is missing or can't be decoded.
			Bitmap source = BitmapFactory.decodeFile(dim + File.separator + icon.getFileName() + ".png");
			if (source == null) return null;
			// Scales to a size-by-size square with filtering, so images that aren't square are
			// stretched.
			Bitmap excessBitmap = Bitmap.createScaledBitmap(source, size, size, true);
			try {
				// createScaledBitmap can return the source itself when no scaling is needed, so
				// the source is recycled only when it is a different object.
				if (source != excessBitmap)
					source.recycle();
			} catch (Exception e) {
			}
			return excessBitmap;
		} catch (Exception e) {
		}
		// Reached after a decode or scaling exception; null makes callers fall back to the style's
		// vector drawing.
		return null;
	}
}
