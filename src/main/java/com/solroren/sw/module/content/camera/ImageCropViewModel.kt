/*
 * Holds the Uri and name of the photo being cropped, with Uri.EMPTY until set.
 */
package com.solroren.sw.module.content.camera

import android.net.Uri
import androidx.lifecycle.ViewModel

class ImageCropViewModel: ViewModel() {
    var fileUri: Uri = Uri.EMPTY
    var photoName: String? = null
}
