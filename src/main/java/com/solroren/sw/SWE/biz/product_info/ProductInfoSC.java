/*
 * Builds the SQL text that reads one product's details by substituting placeholders in a fixed
 * template. setQueryParams must run before getSqlCommand, because the customer id is only set
 * there. The F_ constants index the result columns.
 */
package com.solroren.sw.SWE.biz.product_info;

import ra.dbengine.SqlCommand;

public class ProductInfoSC extends SqlCommand {
	
	/**
	 * Column positions follow the select-list order, so ProductCode is 0 and UseQuants, the last
	 * column, is 18.
	 */
	public static final int F_PROD_CODE = 0;
	public static final int F_LOCAL_PROD_CODE = 1;
	public static final int F_PROD_SHORT_NAME = 2;
	public static final int F_PROD_NAME = 3;
	public static final int F_UNIT_WEIGHT = 4;
	public static final int F_PROD_VOLUME = 5;
	public static final int F_PACKAGE_QTY = 6;
	public static final int F_PROD_SHORT_CATEGORY = 7;
	public static final int F_PROD_CATEGORY = 8;
	public static final int F_PROD_SHORT_GROUP = 9;
	public static final int F_PROD_GROUP = 10;
	public static final int F_PROD_SHORT_TYPE = 11;
	public static final int F_PROD_TYPE = 12;
	public static final int F_EAN_CODE = 13;	
	public static final int F_UNIT_NAME = 14;
	public static final int F_SERVICE_BIT = 15;
	public static final int F_LOCAL_MIX = 16;
	public static final int F_PRICE = 17;
	public static final int F_QUANT_QTY = 18;
	/** symbolic constant corresponding to absence of payform id (no payform) */
	public static final long EMPTY_PAYMORM = Long.MIN_VALUE;
	/**
	 * These extra FROM entries are added only when a payform is given, and they limit the product
	 * to that payform's price list.
	 */
	private static final String sPayformTblsClause = "tblPayforms pf,tblPriceList pl,";
	/**
	 * The %s placeholder receives the payform id through String.format; the clause starts with AND
	 * because it follows the unit join.
	 */
	private static final String sPayformIdClause = "AND pl.Payform_id = %s AND pl.Product_id = p.Product_id AND pl.Payform_id = pf.PayForm_id ";

	private long mProductId;
	private long mPayformId;
	/**
	 * This field stays null until setQueryParams runs, and String.replace throws
	 * NullPointerException on a null replacement.
	 */
	private String mCustId;

	/**
	 * Decimals are rendered as an integer part, a dot and zero-padded rounded digits; for example,
	 * weight 1.25 gives 1, then 1250.5 truncated to 1250, then the last three digits of
	 * '00001250', which is '1.250'. Local names are used only when preferences 52 and 53 are both
	 * '1'. Quant_Qty is returned only when the UseQuants option is non-zero.
	 */
	private static final String sSqlCmd =

