/*
 * Holds the user's look preferences and works out the colors and typeface the UI draws with.
 * applyArtwork reads a palette from the artwork bitmap into private palette fields. The
 * getResolved* getters return those colors, keeping the stored preference's alpha, only while
 * autoColor is on and the palette color is non-zero; otherwise they return the stored preference.
 * Until applyArtwork has run with a bitmap, the getters therefore give the stored values. The
 * typeface getter rebuilds its Typeface only when the textTypeface selection changes.
 */
package com.obsanix.hikiplayer.model

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.support.v4.graphics.ColorUtils
import android.support.v7.graphics.Palette
import com.obsanix.hikiplayer.config.AppConfig
import com.obsanix.tools.app.Dimens
import com.obsanix.tools.preference.BooleanPreference
import com.obsanix.tools.preference.EnumPreference
import com.obsanix.tools.preference.IntPreference
import com.obsanix.tools.preference.StringPreference
import com.obsanix.tools.util.CommonUtils
import com.obsanix.tools.util.ToStringHelper
import java.io.Serializable

class Appearance(ctx: Context) {
    val bgColor = IntPreference(ctx, "bg_color", AppConfig.defaultBgColor())
    val textColor = IntPreference(ctx, "text_color", AppConfig.defaultTextColor())
    val iconColor = IntPreference(ctx, "icon_color", AppConfig.defaultIconColor())
    val widgetBgColor = IntPreference(ctx, "widget_bg_color", AppConfig.defaultBgColor())
    val textSize = IntPreference(ctx, "text_size", 16, 16, 36)
    val iconSize = IntPreference(ctx, "icon_size", 48, 24, 64)
    val seekSize = IntPreference(ctx, "seek_size", 48, 24, 64)
    val textTypeface = EnumPreference(ctx, "text_typeface", MyTypeface.Regular, MyTypeface.values())
    val skin = StringPreference(ctx, "skin", Skin.Simple.name)
    val autoColor = BooleanPreference(ctx, "auto_color", true)

    var isDirty = false

    private var currentTypeface: MyTypeface? = textTypeface()
    private var cachedTypeface: Typeface = Typeface.create(textTypeface().id, Typeface.NORMAL)
    val typeface: Typeface
        get() {
            val tf = textTypeface()
            if (currentTypeface != tf) {
                currentTypeface = tf
                cachedTypeface = Typeface.create(tf.id, Typeface.NORMAL)
            }
            return cachedTypeface
        }

    /**
     * Palette colors start at 0, so the stored values are used until artwork supplies new ones.
     */
    private var paletteBgColor = 0
    private var paletteTextColor = 0
    private var paletteIconColor = 0

    // Takes the colors from the artwork's palette when auto color is on
    fun applyArtwork(artwork: Artwork?) {
        if (artwork?.bitmap != null) {
            if (autoColor()) {
                CommonUtils.tryIgnore {
                    val palette = Palette.from(artwork.bitmap).generate()
                    paletteBgColor = palette.getDarkMutedColor(bgColor.defaultValue)
                    paletteTextColor = ensureContrast(paletteBgColor, palette.getLightMutedColor(textColor.defaultValue))
                    paletteIconColor = ensureContrast(paletteBgColor, palette.getVibrantColor(iconColor.defaultValue))
                }
            }
        }
    }

    fun getResolvedBgColor() = resolveColor(bgColor, paletteBgColor)
    fun getResolvedTextColor() = resolveColor(textColor, paletteTextColor)
    fun getResolvedIconColor() = resolveColor(iconColor, paletteIconColor)
    /**
     * The widget background follows the same palette background color as the main background.
     */
    fun getResolvedWidgetBgColor() = resolveColor(widgetBgColor, paletteBgColor)
    /**
     * The larger of iconSize and textSize + 12 is converted; iconSize 24 and textSize 16 give 28
     * dp.
     */
    fun getMinTouchSize(res: Resources) = Dimens.dpToPx(res, Math.max(iconSize(), textSize() + 12))

    // Brightens the foreground so that it stands out from the background, or darkens it on a
    // bright one
    private fun ensureContrast(bg: Int, fg: Int): Int {
        val bgHsv = FloatArray(3, { 0f })
        val fgHsv = FloatArray(3, { 0f })
        Color.RGBToHSV(Color.red(bg), Color.green(bg), Color.blue(bg), bgHsv)
        Color.RGBToHSV(Color.red(fg), Color.green(fg), Color.blue(fg), fgHsv)
        val minLuminance = 0.25f
        // Only brightness (HSV value) changes; hue and saturation are kept. Example: bg value 0.9,
        // fg 0.8 would give 0.9 + 0.25 = 1.15, past 1.0, so the fg goes below instead: 0.65.
        if (fgHsv[2] - bgHsv[2] < minLuminance) {
            // On a bright background, minOf keeps a foreground that is already dark enough; for
            // example, bg 0.9 with fg 0.3 stays at 0.3.
            fgHsv[2] = if (bgHsv[2] > 1f - minLuminance) minOf(fgHsv[2], bgHsv[2] - minLuminance)
                else (bgHsv[2] + minLuminance).coerceIn(0f, 1f)
        }
        return Color.HSVToColor(fgHsv)
    }

    /**
     * A palette value of 0 means no artwork color has been taken. For example, a stored 0x80FFFFFF
     * with palette 0xFF202020 resolves to 0x80202020.
     */
    private fun resolveColor(colorPref: IntPreference, paletteColor: Int): Int {
        return if (this.autoColor() && paletteColor != 0) {
            ColorUtils.setAlphaComponent(paletteColor, Color.alpha(colorPref.invoke()))
        } else {
            colorPref()
        }
    }

    override fun toString(): String {
        return ToStringHelper.ReflectionToString.format(this,
                "bgColor=${bgColor()}",
                "textColor=${textColor()}",
                "iconColor=${iconColor()}",
                "widgetBgColor=${widgetBgColor()}",
                "textSize=${textSize()}",
                "iconSize=${iconSize()}",
                "seekSize=${seekSize()}",
                "typeface=${textTypeface()}")
    }

    /**
     * Each id is passed as the family name to Typeface.create in the typeface getter.
     */
    enum class MyTypeface(val id: String) : Serializable {
        Regular("sans-serif"),
        Light("sans-serif-light"),
        Condensed("sans-serif-condensed")
    }
}
