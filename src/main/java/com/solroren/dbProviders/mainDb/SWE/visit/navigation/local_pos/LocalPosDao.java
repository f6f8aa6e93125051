/*
 * Declares a call that maps finished query text into LocalPosModel rows; get() builds
 * LocalPosDao_Impl.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos;

import java.util.List;

public abstract class LocalPosDao {

    public abstract List<LocalPosModel> getLocalPosList(String query);

    public static LocalPosDao get() {
        return new LocalPosDao_Impl();
    }
}
