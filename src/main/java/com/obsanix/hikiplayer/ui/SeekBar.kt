/*
 * Draws a horizontal slider from icon bitmaps sized to the view's inner height, and turns touches
 * into a progress value. onDraw first sets barHeight to the height minus vertical padding. The
 * lazy bitmaps read barHeight on first use, so they are built once, at the first draw with a
 * positive height. splitBitmap cuts each bar bitmap into a left cap, a two-pixel middle strip that
 * gets stretched, and a right cap. Touches pass through positionToProgress into the clamping
 * progress setter, and the color setter rebuilds both tint filters that onDraw puts on the shared
 * paint.
 */
package com.obsanix.hikiplayer.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.support.v4.graphics.ColorUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.obsanix.hikiplayer.model.Icon
import com.obsanix.tools.util.DimensionConverter

/**
 * カスタムSeekBar.<br>
 * - つまみサイズ = バーの高さ = パディングを除いた高さ
 * - バーは左端・中央・右端の3分割で描画し、その上につまみを描画する
 */
open class SeekBar : View {

    /**
     * First read happens in onDraw after barHeight is set; a later change of height does not
     * rebuild these bitmaps.
     */
    private val bmpThumbNormal: Bitmap by lazy { Icon.Thumb.getBitmap(0xffffffff.toInt(), barHeight) }
    private val bmpThumbPressed: Bitmap by lazy { Icon.ThumbPressed.getBitmap(0xffffffff.toInt(), barHeight) }
    private val bmpSeekBg: Array<Bitmap> by lazy { splitBitmap(resources, Icon.SeekBg.getBitmap(0xffffffff.toInt(), barHeight)) }
    private val bmpSeekFg: Array<Bitmap> by lazy { splitBitmap(resources, Icon.SeekFg.getBitmap(0xffffffff.toInt(), barHeight)) }
    private var barHeight: Int = 0

    private val paint = Paint().apply {
        this.isAntiAlias = true
    }
    private val rect = Rect()

    /** 有効状態時のフィルタ */
    private var enabledFilter = createFilter(0xffffffff.toInt(), true)
    /** 無効状態時のフィルタ */
    private var disabledFilter = createFilter(0xffffffff.toInt(), false)

    /** 値が変更されたとき実行するアクション本体 */
    var onValueChangeAction: () -> Unit = {}

    /** 進捗度合い。maxの範囲内に収まる */
    var progress: Int = 0
        set(value) {
            // Values outside 0..max go to the nearest end, e.g. -5 becomes 0; coerceIn throws if
            // max is negative.
            field = value.coerceIn(0, max)
            invalidate()
        }

    /** 進捗度合いの最大範囲 */
    var max: Int = 0
        set(value) {
            // The stored progress is not clamped again here; onDraw treats 0 as an empty bar.
            field = value
            invalidate()
        }

    /** 色。設定すると内部的にフィルタが同時に設定される。未設定時は白 */
    var color: Int = 0xffffffff.toInt()
        set(value) {
            field = value
            enabledFilter = createFilter(value, true)
            disabledFilter = createFilter(value, false)
            invalidate()
        }

