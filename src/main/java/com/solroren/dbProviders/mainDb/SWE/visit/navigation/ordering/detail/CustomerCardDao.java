/*
 * Factory for the customer-card query: get() returns a new CustomerCardDao_Impl that maps rows to
 * CustomerCardModel.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.detail;

import java.util.List;

public abstract class CustomerCardDao {

  public static CustomerCardDao get() {
      return new CustomerCardDao_Impl();
  }

  public abstract List<CustomerCardModel> getPromoList(String query);
}
