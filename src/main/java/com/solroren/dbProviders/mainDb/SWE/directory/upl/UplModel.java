/*
 * Serializable row holder for the UPL listing, where itemType 0 marks a type header row and 1 a
 * property row.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.upl;

import java.io.Serializable;

public class UplModel  implements Serializable {
    public int itemType;
    public int itemCount;
    public int typeId;
    public String typeName;
    public int uplId;
    public String uplName;
    public int uplObjectType;
}
