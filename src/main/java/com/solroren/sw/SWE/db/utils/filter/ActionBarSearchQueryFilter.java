/*
 * Builds a WHERE clause for free-text search: the columns set by setSearchProjection are joined
 * into one string, and each space-separated word must appear in it.
 */
package com.solroren.sw.SWE.db.utils.filter;

public class ActionBarSearchQueryFilter extends BaseSearchFilter {
    private String mSearchString;

    @Override
    public String getCondition() {
        // Null for a null or empty search string; otherwise starts from "1" so each term can be
        // prefixed with AND, and stays "1" when no columns or words remain.
        if (mSearchString != null && mSearchString.length() > 0) {
            String result = "1";
            String condition = "";
            boolean isNull = true;


            for(FilterItem filter: filters){
                String itemCondition = filter.getColumnKey();
                if(itemCondition != null) {
                    condition += (isNull ? "" : " ||'\u00f8'|| ") + "ifnull(" + itemCondition + ",'')";
                    isNull = false;
                }
            }

            if (!isNull)
            {
                String[] words = mSearchString.split(" ");
                for(String w: words){
                    if(!w.equals("")) {
                        // Example: columns a, b and search 50% give "1 AND
                        // ifnull(a,'')||'ø'||ifnull(b,'') LIKE '%50\%%' escape '\'"; backslash is
                        // escaped first so later escapes stay single.
                        result +=
                                " AND " +
                                        condition +
                                        " LIKE '%" +
                                        w.replace("\\", "\\\\").
                                                replace("%", "\\%").
                                                replace("_", "\\_").
                                                replace("'", "''") +
                                        "%' escape '\\'";
                    }
                }

            }
            return result;
        }
        return null;
    }

    @Override
    public void setSearchProjection(String[] projection) {
        filters.clear();
        for (String column : projection) {
            // Null values make these items broken for isEmpty; only their column keys are used.
            filters.add(new FilterItem(column, null));
        }
    }

    @Override
    public void setSearchString(String forSearch) {
        mSearchString = forSearch;
    }
}
