/*
 * Builds SQL condition fragments, each starting with AND, for searching presentations.
 * genSearchStrFor is the entry point. Search text starting with "." or "*" matches content file
 * names; any other text matches the first given column. In every case the text is escaped for LIKE
 * with '^' as the escape character, has its quotes doubled, and is wrapped in '%…%'.
 */
package com.solroren.sw.module.content

object PresentationContentSearchUtil {

    /**
     * Placeholder tokens, swapped for real values with String.replace when a filter is built.
     */
    private const val SEARCH_TEXT = "[SEARCH_TEXT]"
    private const val TABLE_PROPERTY_NAME = "[TABLE_PROPERTY_NAME]"
    private const val CONTENT_FILTER_QUERY = "[CONTENT_FILTER_QUERY]"

    private const val PRESENTATION_FOLDER_NAME_FILTER = "AND $TABLE_PROPERTY_NAME LIKE $SEARCH_TEXT"
    /**
     * Relies on the caller's query joining content files under the alias cf.
     */
    private const val PRESENTATION_CONTENT_FILTER =
        "AND cf.ContentFileName LIKE $CONTENT_FILTER_QUERY"
    /**
     * Visit variant: joins all file names linked to p.PresentationId with entity type 7 into one
     * string and matches LIKE against that string, so the caller's query must alias the
     * presentation table as p.
     */
    private const val PRESENTATION_CONTENT_FILTER_FOR_VISIT =
        "AND (SELECT GROUP_CONCAT(cf.ContentFileName)" +
                " FROM tblContentFiles cf" +
                " INNER JOIN tblContentByEntity cbe ON cbe.EntityTypeId = 7 AND cbe.EntityId = p.PresentationId" +
                " WHERE cf.ContentID = cbe.ContentID) LIKE $CONTENT_FILTER_QUERY"

    fun String?.searchForContentFileFormat() = this?.startsWith(".") ?: false

    fun String?.searchForContentFileName() = this?.startsWith("*") ?: false

    fun String?.searchForContent() =
        searchForContentFileFormat() || searchForContentFileName()

    /**
     * Returns null when fields or searchText is null, or searchText is blank. For a name search,
     * fields must be non-empty and its first element non-null, because only fields.first() is
     * used.
     */
    fun genSearchStrFor(fields: Array<String?>?, searchText: String?, isFromVisit: Boolean = false): String? {
        if (fields == null) {
            return null
        }
        if (searchText.isNullOrBlank()) {
            return null
        }
        // The leading dot is kept in the pattern, e.g. ".pdf" gives "AND cf.ContentFileName LIKE
        // '%.pdf%' ESCAPE '^'".
        if (searchText.searchForContentFileFormat()) {
            val filterCondition =
                if (isFromVisit)
                    PRESENTATION_CONTENT_FILTER_FOR_VISIT
                else
                    PRESENTATION_CONTENT_FILTER

            return generateSearchSubQuery(
                searchText = searchText,
                sqlFilterCondition = filterCondition
            )
        } else if (searchText.searchForContentFileName()) {
            val filterCondition =
                if (isFromVisit)
                    PRESENTATION_CONTENT_FILTER_FOR_VISIT
                else
                    PRESENTATION_CONTENT_FILTER

            // Only the single leading "*" is dropped, e.g. "*report" gives the pattern '%report%'.
            return generateSearchSubQuery(
                searchText = searchText.drop(1),
                sqlFilterCondition = filterCondition
            )
        }

        // Example: "50%_off" on column Name gives "AND Name LIKE '%50^%^_off%' ESCAPE '^'".
        return PRESENTATION_FOLDER_NAME_FILTER
            .replace(SEARCH_TEXT, addEscapeCharacter(replaceSqlExceptionCharacters(searchText)))
            .replace(TABLE_PROPERTY_NAME, fields.first()!!)
    }

    private fun generateSearchSubQuery(
        searchText: String,
        sqlFilterCondition: String
    ): String {
        return sqlFilterCondition.replace(
            CONTENT_FILTER_QUERY,
            addEscapeCharacter(replaceSqlExceptionCharacters(searchText))
        )
    }

    private fun addEscapeCharacter(sqlQuery: String): String = "'%$sqlQuery%' ESCAPE '^'"

    /**
     * '^' is doubled first so the carets added for '_' and '%' are not doubled again, e.g. "a^_"
     * becomes "a^^^_". A single quote becomes two so the literal stays closed.
     */
    private fun replaceSqlExceptionCharacters(searchText: String): String =
        searchText.replace("^", "^^").replace("_", "^_").replace("%", "^%").replace("'", "''")

}
