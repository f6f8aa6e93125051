/*
 * Writes a RecognitionResult into local SQLite tables through MainDbProvider.execSQL, with one
 * statement per row and positional "?" arguments. Each Result's recognized products become
 * tblImgRecognitionResults rows, and each product's boxes become tblImgRecognitionResultPositions
 * rows linked by ResultId. The availability list goes into tblProductAvailabilityResult. A
 * separate delete clears a session's results and positions, taking the positions first because it
 * finds them through the results table.
 */
package com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app

import com.solroren.dbProviders.MainDbProvider

/**
 * Uses INSERT OR REPLACE, so a row that clashes with the table's primary or unique key replaces
 * the stored row instead of failing, and running the same result again does not duplicate those
 * rows.
 */
fun updateTblImgRecognitionResultPositions(recognitionResult: RecognitionResult) {
    // Merges the products of every Result into one list, because positions only need the product's
    // resultId and not the Result that held it.
    val recognizedProducts = recognitionResult.results
        .flatMap { resultItem -> resultItem.recognizedProducts }

    // Runs one statement per box, so a product with three boxes gives three position rows sharing
    // that product's resultId, and a product with no boxes gives none. The argument array must
    // follow the column order exactly. toInt drops any fraction from the coordinates, so 12.7
    // becomes 12, and the two booleans are stored as 1 or 0.
    recognizedProducts.forEach { recognizedProduct ->
        recognizedProduct.recognizedBoxes.forEach { recognizedBox ->
            MainDbProvider.execSQL(
                "INSERT OR REPLACE INTO tblImgRecognitionResultPositions (" +
                        "PositionId, " +
                        "ResultId, " +
                        "X1, " +
                        "Y1, " +
                        "X2, " +
                        "Y2, " +
                        "Type, " +
                        "ShelfIndex, " +
                        "ShelfPlaceIndex, " +
                        "FacingLevel, " +
                        "IsRetracted, " +
                        "Width, " +
                        "Height, " +
                        "IsDuplicate) " +
                        "VALUES (" +
                        "?, " +
                        "?, " +
                        "?, " +
                        "?, " +
                        "?, " +
                        "?, " +
                        "?, " +
                        "?, " +
                        "?, " +
                        "?, " +
                        "?, " +
                        "?, " +
                        "?, " +
                        "?)",
                *recognizedBox.let { element ->
                    arrayOf(
                        element.positionId,
                        recognizedProduct.resultId,
                        element.location.left.toInt(),
                        element.location.top.toInt(),
                        element.location.right.toInt(),
                        element.location.bottom.toInt(),
                        element.type,
                        element.shelfIndex,
                        element.shelfPlaceIndex,
                        element.facingLevel,
                        if (element.isRetracted) 1 else 0,
                        element.width,
                        element.height,
                        if (element.isDuplicate) 1 else 0
                    )
                }
            )
        }
    }
}

/**
 * Stores one tblImgRecognitionResults row per recognized product, tagged with the session id of
 * the whole result and the contentFileId of the Result the product came from.
 */
fun updateTblImgRecognitionResult(recognitionResult: RecognitionResult) {
    // Uses the local toMap extension to keep each product paired with its owning Result, so Result
    // A holding products p1 and p2 becomes (A, p1) and (A, p2), and a Result with no products adds
    // nothing.
    val productList = recognitionResult.results.toMap { resultItem ->
        resultItem.recognizedProducts
    }

    // The values are matched to the columns by position only, so the Facing column receives
    // skuCount, FacingGroup receives facingCount and Width receives shareOfShelfM.
    productList.forEach { (result, recognizedProduct) ->
        MainDbProvider.execSQL(
            "INSERT OR REPLACE INTO tblImgRecognitionResults (" +
                    "ResultId, " +
                    "SessionId, " +
                    "ContentFileId, " +
                    "ProductId, " +
                    "Name, " +
                    "Facing, " +
                    "FacingGroup, " +
                    "Price, " +
                    "PriceType, " +
                    "Width, " +
                    "SceneNo, " +
                    "QtyInPack )" +
                    " VALUES (" +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?" +
                    ")",
            *recognizedProduct.let { element ->
                arrayOf(
                    element.resultId,
                    recognitionResult.sessionId,
                    result.contentFileId,
                    element.productId,
                    element.productName,
                    element.skuCount,
                    element.facingCount,
                    element.productPrice,
                    element.priceType,
                    element.shareOfShelfM,
                    element.sceneNo,
                    element.qtyInPack,
                )
            }
        )
    }
}

