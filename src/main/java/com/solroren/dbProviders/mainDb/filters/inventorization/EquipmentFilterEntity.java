/*
 * Row holder for an equipment filter node keyed by model and type id.
 */
package com.solroren.dbProviders.mainDb.filters.inventorization;

public class EquipmentFilterEntity {
   public long mModelId;
   public long mTypeId;
   public String mName;
   public int mLevel;
   public int mMembersCount;
}
