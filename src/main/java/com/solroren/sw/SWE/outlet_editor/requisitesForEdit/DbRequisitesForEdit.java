/*
 * Reads the stored on/off values of outlet detail fields for chosen groups and returns them keyed
 * by detail name. getRequisitesForEditGroup splices the group numbers into the SQL, passes the
 * Model constructor and the query to MainDbProvider.queryForList, and folds the Model rows it
 * returns into a map.
 */
package com.solroren.sw.SWE.outlet_editor.requisitesForEdit;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.HashMap;
import java.util.List;

public class DbRequisitesForEdit {

    /**
     * The [group_order] token is replaced as text, not bound as a parameter; rows come sorted by
     * group, then by position within the group.
     */
    private static final String SQL_GET_DETAILS_GROUP = "SELECT d.DetailID, d.DetailName, d.GroupName, d.Value FROM tblMMUProfilesOutletEditDetails d WHERE d.GroupOrder IN ([group_order]) ORDER BY d.GroupOrder, d.DetailOrder";

    private DbRequisitesForEdit() {
    }

    /**
     * Returns map contains details from db as {Name,Value}
     * NOTE: only {@param groupOrder} are contained in this map
     * For General group of detais {@param groupOrder=0}
     * For General Contact group of detais {@param groupOrder=1}
     *
     * @param groupOrder - group identificator
     * @return map contains details from db as {Name,Value}
     */
    public static HashMap<String, Boolean> getRequisitesForEditGroup(Integer[] groupOrder) {
        // TextUtils.join turns {0, 1} into "0,1", so the query ends with IN (0,1).
        List<Model> list = MainDbProvider.queryForList(Model::new, SQL_GET_DETAILS_GROUP.replace("[group_order]", TextUtils.join(",", groupOrder)));

        HashMap<String, Boolean> map = new HashMap<>(list.size());
        // Rows go in query order, so when two rows share a DetailName the one read last wins.
        for (Model item : list) {
            map.put(item.name, item.value);
        }
        return map;
    }

    public static class Model {
        @Column(name = "DetailID")
        public int id;
        @Column(name = "DetailName")
        public String name;
        @Column(name = "GroupName")
        public String groupName;
        @Column(name = "Value")
        public boolean value;

        public Model() {
        }

        public Model(Cursor cursor) {
            this.id = cursor.getInt(cursor.getColumnIndex("DetailID"));
            this.name = cursor.getString(cursor.getColumnIndex("DetailName"));
            this.groupName = cursor.getString(cursor.getColumnIndex("GroupName"));
            // A stored Value of 0 gives false; any other number, such as 1, gives true.
            this.value = cursor.getInt(cursor.getColumnIndex("Value")) != 0;
        }

        public Model(Model model) {
            this.id = model.id;
            this.name = model.name;
            this.groupName = model.groupName;
            this.value = model.value;
        }

        @Override
        public int hashCode() {
            // For name "Fax" and group "Contacts" this hashes "FaxContacts".
            return (name + groupName).hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass()) {
                // A String is compared with name alone, so a Model named "Fax" equals "Fax".
                if (obj instanceof String)
                    return name.equals(obj);
                return false;
            }
            // Two Models match when their toString texts match, that is id, name and groupName;
            // value is not compared.
            return this.toString().equals(obj.toString());

        }

        @Override
        public String toString() {
            return id + ", " + name + "' " + groupName;
        }

        @Override
        public Model clone() {
            return new Model(this);
        }
    }
}
