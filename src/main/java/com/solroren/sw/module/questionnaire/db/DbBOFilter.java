/*
 * Builds SQL fragments that narrow and order the business objects listed in a questionnaire
 * section. getBoTypes asks the database which object types a questionnaire's sections use.
 * getAdditionalFilter joins product-classifier, POS-classifier, UPL and text-search conditions
 * into one string, and getSortSql builds the ORDER BY clause. The classifier and UPL fragments
 * each start with AND or are empty, so they extend a WHERE clause built elsewhere. These three
 * apply only when the section has filter sorting; the search part is added whenever search text is
 * present.
 */
package com.solroren.sw.module.questionnaire.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireFilterHolder;

public class DbBOFilter
{
	/**
	 * Object type codes. Because they are 1 and 2, the distinct sum in SQL_BO_TYPES identifies the
	 * mix: 1 for products only, 2 for equipment only, 3 for both.
	 */
	public final static int BO_PRODUCT = 1;
	public final static int BO_EQUIPMENT = 2;

    /**
     * Returns a single number, the sum of the distinct ObjectType values across all sections of
     * the given document.
     */
    private static final String SQL_BO_TYPES = "SELECT sum(DISTINCT dbo.ObjectType) boTypes " +
            "FROM tblDocumentSections ds " +
            "INNER JOIN tblDocumentBO dbo ON ds.BO_Id = dbo.BO_Id " +
            "WHERE ds.Document_Id = '[questionnaireId]'";

    public static int getBoTypes(String pQuestionnaireId) {
        // quotes are doubled so the id stays inside the SQL string literal
        return MainDbProvider.queryForInt(SQL_BO_TYPES.replace("[questionnaireId]", pQuestionnaireId.replace("'", "''")));
    }

    private static final String SQL_UPL_FILTER_CONDITION =
            " AND ( Reference_id IN ( " +
                    "SELECT 'I_' || ui.Item_id " +
                    "FROM tblUplProperties up, tblUplPropertiesByItem ui " +
                    "WHERE up.upl_id IN([uplFilterItems]) " +
                    "AND up.upl_id=ui.upl_id " +
                    "AND up.objectType=[objectType] " +
                    ") ) ";

    private static final String[] PRODUCT_SEARCH_CONDITION = {
            "ProductCode",
            "ProductName",
            "EANCode"};

    private static final String[] POS_SEARCH_CONDITION = {
            "ScanCode",
            "POS_Name",
            "Invent_No",
            "Serial_No"};

    private static final String[] HL_CODE_SEARCH_CONDITION = {
            "ProductCombineName",
            "ProductCombineShortName",
            "ProductCombineCode"
    };

    /**
     * Without filter sort, only the search fragment and a trailing space are returned; with empty
     * search text that is just " ".
     */
    static String getAdditionalFilter(Section section, QuestionnaireFilterHolder filters) {
        StringBuilder filtersString = new StringBuilder();
        if (section.hasFilterSort()) {
            ProductFiltersTreeAdapter.ProductInfoModel productInfoModel = filters.getFilterProductInfo();
            // Replaces the empty builder with the product fragment. The POS fragment, a space and
            // the UPL fragment are then appended in that order.
            filtersString = getProductClassifierFilter(productInfoModel);

            StringBuilder posClassifierString = getPosClassifierFilter(filters);
            String uplString = getUplFilter(section.getBOType(), filters.getUplIds());
            filtersString.append(posClassifierString).append(" ").append(uplString);
        }

        String searchString = getSearchString(section, filters.getSearchOrder());
        filtersString.append(searchString).append(" ");

        return filtersString.toString();
    }


    /**
     * A null sort string means no ordering and yields an empty string instead of a bare ORDER BY.
     */
    static String getSortSql(QuestionnaireFilterHolder filters) {
        String sortString = filters.getSortString();
        if (sortString == null){
            return "";
        }
        return "ORDER BY " + sortString;
    }

