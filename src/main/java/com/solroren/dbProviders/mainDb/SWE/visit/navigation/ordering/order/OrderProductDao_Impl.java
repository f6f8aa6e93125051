/*
 * Loads the order product list. A fully substituted SQL string is checked for leftover :name:
 * placeholders and run through MainDbProvider, then each row is copied into an
 * OrderProductListModel. Every column index is resolved by name once before the row loop, so the
 * query's aliases must match the strings below exactly. Nullable text columns keep SQL NULL as
 * Java null, integer flags become booleans, and numbers are read as int or double per field. The
 * cursor closes through try-with-resources and the caller gets a read-only list, empty when
 * nothing matches.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class OrderProductDao_Impl extends OrderProductDao {

  @Override
  public List<OrderProductListModel> getOrderProductList(String query) {
    // Guards against an unsubstituted placeholder such as ":productId:". The pattern needs a
    // letter plus at least one more word character between two colons, and it throws before any
    // query runs.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    else {
      // The cursor is closed on return and on any exception from the row reads, so the list is
      // fully built before the block exits.
      try (Cursor cursor = MainDbProvider.query(query)) {
        // Rows are appended in cursor order, so the list keeps whatever ordering the query's ORDER
        // BY produces.
        List<OrderProductListModel> _orderProductListModelsList = new ArrayList<OrderProductListModel>();
        // Column names come from the cursor itself, so they are available before the first
        // moveToNext, and each index lookup below uses the same array.
        String[] columnNames = cursor.getColumnNames();
        int _cursorIndexOfProductId = MainDbProvider.getColumnIndex(columnNames, "Product_Id");
        int _cursorIndexOfProductCode = MainDbProvider.getColumnIndex(columnNames, "ProductCode");
        // EANCode fills barcode. Several other aliases also differ from their fields, for example
        // PricePackages to productPrice, ProductStock to productStockValue, UNIT_Name to
        // basicUnitName and Quant_Qty to quantumValue.
        int _cursorIndexOfBarcode = MainDbProvider.getColumnIndex(columnNames, "EANCode");
        int _cursorIndexOfProductName = MainDbProvider.getColumnIndex(columnNames, "ProductName");
        int _cursorIndexOfOrderedQty = MainDbProvider.getColumnIndex(columnNames, "OrderedQty");
        int _cursorIndexOfProductIsWeight = MainDbProvider.getColumnIndex(columnNames, "IsProductWeight");
        int _cursorIndexOfProductPrice = MainDbProvider.getColumnIndex(columnNames, "PricePackages");
        int _cursorIndexOfDiscount = MainDbProvider.getColumnIndex(columnNames, "Discount");
        int _cursorIndexOfProductPriceDiscount = MainDbProvider.getColumnIndex(columnNames, "PriceDiscountPackages");
        int _cursorIndexOfProductStockValue = MainDbProvider.getColumnIndex(columnNames, "ProductStock");
        int _cursorIndexOfIsBonus = MainDbProvider.getColumnIndex(columnNames, "IsBonus");
        int _cursorIndexOfPricingPromoStockBounded = MainDbProvider.getColumnIndex(columnNames, "PricingPromoStockBounded");
        int _cursorIndexOfStockAccounting = MainDbProvider.getColumnIndex(columnNames, "StockAccounting");
        int _cursorIndexOfBonusOrderedQty = MainDbProvider.getColumnIndex(columnNames, "BonusOrderedQty");
        int _cursorIndexOfHLCode = MainDbProvider.getColumnIndex(columnNames, "HLCode");
        int _cursorIndexOfConsumerUnitId = MainDbProvider.getColumnIndex(columnNames, "ConsumerUnitId");
        int _cursorIndexOfBasicUnitQtyCurr = MainDbProvider.getColumnIndex(columnNames, "BasicUnitQtyCurr");
        int _cursorIndexOfConsumerUnitShortName = MainDbProvider.getColumnIndex(columnNames, "ConsumerUnitShortName");
        int _cursorIndexOfHasContent = MainDbProvider.getColumnIndex(columnNames, "HasContent");
        int _cursorIndexOfBasicUnitName = MainDbProvider.getColumnIndex(columnNames, "UNIT_Name");
        int _cursorIndexOfLastSold = MainDbProvider.getColumnIndex(columnNames, "LastSold");
        int _cursorIndexOfDistribution = MainDbProvider.getColumnIndex(columnNames, "Distribution");
        int _cursorIndexOfFacing = MainDbProvider.getColumnIndex(columnNames, "Facing");
        int _cursorIndexOfDistributionNecessary = MainDbProvider.getColumnIndex(columnNames, "DistributionNecessary");
        int _cursorIndexOfRecommendedQty = MainDbProvider.getColumnIndex(columnNames, "RecommendedQty");
        int _cursorIndexOfQuantumValue = MainDbProvider.getColumnIndex(columnNames, "Quant_Qty");
        int _cursorIndexOfStockNegative = MainDbProvider.getColumnIndex(columnNames, "StockNegative");
        int _cursorIndexOfO = MainDbProvider.getColumnIndex(columnNames, "O");
        int _cursorIndexOfMAnalogState = MainDbProvider.getColumnIndex(columnNames, "analogState");
        int _cursorIndexOfVisitsData = MainDbProvider.getColumnIndex(columnNames, "ProductVisits");
        int _cursorIndexOf__rowid__ = MainDbProvider.getColumnIndex(columnNames, "__rowid__");
        int _cursorIndexOfCodePLU = MainDbProvider.getColumnIndex(columnNames, "CodePLU");
        // promoDiscount, saleDiscount and contractTermDiscount are read as doubles, while the
        // Discount column above is kept as text.
        int _cursorIndexOfProductDiscount = MainDbProvider.getColumnIndex(columnNames, "promoDiscount");
        int _cursorIndexOfSaleDiscount = MainDbProvider.getColumnIndex(columnNames, "saleDiscount");
        int _cursorIndexOfContractTermDiscount = MainDbProvider.getColumnIndex(columnNames, "contractTermDiscount");
        int _cursorIndexOfPriceMode = MainDbProvider.getColumnIndex(columnNames, "priceMode");
        int _cursorIndexOfPromoActivitiesId = MainDbProvider.getColumnIndex(columnNames, "PromoActivities_ID");
        int _cursorIndexOfProductPackageQty = MainDbProvider.getColumnIndex(columnNames, "ProductPackageQty");
        int _cursorIndexOfPlacementInOutlet = MainDbProvider.getColumnIndex(columnNames, "placementInOutlet");
        int _cursorIndexOfSpecialPrice = MainDbProvider.getColumnIndex(columnNames, "specialPrice");
        // Each iteration creates a new model, so no item shares state with another.
        while(cursor.moveToNext()) {
          final OrderProductListModel _item;
          _item = new OrderProductListModel();
          _item.productId = cursor.getInt(_cursorIndexOfProductId);

          if (cursor.isNull(_cursorIndexOfProductCode)) {
              _item.productCode = null;
          } else {
              _item.productCode = cursor.getString(_cursorIndexOfProductCode);
          }

          // The barcode goes through a temporary before assignment, which gives the same result as
          // the direct null checks on the other text columns.
          String _tmp;
          if (cursor.isNull(_cursorIndexOfBarcode)) {
              _tmp = null;
          } else {
              _tmp = cursor.getString(_cursorIndexOfBarcode);
          }
          _item.barcode = _tmp;

          if (cursor.isNull(_cursorIndexOfProductName)) {
              _item.productName = null;
          } else {
              _item.productName = cursor.getString(_cursorIndexOfProductName);
          }
          // OrderedQty is read as a double, so fractional amounts such as 1.5 are kept.
          _item.orderedQty = cursor.getDouble(_cursorIndexOfOrderedQty);
          final long _tmp_1;
          // Flag columns are read as long and mapped with != 0, so 1 gives true and 0 gives false.
          // The same pattern fills isBonus, pricingPromoStockBounded, stockAccounting, hasContent,
          // distributionNecessary and stockNegative.
          _tmp_1 = cursor.getLong(_cursorIndexOfProductIsWeight);
          _item.productIsWeight = _tmp_1 != 0;

          // PricePackages, Discount and PriceDiscountPackages are copied as strings, not numbers,
          // so the text the query returns reaches the model unchanged.
          if (cursor.isNull(_cursorIndexOfProductPrice)) {
              _item.productPrice = null;
          } else {
              _item.productPrice = cursor.getString(_cursorIndexOfProductPrice);
          }

          if (cursor.isNull(_cursorIndexOfDiscount)) {
              _item.discount = null;
          } else {
              _item.discount = cursor.getString(_cursorIndexOfDiscount);
          }

          if (cursor.isNull(_cursorIndexOfProductPriceDiscount)) {
              _item.productPriceDiscount = null;
          } else {
              _item.productPriceDiscount = cursor.getString(_cursorIndexOfProductPriceDiscount);
          }
          // ProductStock is read as a double into productStockValue, separately from the
          // StockAccounting and StockNegative flags read below.
          _item.productStockValue = cursor.getDouble(_cursorIndexOfProductStockValue);
          final long _tmp_2;
          _tmp_2 = cursor.getLong(_cursorIndexOfIsBonus);
          _item.isBonus = _tmp_2 != 0;
          final long _tmp_3;
          _tmp_3 = cursor.getLong(_cursorIndexOfPricingPromoStockBounded);
          _item.pricingPromoStockBounded = _tmp_3 != 0;
          final long _tmp_4;
          _tmp_4 = cursor.getLong(_cursorIndexOfStockAccounting);
          _item.stockAccounting = _tmp_4 != 0;
          _item.bonusOrderedQty = cursor.getDouble(_cursorIndexOfBonusOrderedQty);

          if (cursor.isNull(_cursorIndexOfHLCode)) {
              _item.HLCode = null;
          } else {
              _item.HLCode = cursor.getString(_cursorIndexOfHLCode);
          }
          _item.consumerUnitId = cursor.getInt(_cursorIndexOfConsumerUnitId);
          _item.basicUnitQtyCurr = cursor.getDouble(_cursorIndexOfBasicUnitQtyCurr);

          if (cursor.isNull(_cursorIndexOfConsumerUnitShortName)) {
              _item.consumerUnitShortName = null;
          } else {
              _item.consumerUnitShortName = cursor.getString(_cursorIndexOfConsumerUnitShortName);
          }
          final long _tmp_5;
          _tmp_5 = cursor.getLong(_cursorIndexOfHasContent);
          _item.hasContent = _tmp_5 != 0;

          // UNIT_Name fills basicUnitName, which is separate from the ConsumerUnitShortName read
          // just above.
          if (cursor.isNull(_cursorIndexOfBasicUnitName)) {
              _item.basicUnitName = null;
          } else {
              _item.basicUnitName = cursor.getString(_cursorIndexOfBasicUnitName);
          }
          // LastSold is read as an int here, whereas the customer-card loader keeps its LastSold
          // column as text.
          _item.lastSold = cursor.getInt(_cursorIndexOfLastSold);

          if (cursor.isNull(_cursorIndexOfDistribution)) {
              _item.distribution = null;
          } else {
              _item.distribution = cursor.getString(_cursorIndexOfDistribution);
          }

          if (cursor.isNull(_cursorIndexOfFacing)) {
              _item.facing = null;
          } else {
              _item.facing = cursor.getString(_cursorIndexOfFacing);
          }
          final long _tmp_6;
          _tmp_6 = cursor.getLong(_cursorIndexOfDistributionNecessary);
          _item.distributionNecessary = _tmp_6 != 0;
          _item.recommendedQty = cursor.getDouble(_cursorIndexOfRecommendedQty);
          _item.quantumValue = cursor.getInt(_cursorIndexOfQuantumValue);
          final long _tmp_7;
          _tmp_7 = cursor.getLong(_cursorIndexOfStockNegative);
          _item.stockNegative = _tmp_7 != 0;
          _item.O = cursor.getDouble(_cursorIndexOfO);
          _item.mAnalogState = cursor.getInt(_cursorIndexOfMAnalogState);

          // ProductVisits fills visitsData as raw text; any structure inside it is left to the
          // caller.
          if (cursor.isNull(_cursorIndexOfVisitsData)) {
              _item.visitsData = null;
          } else {
              _item.visitsData = cursor.getString(_cursorIndexOfVisitsData);
          }
          // The __rowid__ alias is read as an int into the field of the same name.
          _item.__rowid__ = cursor.getInt(_cursorIndexOf__rowid__);

          if (cursor.isNull(_cursorIndexOfCodePLU)) {
              _item.codePLU = null;
          } else {
              _item.codePLU = cursor.getString(_cursorIndexOfCodePLU);
          }
          _item.promoDiscount = cursor.getDouble(_cursorIndexOfProductDiscount);
          _item.saleDiscount = cursor.getDouble(_cursorIndexOfSaleDiscount);
          _item.contractTermDiscount = cursor.getDouble(_cursorIndexOfContractTermDiscount);
          // priceMode and PromoActivities_ID are read as int codes; this loader does not interpret
          // them.
          _item.priceMode = cursor.getInt(_cursorIndexOfPriceMode);
          _item.promoActivities_Id = cursor.getInt(_cursorIndexOfPromoActivitiesId);
          _item.mProductPackageQty = cursor.getDouble(_cursorIndexOfProductPackageQty);

          if (cursor.isNull(_cursorIndexOfPlacementInOutlet)) {
              _item.placementInOutlet = null;
          } else {
              _item.placementInOutlet = cursor.getString(_cursorIndexOfPlacementInOutlet);
          }

          // specialPrice, like barcode, is staged in a local and kept as text, so a NULL special
          // price stays null rather than becoming a number.
          String _tmp_8;
          if (cursor.isNull(_cursorIndexOfSpecialPrice)) {
              _tmp_8 = null;
          } else {
              _tmp_8 = cursor.getString(_cursorIndexOfSpecialPrice);
          }
          _item.specialPrice = _tmp_8;
          _orderProductListModelsList.add(_item);
        }
        // Wrapped as unmodifiable after the last row, so callers can read the list but cannot
        // change its size.
        return Collections.unmodifiableList(_orderProductListModelsList);
      }
    }
  }
}
