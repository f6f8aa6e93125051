/*
 * Entry point for loading information list rows; each get() call returns a fresh implementation
 * instance.
 */
package com.solroren.dbProviders.mainDb.SWE.information;

import java.util.List;

public abstract class InformationDao {
    public static InformationDao get() {
        return new InformationDao_Impl();
    }

    public abstract List<InformationListModel> getInformationList(String query);
}
