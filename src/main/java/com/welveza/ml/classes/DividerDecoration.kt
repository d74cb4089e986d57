/*
 * Reserves space after each cell and paints into it. getItemOffsets pads every item by thickness
 * on its right and bottom, and onDraw, which runs before the items draw, fills those two strips
 * for each attached child in the given colour.
 */
package com.welveza.ml.classes

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Grid lines of the result lists: a line of heightDp (at least one pixel) on the right and the
 * bottom of every cell.
 */
class DividerDecoration(context: Context, color: Int, heightDp: Float) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }
    /**
     * Example: 0.5 dp at density 3 gives 1 px, and 0.2 dp at density 1 rounds down to 0 and is
     * raised to 1.
     */
    private val thickness = Math.max(1, (heightDp * context.resources.displayMetrics.density).toInt())

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, thickness, thickness)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + thickness).toFloat(), (child.bottom + thickness).toFloat(), paint)
            // Both strips extend to bottom + thickness and right + thickness, so the corner square
            // between cells is filled.
            c.drawRect(child.left.toFloat(), child.bottom.toFloat(), (child.right + thickness).toFloat(), (child.bottom + thickness).toFloat(), paint)
        }
    }
}
