/*
 * Looks up order type facts for a pay form or an order type by substituting ids into SQL text. The
 * boolean checks use hasRows, so they are true as soon as one row matches. The class implements
 * BaseColumns and SysInfoStatusColumns only to share their column-name constants.
 */
package com.solroren.sw.SWE.db.units;

import android.provider.BaseColumns;

import com.solroren.dbProviders.MainDbProvider;

public class DbOrderTypes implements BaseColumns, SysInfoStatusColumns {

    private static final String sGET_ORDER_TYPE_BY_PAYFORM_QUERY = "SELECT OrderType FROM tblPayForms WHERE PayForm_Id=[payFormId]";
    private static final String GET_ORDER_TYPE_BY_PAYFORM_AND_TYPE = "SELECT pf.OrderType " +
            "FROM tblPayFormsByTypes pft " +
            "LEFT JOIN tblPayForms pf ON pf.PayForm_Id = pft.PayForm_Id " +
            "WHERE pft.PayForm_Id = [payFormId] AND pft.PayFormType = [payFormType] ";
    /**
     * Matches only when some outlet card is being edited (Edit=1), the UseQuants option is
     * non-zero, and the pay form's order type is neither a return nor lacking IsQuant.
     */
    private static final String sUSE_QUANTS_QUERY = "SELECT 1 " +
            "FROM tblOutletCardH c, tblMobileModuleUserOptions a, tblPayForms f, tblOrderTypes t " +
            "WHERE c.Edit=1 AND a.Code='UseQuants' AND a.Value!=0 AND f.PayForm_Id=[payformId] AND f.OrderType=t.OrderType AND t.IsReturn=0 AND t.IsQuant";
    private static final String sORDER_TYPE_IS_BONUS = "SELECT 1 FROM tblOrderTypes WHERE OrderType=[orderTypeId] AND IsBonus";
    private static final String sORDER_TYPE_RETURNABLE_QUERY = "SELECT 1 FROM tblOrderTypes WHERE OrderType=[orderTypeId] AND IsReturn";

    public static int getOrderTypesByPayform(int payFormId){
        // The short result from queryForShort is widened to the int return type.
        return MainDbProvider.queryForShort(sGET_ORDER_TYPE_BY_PAYFORM_QUERY
                .replace("[payFormId]", Integer.toString(payFormId)));
    }

    /**
     * A null payFormType falls back to the single-table lookup. Otherwise the type-specific table
     * is checked, and the LEFT JOIN yields a null OrderType when the pay form is missing from
     * tblPayForms.
     */
    public static int getOrderTypesByPayform(int payFormId, Integer payFormType){
        if (payFormType == null)
            return getOrderTypesByPayform(payFormId);

        return MainDbProvider.queryForInt(GET_ORDER_TYPE_BY_PAYFORM_AND_TYPE
                .replace("[payFormId]", String.valueOf(payFormId))
                .replace("[payFormType]", String.valueOf(payFormType))
        );
    }

    public static boolean useQuants(int payFormId){
        return MainDbProvider.hasRows(sUSE_QUANTS_QUERY.replace("[payformId]", Integer.toString(payFormId)));
    }

    public static boolean isReturn(int orderTypeId){
        return MainDbProvider.hasRows(sORDER_TYPE_RETURNABLE_QUERY.replace("[orderTypeId]", Integer.toString(orderTypeId)));
    }

    public static boolean isBonus(int orderTypeId){
        return MainDbProvider.hasRows(sORDER_TYPE_IS_BONUS.replace("[orderTypeId]", Integer.toString(orderTypeId)));
    }
}
