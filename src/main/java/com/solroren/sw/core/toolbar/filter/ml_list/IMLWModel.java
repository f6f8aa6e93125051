/*
 * Parcelable contract for an item with an id, a name, a child count and a parent flag.
 */
package com.solroren.sw.core.toolbar.filter.ml_list;

import android.os.Parcelable;

public interface IMLWModel extends Parcelable{

    public abstract int getChildCount();

    public abstract String getId();

    public abstract String getName();

    public abstract boolean hasParent();
}
