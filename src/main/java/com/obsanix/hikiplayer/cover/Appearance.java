/*
 * Holds the player's look settings (colors, sizes, typeface, skin and an auto-color switch), each
 * read and written through a delegated SharedPreferences entry that falls back to a fixed default.
 * The constructor builds those delegates, then moves any values still kept under older flat keys
 * into them and deletes the old keys. When auto color is on, applyPalette picks swatches from a
 * cover bitmap and keeps them in fields. The getResolved* getters then use a swatch in place of
 * the stored color but keep the stored color's alpha. Every getter and setter passes its own entry
 * of the static delegates array, so those indexes must stay in step.
 */
package com.obsanix.hikiplayer.cover;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import androidx.palette.graphics.Palette;

import androidx.core.graphics.ColorUtils;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.ranges.IntRange;
import kotlin.reflect.KProperty;


import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.obsanix.hikiplayer.ui.IconStyle;
import com.obsanix.prefs.PreferencesKt;
import com.obsanix.files.DebugLog;
import com.obsanix.files.LoggerHolder;
import com.obsanix.files.PrettyPrinter;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

/**
 * ユーザの外観カスタマイズ
 */

public final class Appearance {

    /**
     * Only stored and returned by its getter; nothing else in this class reads it.
     */
    private final File skinsDir;

    private final int seekSizeDefault = 48;
    /**
     * Inclusive range for seek sizes; this class only exposes it, and setSeekSize stores a value
     * without checking it against the range.
     */
    private final IntRange seekSizeRange = new IntRange(24, 64);

    private final int textSizeDefault = 16;
    private final IntRange textSizeRange = new IntRange(16, 36);

    private final int iconSizeDefault = 48;
    private final IntRange iconSizeRange = new IntRange(24, 64);

    private final int bgColorDefault = 0xee333333;
    private final int textColorDefault = 0xff888888;
    private final int iconColorDefault = 0xffffffff;
    private final int widgetBgColorDefault = 0xee333333;
    /**
     * The skin default is the name of the Simple icon style, kept as a plain string rather than as
     * the enum.
     */
    private final String skinDefault = IconStyle.Simple.name();

    private final Font fontDefault = Font.Regular;

    public final File getSkinsDir() { return this.skinsDir; }
    public final int getSeekSizeDefault() { return this.seekSizeDefault; }
    public final IntRange getSeekSizeRange() { return this.seekSizeRange; }

    public final int getTextSizeDefault() { return this.textSizeDefault; }
    public final IntRange getTextSizeRange() { return this.textSizeRange; }

    public final int getIconSizeDefault() { return this.iconSizeDefault; }
    public final IntRange getIconSizeRange() { return this.iconSizeRange; }

    public final int getBgColorDefault() { return this.bgColorDefault; }
    public final int getTextColorDefault() { return this.textColorDefault; }
    public final int getIconColorDefault() { return this.iconColorDefault; }
    public final int getWidgetBgColorDefault() { return this.widgetBgColorDefault; }

    public final String getSkinDefault() { return this.skinDefault; }

    public final Font getFontDefault() { return this.fontDefault; }

    /**
     * Each delegate wraps one SharedPreferences value and is reached through getValue/setValue
     * with this instance and the matching KProperty from delegates.
     */
    private final ReadWriteProperty bgColorPref;
    private final ReadWriteProperty textColorPref;
    private final ReadWriteProperty iconColorPref;
    private final ReadWriteProperty widgetBgColorPref;
    private final ReadWriteProperty textSizePref;
    private final ReadWriteProperty iconSizePref;
    private final ReadWriteProperty seekSizePref;
    private final ReadWriteProperty typefacePref;
    private final ReadWriteProperty skinPref;
    private final ReadWriteProperty autoColorPref;

    // Colors picked from the current cover art, used when auto color is on
    private int bgSwatch;
    private int textSwatch;
    private int iconSwatch;

    /**
     * Resolved colors are what drawing code gets: the stored color, or the current swatch when
     * auto color is on and a swatch has been picked.
     */
    public final int getResolvedBgColor() { return applyAutoColor(this.getBgColor(), this.bgSwatch); }
    public final int getResolvedTextColor() { return applyAutoColor(this.getTextColor(), this.textSwatch); }
    public final int getResolvedIconColor() { return applyAutoColor(this.getIconColor(), this.iconSwatch); }
    /**
     * The widget background shares bgSwatch with the main background, so both follow the same
     * cover color while each keeps its own stored alpha.
     */
    public final int getResolvedWidgetBgColor() { return applyAutoColor(this.getWidgetBgColor(), this.bgSwatch); }

