/*
 * Names each icon the player draws and produces it as a Drawable or Bitmap at a requested square
 * size. Both entry points first try a PNG named after fileName inside a custom skin folder. That
 * folder is used only when the appearance's skin setting names no built-in Skin. When it yields
 * nothing, the selected built-in Skin's drawAction paints the icon onto an IconPainter, falling
 * back to the first Skin for unknown names. Both paths read the appearance through
 * App.AppServices.instance().
 */
package com.obsanix.hikiplayer.model

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.obsanix.hikiplayer.App
import com.obsanix.hikiplayer.AppLog
import com.obsanix.hikiplayer.config.AppConfig

enum class Icon(val fileName: String) {
    Play("play"),
    Pause("pause"),
    Next("next"),
    Prev("prev"),
    Repeat("repeat"),
    RepeatFile("repeat_file"),
    RepeatFolder("repeat_folder"),
    RepeatAll("repeat_all"),
    Shuffle("shuffle"),
    Sleep("sleep"),
    Equalizer("equalizer"),
    Lyrics("lyrics"),
    Dot("dot"),
    SeekBg("seek_bg"),
    SeekFg("seek_fg"),
    SeekThumbNormal("seek_thumb_normal"),
    SeekThumbPressed("seek_thumb_pressed"),
    Check("check"),
    Remove("remove"),
    Playlists("playlists"),
    Replace("replace"),
    Add("add"),
    Audio("audio"),
    Video("video"),
    Image("image"),
    File("file"),
    Folder("folder"),
    Favorite("favorite"),
    SdCard("sdcard"),
    Cursor("cursor"),
    CursorNext("cursor_next"),
    ScrollUp("scroll_up"),
    ScrollDown("scroll_down"),
    DropDown("dropdown");

    /**
     * Painting waits until draw time, so the icon follows the drawable's bounds. Alpha and the
     * color filter go to the painter's paint that the skin draws with.
     */
    private inner class IconDrawable(private val skin: Skin) : Drawable() {
        private val painter = IconPainter()

        /**
         * Intrinsic width and height both report this value, so they are zero until bounds are
         * set.
         */
        private fun size(): Int {
            return Math.min(bounds.width(), bounds.height())
        }

        override fun getOpacity(): Int {
            return PixelFormat.TRANSLUCENT
        }

        override fun setAlpha(alpha: Int) {
            painter.paint.alpha = alpha
        }

        override fun setColorFilter(cf: ColorFilter?) {
            painter.paint.colorFilter = cf
        }

        override fun getIntrinsicHeight(): Int = size()
        override fun getIntrinsicWidth(): Int = size()
        override fun draw(canvas: Canvas) {
            // Translating to the bounds' corner lets the skin paint from 0,0 to size. Restoring
            // undoes the translation and leaves the caller's canvas as it was.
            val saveCount = canvas.save()
            canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
            painter.size = size()
            painter.canvas = canvas
            skin.drawAction.invoke(this@Icon, painter)
            // The painter is reused across draws, so its path is cleared and the next draw does
            // not add to this one.
            painter.path.reset()
            canvas.restoreToCount(saveCount)
        }
    }

    private fun getDrawable(skin: Skin): IconDrawable {
        return IconDrawable(skin)
    }

    // Loads the icon from a custom skin folder, if a custom skin is selected
    private fun getSkinBitmap(size: Int): Bitmap? {
        var bitmap: Bitmap? = null
        val skinName = App.AppServices.instance().appearance.skin()
        // Built-in skin names are painted in code rather than loaded. The file read is
        // skinsDir/skinName/fileName.png. A missing or undecodable file gives null, and an
        // exception is logged and also gives null.
        if (skinName.isNotBlank()) {
            if (Skin.values().all { it.name != skinName }) {
                val path =
                        if (skinName.isEmpty()) ""
                        else java.io.File(AppConfig.skinsDir(), skinName).absolutePath
                try {
                    val image = BitmapFactory.decodeFile(path + java.io.File.separator + this.fileName + ".png")
                    if (image != null) {
                        // Scaled to a size by size square whatever its aspect; the source is recycled
                        // unless scaling returned the same object.
                        bitmap = Bitmap.createScaledBitmap(image, size, size, true)
                        if (image != bitmap) image.recycle()
                    }
                } catch (e: Exception) {
                    AppLog.logger.e(e)
                }
            }
        }
        return bitmap
    }

    private fun getMySkin(): Skin {
        val skinName = App.AppServices.instance().appearance.skin()
        return Skin.values().firstOrNull { it.name == skinName } ?: Skin.values().first()
    }

    fun getDrawable(res: Resources, size: Int): Drawable {
        val skinBitmap = getSkinBitmap(size)
        return if (skinBitmap != null) {
            BitmapDrawable(res, skinBitmap)
        } else {
            // Bounds are set here so the drawable's intrinsic size equals size.
            getDrawable(getMySkin()).also { it.setBounds(0, 0, size, size) }
        }
    }

    /**
     * tint sets the paint color only for painted icons. The default -1 is opaque white, and a
     * loaded skin bitmap is returned untinted. Each call allocates a new bitmap.
     */
    fun getBitmap(size: Int, tint: Int = -1): Bitmap? {
        var bitmap = getSkinBitmap(size)
        return if (bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val painter = IconPainter().also { p ->
                p.size = size; p.canvas = Canvas(bitmap); p.paint.color = tint
            }
            getMySkin().drawAction.invoke(this, painter)
            bitmap
        } else {
            bitmap
        }
    }
}
