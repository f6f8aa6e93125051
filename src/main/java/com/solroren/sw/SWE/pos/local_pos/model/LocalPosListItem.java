/*
 * Value holder for one row of the local POS list: id, name, preformatted info text, existence and
 * condition codes, comment, and a flag saying whether existence may be set. Every field is set
 * once in the constructor and only read afterwards through getters.
 */
package com.solroren.sw.SWE.pos.local_pos.model;

public class LocalPosListItem {
    private String mLocalPosId;
    private String mLocalPosName;
    private String mFormattedInfo;
    private int mEquipmentExists;
    private int mEquipmentState;
    private String mComments;
    private boolean mCanSetExists;

    /**
     * Package-private, so only classes in the model package can create items; values are stored as
     * given, nulls included, with no checks.
     */
    LocalPosListItem(String itemId,
                     String name,
                     int existence,
                     int equipmentState,
                     String comment,
                     String info,
                     boolean canSetExists) {
        mLocalPosId = itemId;
        mLocalPosName = name;
        mEquipmentExists = existence;
        mEquipmentState = equipmentState;
        mComments = comment;
        mFormattedInfo = info;
        mCanSetExists = canSetExists;
    }

    public String getLocalPosId() {
        return mLocalPosId;
    }

    public String getLocalPosName() {
        return mLocalPosName;
    }

    public String getFormattedInfo() {
        return mFormattedInfo;
    }

    public int getEquipmentExists() {
        return mEquipmentExists;
    }

    public int getEquipmentState() {
        return mEquipmentState;
    }

    public String getComments() {
        return mComments;
    }

    public boolean canSetExists() {
        return mCanSetExists;
    }
}
