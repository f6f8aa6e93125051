/*
 * Maps LKey and LValue from the local POS states query by column name.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos.db;

import com.solroren.sw.corelib.db.collection.Column;

public class LocalPosStateModel {
    @Column(name = "LKey")
    public int mLocalPosStateId;

    @Column(name = "LValue")
    public int mLocalPosStateName;
}