/**
 * Inserts or replaces one tblProductAvailabilityResult row per model, and writes nothing if the
 * list is empty.
 */
fun updateTblImgProductAvailabilityResult(recognitionResult: RecognitionResult) {
    val productAvailabilityList = recognitionResult.productAvailabilityResultModel
    // Visit_ID comes from the enclosing RecognitionResult and not from the model, so every row in
    // one call shares the same visit. isRecognized becomes 1 or 0, and a null
    // isRecognizedCorrected stays null while true or false become 1 or 0. Null prices are written
    // as empty strings, and the nullable reasonId and facingGroupCorrected are passed through
    // unchanged.
    productAvailabilityList.forEach { ProductAvailabilityResultModel ->
        MainDbProvider.execSQL(
            "INSERT OR REPLACE INTO tblProductAvailabilityResult (" +
                    "ProductId, " +
                    "ShelfStandardId, " +
                    "ReasonId, " +
                    "Recognized, " +
                    "RecognizedCorrected, " +
                    "PriceRecognized, " +
                    "PriceCorrected, " +
                    "SFASessionID, " +
                    "Visit_ID, " +
                    "FacingGroupRecognized, " +
                    "FacingGroupCorrected)" +
                    " VALUES (" +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?, " +
                    "?)",
            ProductAvailabilityResultModel.productId,
            ProductAvailabilityResultModel.shelfStandardId,
            ProductAvailabilityResultModel.reasonId,
            if (ProductAvailabilityResultModel.isRecognized) 1 else 0,
            ProductAvailabilityResultModel.isRecognizedCorrected?.let { if (it) 1 else 0 },
            ProductAvailabilityResultModel.priceRecognized ?: "",
            ProductAvailabilityResultModel.priceCorrected ?: "",
            ProductAvailabilityResultModel.sfaSessionId,
            recognitionResult.visitId,
            ProductAvailabilityResultModel.facingGroupRecognized,
            ProductAvailabilityResultModel.facingGroupCorrected
        )
    }
}

/**
 * Removes every stored result and position for the result's sessionId, and leaves the product
 * availability rows alone.
 */
fun deleteImgRecognitionResultAndImgRecognitionResultPositions(recognitionResult: RecognitionResult) {
    // This must run first, because the subquery finds the positions through the ResultIds in
    // tblImgRecognitionResults. If those rows were deleted first, the subquery would match nothing
    // and the positions would be left behind.
    MainDbProvider.execSQL(
        "DELETE FROM tblImgRecognitionResultPositions " +
                "WHERE ResultId IN" +
                " (SELECT ResultId FROM tblImgRecognitionResults WHERE SessionId = ?)",
        recognitionResult.sessionId
    )
    MainDbProvider.execSQL(
        "DELETE FROM tblImgRecognitionResults WHERE SessionId = ?",
        recognitionResult.sessionId
    )
}

/**
 * Despite its name, this builds a List and not a Map, so repeated keys are all kept. It produces
 * one (item, element) pair for each element that transform returns for each item, in order.
 */
inline fun <T, R> Iterable<T>.toMap(crossinline transform: (T) -> Iterable<R>): List<Pair<T, R>> {
    return flatMap { t ->
        transform.invoke(t).map { r -> t to r }
    }
}
