/*
 * Draws 1dp dividers of a fixed color between RecyclerView children, inset from the list's padding
 * on both ends. onDraw picks the axis from the LinearLayoutManager orientation, or draws both axes
 * for other layout managers. drawDividers then places one rectangle per attached child next to its
 * edge, using shouldDrawDivider to skip either the first or the last child. The helper getters map
 * the boolean to vertical or horizontal coordinates so one loop serves both orientations.
 */
package com.obsanix.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class DividerItemDecoration(
        private val color: Int,
        private val inset: Int,
        private val skipLast: Boolean) : RecyclerView.ItemDecoration() {

    /**
     * The paint used to draw the dividers.
     */
    private val paint = Paint().also {
        it.color = color
    }

    /**
     * Position here is the index among currently attached children, not the adapter position; with
     * skipLast the last attached child gets no divider, otherwise the first one does not.
     */
    open fun shouldDrawDivider(parent: RecyclerView, position: Int): Boolean {
        return when {
            skipLast -> position < parent.childCount - 1
            else -> position > 0
        }
    }

    fun getExtent(view: View, horizontal: Boolean): Int {
        return when {
            horizontal -> view.height
            else -> view.width
        }
    }

    private fun getStart(view: View, horizontal: Boolean): Int {
        return when {
            horizontal -> view.top
            else -> view.left
        }
    }

    private fun getPaddingStart(view: View, horizontal: Boolean): Int {
        return when {
            horizontal -> view.paddingTop
            else -> view.paddingLeft
        }
    }

    private fun getEnd(view: View, horizontal: Boolean): Int {
        return when {
            horizontal -> view.bottom
            else -> view.right
        }
    }

    private fun getPaddingEnd(view: View, horizontal: Boolean): Int {
        return when {
            horizontal -> view.paddingBottom
            else -> view.paddingRight
        }
    }

    private fun getMarginEnd(params: RecyclerView.LayoutParams, horizontal: Boolean): Int {
        return when {
            horizontal -> params.bottomMargin
            else -> params.rightMargin
        }
    }

    private fun getMarginStart(params: RecyclerView.LayoutParams, horizontal: Boolean): Int {
        return when {
            horizontal -> params.topMargin
            else -> params.leftMargin
        }
    }

    /*
     * This method chooses Vertical or Horizontal Dividers, draws them on the canvas.
     */
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        val layoutManager = parent.layoutManager
        when {
            // For a vertical list the flag is true, which makes the dividers horizontal lines
            // spanning the width.
            layoutManager is LinearLayoutManager && layoutManager.orientation == LinearLayoutManager.VERTICAL -> {
                drawDividers(canvas, parent, true)
            }
            layoutManager is LinearLayoutManager -> {
                drawDividers(canvas, parent, false)
            }
            else -> {
                // assume RecyclerView.VERTICAL == true, RecyclerView.HORIZONTAL == false
                drawDividers(canvas, parent, true)
                drawDividers(canvas, parent, false)
            }
        }
    }

    /*
     * This method draws either Vertical or Horizontal dividers depending
     * on the orientation supplied.
     */
    private fun drawDividers(canvas: Canvas, parent: RecyclerView, horizontal: Boolean) {
        // The cross-axis span is taken with the flag inverted; for example, for horizontal lines
        // left is paddingLeft plus inset and right is width minus paddingRight minus inset.
        val left = getPaddingStart(parent, !horizontal).plus(inset).toFloat()
        val right = getExtent(parent, !horizontal).minus(getPaddingEnd(parent, !horizontal)).minus(inset).toFloat()
        val childCount = parent.childCount
        val dpScale = parent.resources.displayMetrics.density
        // One dp rounded to pixels, e.g. density 2 gives 2.5, which truncates to 2.
        val dividerPx = (1 * dpScale + 0.5f).toInt()
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            // Scales the color's alpha byte by the child's alpha so dividers fade with animated
            // items, e.g. 128 times 0.5 gives 64.
            paint.alpha = (child.alpha * (color shr 24 and 255)).toInt()
            val params = child.layoutParams as RecyclerView.LayoutParams
            val start = (when {
                // With skipLast the divider sits inside the end of the child's margin box, ending
                // at its bottom or right plus margin; otherwise it sits just before the start of
                // the margin box.
                skipLast -> getEnd(child, horizontal).plus(getMarginEnd(params, horizontal)).minus(dividerPx)
                else -> getStart(child, horizontal).minus(getMarginStart(params, horizontal)).minus(dividerPx)
            }).toFloat()
            val end = start + dividerPx
            if (shouldDrawDivider(parent, i)) {
                when {
                    horizontal -> canvas.drawRect(left, start, right, end, paint)
                    else -> canvas.drawRect(start, left, end, right, paint)
                }
            }
        }
    }
}
