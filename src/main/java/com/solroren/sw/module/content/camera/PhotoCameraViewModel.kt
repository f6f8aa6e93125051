/*
 * Keeps the captured photo's Uri and name for PhotoCameraActivity across capture, the optional
 * crop screen and the final save.
 */
package com.solroren.sw.module.content.camera

import android.net.Uri

import androidx.lifecycle.ViewModel

class PhotoCameraViewModel : ViewModel() {
    var mPhotoUri: Uri? = null
    var mPhotoName: String? = null
}
