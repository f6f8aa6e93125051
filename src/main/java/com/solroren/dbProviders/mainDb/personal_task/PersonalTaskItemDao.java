/*
 * Abstract reader of personal task rows from raw query strings; get() returns a new implementation
 * on every call.
 */
package com.solroren.dbProviders.mainDb.personal_task;

import java.util.List;

public abstract class PersonalTaskItemDao {

    public abstract List<PersonalTaskItem> getPersonalTaskItemList(String query);

    public abstract PersonalTaskItem getPersonalTaskItem(String query);

    public static PersonalTaskItemDao get() {
        return new PersonalTaskItemDao_Impl();
    }
}