    /**
     * Builds one parenthesised group that ORs together whichever of categories, groups and types
     * are non-null. For example, categories [1,2] and types [5] give " AND (ProdCategory_Id IN
     * (1,2)  OR  ProductType_Id IN (5) ) ". A null model, or all three lists null, gives an empty
     * builder.
     */
    private static StringBuilder getProductClassifierFilter(ProductFiltersTreeAdapter.ProductInfoModel productInfoModel) {
        StringBuilder prodClassifier = new StringBuilder();

        if (productInfoModel != null) {

            if (productInfoModel.categories != null) {
                prodClassifier.append(" AND (ProdCategory_Id IN (");
                prodClassifier.append(TextUtils.join(",", productInfoModel.categories));
                prodClassifier.append(") ");
            }
            if (productInfoModel.groups != null) {
                // The first non-null list opens the group with " AND ("; later lists join it with
                // " OR ".
                prodClassifier.append(productInfoModel.categories != null ? " OR " : " AND (");
                prodClassifier.append(" ProdGroup_Id IN (");
                prodClassifier.append(TextUtils.join(",", productInfoModel.groups));
                prodClassifier.append(") ");
            }
            if (productInfoModel.types != null) {
                prodClassifier.append(productInfoModel.categories == null && productInfoModel.groups == null ? " AND (" : " OR ");
                prodClassifier.append(" ProductType_Id IN (");
                prodClassifier.append(TextUtils.join(",", productInfoModel.types));
                prodClassifier.append(") ");
            }

            // Closes the group opened by whichever list came first; skipped when no list opened
            // it.
            if (productInfoModel.categories != null || productInfoModel.groups != null || productInfoModel.types != null)
                prodClassifier.append(") ");
        }
        return prodClassifier;
    }

    /**
     * Only the most specific POS level is used: type wins over group, and group over category,
     * with -1 marking a level as unset. For example, type -1 and group 7 give " AND
     * PosGroup_id=7".
     */
    private static StringBuilder getPosClassifierFilter(QuestionnaireFilterHolder filterHolder) {
        StringBuilder posClassifier = new StringBuilder();

        if (filterHolder.getTypeId() != -1) {
            posClassifier.append(" AND PosType_id=" + filterHolder.getTypeId());
        } else if (filterHolder.getGroupId() != -1) {
            posClassifier.append(" AND PosGroup_id=" + filterHolder.getGroupId());
        } else if (filterHolder.getCategoryId() != -1) {
            posClassifier.append(" AND PosCategory_id=" + filterHolder.getCategoryId());
        }
        return posClassifier;
    }

    /**
     * uplIds is inserted as-is into IN(...), so it must already be a comma-separated list. Null
     * means no UPL filter and yields "".
     */
    private static String getUplFilter(int boType, String uplIds) {
        String sql = ""; /*if there is no filter */
        if (uplIds != null) {
                sql = SQL_UPL_FILTER_CONDITION.replace("[uplFilterItems]", uplIds);
            sql = sql.replace("[objectType]", String.valueOf(boType));
        }
        return sql;
    }

    /**
     * Chooses the searched columns by the section's object type: product code, name and EAN for 1;
     * scan code, name, inventory and serial numbers for 2; product combine columns for anything
     * else. Null or empty text gives "".
     */
    private static String getSearchString(Section section, String filterLetters){
        String search = "";

        if(!TextUtils.isEmpty(filterLetters)) {
            switch (section.getBOType()) {
                case DbBOFilter.BO_PRODUCT:
                    search = Utils.genSearchStr(DbBOFilter.PRODUCT_SEARCH_CONDITION, filterLetters);
                    break;
                case DbBOFilter.BO_EQUIPMENT:
                    search = Utils.genSearchStr(DbBOFilter.POS_SEARCH_CONDITION, filterLetters);
                    break;
                default:
                    search = Utils.genSearchStr(DbBOFilter.HL_CODE_SEARCH_CONDITION, filterLetters);
            }
        }
        return search;
    }
}
