/*
 * Builds and runs the SQL for one presentation's content screen, and records when a file of it is
 * opened. getListCO fills the placeholders of a text template with the presentation id, an
 * optional file-name filter and sort text. It hands the result to ContentDao, which returns a
 * header row for each content group followed by that group's file rows.
 * markPresentationContentAsViewed writes a view record with the same entity type 7 and Ol_id -1
 * that the list query looks for. So a file marked today reads back with isViewed 1 until the local
 * date changes.
 */
package com.solroren.sw.general.presentations.db

import android.util.Log

import com.solroren.dbProviders.MainDbProvider
import com.solroren.dbProviders.mainDb.supervisor.presentation.AllContentModel
import com.solroren.dbProviders.mainDb.supervisor.presentation.ContentDao
import com.solroren.sw.module.content.PresentationContentSearchUtil

object DbContentPresentation {

    /**
     * Values of the RowType column: the header branch of the query selects 0 and the file branch
     * selects 1, so rows can be told apart with these constants.
     */
    const val ROW_TYPE_GROUP = 0
    const val ROW_TYPE_ITEM = 1

    /*
    * ContentID - Id группы файлов
    * RowType - тип ряда:
    *    ROW_TYPE_GROUP = 0;  <- Группа файлов(Content), заголовок
    *    ROW_TYPE_ITEM = 1;  <- Файл содержимого(ContenFile), содержимое
    * Info - коментарий для ContentFile или Description(REMARK) для Content
    * ContentFileName - имя файла
    * ContentFileID - идентификатор файла
    * ContentFileUniqueName - уникальное имя файла
    * LocalPath - путь файла
    * ContentType - тип файла (pdf, doc, video ...)
    * readyToUse - 1 - файлу соответсвует актуальная версия сервера
    *               0 - файл нужно скачать/обновить
    * DownloadDate - дата добавления файла
    * isViewed - файл просмотрен
    * Item_id - id сущности для ккторой файл просмотрен сегодня (картотека/презентация и тк.)
    * DateTo - время последнего просмотра
    */

    private const val SQL_SESSION =
            "SELECT c.ContentID " +
                    "FROM tblContent c " +
                    "WHERE c.ContentID IN (SELECT ContentId FROM tblContentByEntity WHERE EntityTypeId = 7 AND EntityId = '[PRESENTATION_ID]') " // Отображать файлы контента доступных для Презентации[EntityTypeId = 7] (Подразделов и секций нет)

    /**
     * Union of file rows (RowType 1) and one header row per content group linked to the
     * presentation (RowType 0). Ordering by ContentID, then RowType, puts each header right before
     * its files, and [SORT_ORDER] follows ContentFileName, so text such as DESC only reorders
     * files inside a group. The name filter sits in the file branch alone, so a group whose files
     * are all filtered out still yields its header. isViewed is 1 only when a view record for this
     * presentation exists from the current local day; header rows get 0.
     */
    private const val SQL_CONTENT_LIST = "" +
            "SELECT " +
            "ContentID, " +
            "RowType, " +
            "Info, " +
            "ContentFileName, " +
            "ContentFileID, " +
            "ContentFileUniqueName, " +
            "LocalPath, " +
            "ContentType, " +
            "readyToUse, " +
            "date(DownloadDate) DownloadDate, " +
            "( CASE WHEN c.Item_id NOTNULL THEN 1 ELSE 0 END ) isViewed, " +
            "c.Item_id, " +
            "c.DateTo " +
            "FROM ( " +
            "SELECT " +
            "cf.ContentID, " +
            "1 RowType, " +
            "cf.Comment Info, " +
            "cf.ContentFileName, " +
            "cf.ContentFileID, " +
            "cf.ContentFileUniqueName, " +
            "cf.LocalPath, " +
            "cf.ContentType, " +
            "cf.readyToUse, " +
            "cf.DownloadDate, " +
            "max(cfv.DateTo) DateTo, " +
            "cfv.Item_id " +
            "FROM tblContentFiles cf " +
            "LEFT JOIN tblContentByEntity cbe ON cbe.EntityTypeId = 7 AND cbe.EntityId = '[PRESENTATION_ID]' " +
            "LEFT JOIN tblContentFilesViewed cfv ON cfv.EntityTypeId = 7 AND cfv.Item_id = '[PRESENTATION_ID]' AND cfv.ContentFileID = cf.ContentFileID " +
            "AND date(julianday(cfv.DateTo)) = date('now', 'localtime') AND cfv.Ol_id = - 1 " +
            "WHERE cf.ContentID = cbe.ContentID [CONTENT_FILE_FILTER] " +
            "GROUP BY cf.ContentFileID " +
            ") c " +
            "UNION ALL " +
            "SELECT " +
            "c.ContentID, " +
            "0, " +
            "c.Description, " +
            "c.ContentName, " +
            "NULL, " +
            "NULL, " +
            "NULL, " +
            "NULL, " +
            "0, " +
            "NULL, " +
            "0, " +
            "NULL, " +
            "NULL " +
            "FROM tblContent c " +
            "WHERE c.ContentID IN ([SQL_SESSION]) " +
            "ORDER BY " +
            "ContentID, " +
            "RowType, " +
            "ContentFileName " +
            "[SORT_ORDER]" +
            ""