			"SELECT " +
					"ProductCode," +
					"IFNULL(LocalProductCode, '')LocalProductCode," +
					"IFNULL((CASE WHEN useLocalNames THEN LocalProductShortName ELSE ProductShortName END), ProductShortName ) ShortName," +
					"IFNULL((CASE WHEN useLocalNames THEN LocalProductName ELSE ProductName END), ProductName ) FullName," +
					"CASE " +
					"WHEN IFNULL(LocalUnitWeight, 0)!=0 THEN CAST(LocalUnitWeight AS int)||'.'||substr('0000'||CAST(LocalUnitWeight*1000+0.5 AS int),-3,3)" +
					"WHEN IFNULL(UnitWeight, 0)!=0 THEN CAST(UnitWeight AS int)||'.'||substr('0000'||CAST(UnitWeight*1000+0.5 AS int),-3,3)" +
					"ELSE '0.000' END UnitWeight," +
					"CAST(ProductVolume AS int)||'.'||substr('00000'||CAST(ProductVolume*10000+0.5 AS int),-4,4) ProductVolume," +
					"CASE " +
					"WHEN IsProductWeight THEN CAST(IFNULL(LocalPackageQTY,Package_QTY) AS int)||'.'||substr('0000'||CAST(IFNULL(LocalPackageQTY,Package_QTY)*1000+0.5 AS int),-3,3)" +
					"ELSE CAST(IFNULL(LocalPackageQTY,Package_QTY) AS int) " +
					"END Package_QTY_Loc," +
					"pc.ProdCategoryShortName," +
					"pc.ProdCategoryName," +
					"pgr.ProdGroupShortName," +
					"pgr.ProdGroupName," +
					"pt.ProductTypeShortName," +
					"pt.ProdTypeName," +
					"IFNULL(EANCode, '-')EANCode," +
					"UNIT_Name," +
					"ServiceBit," +
					""+
					"CASE WHEN IFNULL(LocalIsMix, 0)!=0 THEN (" +
                "\tSELECT group_concat(IFNULL((CASE WHEN useLocalNames THEN LocalProductName ELSE ProductName END), ProductName) || ' &nbsp;' || pd.ComponentQTY, '<br/>') " +
                "FROM tblProducts INNER JOIN ( SELECT ComponentCode, ComponentQTY FROM tblLocalProductDetails pd WHERE pd.LocalProductCode = p.LocalProductCode ) pd " +
                "ON ProductCode == pd.ComponentCode ) " +
						"ELSE '' END LocalMix,"+
						""+
					"CAST(P_Price AS int)||'.'||substr('000'||CAST(P_Price*100+0.5 AS int),-2,2)P_Price,"+
					"CASE WHEN a.Value!=0 THEN p.Quant_Qty ELSE '' END UseQuants " +
					"FROM " +
					"(SELECT Value FROM tblMobileModuleUserOptions WHERE Code='UseQuants') a," +
                    "( SELECT IfNULL( pp.LocalProductCode, lp.LocalProductCode ) LocalProductCode, IfNULL( pp.LocalProductShortName, lp.LocalProductShortName ) LocalProductShortName, IfNULL( pp.LocalProductName, lp.LocalProductName ) LocalProductName, pp.* FROM tblProducts pp LEFT JOIN tblLocalProducts lp ON pp.product_id = lp.product_id AND lp.cust_id = IfNULL( nullif([custId] ,- 1), ( SELECT cust_id FROM tblOutletCardH WHERE edit = 1 LIMIT 1 ))) p," +
					"tblUnits u," +
					"[payformTblsClause] " +
					"tblProductCategory pc," +
					"tblProductGroups pgr," +
					"tblProductTypes pt," +
					"(SELECT COUNT(*)= 2 useLocalNames FROM tblPreferences WHERE pref_id IN(52, 53) AND PrefValue = '1')" +
					"WHERE p.Product_id = [productId] AND p.Unit_Id = u.Unit_Id [payformIdClause] AND p.ProdCategory_Id = pc.ProdCategory_Id AND p.ProdGroup_Id = pgr.ProdGroup_Id " +
					"AND p.ProductType_Id = pt.ProductType_Id";

	/**
	 * Ids are inlined as literal text. A customer id of -1 becomes NULL through nullif, so the
	 * local-product join falls back to the customer of the outlet card with edit = 1.
	 */
	@Override
	public String getSqlCommand() {
		String sqlCommand = sSqlCmd
				.replace("[productId]", String.valueOf(mProductId))
				.replace("[custId]", mCustId);

		// Without a payform, both placeholders are removed, which drops the price-list tables and
		// their join conditions.
		if (mPayformId == EMPTY_PAYMORM) {
			sqlCommand = sqlCommand
					.replace("[payformTblsClause]", "")
					.replace("[payformIdClause]", "");
		} else {
			sqlCommand = sqlCommand
					.replace("[payformTblsClause]", sPayformTblsClause)
					.replace("[payformIdClause]", String.format(sPayformIdClause, mPayformId));
		}

		return sqlCommand;
	}

	/**
	 * Resets the customer id to "-1", which selects the outlet-card fallback in the template.
	 */
	public void setQueryParams(long payformId, long productId) {
		mProductId = productId;
		mPayformId = payformId;
		mCustId = "-1";
	}

	public void setQueryParams(long payformId, long productId, String custId) {
        setQueryParams(payformId,productId);
        // A null custId is treated the same as the two-argument form.
        mCustId = custId == null ? "-1" : custId;
    }
}
