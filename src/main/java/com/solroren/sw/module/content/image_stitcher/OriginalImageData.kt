/*
 * Holds one source image's content Uri with its integer x and y position.
 */
package com.solroren.sw.module.content.image_stitcher

import android.net.Uri

data class OriginalImageData(
    val x: Int,
    val y: Int,
    val content: Uri,
)
