/*
 * Describes one captured image within a recognition response, read from JSON through Gson keys.
 * The helper functions use only contentFileId and recognizedProducts from it: products are paired
 * with this contentFileId when rows are written.
 */
package com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app

import com.google.gson.annotations.SerializedName
import com.solroren.sw.module.content.photo_report.image_recognition_app.data_models.RecognizedProduct

/**
 * Every field except modelsSetting lacks a Kotlin default, and modelsSetting is typed as
 * List<Any>, so its elements carry no fixed structure.
 */
data class Result(
    @SerializedName("contentFileId")
    val contentFileId: String,
    @SerializedName("fileCreationDate")
    val fileCreationDate: Long,
    @SerializedName("horizontalIndex")
    val horizontalIndex: Int,
    @SerializedName("imagePath")
    val imagePath: String,
    @SerializedName("modelsSetting")
    val modelsSetting: List<Any> = listOf(),
    @SerializedName("recognizedProducts")
    val recognizedProducts: List<RecognizedProduct>,
    @SerializedName("sceneCreationDate")
    val sceneCreationDate: Long,
    @SerializedName("sceneId")
    val sceneId: String,
    @SerializedName("verticalIndex")
    val verticalIndex: Int
)