    /**
     * REPLACE INTO inserts the row or, on a unique-key collision, replaces the existing one;
     * DateTo is stored as a local-time Julian day, which the list query turns back into a date to
     * compare with today.
     */
    private const val sMARK_AS_VIEWED_CONTENT_FILE_FOR_PRESENTATION = "" +
            "REPLACE INTO tblContentFilesViewed (" +
            "EntityTypeId, " +
            "DateTo, " +
            "Ol_id, " +
            "ContentFileID, " +
            "Item_Id" +
            ") " +
            "VALUES (" +
            "7," +
            "julianday('now','localtime')," +
            "-1," +
            "'[contentFileId]', " +
            "'[presentationId]' " +
            ")"

    /**
     * The id must be non-null, since the !! throws NullPointerException otherwise; a null or empty
     * sortOrder or contentFilter leaves its placeholder empty.
     */
    fun getListCO(id: String?, sortOrder: String?, contentFilter: String?): MutableList<AllContentModel> {
        val orderStatement = if (sortOrder.isNullOrEmpty()) {
            ""
        } else {
            sortOrder
        }

        val contentFileFilter = if (contentFilter.isNullOrEmpty()) {
            ""
        } else {
            // Builds the file-name condition for the file branch only; a null result becomes an
            // empty string when the placeholder is filled.
            PresentationContentSearchUtil.genSearchStrFor(arrayOf("cf.ContentFileName"), contentFilter)
        }

        // [SQL_SESSION] is replaced first because the inserted subquery carries its own
        // [PRESENTATION_ID] placeholder; replace changes every occurrence, so the one id
        // replacement then fills all three spots, e.g. id 42 lands in both joins and in the
        // subquery.
        val sqlCmd = SQL_CONTENT_LIST
                .replace("[SQL_SESSION]", SQL_SESSION)
                .replace("[PRESENTATION_ID]", escapeLiteral(id!!))
                .replace("[SORT_ORDER]", orderStatement)
                .replace("[CONTENT_FILE_FILTER]", contentFileFilter ?: "")
        Log.i("DbContentPresentation", "getListCO sql = [$sqlCmd]")

        return ContentDao.get().getAllContentModels(sqlCmd)
    }

    /**
     * Both ids are required, and !! throws on null; entity type 7 and Ol_id -1 match the
     * conditions of the view join in getListCO.
     */
    fun markPresentationContentAsViewed(contentFileId: String?, presentationId: String?) {
        val sqlCmd = sMARK_AS_VIEWED_CONTENT_FILE_FOR_PRESENTATION
                .replace(
                        "[contentFileId]",
                        escapeLiteral(contentFileId!!)
                )
                .replace("[presentationId]", escapeLiteral(presentationId!!))

        MainDbProvider.execSQL(sqlCmd)
    }

    /**
     * Doubles each single quote so the value stays inside the quoted literal it is put into, e.g.
     * a'b becomes a''b.
     */
    private fun escapeLiteral(value: String): String = value.replace("'", "''")
}
