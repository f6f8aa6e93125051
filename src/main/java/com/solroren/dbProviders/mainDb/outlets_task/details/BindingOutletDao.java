/*
 * Declares an outlet list read from caller-built SQL; get() returns a new implementation each
 * call.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

import java.util.List;

public abstract class BindingOutletDao {

    public static BindingOutletDao get() {
        return new BindingOutletDao_Impl();
    }

    public abstract List<BindingOutletModel> getOutletList(String sql);
}
