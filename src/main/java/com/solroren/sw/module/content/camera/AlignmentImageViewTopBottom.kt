/*
 * An ImageView that always scales its drawable to the padded view width and places any vertical
 * leftover or overflow with alignmentY. It reads the same XML attributes as AlignmentCropImageView
 * and rebuilds its matrix on setFrame and after onLayout. Horizontally the scaled image always
 * spans the width exactly, so alignmentX has no visible effect.
 */
package com.solroren.sw.module.content.camera

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.solroren.sw.module.content.R

open class AlignmentImageViewTopBottom : AppCompatImageView {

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
        scaleType = ImageView.ScaleType.MATRIX
        // Reuses the AlignmentCropImageView styleable, so both views accept the same alignment
        // attributes.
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
            recycle()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        recomputeImgMatrixROTATE90()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        recomputeImgMatrixROTATE90()
        return super.setFrame(l, t, r, b)
    }

    /**
     * Example: a 200x400 drawable in a 100x300 view gives scale 0.5 and a 100x200 image. The y
     * offset is (300-200)*alignmentY, which is 50 at 0.5. A taller drawable makes the offset
     * negative, cropping top or bottom.
     */
    private fun recomputeImgMatrixROTATE90() {
        val matrix = imageMatrix
        val viewWidth = width - paddingLeft - paddingRight
        val viewHeight = height - paddingTop - paddingBottom
        val drawableWidth = drawable?.intrinsicWidth ?: 0
        val drawableHeight = drawable?.intrinsicHeight ?: 0

        // Always scale to fit the view width
        val scale = viewWidth.toFloat() / drawableWidth.toFloat()

        matrix.setScale(scale, scale)
        matrix.postTranslate(
            (viewWidth - drawableWidth * scale) * alignmentX,
            (viewHeight - drawableHeight * scale) * alignmentY
        )
        imageMatrix = matrix
    }
}
