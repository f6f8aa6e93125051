/*
 * Declares four read methods that each take a complete SQL string. get() returns a new PosDao_Impl
 * on every call, and that class keeps no state between calls.
 */
package com.solroren.dbProviders.mainDb.pos;

import java.util.List;

public abstract class PosDao {
    public static PosDao get() {
        return new PosDao_Impl();
    }

    public abstract EquipmentInfoModel getEquipmentInfoModel(String sql);

    public abstract List<PosEquipmentModel> getPosEquipmentModels(String sql);

    public abstract PosEquipmentShortModel getPosEquipmentShortModel(String sql);

    public abstract List<PosRequestStatusModel> getPosRequestStatusModels(String sql);
}
