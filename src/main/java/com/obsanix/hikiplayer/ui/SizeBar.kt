/*
 * Replaces the inherited slider drawing with a wedge: a half-transparent right triangle for the
 * whole range, an opaque triangle cut off at the progress, and a white rounded marker at that
 * point. Progress, max, color and touch handling come from SeekBar. The parent onDraw is not
 * called, so its bar bitmaps are never drawn.
 */
package com.obsanix.hikiplayer.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import com.obsanix.tools.util.DimensionConverter

/** リサイズ用シークバー */
class SizeBar : SeekBar {
    /** ストローク幅 */
    private val strokeWidth: Float by lazy { DimensionConverter.dpToPx(resources, 2).toFloat() }
    /** オフセット */
    private val offset: Float by lazy { DimensionConverter.dpToPx(resources, 4).toFloat() }

    private val paint2 = Paint().apply {
        this.isAntiAlias = true
    }
    private val path = Path()
    private val bounds = RectF()

    constructor(ctx: Context) : super(ctx)
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)
    constructor(ctx: Context, attrs: AttributeSet, defStyle: Int) : super(ctx, attrs, defStyle)

    // - 半透明の背景三角形
    // - 進捗に比例する三角形
    // - 進捗位置に白枠の角丸矩形
    override fun onDraw(canvas: Canvas) {
        // 背景(全体三角)
        paint2.color = Color.argb(128, Color.red(color), Color.green(color), Color.blue(color))
        // The style is reset on every draw because the marker step leaves the paint in STROKE;
        // only the RGB of color is kept, and its alpha is replaced by 128.
        paint2.style = Paint.Style.FILL
        path.reset()
        path.moveTo(offset, height - offset)
        path.lineTo(width - offset, offset)
        path.lineTo(width - offset, height - offset)
        path.lineTo(offset, height - offset)
        canvas.drawPath(path, paint2)

        // 割合(全体三角)
        paint2.color = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color))
        val progressX = offset + progress * (width - offset * 2) / max
        path.reset()
        path.moveTo(offset, height - offset)
        // The top corner lies on the hypotenuse. Width 100, height 50, offset 4 and progress at
        // half of max give progressX 50 and y = 46 − 46 × 42 / 92 = 25.
        path.lineTo(progressX, height - offset - (progressX - offset) * (height - offset * 2) / (width - offset * 2))
        path.lineTo(progressX, height - offset)
        path.lineTo(offset, height - offset)
        canvas.drawPath(path, paint2)

        // つまみ
        paint2.style = Paint.Style.STROKE
        paint2.color = 0xffffffff.toInt()
        paint2.strokeWidth = strokeWidth
        // The marker is 2 × strokeWidth wide around progressX and reaches strokeWidth past the
        // triangle's top and bottom.
        bounds.left = progressX - strokeWidth
        bounds.top = offset - strokeWidth
        bounds.right = progressX + strokeWidth
        bounds.bottom = height - offset + strokeWidth
        canvas.drawRoundRect(bounds, strokeWidth, strokeWidth, paint2)
    }
}
