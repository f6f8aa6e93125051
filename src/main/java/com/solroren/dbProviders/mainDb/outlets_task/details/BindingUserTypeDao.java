/*
 * Declares reads of user-type names for executors and confirmators from caller-built SQL; get()
 * returns a new implementation.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

import java.util.List;

public abstract class BindingUserTypeDao {

    public static BindingUserTypeDao get() {
        return new BindingUserTypeDao_Impl();
    }

    public abstract List<BindingUserTypeModel> getExecutorsTypesList(String sql);

    public abstract List<BindingUserTypeModel> getConfirmatorsTypesList(String sql);
}
