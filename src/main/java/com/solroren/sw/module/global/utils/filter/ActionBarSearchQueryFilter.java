package com.solroren.sw.module.global.utils.filter;

/**
 * Filter implementation for query performed after clicking "search" button in the Action Bar.
 * The search string and search key set are mandatory to make it work.
 *
 */

public class ActionBarSearchQueryFilter extends BaseSearchFilter {

    /**
     * The projection must be set before perform a search string submission.
     *
     */

    private String mSearchString;

    /**
     * Columns are joined with 'ø' so a word cannot match across the end of one column and the
     * start of the next unless it contains that character.
     */
    @Override
    public String getCondition() {
        if (mSearchString != null && mSearchString.length() > 0) {
            String condition = "";
            boolean first = true;
            for (FilterItem item : filters) {
                String column = item.getColumnKey();
                if (column != null) {
                    condition = condition + (first ? "" : " ||'\u00f8'|| ") + "ifnull(" + column + ",'')";
                    first = false;
                }
            }

            // "1" is an always-true base, so each word appends " AND ..."; with no usable columns
            // the result is just "1".
            String whereClause = "1";
            if (!first) {
                // Every space-separated word must occur; empty pieces from repeated spaces are
                // skipped.
                for (String w : mSearchString.split(" ")) {

                    if (!w.equals("")) {
                        // Backslash is escaped first so the backslashes added for % and _ are not
                        // doubled; quotes are doubled for the SQL literal.
                        String like = condition + " LIKE '%" +
                                w
                                .replace("\\", "\\\\")
                                .replace("%", "\\%")
                                .replace("_", "\\_")
                                .replace("'", "''") +
                                "%' escape '\\'";
                        whereClause = whereClause + " AND " + like;
                    }
                }
            }

            return whereClause;
        }
        // null when the search string is null or empty.
        return null;
    }

    /**
     * Set the projection to clear default LIKE-filter and add every item from projection to
     * LIKE-filter list.
     * @param columns Column projection.
     */
    @Override
    public void setSearchProjection(String[] columns) {
        // Replaces earlier filters; items get null values, so isBroken is true for them in
        // isEmpty.
        filters.clear();
        for (String column : columns) {
            FilterItem item = new FilterItem(column, null);
            filters.add(item);
        }
    }

    /**
     * Set the search string.
     * @param searchString The string to search in the database. Adds to condition passed to WHERE clause.
     */
    @Override
    public void setSearchString(String searchString) {
        mSearchString = searchString;
    }
}
