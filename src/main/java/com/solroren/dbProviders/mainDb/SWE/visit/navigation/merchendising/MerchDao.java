/*
 * Declares the merchandising queries that MerchDao_Impl implements. The implementation passes each
 * String argument straight to MainDbProvider.query as the query itself. get builds a new
 * MerchDao_Impl on every call, so no instance is shared between callers.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising;

import java.util.List;

public abstract class MerchDao {

    public abstract List<CheckMerchPhotoModel> getCheckMerchPhotoModels(String signatureId);

    public abstract CheckMerchPhotoModel getCheckMerchPhotoModel(String standardId);

    public abstract List<MerchandisingStandardModel> getMerchandisingStandardModels(String visitId);

    public abstract List<FacingPlaceStandartPairModel> getFacingPlaceStandartPairModels(String fpIds);

    public static MerchDao get() {
        return new MerchDao_Impl();
    }
}
