package com.cyvitra.minitiktok.ui.main.three.choseimg

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing between grid items: perItemWidth (left and right) and perItemHeight (top and bottom),
 * in dp. Unless only offsets are asked for, the gaps are painted in dividerColor.
 */
class ItemDecoration(context: Context?, dividerColor: Int, perItemWidth: Float, perItemHeight: Float) :
    RecyclerView.ItemDecoration() {
    private val density = context?.resources?.displayMetrics?.density ?: 1f
    private val w = (perItemWidth * density / 2).toInt()
    private val h = (perItemHeight * density / 2).toInt()
    private val paint = Paint().apply { color = dividerColor }
    private var onlyOffsets = false

    fun setOnlySetItemOffsetsButNoDraw(only: Boolean) {
        onlyOffsets = only
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(w, h, w, h)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (onlyOffsets) return
        for (i in 0 until parent.childCount) {
            val v = parent.getChildAt(i)
            c.drawRect((v.left - w).toFloat(), (v.top - h).toFloat(), (v.right + w).toFloat(), (v.bottom + h).toFloat(), paint)
        }
    }
}
