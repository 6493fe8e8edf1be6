/*
 * Draws an indeterminate progress ring: a full track circle with a colored arc that alternately
 * grows and shrinks. An infinitely repeating 0 to 360 animator drives it and invalidates the
 * drawable on every frame. draw detects each animator restart by the value dropping and advances a
 * four-phase cycle kept in the reversing and shrinking flags. start must be called for the arc to
 * move, and stop resets the phase so the next start begins growing again.
 */
package com.obsanix.ui

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator
import kotlin.math.max
import kotlin.math.min

class SpinnerDrawable : Drawable() {
    private var reversing = false
    private var shrinking = false
    private var lastSweep = 0f
    private val arcBounds = RectF()
    private val paint = Paint().also {
        it.isAntiAlias = true
        it.style = Paint.Style.STROKE
    }
    private val animator = ValueAnimator.ofInt(0, 360).also {
        it.repeatCount = ValueAnimator.INFINITE
        it.repeatMode = ValueAnimator.RESTART
        it.duration = 2000L
        it.interpolator = LinearInterpolator()
        it.addUpdateListener {
            invalidateSelf()
        }
    }
    private var arcColor = Color.WHITE
    private var trackColor = Color.BLACK
    private var arcWidth = 1
    private var trackWidth = 1

    fun setArcColor(arcColor: Int) {
        this.arcColor = arcColor
    }

    fun setTrackColor(trackColor: Int) {
        this.trackColor = trackColor
    }

    fun setArcWidth(width: Int) {
        this.arcWidth = width
    }

    fun start() {
        if (!animator.isStarted) {
            animator.start()
        }
    }

    fun stop() {
        animator.cancel()
        reversing = false
        shrinking = false
        lastSweep = 0f
    }

    override fun draw(canvas: Canvas) {
        val w = bounds.right - bounds.left
        val h = bounds.bottom - bounds.top
        val size = min(w, h)
        val pad = max(arcWidth, trackWidth).toFloat()
        // Insets a centered square by half the larger stroke so the stroke stays inside bounds,
        // e.g. 100x60 with pad 4 gives offsets 22 and 2 and a 56px square.
        val widthOffset = (w - size + pad) * 0.5f
        val heightOffset = (h - size + pad) * 0.5f
        arcBounds.set(bounds.left.toFloat() + widthOffset,
                bounds.top.toFloat() + heightOffset,
                bounds.right.toFloat() - widthOffset,
                bounds.bottom.toFloat() - heightOffset)
        paint.color = trackColor
        paint.strokeWidth = trackWidth.toFloat()
        val sweepAngle = animator.animatedValue as Int
        val sweep = sweepAngle.toFloat()
        // A drop in value means the animator restarted. Every restart flips reversing and every
        // second one flips shrinking, giving the phases (false,false), (true,false), (false,true),
        // (true,true) over four 2-second cycles.
        if (lastSweep > sweep) {
            reversing = !reversing
            if (!reversing) {
                shrinking = !shrinking
            }
        }
        canvas.drawArc(arcBounds, 0.0f, 360.0f, false, paint)
        paint.color = arcColor
        paint.strokeWidth = arcWidth.toFloat()
        val startAngle = when {
            shrinking -> -90.0f
            else -> 90.0f
        }
        when {
            // In the reversing phase the start moves at twice the sweep speed while the length
            // shrinks from 360 to 0, so the arc collapses; otherwise it grows from 0 with its
            // start moving at half speed.
            reversing -> {
                canvas.drawArc(arcBounds,
                        startAngle + (sweep * 2),
                        360.0f - sweep,
                        false,
                        paint)
            }
            else -> {
                canvas.drawArc(arcBounds,
                        -startAngle + 0.5f * sweep,
                        sweep,
                        false,
                        paint)
            }
        }
        lastSweep = sweep
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
