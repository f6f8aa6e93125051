/*
 * Declares the product-tree query. get builds a new OrderingDao_Impl, whose ResultSet keeps its
 * cursor open until close is called.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering;

import com.solroren.dbAnnotations.ResultSet;

abstract public class OrderingDao {

    abstract public ResultSet<ProductTreeListEntity> getProductTreeListEntitys(String prodCatId);

    public static OrderingDao get() {
        return new OrderingDao_Impl();
    }
}
