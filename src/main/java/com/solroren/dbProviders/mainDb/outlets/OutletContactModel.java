/*
 * Serializable holder for one outlet contact row, filled field by field by OutletContactDao_Impl;
 * contactId is text while outletId is numeric.
 */
package com.solroren.dbProviders.mainDb.outlets;

import java.io.Serializable;

public class OutletContactModel implements Serializable {
    public String contactId;
    public long outletId;
    public String fullName;
    public String position;
    public int positionId;
    public String phoneNumber;
    public String email;
    public boolean canBeDeleted;
    public boolean isNew;
}
