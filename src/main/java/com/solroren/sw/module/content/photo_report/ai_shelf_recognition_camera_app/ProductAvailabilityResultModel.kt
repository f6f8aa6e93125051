/*
 * Holds one product's availability outcome read from JSON through Gson's SerializedName keys,
 * keeping the recognized values next to their nullable corrected counterparts, and
 * updateTblImgProductAvailabilityResult writes each instance as a row of
 * tblProductAvailabilityResult.
 */
package com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app

import com.google.gson.annotations.SerializedName

/**
 * Only reasonId, isRecognizedCorrected, priceCorrected and facingGroupCorrected are nullable
 * Boolean, Int or String fields without defaults, and the writer stores that null as-is, except
 * for priceCorrected.
 */
data class ProductAvailabilityResultModel(
    @SerializedName("ProductId")
    val productId: String = "",
    @SerializedName("ReasonId")
    val reasonId: Int?,
    @SerializedName("Recognized")
    val isRecognized: Boolean = false,
    @SerializedName("RecognizedCorrected")
    val isRecognizedCorrected: Boolean?,
    @SerializedName("PriceRecognized")
    val priceRecognized: String? = "",
    @SerializedName("PriceCorrected")
    val priceCorrected: String?,
    @SerializedName("ShelfStandardId")
    val shelfStandardId: String = "",
    @SerializedName("SfaSessionId")
    val sfaSessionId: String = "",
    @SerializedName("FacingGroupRecognized")
    val facingGroupRecognized: Int,
    @SerializedName("FacingGroupCorrected")
    val facingGroupCorrected: Int?
)
