/*
 * Describes a stitched output image and builds its file name from folder, date and guid.
 */
package com.solroren.sw.module.content.image_stitcher

class StitchedImageData(
    val date: String,
    val guid: String,
    private val folderName: String,
    val originalContentFileIds: List<String>,
) {
    val fileName: String
        get() = folderName + date + '-' + guid + ".jpg"
}