    /**
     * Fixed order: 0 to 3 colors, 4 to 6 sizes, 7 typeface, 8 skin, 9 autoColor; every accessor
     * below uses a hard-coded index, so inserting or reordering an entry means changing those
     * indexes too.
     */
    static final KProperty[] delegates = new KProperty[] {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Appearance.class), "bgColor", "getBgColor()I")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Appearance.class), "textColor", "getTextColor()I")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Appearance.class), "iconColor", "getIconColor()I")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Appearance.class), "widgetBgColor", "getWidgetBgColor()I")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Appearance.class), "textSize", "getTextSize()I")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Appearance.class), "iconSize", "getIconSize()I")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Appearance.class), "seekSize", "getSeekSize()I")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Appearance.class), "typeface", "getTypeface()Lcom/obsanix/hikiplayer/model/Appearance$Font;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Appearance.class), "skin", "getSkin()Ljava/lang/String;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Appearance.class), "autoColor", "getAutoColor()Z"))
    };

    public Appearance(File skinsDir, SharedPreferences prefs)
    {
        // Null for either argument throws here, before any preference is built.
        Intrinsics.checkNotNullParameter(skinsDir, "skinsDir");
        Intrinsics.checkNotNullParameter(prefs, "prefs");

        this.skinsDir = skinsDir;

        // All delegates must exist before the migration below, because migration writes through
        // the setters, which use these fields.
        this.bgColorPref = PreferencesKt.intPreference$default(prefs, bgColorDefault, null, false, 6, null);
        this.textColorPref = PreferencesKt.intPreference$default(prefs, textColorDefault, null, false, 6, null);
        this.iconColorPref = PreferencesKt.intPreference$default(prefs, iconColorDefault, null, false, 6, null);
        this.widgetBgColorPref = PreferencesKt.intPreference$default(prefs, widgetBgColorDefault, null, false, 6, null);
        this.textSizePref = PreferencesKt.intPreference$default(prefs, textSizeDefault, null, false, 6, null);
        this.iconSizePref = PreferencesKt.intPreference$default(prefs, iconSizeDefault, null, false, 6, null);
        this.seekSizePref = PreferencesKt.intPreference$default(prefs, seekSizeDefault, null, false, 6, null);
        this.typefacePref = PreferencesKt.enumPreference$default(prefs, (Enum) fontDefault, null, false, 6, null);
        this.skinPref = PreferencesKt.stringPreference$default(prefs, skinDefault, null, false, 6, null);
        // Auto color is on unless the user has turned it off.
        this.autoColorPref = PreferencesKt.booleanPreference$default(prefs, true, null, false, 6, null);

        // The swatches start at 0, so with auto color on and no cover applied yet the resolved
        // colors are the user's colors.
        this.bgSwatch = 0;
        this.textSwatch = 0;
        this.iconSwatch = 0;

        // Values stored under the old keys are moved to the delegated preferences and then removed
        Iterable keys = CollectionsKt.listOf(new String[]{"bg_color", "text_color", "icon_color", "widget_bg_color", "text_size", "icon_size", "seek_size", "auto_color", "text_typeface"});
        // Becomes true as soon as any single old key is present; the loop stops at the first hit.
        boolean migrate = false;
        if (!(keys instanceof Collection) || !((Collection) keys).isEmpty())
        {
            Iterator iterator = keys.iterator();

            while (iterator.hasNext())
            {
                String key = (String) iterator.next();
                migrate = prefs.contains(key);
                if (migrate)
                {
                    break;
                }
            }
        }

        Font font = null;
        // All values are rewritten together, each missing old key giving its default; e.g. if only
        // "text_size" = 20 is stored, textSize becomes 20 and every other setting is written with
        // its default.
        if (migrate) {
            this.setBgColor(prefs.getInt("bg_color", this.bgColorDefault));
            this.setTextColor(prefs.getInt("text_color", this.textColorDefault));
            this.setIconColor(prefs.getInt("icon_color", this.iconColorDefault));
            this.setWidgetBgColor(prefs.getInt("widget_bg_color", this.widgetBgColorDefault));
            this.setTextSize(prefs.getInt("text_size", this.textSizeDefault));
            this.setIconSize(prefs.getInt("icon_size", this.iconSizeDefault));
            this.setSeekSize(prefs.getInt("seek_size", this.seekSizeDefault));
            this.setAutoColor(prefs.getBoolean("auto_color", true));
            // The old typeface was stored by enum name, so it is matched against Font.name(), not
            // fontName; a missing or unmatched name falls back to Regular.
            String typefaceName = prefs.getString("text_typeface", "");
            Font[] fonts = Font.values();
            int index = 0;
            int count = fonts.length;

            while (index < count)
            {
                Font candidate = fonts[index];
                if (Intrinsics.areEqual(candidate.name(), typefaceName))
                {
                    font = candidate;
                    break;
                }

                ++index;
            }

            Font selected = font;
            if (font == null) {
                selected = Font.Regular;
            }

            this.setTypeface(selected);
            // Old keys are removed only after the new values are written, so the next construction
            // finds none and does not migrate again; skin is not in the list and is never
            // migrated.
            SharedPreferences.Editor editor = prefs.edit();
            Iterator keyIterator = keys.iterator();

            while (keyIterator.hasNext())
            {
                String key = (String) keyIterator.next();
                editor.remove(key);
            }

            editor.apply();
        }
    }

    // Raises the brightness of color so that it differs from base by at least 0.25; a base brighter
    // than 0.75 leaves no room above it, so there the color is lowered to at least 0.25 below it
    private final int ensureContrast(int base, int color)
    {
        float[] baseHsv = new float[]{0.0F, 0.0F, 0.0F};
        float[] colorHsv = new float[]{0.0F, 0.0F, 0.0F};
        // Only the RGB bytes are read, so the alpha of either input has no effect, and HSVToColor
        // returns an opaque color.
        Color.RGBToHSV(base >> 16 & 255, base >> 8 & 255, base & 255, baseHsv);
        Color.RGBToHSV(color >> 16 & 255, color >> 8 & 255, color & 255, colorHsv);
        // Example: base value 0.2 and color 0.3 give a gap of 0.1, so the color becomes 0.45. Base
        // 0.9 and color 0.8 give min(0.8, 0.65) = 0.65. A color well below a mid base (base 0.5,
        // color 0.1) also fails the test and is raised to 0.75. Hue and saturation stay as they
        // were.
        if (colorHsv[2] - baseHsv[2] < 0.25F) {
            colorHsv[2] = baseHsv[2] > 0.75F ? Math.min(colorHsv[2], baseHsv[2] - 0.25F)
                    : RangesKt.coerceIn(baseHsv[2] + 0.25F, 0.0F, 1.0F);
        }

        return Color.HSVToColor(colorHsv);
    }

    // With auto color on, the swatch replaces the color but keeps the color's alpha
    private final int applyAutoColor(int color, int swatch)
    {
        // A swatch of 0 means none has been picked, so the stored color comes back unchanged; e.g.
        // a stored alpha of 0x80 stays 0x80 on top of the swatch's RGB.
        if (getAutoColor() && swatch != 0) {
            color = ColorUtils.setAlphaComponent(swatch, color >> 24 & 255);
        }

        return color;
    }

    /**
     * Swatches change only when the cover, its bitmap and auto color are all present; in every
     * other case the previous swatches stay in effect.
     */
    public final void applyPalette(CoverArt cover)
    {
        if (cover != null) {
            Bitmap bitmap = cover.getBitmap();
            if (bitmap != null) {
                if (!getAutoColor()) {
                    bitmap = null;
                }

                if (bitmap != null) {
                    LoggerHolder holder = LoggerHolder.INSTANCE;
                    try {
                        Palette palette = new Palette.Builder(bitmap).generate();
                        // bgSwatch is set first because the text and icon swatches are contrasted
                        // against it; each palette getter returns the matching default when the
                        // image has no such swatch.
                        this.bgSwatch = palette.getDarkMutedColor(this.bgColorDefault);
                        this.textSwatch = ensureContrast(this.bgSwatch, palette.getLightMutedColor(this.textColorDefault));
                        this.iconSwatch = ensureContrast(this.bgSwatch, palette.getVibrantColor(this.iconColorDefault));
                    } catch (Exception e) {
                        DebugLog log = holder.getLogger();
                        if (log != null && log.isTraceEnabled()) {
                            String message = "tryIgnore " + e;
                            String callerInfo = log.callerTag(new Throwable());
                            String threadName = Thread.currentThread().getName();
                            Log.e(log.getTag(), callerInfo + " " + threadName + " " + message);
                        }
                    }
                }
            }
        }

    }

    @Override
    public String toString() {
        // Shows the stored values, not the resolved ones, and leaves out skin and autoColor.
        return PrettyPrinter.INSTANCE.formatCall(this,
                TuplesKt.to("bgColor", this.getBgColor()),
                TuplesKt.to("textColor", this.getTextColor()),
                TuplesKt.to("iconColor", this.getIconColor()),
                TuplesKt.to("widgetBgColor", this.getWidgetBgColor()),
                TuplesKt.to("textSize", this.getTextSize()),
                TuplesKt.to("iconSize", this.getIconSize()),
                TuplesKt.to("seekSize", this.getSeekSize()),
                TuplesKt.to("typeface", this.getTypeface())
        );
    }

    public final void setBgColor(int color)
    {
        this.bgColorPref.setValue(this, delegates[0], color);
    }

    public final void setTypeface(Font font)
    {
        // Null throws before the stored value is touched.
        Intrinsics.checkNotNullParameter(font, "<set-?>");
        this.typefacePref.setValue(this, delegates[7], font);
    }

    public final void setSkin(String skin)
    {
        Intrinsics.checkNotNullParameter(skin, "<set-?>");
        this.skinPref.setValue(this, delegates[8], skin);
    }

    public final void setAutoColor(boolean autoColor)
    {
        this.autoColorPref.setValue(this, delegates[9], autoColor);
    }

    public final void setTextColor(int color)
    {
        this.textColorPref.setValue(this, delegates[1], color);
    }

    public final void setIconColor(int color)
    {
        this.iconColorPref.setValue(this, delegates[2], color);
    }

    public final void setWidgetBgColor(int color)
    {
        this.widgetBgColorPref.setValue(this, delegates[3], color);
    }

    public final void setTextSize(int size)
    {
        this.textSizePref.setValue(this, delegates[4], size);
    }

    public final void setIconSize(int size)
    {
        this.iconSizePref.setValue(this, delegates[5], size);
    }

    public final void setSeekSize(int size)
    {
        this.seekSizePref.setValue(this, delegates[6], size);
    }

    public final int getBgColor()
    {
        // Each getter unboxes what its delegate returns, so the delegate must give back the type
        // of the default it was built with.
        return ((Number)this.bgColorPref.getValue(this, delegates[0])).intValue();
    }

    public final int getTextColor()
    {
        return ((Number)this.textColorPref.getValue(this, delegates[1])).intValue();
    }

    public final int getIconColor()
    {
        return ((Number)this.iconColorPref.getValue(this, delegates[2])).intValue();
    }

    public final int getWidgetBgColor()
    {
        return ((Number)this.widgetBgColorPref.getValue(this, delegates[3])).intValue();
    }

    public final int getTextSize()
    {
        return ((Number)this.textSizePref.getValue(this, delegates[4])).intValue();
    }

    public final int getIconSize()
    {
        return ((Number)this.iconSizePref.getValue(this, delegates[5])).intValue();
    }

    public final int getSeekSize()
    {
        return ((Number)this.seekSizePref.getValue(this, delegates[6])).intValue();
    }

    public final Font getTypeface()
    {
        return (Font)this.typefacePref.getValue(this, delegates[7]);
    }

    public final String getSkin()
    {
        return (String)this.skinPref.getValue(this, delegates[8]);
    }

    public final boolean getAutoColor()
    {
        return ((Boolean)this.autoColorPref.getValue(this, delegates[9])).booleanValue();
    }

    /**
     * Each constant carries a font family name; the preference stores the constant itself, and
     * migration matched it by name().
     */
    public static enum Font {

        Regular("sans-serif"),
        Light("sans-serif-light"),
        Condensed("sans-serif-condensed");

        private final String fontName;
        public final String getFontName() { return this.fontName; }

        Font(String id)
        {
            Intrinsics.checkNotNullParameter(id, "id");
            this.fontName = id;
        }
    }
}
