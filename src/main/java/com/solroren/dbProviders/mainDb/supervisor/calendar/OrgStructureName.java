/*
 * ID, display name and level name of one organisational-structure node; copy returns a new
 * instance with the same three values.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

public class OrgStructureName {
    public String mId;
    public String mName;
    public String mLvlName;

    public OrgStructureName copy() {
        OrgStructureName copyItem = new OrgStructureName();
        copyItem.mId = this.mId;
        copyItem.mName = this.mName;
        copyItem.mLvlName = this.mLvlName;
        return copyItem;
    }
}
