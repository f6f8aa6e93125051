/*
 * Row of photo data whose public fields are matched by the names in each @Column annotation: image
 * id and name, photo type, item type, comment and a start-image flag.
 */
package com.solroren.sw.module.content.model;

import com.solroren.sw.corelib.db.collection.Column;

public class PhotoModel {
    @Column(name = "ImageID")
    public String imageId;
    @Column(name = "ImageName")
    public String imageName;
    @Column(name = "PhotoTypeId")
    public int photoTypeId;
    @Column(name = "PhotoTypeName")
    public String photoTypeName;
    @Column(name = "ItemType")
    public int itemType;
    @Column(name = "Comment")
    public String comment;
    @Column(name = "IsStartImage")
    public boolean isStartImage;
}
