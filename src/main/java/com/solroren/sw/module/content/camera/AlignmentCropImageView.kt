/*
 * An ImageView that scales its drawable uniformly until it covers the whole padded area, then
 * shifts the overflow by alignmentX and alignmentY. Both values come from XML attributes, and the
 * defaults center the image. The image matrix is rebuilt on setFrame and again after onLayout.
 */
package com.solroren.sw.module.content.camera

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.solroren.sw.module.content.R

open class AlignmentCropImageView : AppCompatImageView {

    /**
     * Fraction of the overflow shifted off-screen: 0 keeps the left or top edge, 0.5 centers the
     * image and 1 keeps the right or bottom edge.
     */
    open var alignmentX = 0.5f
    open var alignmentY = 0.5f

    constructor(context: Context) : super(context) {
        initAttrs(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttrs(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttrs(context, attrs, defStyleAttr)
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // MATRIX scale type is needed, or the imageMatrix set below is ignored.
        scaleType = ImageView.ScaleType.MATRIX
        context.obtainStyledAttributes(
            attrs,
            R.styleable.AlignmentCropImageView,
            defStyleAttr, 0
        ).apply {
            alignmentX = getFloat(
                R.styleable.AlignmentCropImageView_alignmentX,
                alignmentX
            )
            alignmentY = getFloat(
                R.styleable.AlignmentCropImageView_alignmentY,
                alignmentY
            )
            // The TypedArray must be recycled once both values have been read.
            recycle()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        recomputeImgMatrix()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        // This runs before super.setFrame, so width and height here are still the old bounds.
        // onLayout recomputes the matrix with the final size.
        recomputeImgMatrix()
        return super.setFrame(l, t, r, b)
    }

    private fun recomputeImgMatrix() {
        val matrix = imageMatrix
        val scale: Float
        val viewWidth = width - paddingLeft - paddingRight
        val viewHeight = height - paddingTop - paddingBottom
        val drawableWidth = drawable?.intrinsicWidth ?: 0
        val drawableHeight = drawable?.intrinsicHeight ?: 0
        // Compares aspect ratios by cross-multiplying. For a 400x200 drawable in a 100x100 view,
        // 40000 > 20000, so scale = 100/200 = 0.5, giving 200x100 and x offset (100-200)*0.5 =
        // -50.
        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            scale = viewHeight.toFloat() / drawableHeight.toFloat()
        } else {
            scale = viewWidth.toFloat() / drawableWidth.toFloat()
        }
        // setScale replaces the matrix contents, so repeated calls do not stack transforms.
        matrix.setScale(scale, scale)
        matrix.postTranslate(
            (viewWidth - drawableWidth * scale) * alignmentX,
            (viewHeight - drawableHeight * scale) * alignmentY
        )
        imageMatrix = matrix
    }
}
