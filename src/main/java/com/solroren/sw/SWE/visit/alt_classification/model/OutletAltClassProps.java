package com.solroren.sw.SWE.visit.alt_classification.model;

/**
 * Class that represents every item separately.
 * Class is storing information about group,type and comments that added for this item.
 */

public class OutletAltClassProps {
    private String mGroupName;
    private String mTypeName;
    private String mHtmlComment;

    /**
     * When built by getClassification, the values are the three query columns in order, and the
     * comment is never null.
     */
    public OutletAltClassProps(String groupName, String typeName, String htmlComment) {
        mGroupName = groupName;
        mTypeName = typeName;
        mHtmlComment = htmlComment;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public String getTypeName() {
        return mTypeName;
    }

    public String getHtmlComment() {
        return mHtmlComment;
    }

}
