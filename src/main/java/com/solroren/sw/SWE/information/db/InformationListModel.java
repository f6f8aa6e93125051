/*
 * Plain row model: each public field is bound by @Column to a named result column, carrying the
 * information's id, short name, destination and its name, type name, two boolean flags and an
 * integer view status.
 */
package com.solroren.sw.SWE.information.db;

import com.solroren.sw.corelib.db.collection.Column;

public class InformationListModel {
    @Column(name = "Info_Id")
    public String info_Id;
    @Column(name = "Name")
    public String info_ShortName;
    @Column(name = "DestinationName")
    public String informationDestinationName;
    @Column(name = "Destination")
    public String destination;

    @Column(name = "InformationTypeName")
    public String informationTypeName;

    @Column(name = "LoadContent")
    public boolean isLoadContent;

    @Column(name = "ReadyToUse")
    public boolean readyToUse;

    @Column(name = "ViewStatus")
    public int viewStatus;
}
