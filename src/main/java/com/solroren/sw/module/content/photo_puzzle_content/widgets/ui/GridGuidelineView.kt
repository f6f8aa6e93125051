/*
 * Custom view that draws a white rule-of-thirds guide: two vertical and two horizontal 3-pixel
 * lines dividing its area into nine equal cells.
 */
package com.solroren.sw.module.content.photo_puzzle_content.widgets.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class GridGuidelineView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr){
    private val paint = Paint()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Example: a 300 x 600 view gets vertical lines at x = 100 and 200 and horizontal lines at
        // y = 200 and 400.
        val w = this.measuredWidth.toFloat()
        val h = this.measuredHeight.toFloat()

        paint.isAntiAlias = true
        paint.strokeWidth = 3f
        paint.style = Paint.Style.STROKE
        paint.color = Color.argb(255, 255, 255, 255)

        // draw guide lines
        canvas.drawLine(w / 3 * 2, 0f, w / 3 * 2, h, paint)
        canvas.drawLine(w / 3, 0f, w / 3, h, paint)
        canvas.drawLine(0f, h / 3 * 2, w, h / 3 * 2, paint)
        canvas.drawLine(0f, h / 3, w, h / 3, paint)
    }

}
