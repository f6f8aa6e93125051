/*
 * A stitching entry point that takes source image paths and a destination path and returns an Int
 * status.
 */
package com.solroren.sw.module.content.image_stitcher

object ImageStitcherWrapper {
	// Always reports failure
	fun stitchImagesN(images: Array<String>, destination: String) = -1
}
