/*
 * Row holder that maps the columns of an entity-to-content binding onto public fields by their
 * @Column names, plus an isBinding flag read from its own column.
 */
package com.solroren.sw.SWE.content.db;

import com.solroren.sw.corelib.db.collection.Column;

public class ContentBindingModel {

    @Column(name = "EntityTypeId")
    public int mEntityTypeId;

    @Column(name = "EntityId")
    public String mEntityId;

    @Column(name = "ContentID")
    public String mContentId;

    @Column(name = "ContentName")
    public String mContentName;

    @Column(name = "Description")
    public String mDescription;

    @Column(name = "isBinding")
    public boolean isBinding;
}
