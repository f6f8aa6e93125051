/*
 * Query contract for outlet rows, returned as a closable ResultSet; get() creates a new
 * implementation on each call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

import com.solroren.dbAnnotations.ResultSet;

public abstract class OutletLegalFaceDao {
    public abstract ResultSet<OutletLegalFaceEntity> getOutletLegalFaceList(String query);

    public static OutletLegalFaceDao get() {
        return new OutletLegalFaceDao_Impl();
    }
}
