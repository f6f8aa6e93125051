package com.solroren.sw.general.promo.model;

/**
 * A name with its comment, e.g. one promo support (tblPromoSupports Name, Comment).
 */
public class SimpleModelNameComment {
    private final String mName;
    private final String mComment;

    public SimpleModelNameComment(String name, String comment) {
        mName = name;
        mComment = comment;
    }

    public String getName() {
        return mName;
    }

    public String getComment() {
        return mComment;
    }
}
