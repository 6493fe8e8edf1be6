/*
 * A custom View that draws up to four horizontal gradient bars (hue, saturation, value, alpha)
 * over a checkerboard, and lets the user drag along them to set an ARGB color. The color is held
 * as HSV and alpha components in the values map, and the public color is rebuilt from that map
 * each time it is read. Drawing, touch handling and setColor all work through that map, and they
 * share one barRect that setRectPosition fills for a given row. So each drawing or hit-test step
 * must set barRect before it reads it. A touch starts a gesture at the press point, converts the
 * finger's x into a component value, then fires onColorChangeAction and redraws.
 */
package com.obsanix.tools.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.obsanix.tools.util.CheckerboardDrawable
import com.obsanix.tools.util.DimensionConverter

/**
 * Поддержка прозрачности цвета (ARGB)
 */
class ColorPicker : View {
    /**
     * Every component starts at its max, so the initial color is opaque with hue 360 (the same hue
     * as 0) and full saturation and value.
     */
    private val values = hashMapOf<Property, Float>().apply {
        Property.values().forEach { put(it, it.max) }
    }
    private val barHeight by lazy { DimensionConverter.dpToPx(resources, 24) }
    private val minWidth by lazy { DimensionConverter.dpToPx(resources, 180) }
    private val barSpacing by lazy { DimensionConverter.dpToPx(resources, 12) }
    private val thumbStrokeWidth by lazy { DimensionConverter.dpToPx(resources, 2) }
    private val drawingOffset by lazy { DimensionConverter.dpToPx(resources, 4) }
    private val drawableAlpha: Drawable by lazy {
        CheckerboardDrawable(
            DimensionConverter.dpToPx(resources, 6),
            Color.WHITE, Color.LTGRAY
        )
    }
    private val paintTracker by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = thumbStrokeWidth.toFloat()
        }
    }
    private val paint = Paint()
    private val barRect = RectF()
    private var gradientShader: Shader? = null
    private var selectedProperty = Property.Hue
    private var touchPoint: PointF? = null
    var colorPanelVisible = true
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    constructor(ctx: Context) : super(ctx)
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)
    constructor(ctx: Context, attrs: AttributeSet, defStyle: Int) : super(ctx, attrs, defStyle)

    /**
     * Computed on each read from the stored components, so it always reflects the latest drag or
     * setColor call.
     */
    val color get() = toHsvColor()

    var barsUpdatesOnlyByHue = false
        set(value) {
            field = value
            requestLayout()
        }

    var onColorChangeAction: (Int) -> Unit = {}

    var alphaPanelVisible: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    /**
     * Falls back to the property's minimum if the map has no entry for it.
     */
    private fun valueOf(property: Property) = values[property] ?: property.min

    /**
     * Maps a stored value linearly onto the bar, e.g. left 10, width 200, saturation 0.5 gives 10
     * + 0.5 * 200 / 1 = 110.
     */
    private fun pixelPositionOf(rect: RectF, property: Property) =
        (rect.left + valueOf(property) * rect.width() / property.max).toInt()

    /**
     * Each null argument falls back to the stored component, so the bar painters can override just
     * one component to get a gradient end color; alpha is truncated to an Int before conversion.
     */
    private fun toHsvColor(
        a: Float? = null,
        h: Float? = null,
        s: Float? = null,
        v: Float? = null
    ): Int {
        val vh = h ?: valueOf(Property.Hue)
        val vs = s ?: valueOf(Property.Saturation)
        val vv = v ?: valueOf(Property.Value)
        val va = a ?: valueOf(Property.Alpha)
        return Color.HSVToColor(va.toInt(), floatArrayOf(vh, vs, vv))
    }

    private fun drawDrawableAlpha(canvas: Canvas, rect: RectF) {
        drawableAlpha.setBounds(
            rect.left.toInt(), rect.top.toInt(),
            rect.right.toInt(), rect.bottom.toInt()
        )
        drawableAlpha.draw(canvas)
    }

    /**
     * Reshapes the passed rect in place into a narrow rounded marker, 2 * thumbStrokeWidth wide
     * around x and taller than the bar by the stroke width on each side. After this call barRect
     * no longer describes the bar.
     */
    private fun drawThumb(canvas: Canvas, rect: RectF, property: Property) {
        val x = pixelPositionOf(rect, property)
        rect.top -= thumbStrokeWidth
        rect.bottom += thumbStrokeWidth
        rect.left = (x - thumbStrokeWidth).toFloat()
        rect.right = (x + thumbStrokeWidth).toFloat()
        canvas.drawRoundRect(
            rect,
            thumbStrokeWidth.toFloat(), thumbStrokeWidth.toFloat(),
            paintTracker
        )
    }

    /**
     * Row index selects the vertical slot, e.g. at density 1 with no padding, index 2 gives top =
     * 4 + 24 * 2 + 12 * 2 = 76 and bottom 100.
     */
    private fun setRectPosition(index: Int) {
        val top = paddingTop + drawingOffset + barHeight * index + barSpacing * index
        val bottom = top + barHeight
        barRect.set(
            (paddingLeft + drawingOffset).toFloat(), top.toFloat(),
            (width - drawingOffset - paddingRight).toFloat(), bottom.toFloat()
        )
    }

    private fun drawHueBar(canvas: Canvas) {
        setRectPosition(0)
        drawDrawableAlpha(canvas, barRect)

        // One color stop per whole degree from 0 to 360; with null positions LinearGradient spaces
        // them evenly across the bar.
        val gradientSteps = IntArray(361)
        for (hueDegree in 0..360) {
            // In hue-only mode the strip shows opaque, fully saturated, full-value hues whatever
            // the current color. Otherwise only the hue varies and the other current components
            // are kept.
            gradientSteps[hueDegree] = if (barsUpdatesOnlyByHue) {
                toHsvColor(
                    Property.Alpha.max, hueDegree.toFloat(),
                    Property.Saturation.max, Property.Value.max
                )
            } else {
                toHsvColor(h = hueDegree.toFloat())
            }
        }
        gradientShader = LinearGradient(
            barRect.left, barRect.top, barRect.right, barRect.top,
            gradientSteps, null, Shader.TileMode.CLAMP
        )
        paint.shader = gradientShader
        canvas.drawRect(barRect, paint)
        drawThumb(canvas, barRect, Property.Hue)
    }

    private fun drawSaturationBar(canvas: Canvas) {
        setRectPosition(1)
        drawDrawableAlpha(canvas, barRect)

        // In hue-only mode the left end is opaque white (-1 is 0xFFFFFFFF) and the right end is
        // the current hue at full saturation, value and opacity.
        val colorMin = if (barsUpdatesOnlyByHue) -1
        else toHsvColor(s = Property.Saturation.min)
        val colorMax = if (barsUpdatesOnlyByHue) {
            // The first positional argument is alpha; hue is left null so it comes from the stored
            // value.
            toHsvColor(
                Property.Alpha.max,
                s = Property.Saturation.max,
                v = Property.Value.max
            )
        } else toHsvColor(s = Property.Saturation.max)
        gradientShader = LinearGradient(
            barRect.left, barRect.top, barRect.right, barRect.top,
            colorMin, colorMax, Shader.TileMode.CLAMP
        )
        paint.shader = gradientShader
        canvas.drawRect(barRect, paint)
        drawThumb(canvas, barRect, Property.Saturation)
    }

    private fun drawValueBar(canvas: Canvas) {
        setRectPosition(2)
        drawDrawableAlpha(canvas, barRect)
        // -0x1000000 is 0xFF000000, opaque black, used as the dark end in hue-only mode.
        val colorMin = if (barsUpdatesOnlyByHue) -0x1000000
        else toHsvColor(v = Property.Value.min)
        val colorMax = if (barsUpdatesOnlyByHue) {
            toHsvColor(
                Property.Alpha.max,
                s = Property.Saturation.max,
                v = Property.Value.max
            )
        } else toHsvColor(v = Property.Value.max)
        gradientShader = LinearGradient(
            barRect.left, barRect.top, barRect.right, barRect.top,
            colorMin, colorMax, Shader.TileMode.CLAMP
        )
        paint.shader = gradientShader
        canvas.drawRect(barRect, paint)
        drawThumb(canvas, barRect, Property.Value)
    }

    private fun drawAlphaBar(canvas: Canvas) {
        // The alpha bar sits in the fourth row below the three color bars, or takes the first row
        // when they are hidden.
        setRectPosition(if (colorPanelVisible) 3 else 0)
        drawDrawableAlpha(canvas, barRect)
        // The gradient runs from fully transparent to fully opaque with the current hue,
        // saturation and value.
        val colorMin = toHsvColor(a = Property.Alpha.min)
        val colorMax = toHsvColor(a = Property.Alpha.max)
        gradientShader = LinearGradient(
            barRect.left, barRect.top, barRect.right, barRect.top,
            colorMin, colorMax, Shader.TileMode.CLAMP
        )
        paint.shader = gradientShader
        canvas.drawRect(barRect, paint)
        drawThumb(canvas, barRect, Property.Alpha)
    }

    private fun valueForPosition(
        rect: RectF,
        position: Float,
        property: Property
    ): Float {
        // Clamps the x to the bar, e.g. left 10, width 200: x 5 gives 0, x 300 gives 200, which
        // scales to the property max.
        val left = if (position < rect.left) 0f
        else if (position > rect.right) rect.width()
        else position - rect.left
        return left * property.max / rect.width()
    }

    /**
     * The bar is chosen by touchPoint, the press position, not by the current event. A drag that
     * starts on a bar keeps adjusting it even if the finger moves off it vertically, while the new
     * value comes from event.x.
     */
    private fun handleTouch(event: MotionEvent): Boolean {
        var result = false
        // No press is recorded, so nothing is changed and false is returned.
        if (touchPoint != null) {
            for (property in Property.values()) {
                // With the color panel shown each property's row matches its ordinal, which lines
                // up with the rows drawn; otherwise only Alpha is tested, in row 0.
                setRectPosition(if (colorPanelVisible) property.ordinal else 0)
                if ((property == Property.Alpha || colorPanelVisible)
                    && barRect.contains(touchPoint!!.x, touchPoint!!.y)
                ) {
                    selectedProperty = property
                    values[property] = valueForPosition(barRect, event.x, property)
                    result = true
                }
            }
        }
        return result
    }

    fun setColor(color: Int, notify: Boolean = false) {
        // RGBToHSV yields hue in 0..360 and saturation and value in 0..1, which match the Property
        // ranges directly.
        val hsv = floatArrayOf(0f, 0f, 0f)
        Color.RGBToHSV(
            Color.red(color), Color.green(color),
            Color.blue(color), hsv
        )
        values[Property.Alpha] = Color.alpha(color).toFloat()
        values[Property.Hue] = hsv[0]
        values[Property.Saturation] = hsv[1]
        values[Property.Value] = hsv[2]
        // The callback fires only when notify is true, so programmatic updates stay silent by
        // default.
        if (notify) onColorChangeAction(this.color)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (colorPanelVisible) {
            drawHueBar(canvas)
            drawSaturationBar(canvas)
            drawValueBar(canvas)
        }
        if (alphaPanelVisible) drawAlphaBar(canvas)
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // For example, with both panels at density 1 and no padding: 8 + 72 + 24 + 24 + 12 = 140
        // px. The height spec's mode and size are not consulted.
        val desiredHeight = paddingTop + drawingOffset * 2 +
                (if (colorPanelVisible) barHeight * 3 + barSpacing * 2 else 0) +
                (if (alphaPanelVisible) barHeight else 0) +
                (if (colorPanelVisible && alphaPanelVisible) barSpacing else 0) +
                paddingBottom
        setMeasuredDimension(
            when (widthMode) {
                // UNSPECIFIED width falls back to minWidth.
                MeasureSpec.AT_MOST, MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec)
                else -> minWidth
            }, desiredHeight
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // On ACTION_UP, touchPoint is cleared before handleTouch, so that call returns false and
        // the event goes to super. Other actions are not handled here.
        val handled = when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchPoint = PointF(event.x, event.y)
                handleTouch(event)
            }

            MotionEvent.ACTION_MOVE -> handleTouch(event)
            MotionEvent.ACTION_UP -> {
                touchPoint = null
                handleTouch(event)
            }

            else -> false
        }
        // Any handled press or move notifies the listener with the new color and schedules a
        // redraw.
        return if (handled) {
            onColorChangeAction(color)
            invalidate()
            true
        } else super.onTouchEvent(event)
    }

    /**
     * The ranges match what Color.HSVToColor expects: hue in degrees, saturation and value as
     * fractions, alpha as 0..255.
     */
    enum class Property(val min: Float, val max: Float) {
        Hue(0f, 360f), Saturation(0f, 1f), Value(0f, 1f), Alpha(0f, 255f)
    }
}
