/*
 * ImageView drawn only through its own matrix. The drawable's height is scaled to the padded view
 * height, and the horizontal remainder is shifted by alignmentX, whose default of 0.5 centres the
 * picture. The AlignmentCropImageView styled attribute can override that default. The matrix is
 * rebuilt on every frame change and every layout.
 */
package com.solroren.sw.module.content.camera

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.solroren.sw.module.content.R

/**
 * Side preview of the camera screen: always fits the drawable height to the view height.
 * Horizontal overflow or empty space is placed by alignmentX (0 start, 1 end).
 */
open class AlignmentStartEndImageView : AppCompatImageView {

    open var alignmentX = 0.5f

    constructor(context: Context) : super(context) {
        initAttrs(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttrs(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttrs(context, attrs, defStyleAttr)
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // MATRIX scale type is required, because with any other scale type ImageView ignores the
        // imageMatrix set in recomputeImgMatrix.
        scaleType = ImageView.ScaleType.MATRIX
        context.obtainStyledAttributes(attrs, R.styleable.AlignmentCropImageView, defStyleAttr, 0).apply {
            alignmentX = getFloat(R.styleable.AlignmentCropImageView_alignmentX, alignmentX)
            recycle()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        recomputeImgMatrix()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        // Runs before super.setFrame, so width and height here are still the old size; onLayout
        // computes again with the new size.
        recomputeImgMatrix()
        return super.setFrame(l, t, r, b)
    }

    private fun recomputeImgMatrix() {
        val drawableWidth = drawable?.intrinsicWidth ?: 0
        val drawableHeight = drawable?.intrinsicHeight ?: 0
        if (drawableWidth <= 0 || drawableHeight <= 0) return
        val viewWidth = width - paddingLeft - paddingRight
        val viewHeight = height - paddingTop - paddingBottom
        // Example: a 400x300 drawable in a 500x200 padded area gives a scale of 0.667 and a drawn
        // width of 266.7, leaving 233.3. alignmentX 0.5 shifts the picture 116.7 px right, 0 keeps
        // it at the left edge and 1 puts it flush right. When the leftover is negative, the sides
        // are cropped instead.
        val scale = viewHeight.toFloat() / drawableHeight.toFloat()
        val matrix = imageMatrix
        matrix.setScale(scale, scale)
        matrix.postTranslate((viewWidth - drawableWidth * scale) * alignmentX, 0f)
        imageMatrix = matrix
    }
}