    constructor(ctx: Context) : super(ctx)
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)
    constructor(ctx: Context, attrs: AttributeSet, defStyle: Int) : super(ctx, attrs, defStyle)

    /**
     * MULTIPLY tints the white icons with the color; alpha 128 also halves the drawn opacity,
     * because multiply scales alpha too.
     */
    private fun createFilter(color: Int, enabled: Boolean): PorterDuffColorFilter {
        return PorterDuffColorFilter(
                ColorUtils.setAlphaComponent(color, if (enabled) 255 else 128),
                PorterDuff.Mode.MULTIPLY)
    }

    /**
     * 矩形でbitmapを描画する
     * @param bmp 描画したいbitmap
     */
    private fun drawSegment(bmp: Bitmap, canvas: Canvas,
                            left: Int, top: Int, right: Int, bottom: Int) {
        rect.set(left, top, right, bottom)
        canvas.drawBitmap(bmp, null, rect, paint)
    }

    /**
     * 進捗箇所を判定する。
     * @param x x座標
     * @return 進捗度合い
     */
    private fun positionToProgress(x: Float): Int {
        // Half the inner height is the thumb radius, and the travel range is inset by it on both
        // sides. Example: width 200, no padding, height 24 gives radius 12 and range 176, so x =
        // 100 maps to max * 88 / 176 = max / 2.
        val padding = (height - paddingTop - paddingBottom) / 2
        val p = paddingLeft + padding
        val q = paddingRight + padding
        val normalized = x - p
        val range = width - p - q
        return (max * normalized / range).toInt()
    }

    /**
     * 幅合わせ。bitmapを3分割してそれぞれの幅を設定し、各bitmapを設定する。
     */
    private fun splitBitmap(resources: Resources, source: Bitmap): Array<Bitmap> {
        val paint = Paint()
        // With barHeight 24, left holds source columns 0–11, center columns 11–12 (the source is
        // shifted left by 11), and right the columns from 12 on.
        val left = Bitmap.createBitmap(barHeight / 2, barHeight, Bitmap.Config.ARGB_8888)
        Canvas(left).drawBitmap(source, 0.0f, 0.0f, paint)
        val center = Bitmap.createBitmap(2, barHeight, Bitmap.Config.ARGB_8888)
        Canvas(center).drawBitmap(source, 1.0f - barHeight / 2.0f, 0.0f, paint)
        val right = Bitmap.createBitmap(barHeight / 2, barHeight, Bitmap.Config.ARGB_8888)
        Canvas(right).drawBitmap(source, -barHeight / 2.0f, 0.0f, paint)
        return arrayOf(left, center, right)
    }

    /**
     * {@inheritDoc} + タッチイベント対応
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false leaves the gesture to other views while disabled.
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isPressed = true
                invalidate()

                // 親にタッチイベントを横取りされないようにする
                parent?.requestDisallowInterceptTouchEvent(true)

                // 直接値が遷移
                progress = positionToProgress(event.x)
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                isPressed = false
                invalidate()

                // The callback runs on release, cancel and each move, but not on the initial down,
                // although down already changes progress.
                onValueChangeAction()
            }

            MotionEvent.ACTION_MOVE -> {
                progress = positionToProgress(event.x)

                onValueChangeAction()
            }
        }
        // Returning true keeps the later move and up events coming to this view.
        return true
    }

    /**
     * {@inheritDoc}
     * - 幅が未指定の場合は 120dp
     * - 高さが未指定の場合は 24dp、指定時は指定値
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        // EXACTLY and AT_MOST both take the offered size; only UNSPECIFIED falls back to the dp
        // defaults.
        val w =
                if ((widthMode != View.MeasureSpec.UNSPECIFIED))
                    View.MeasureSpec.getSize(widthMeasureSpec)
                else
                    DimensionConverter.dpToPx(resources, 120)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val h =
                if ((heightMode != View.MeasureSpec.UNSPECIFIED))
                    View.MeasureSpec.getSize(heightMeasureSpec)
                else
                    DimensionConverter.dpToPx(resources, 24)
        setMeasuredDimension(w, h)
    }

    /**
     * {@inheritDoc} + 自前の描画
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        barHeight = height - paddingBottom - paddingTop
        // Skipping here also keeps the lazy bitmaps from being built at zero size.
        if (barHeight <= 0) return

        val l = paddingLeft
        val r = width - paddingRight
        val t = paddingTop
        val b = height - paddingBottom
        val th = barHeight / 2
        val seekWidth = r - l
        val max = max
        val progress = if (max == 0) 0.0f else progress.toFloat() / max
        val thHalf = barHeight / 2
        // This is positionToProgress in reverse. Width 200, no padding, height 24 and ratio 0.5
        // give 0 + 12 + 176 * 0.5 = 100.
        val seekPos = (l + thHalf + (seekWidth - th * 2) * progress).toInt()

        paint.colorFilter = if (isEnabled) enabledFilter else disabledFilter

        drawSegment(bmpSeekBg[0], canvas, l, t, l + thHalf, b)
        drawSegment(bmpSeekBg[1], canvas, l + thHalf, t, r - thHalf, b)
        drawSegment(bmpSeekBg[2], canvas, r - thHalf, t, r, b)
        if (isEnabled) {
            // When disabled, the foreground is skipped, so only the dimmed background and the
            // thumb show.
            drawSegment(bmpSeekFg[0], canvas, l, t, l + thHalf, b)
            drawSegment(bmpSeekFg[1], canvas, l + thHalf, t, seekPos, b)
            drawSegment(bmpSeekFg[2], canvas, seekPos, t, seekPos + thHalf, b)
        }

        val bmpThumb = if (isPressed) bmpThumbPressed else bmpThumbNormal
        drawSegment(bmpThumb, canvas, seekPos - thHalf, t, seekPos + thHalf, b)
    }
}
