/*
 * Builds the filter choices shown in a questionnaire table header, each with an SQL fragment that
 * narrows rows by one item's response. Table sections take their items either from the section's
 * data source, when it has an entry at the requested column, or from two database queries: the
 * first generates SQL text and the second runs it to list the section's document items with their
 * values. Every item becomes a FilterModel whose options come from getItemsForHeaderFilter. Those
 * fragments refer to the aliases rN.Item_Id and rN.ResponseValue, where N is the item's position
 * in the list. getDefaultFilter separately reads the section's stored default.
 */
package com.solroren.sw.module.questionnaire.header_filter.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.utils.CollectionUtils;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.module.questionnaire.components.SectionItem;
import com.solroren.sw.module.questionnaire.components.TableSectionItemFactory;
import com.solroren.sw.module.questionnaire.header_filter.TableQuestionnaireHeaderAdapter.DefaultFilterModel;
import com.solroren.sw.module.questionnaire.header_filter.TableQuestionnaireHeaderAdapter.FilterItemModel;
import com.solroren.sw.module.questionnaire.header_filter.TableQuestionnaireHeaderAdapter.FilterModel;
import com.solroren.sw.module.questionnaire.table_quest.QTDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DbHeaderFilters {

    /**
     * Placeholder that both templates replace textually with the section id; the surrounding
     * quotes belong to the templates.
     */
    private final static String SQL_PARAMETER_SECTION_ID = "[section_id]";

    /**
     * Returns one row with one column holding generated SQL: for each document item of the section
     * with a listed control type, ordered by SortOrder, it emits "SELECT '<DisplayValue>' name,
     * <ControlType> type, '<Item_Id>' itemId, group_concat(substr(v, 3), '$$$') value FROM
     * (<ListRuleExpr>)" and joins these with UNION ALL. Single quotes in DisplayValue are doubled,
     * and substr drops the first two characters of each value. An item without ListRuleExpr reads
     * from "SELECT NULL v", so its value is NULL. With no matching items the outer group_concat
     * yields NULL.
     */
    private final static String SQL_GET_HEADERS_ITEMS =
            "SELECT group_concat( 'SELECT '''||replace(di.DisplayValue, '''', '''''')||''' name, '||di.ControlType||' type, '''||di.Item_Id||''' itemId, group_concat(substr(v, 3), ''$$$'') value FROM ('||ifnull(di.ListRuleExpr, 'SELECT NULL v')||')', ' UNION ALL ' ) " +
                    "FROM ( " +
                    "SELECT DisplayValue, ControlType, Item_Id, ListRuleExpr " +
                    "FROM tblDocumentItems " +
                    "WHERE ControlType IN (0, 1, 2, 3, 4, 6) " +
                    "AND Section_Id = '[section_id]' " +
                    "ORDER BY SortOrder " +
                    ") di ";

    /**
     * Reads the section's default filter item and value, but only when ItemValue is set.
     */
    private final static String SQL_GET_DEFAULT_FILTER =
            "SELECT ItemValue, FilterValue FROM tblDocumentSections WHERE ItemValue IS NOT NULL AND Section_Id = '[section_id]'";

    private DbHeaderFilters() {
    }

    /**
     * Non-table sections get an empty list. Otherwise the data source is used only when it is
     * present and has more than columnIndex entries; in every other case the items are loaded from
     * the database by section id.
     */
    public static List<FilterModel> getItemsForHeader(@NonNull Section section, int columnIndex) {
        QTDataSource dataSource = section.getDataSource();
        if (!section.isTable()) {
            return new ArrayList<>();
        }
        return dataSource == null || dataSource.getCount() <= columnIndex ? loadHeaderItems(section.getId()) : getHeaderItemsFromDataSource(dataSource, columnIndex);
    }

    @Nullable
    public static DefaultFilterModel getDefaultFilter(@NonNull Section section) {
        // Only the first row counts; no row gives null. Try-with-resources closes the cursor.
        try (Cursor cursor = MainDbProvider.query(
                SQL_GET_DEFAULT_FILTER
                        .replace(SQL_PARAMETER_SECTION_ID, section.getId())
        )) {
            return cursor.moveToFirst() ? new DefaultFilterModel(cursor.getString(0), cursor.getInt(1)) : null;
        }
    }

    /**
     * Runs the generator query, then runs the SQL it produced. Each result row (name, type,
     * itemId, value) becomes one FilterModel, in row order.
     */
    private static List<FilterModel> loadHeaderItems(String sectionId) {
        List<FilterModel> headerItems = new ArrayList<>();
        try (Cursor sql = MainDbProvider.query(
                // build sql for load list of items
                SQL_GET_HEADERS_ITEMS
                        .replace(SQL_PARAMETER_SECTION_ID, sectionId)
        )) {
            // load values for list of items
            if (sql.moveToFirst()) {
                String sqlItems = sql.getString(0);
                // NULL here means the section has no matching document items, so the result stays
                // empty.
                if (sqlItems != null) {
                    // Row counter that becomes the N in the rN aliases, so the first item filters
                    // on r0, the next on r1, and so on.
                    int index = 0;
                    try (Cursor headerCursor = MainDbProvider.query(sqlItems)) {
                        while (headerCursor.moveToNext()) {
                            String itemsString = headerCursor.getString(3);
                            String itemId = headerCursor.getString(2);
                            // The "$" signs are escaped because "$" is a regex anchor; "A$$$B"
                            // splits into ["A", "B"]. A NULL value leaves items null, so no
                            // per-value options are added.
                            String[] items = itemsString == null ? null : itemsString.split("\\$\\$\\$");
                            List<FilterItemModel> itemsForHeaderFilter = getItemsForHeaderFilter(headerCursor.getInt(1), itemId, index, items);
                            // Added whatever getItemsForHeaderFilter returned, including null for
                            // a control type it does not handle.
                            headerItems.add(new FilterModel(itemId, headerCursor.getString(0), itemsForHeaderFilter));
                            index++;
                        }
                    }
                }
            }
        }
        return headerItems;
    }

    /**
     * Takes the section items for columnIndex from the data source. The alias number passed on is
     * each item's position in that array, not columnIndex. Items whose control type yields no
     * options are skipped, but the position still advances.
     */
    private static List<FilterModel> getHeaderItemsFromDataSource(QTDataSource dataSource, int columnIndex) {
        SectionItem[] itemSection = dataSource.getAllItemsSection(columnIndex);
        List<FilterModel> headerItems = new ArrayList<>(itemSection.length);
        for (int index = 0; index < itemSection.length; index++) {
            SectionItem item = itemSection[index];
            String[] items = getItemsForItem(item);
            List<FilterItemModel> itemsForHeaderFilter =
                    getItemsForHeaderFilter(item.getControlType(), item.getItemId(), index, items);
            if (itemsForHeaderFilter != null) {
                headerItems.add(new FilterModel(item.getItemId(), item.getCaption(), itemsForHeaderFilter));
            }
        }
        return headerItems;
    }

    /**
     * Only spinner and multiple-choice items supply values, taken from each entry's ruleValue; any
     * other type returns null.
     */
    private static String[] getItemsForItem(SectionItem item) {
        int controlType = item.getControlType();
        switch (controlType) {
            case TableSectionItemFactory.CTRL_TYPE_SPINNER:
                return CollectionUtils.map(item.getTableSpinnerContent(), itemModel -> itemModel.ruleValue).toArray(new String[0]);
            case TableSectionItemFactory.CTRL_TYPE_MULTIPLE_CHOICE:
                return CollectionUtils.map(item.getTableMultipleChoiceContent(), itemModel -> itemModel.ruleValue).toArray(new String[0]);
            default:
                return null;
        }
    }

    /**
     * Each option's SQL is " AND (ifnull(rN.Item_Id, 'id') <> 'id' OR condition)". Rows for other
     * items pass unchanged, and rows whose Item_Id is NULL are treated as this item. For N = 1, id
     * "X" and a checkbox "yes" option, the fragment is " AND (ifnull(r1.Item_Id, 'X') <> 'X' OR
     * UPPER(r1.ResponseValue) = 'B_TRUE') ". Option ids run 0, 1, 2, … in the order added.
     */
    private static List<FilterItemModel> getItemsForHeaderFilter(int controlType, String itemId, int columnIndex, String[] items) {
        // predefined values
        String responseValue = String.format("r%d.ResponseValue", columnIndex);
        String itemIdExpr = String.format("ifnull(r%d.Item_Id, '%s')", columnIndex, itemId);

        // generate list of items
        List<FilterItemModel> filterItemModels = new ArrayList<>();
        // Used only as a counter. get() gives 0 for the "everything" option, and each
        // incrementAndGet gives the next id, starting at 1.
        AtomicInteger idCounter = new AtomicInteger(0);

        // default item: show all
        filterItemModels.add(new FilterItemModel(idCounter.get(), R.string.questionnaire_table_header_filter_everything));
        // The "everything" option is added before the switch and has no SQL, so it applies no
        // condition.
        switch (controlType) {
            case TableSectionItemFactory.CTRL_TYPE_EDIT:
            case TableSectionItemFactory.CTRL_TYPE_DATETIME:
            case TableSectionItemFactory.CTRL_TYPE_TARGET:
                // filled / empty
                filterItemModels.add(new FilterItemModel(idCounter.incrementAndGet(), R.string.questionnaire_table_header_filter_filled,
                        String.format(" AND (%s <> '%s' OR %s IS NOT NULL) ", itemIdExpr, itemId, responseValue)));
                // "Empty" tests only IS NULL, so a stored empty string counts as filled.
                filterItemModels.add(new FilterItemModel(idCounter.incrementAndGet(), R.string.questionnaire_table_header_filter_empty,
                        String.format(" AND (%s <> '%s' OR %s IS NULL) ", itemIdExpr, itemId, responseValue)));
                break;
            // UPPER makes the B_TRUE and B_FALSE checks case-insensitive.
            case TableSectionItemFactory.CTRL_TYPE_CHECKBOX:
                // yes / no / not selected
                filterItemModels.add(new FilterItemModel(idCounter.incrementAndGet(), R.string.questionnaire_table_header_filter_yes,
                        String.format(" AND (%s <> '%s' OR UPPER(%s) = 'B_TRUE') ", itemIdExpr, itemId, responseValue)));
                filterItemModels.add(new FilterItemModel(idCounter.incrementAndGet(), R.string.questionnaire_table_header_filter_no,
                        String.format(" AND (%s <> '%s' OR UPPER(%s) = 'B_FALSE') ", itemIdExpr, itemId, responseValue)));
                filterItemModels.add(new FilterItemModel(idCounter.incrementAndGet(), R.string.questionnaire_table_header_filter_not_selected,
                        String.format(" AND (%s <> '%s' OR %s IS NULL) ", itemIdExpr, itemId, responseValue)));
                break;
            // These types get only "not selected" here; their concrete values are added after the
            // switch.
            case TableSectionItemFactory.CTRL_TYPE_SPINNER:
            case TableSectionItemFactory.CTRL_TYPE_MULTIPLE_CHOICE:
                // not selected
                filterItemModels.add(new FilterItemModel(idCounter.incrementAndGet(), R.string.questionnaire_table_header_filter_not_selected,
                        String.format(" AND (%s <> '%s' OR %s IS NULL) ", itemIdExpr, itemId, responseValue)));
                break;
            default:
                // Unhandled control types produce no options at all. The data-source path drops
                // such items, and the database path stores the null.
                return null;
        }
        // add all items
        if (items != null) {
            // Each value matches when the response, minus its first two characters and wrapped in
            // ';', contains ";value;". For example, ResponseValue "xx12;34" and value "34" give
            // ';12;34;' LIKE '%;34;%', which is true. "%%" is the format escape for a literal %,
            // and quotes in the value are doubled.
            for (String item : items) {
                filterItemModels.add(new FilterItemModel(idCounter.incrementAndGet(), item,
                        String.format(" AND (%s <> '%s' OR ';'||substr(%s, 3)||';' like '%%;%s;%%') ", itemIdExpr, itemId, responseValue, item.replace("'", "''"))));
            }
        }
        return filterItemModels;
    }
}
