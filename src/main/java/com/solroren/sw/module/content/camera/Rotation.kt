/*
 * Quarter-turn orientations, each carrying its angle in degrees, used as the Glide rotation for
 * the overlay previews.
 */
package com.solroren.sw.module.content.camera

enum class Rotation(val rotation: Float) {
    ROTATION_0(0f),
    ROTATION_90(90f),
    ROTATION_180(180f),
    ROTATION_270(270f)
}
