/*
 * Query API for inventorization records: get() returns a new InventorizationDao_Impl on each call,
 * which runs the given SQL and maps one row or all rows into InventorizationModel objects.
 */
package com.solroren.dbProviders.mainDb.outlets.inventorization;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public abstract class InventorizationDao {

    public static InventorizationDao get() {
        return new InventorizationDao_Impl();
    }

    @Nullable
    public abstract InventorizationModel getInventorizationModel(String sql);

    @NonNull
    public abstract List<InventorizationModel> getInventorizationModels(String sql);
}
