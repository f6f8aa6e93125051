/*
 * Maps raw device tilt readings to quarter-turn rotations for PhotoCameraActivity. Every known
 * reading updates the capture use case's target rotation, but the activity's overlay preview
 * images are re-laid only when the quarter changes.
 */
package com.solroren.sw.module.content.camera

import android.view.OrientationEventListener

class ActivityOrientationListener (private val activity: PhotoCameraActivity) : OrientationEventListener(activity) {

    private var rotation = 0
    override fun onOrientationChanged(orientation: Int) {
        if (orientation == -1) {
            return
        }

        // Values are Surface rotation codes 0 to 3. For example, a reading of 100° falls in 45
        // until 135 and gives 3.
        val newRotation = when (orientation) {
            in 45 until 135 -> 3
            in 135 until 225 -> 2
            in 225 until 315 -> 1
            else -> 0
        }

        activity.imageCapture?.setTargetRotation(newRotation)
        if (rotation == newRotation) {
            return
        }
        rotation = newRotation

        when(rotation) {
            0 -> activity.initImageRotate0()
            1 -> activity.initImageRotation90()
            2 -> activity.initImageRotate180()
            3 -> activity.initImageRotation270()
        }
    }
}
