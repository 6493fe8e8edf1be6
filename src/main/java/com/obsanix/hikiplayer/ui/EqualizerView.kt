/*
 * Draws an interactive equalizer with one vertical column per band, a horizontal level grid, a
 * smoothed curve through the band levels and a draggable thumb for each band. setAudioEffects must
 * run first, because it sizes the levels, frequencies, point and control arrays that onDraw fills
 * and reads by band index. onDraw maps each level to a y position with valueToFraction, stores the
 * band points, builds Bezier control points from each run of three neighbouring points, and
 * strokes the curve. onTouchEvent reverses that mapping to write a new level into levels, then
 * calls onChangeAction and requests a redraw.
 */
package com.obsanix.hikiplayer.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.support.v4.graphics.ColorUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.obsanix.hikiplayer.audio.AudioEffects
import com.obsanix.hikiplayer.theme.ThemeColors
import com.obsanix.tools.util.DimensionConverter
import kotlin.math.pow

class EqualizerView : View {

     constructor(ctx: Context) : super(ctx) {
        initView()
    }

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        initView()
    }

    constructor(ctx: Context, attrs: AttributeSet, defStyleAttr: Int) : super(ctx, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        setWillNotDraw(false)
    }

    private val path = Path()
    private val thumbRadiusLazy = lazy { DimensionConverter.toPixels(resources, 8) }
    private val thumbRadius by thumbRadiusLazy
    private val dpLazy = lazy { DimensionConverter.toPixels(resources, 1) }
    private val dp by dpLazy

    private val mutedColor = ColorUtils.setAlphaComponent(Color.WHITE, 0x80)

    private val curveStrokeWidthLazy = lazy { DimensionConverter.toPixels(resources, 4) }
    private val curveStrokeWidth by curveStrokeWidthLazy

    private val defaultStrokeWidthLazy = lazy { DimensionConverter.toPixels(resources, 1) }
    private val defaultStrokeWidth by defaultStrokeWidthLazy

    private val defaultTextSizeLazy = lazy { DimensionConverter.toPixels(resources, 10) }
    private val defaultTextSize by defaultTextSizeLazy
    private val paint = Paint().apply { isAntiAlias = true }

    private var minLevel = -10
    private var maxLevel = 10

    /**
     * Screen coordinates of each band's curve point, filled by onDraw and then read by the
     * curve-building pass of the same draw.
     */
    private var pointX = IntArray(0)
    private var pointY = IntArray(0)
    /**
     * Two control points per interior band: index 2*i is the handle before point i+1 and index
     * 2*i+1 is the handle after it.
     */
    private var controlX = IntArray(0)
    private var controlY = IntArray(0)
    /**
     * Scratch pair that computeControlPoints overwrites on every call; its values are copied out
     * into controlX and controlY right away.
     */
    private var controlPoints = Pair(Point(0, 0), Point(0, 0))
    private var frequencies = IntArray(0)

    /**
     * Band chosen on ACTION_DOWN and kept for the rest of the gesture; -1 means no band is
     * selected yet.
     */
    private var selectedIndex = -1

    private var gridColor = ThemeColors.grid()
    private var zeroLineColor = ThemeColors.grid()
    private var thumbColor = ThemeColors.thumb()
    private var textColor = ThemeColors.text()


    var onChangeAction: () -> Unit = {}

    /**
     * Must keep the length set by setAudioEffects, because onDraw uses its size to index
     * frequencies, pointX, pointY and the control arrays.
     */
    var levels: IntArray = IntArray(0)

    /**
     * A band count of zero leaves the previous arrays and range in place, but the view still
     * redraws.
     */
    fun setAudioEffects(audioEffects: AudioEffects) {
        val bandCount = audioEffects.bandCount
        val levelRange = audioEffects.levelRange
        if (bandCount > 0) {
            minLevel = levelRange.first
            maxLevel = levelRange.last
            frequencies = IntArray(bandCount, { index -> audioEffects.getFrequency(index) / 1000 })
            levels = IntArray(bandCount, { index -> audioEffects.getLevel(index) })
            pointX = IntArray(bandCount)
            pointY = IntArray(bandCount)
            // Only the bands between the first and last get control points, so 5 bands give 3
            // interior points and arrays of length 6.
            controlX = IntArray(maxOf(bandCount - 2, 0) * 2)
            controlY = IntArray(maxOf(bandCount - 2, 0) * 2)
        }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The path field is reused across draws, so without this reset the old segments would pile
        // up.
        path.reset()

        paint.textSize = defaultTextSize
        paint.textAlign = Paint.Align.CENTER
        paint.style = Paint.Style.STROKE

        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()

        val bandCount = levels.size

        // Integer tenth of the range: -1500..1500 gives 300, so grid lines fall at -1200, -900 and
        // so on up to 1200, and both ends are excluded.
        val levelStep = (maxLevel - minLevel) / 10
        if (minLevel < maxLevel) {
            for (level in minLevel + levelStep until maxLevel step levelStep) {
                val y = valueToFraction(level.toFloat()) * viewHeight
                paint.strokeWidth = defaultStrokeWidth
                paint.color = if (level == 0) zeroLineColor else gridColor
                canvas.drawLine(0.0f, y, viewWidth - 1, y, paint)
                // The label is the level divided by 100, so 1200 prints as 12.
                val s = String.format("%d", level / 100)
                paint.color = textColor
                paint.strokeWidth = 0f
                canvas.drawText(s, dp * 10, y + dp * 3, paint)
            }
        }

        for (band in 0 until bandCount) {
            // Each band is centred in an equal column, so with 4 bands on 400 px band 1 sits at x
            // = 150.
            val x = (band + 0.5f) * viewWidth / bandCount
            val y = valueToFraction(levels[band].toFloat()) * viewHeight

            paint.color = gridColor
            paint.strokeWidth = defaultStrokeWidth
            canvas.drawLine(x, 0.0f, x, viewHeight, paint)

            // Values of 1000 or more are shown in thousands using integer division, so 14000
            // becomes "14 k" and then "14 kHz".
            val s = if (frequencies[band] < 1000)
                "${frequencies[band]} "
            else
                "${frequencies[band] / 1000} k"
            paint.color = textColor
            paint.strokeWidth = 0f
            canvas.drawText("${s}Hz", x, viewHeight - dp * 4, paint)

            pointX[band] = x.toInt()
            pointY[band] = y.toInt()
        }

        // A smooth curve needs at least one interior point to take handles from, so with two or
        // fewer bands only the thumbs are drawn.
        if (bandCount > 2) {
            for (band in 0 until bandCount - 2) {
                computeControlPoints(
                        pointX[band], pointY[band],
                        pointX[band + 1], pointY[band + 1],
                        pointX[band + 2], pointY[band + 2],
                        0.5f,
                        controlPoints
                )
                controlX[band * 2] = controlPoints.first.x
                controlY[band * 2] = controlPoints.first.y
                controlX[band * 2 + 1] = controlPoints.second.x
                controlY[band * 2 + 1] = controlPoints.second.y
            }

            // Each middle segment from point b to point b+1 uses the handle after b (index 2b-1)
            // and the handle before b+1 (index 2b). For 5 bands, this covers segments 1→2 and 2→3.
            for (band in 1..bandCount - 3) {
                path.moveTo(pointX[band].toFloat(), pointY[band].toFloat())
                path.cubicTo(
                        controlX[band * 2 - 1].toFloat(), controlY[band * 2 - 1].toFloat(),
                        controlX[band * 2].toFloat(), controlY[band * 2].toFloat(),
                        pointX[band + 1].toFloat(), pointY[band + 1].toFloat()
                )
            }

            // The first segment has just one interior handle, the one before point 1, so a
            // quadratic curve is used.
            path.moveTo(pointX[0].toFloat(), pointY[0].toFloat())
            path.quadTo(
                    controlX[0].toFloat(), controlY[0].toFloat(),
                    pointX[1].toFloat(), pointY[1].toFloat()
            )
            // The last segment is drawn backwards from the final point, using the handle after
            // point bandCount-2 at index 2*(bandCount-3)+1. For 3 bands, that is index 1.
            path.moveTo(pointX[bandCount - 1].toFloat(), pointY[bandCount - 1].toFloat())
            path.quadTo(
                    controlX[bandCount * 2 - 5].toFloat(), controlY[bandCount * 2 - 5].toFloat(),
                    pointX[bandCount - 2].toFloat(), pointY[bandCount - 2].toFloat()
            )

            paint.strokeWidth = curveStrokeWidth
            canvas.drawPath(path, paint)
        }

        paint.color = thumbColor
        paint.strokeWidth = 0f
        for (band in 0 until bandCount) {
            val x = (band + 0.5f) * viewWidth / bandCount
            val y = valueToFraction(levels[band].toFloat()) * viewHeight
            val r = thumbRadius.toFloat()
            paint.style = Paint.Style.FILL
            canvas.drawCircle(x, y, r, paint)
            paint.style = Paint.Style.STROKE
            val s = String.format("%1.1f", levels[band] / 100f)
            // Negative levels put their label above the thumb and other levels put it below, so
            // the text stays on the side nearer the zero line.
            canvas.drawText(s, x, y + thumbRadius * (if (levels[band] < 0) -2 else 3), paint)
        }
        paint.style = Paint.Style.STROKE

        paint.color = zeroLineColor
        paint.strokeWidth = defaultStrokeWidth
        // The four thin edge rectangles are drawn last, so the border sits on top of the grid and
        // the curve.
        canvas.drawRect(0f, 0f, viewWidth, dp, paint)
        canvas.drawRect(0f, 0f, dp, viewHeight, paint)
        canvas.drawRect(viewWidth - dp, 0f, viewWidth, viewHeight, paint)
        canvas.drawRect(0f, viewHeight - dp, viewWidth, viewHeight, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isEnabled && levels.isNotEmpty() && minLevel < maxLevel) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                // The column width uses integer division. With a width of 1000 and 5 bands, each
                // column is 200 px, so x = 450 picks band 2.
                val band = (event.x / (width / levels.size)).toInt()
                selectedIndex = band.coerceIn(0, levels.size - 1)
            }
            // This reverses valueToFraction: y = 0 gives maxLevel and y = height gives minLevel.
            // With a height of 400, y = 100 and a range of -1500..1500, it gives 0.25 * -3000 +
            // 1500 = 750.
            val level = ((event.y / height.toFloat()) * (minLevel - maxLevel) + maxLevel).toInt()
            val newLevel = level.coerceIn(minLevel, maxLevel)
            // Every event in the gesture, including ACTION_UP, writes the level of the band chosen
            // on ACTION_DOWN.
            if (selectedIndex in levels.indices) {
                levels[selectedIndex] = newLevel
            }
            onChangeAction()
            postInvalidate()
        }
        // Returning true even when disabled keeps the whole gesture from reaching other views.
        return true
    }

    // Computes the two Bezier control points around (x2, y2) for a smooth curve through three points.
    private fun computeControlPoints(
            x1: Int, y1: Int, x2: Int, y2: Int, x3: Int, y3: Int,
            smoothValue: Float, p: Pair<Point, Point>) {
        // Distances from the middle point to its previous and next neighbours. They split the
        // smoothing factor so that the shorter side gets the shorter handle.
        val p1r = Math.sqrt((x2 - x1).toDouble().pow(2) + (y2 - y1).toDouble().pow(2))
        val p2r = Math.sqrt((x3 - x2).toDouble().pow(2) + (y3 - y2).toDouble().pow(2))
        val fa = smoothValue * p1r / (p1r + p2r)
        val fb = smoothValue - fa
        // Both handles lie along the direction from point 1 to point 3. For equally spaced points
        // at x = 0, 10 and 20 on one line with a smoothing of 0.5, fa = fb = 0.25 and the handles
        // land at x = 5 and x = 15.
        p.first.set((x2 + fa * (x1 - x3)).toInt(), (y2 + fa * (y1 - y3)).toInt())
        p.second.set((x2 - fb * (x1 - x3)).toInt(), (y2 - fb * (y1 - y3)).toInt())
    }

    private fun valueToFraction(value: Float): Float {
        // Maps maxLevel to 0 at the top and minLevel to 1 at the bottom, so a level of 0 in
        // -1500..1500 gives 0.5. An empty range gives 0.
        return if (minLevel < maxLevel) 1.0f - (value - minLevel).toFloat() / (maxLevel - minLevel).toFloat()
        else 0.0f
    }

}
