/*
 * Stores and prunes the row and column of puzzle content files in tblContentFilesPuzzleMatrix
 * through MainDbProvider.execSQL, returning its Int result. The statements are built by replacing
 * bracketed placeholders in the SQL text, not by bound parameters.
 */
package com.solroren.sw.module.content.photo_puzzle_content.content

import android.util.Pair

import com.solroren.dbProviders.MainDbProvider

object DbPhotoPuzzle {
    private const val sqlParameterContentFileId = "[content_id]"
    private const val sqlParameterRow = "[content_row]"
    private const val sqlParameterColumn = "[content_column]"

    /**
     * The file id is placed inside quotes, while the row and column are inserted unquoted as
     * numbers.
     */
    private val sqlSavePhotoPuzzleContentPosition = """
        INSERT INTO tblContentFilesPuzzleMatrix (ContentFileID, ContentRow, ContentColumn)
        VALUES ('$sqlParameterContentFileId', $sqlParameterRow, $sqlParameterColumn)
    """.trimIndent()

    /**
     * Example: id a'b with position (2, 3) produces VALUES ('a''b', 2, 3).
     */
    @JvmStatic
    fun savePhotoPuzzleContentPosition(contentFileId: String, position: Pair<Int, Int>): Int {
        // Quotes are doubled so the id stays inside its SQL string literal
        return MainDbProvider.execSQL(sqlSavePhotoPuzzleContentPosition
                .replace(sqlParameterContentFileId, contentFileId.replace("'", "''"))
                .replace(sqlParameterRow, position.first.toString())
                .replace(sqlParameterColumn, position.second.toString()))
    }

    /**
     * Deletes the positions whose file id appears in neither tblContentFiles nor
     * tblContentFiles_E.
     */
    private val sqlClearPhotoPuzzleContentPositions = """
        DELETE FROM tblContentFilesPuzzleMatrix
        WHERE
            ContentFileID NOT IN (
                SELECT ContentFileID FROM tblContentFiles
                UNION ALL
                SELECT ContentFileID FROM tblContentFiles_E
            )
    """.trimIndent()

    @JvmStatic
    fun clearPhotoPuzzleContentPositions(): Int {
        return MainDbProvider.execSQL(sqlClearPhotoPuzzleContentPositions)
    }
}
