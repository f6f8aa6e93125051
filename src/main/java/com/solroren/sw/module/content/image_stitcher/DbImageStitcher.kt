/*
 * Tracks photo-puzzle stitching in the main database through SQL templates. Their bracketed
 * placeholders are replaced by escaped values before the SQL runs. Each content-file table has an
 * _E twin, and the queries read both through UNION. Removing stitched results looks up the
 * stitched files mapped to the originals, then marks or deletes their rows, then deletes their
 * files. clearImageStitcherData prunes mappings whose files are no longer in tblContentFiles.
 */
package com.solroren.sw.module.content.image_stitcher

import com.solroren.dbProviders.MainDbProvider

import java.io.File

object DbImageStitcher {
    /**
     * Substituted with plain String.replace. Quoted placeholders receive escapeSql output, and
     * list placeholders receive toSqlString or toSqlValues.
     */
    private const val sqlParameterContentId = "[content_id]"
    private const val sqlParameterEntityId = "[entity_id]"
    private const val sqlParameterContentFileIds = "[content_file_ids]"
    private const val sqlParameterStitchStatus = "[stitch_status]"
    private const val sqlParameterStitchedContentFileId = "[stitched_content_file_id]"
    private const val sqlParameterOriginalContentFileIds = "[original_content_file_ids]"

    /**
     * Rows with Status 9 are skipped here, and the deactivate statements set Status to 9. A null
     * row or column reads as -1, and a null stitch status reads as 0.
     */
    private val sqlGetStatuses = """
			SELECT DISTINCT
				cf.LocalPath LocalPath,
				ifnull(cfpm.ContentRow, -1) PhotoPuzzleRow,
				ifnull(cfpm.ContentColumn, -1) PhotoPuzzleColumn,
				ifnull(cfpm.StitchStatus, 0) PhotoPuzzleStitchStatus
			FROM (
				SELECT ContentFileID, ContentID, LocalPath, Status FROM tblContentFiles_E
				UNION
				SELECT ContentFileID, ContentID, LocalPath, Status FROM tblContentFiles
			) cf
			INNER JOIN tblContentFilesPuzzleMatrix cfpm ON cfpm.ContentFileID=cf.ContentFileID
			WHERE cf.ContentID='$sqlParameterContentId' AND cf.Status!=9
		""".trimIndent()

    private val sqlGetStatusesForVisit = """
			SELECT DISTINCT
				cf.LocalPath LocalPath,
				ifnull(cfpm.ContentRow, -1) PhotoPuzzleRow,
				ifnull(cfpm.ContentColumn, -1) PhotoPuzzleColumn,
				ifnull(cfpm.StitchStatus, 0) PhotoPuzzleStitchStatus
			FROM (
				SELECT ContentID, EntityId FROM tblContentByEntity_E
				UNION
				SELECT ContentID, EntityId FROM tblContentByEntity
			) cbe
			LEFT JOIN (
				SELECT ContentFileID, ContentID, LocalPath, Status FROM tblContentFiles_E
				UNION
				SELECT ContentFileID, ContentID, LocalPath, Status FROM tblContentFiles
			) cf ON cf.ContentID=cbe.ContentID
			INNER JOIN tblContentFilesPuzzleMatrix cfpm ON cfpm.ContentFileID=cf.ContentFileID
			WHERE cbe.EntityId='$sqlParameterEntityId' AND cf.Status!=9
		""".trimIndent()

    /**
     * stitch_status is substituted as a bare number; content_file_ids is substituted as a quoted
     * list.
     */
    private val sqlSetStitchStatus = """
			UPDATE tblContentFilesPuzzleMatrix
			SET StitchStatus=$sqlParameterStitchStatus
			WHERE ContentFileID IN ($sqlParameterContentFileIds)
		""".trimIndent()

    /**
     * The empty SELECT fixes the column name ContentFileId. The VALUES rows from toSqlValues
     * supply the ids, each paired with the stitched id.
     */
    private val sqlSaveStitchedContentFileMapping = """
			INSERT INTO tblContentFilesStitched (OriginalContentFileID, StitchedContentFIleID)
			SELECT original.ContentFileId, '$sqlParameterStitchedContentFileId'
			FROM (
				SELECT 0 ContentFileId WHERE 0
				UNION ALL
				$sqlParameterOriginalContentFileIds
			) original
		""".trimIndent()

    private val sqlGetStitchedContentFiles = """
			SELECT DISTINCT stitched.ContentFileID, stitched.LocalPath
			FROM tblContentFilesStitched original
			INNER JOIN (
				SELECT ContentFileID, LocalPath FROM tblContentFiles
				UNION ALL
				SELECT ContentFileID, LocalPath FROM tblContentFiles_E
			) stitched ON original.StitchedContentFileID=stitched.ContentFileID
			WHERE original.OriginalContentFileID IN ($sqlParameterContentFileIds)
		""".trimIndent()

    private val sqlDeactivateStitchedContentFileE = """
			UPDATE tblContentFiles_E SET Status=9
			WHERE ContentFileID IN ($sqlParameterContentFileIds)
		""".trimIndent()

    private val sqlDeactivateStitchedContentFile = """
			UPDATE tblContentFiles SET Status=9
			WHERE ContentFileID IN ($sqlParameterContentFileIds)
		""".trimIndent()

    /**
     * Removes _E rows already at Status 9, unless the same id also exists in tblContentFiles.
     */
    private val sqlDeleteStitchedContentFile_E = """
			      DELETE FROM tblContentFiles_E
			WHERE Status=9 AND ContentFileID IN ($sqlParameterContentFileIds) AND ContentFileID NOT IN(SELECT ContentFileID FROM tblContentFiles)
		""".trimIndent()

    private val sqlClearImageStitcherData = """
			DELETE FROM tblContentFilesStitched
			WHERE
				StitchedContentFileID NOT IN (SELECT ContentFileID FROM tblContentFiles)
				OR OriginalContentFileID NOT IN (SELECT ContentFileID FROM tblContentFiles)
		""".trimIndent()

	/**
	 * contentId is quote-escaped before it fills the quoted placeholder, and use closes the
	 * cursor.
	 */
	@JvmStatic
	fun getStatusesFromDb(contentId: String): Map<OriginalImageData, StitchStatus> =
		MainDbProvider.query(sqlGetStatuses.replace(sqlParameterContentId, contentId.escapeSql())).use {
			return mutableMapOf()
		}

	@JvmStatic
	fun getStatusesFromDbForVisit(entityId: String): Map<OriginalImageData, StitchStatus> =
		MainDbProvider.query(sqlGetStatusesForVisit.replace(sqlParameterEntityId, entityId.escapeSql()))
			.use {
				return mutableMapOf()
			}

	@JvmStatic
	fun setStitchStatus(contentFileIds: List<String>, stitchStatus: Int) =
		MainDbProvider.execSQL(
			sqlSetStitchStatus
				.replace(sqlParameterContentFileIds, contentFileIds.toSqlString())
				.replace(sqlParameterStitchStatus, stitchStatus.toString())
		)

	@JvmStatic
	fun saveStitchedContentFileMapping(contentFileId: String, originalContentFileIds: List<String>) =
		MainDbProvider.execSQL(
			sqlSaveStitchedContentFileMapping
				.replace(sqlParameterStitchedContentFileId, contentFileId.escapeSql())
				.replace(sqlParameterOriginalContentFileIds, originalContentFileIds.toSqlValues())
		)

	@JvmStatic
	fun deleteStitchedForContentFile(contentFileId: String) =
		deleteStitchedForContentFile(listOf(contentFileId))

	/**
	 * Order matters: the mapping must be read before the rows change. Returns the removed
	 * (stitched id, local path) pairs. The mapping rows themselves remain until
	 * clearImageStitcherData runs.
	 */
	@JvmStatic
	fun deleteStitchedForContentFile(contentFileIds: List<String>): List<Pair<String, String>> {
		val stitched = getStitchedForFiles(contentFileIds)
		deleteFilesFromDb(stitched.map { it.first })
		deleteFilesFromDisk(stitched.map { it.second })
		return stitched
	}

	private fun getStitchedForFiles(contentFileIds: List<String>): List<Pair<String, String>> =
		sqlGetStitchedContentFiles.replace(
			sqlParameterContentFileIds,
			contentFileIds.toSqlString()
		).let {
			MainDbProvider.queryForList({ it.getString(0) to it.getString(1) }, it)
		}

	private fun List<String>.formatQuery(sqlIds: String) = map { it.replace(sqlParameterContentFileIds, sqlIds) }

	/**
	 * Runs three statements in order. It deactivates the ids in _E, then in tblContentFiles. It
	 * then deletes the _E rows the first step just set to Status 9, when the id is absent from
	 * tblContentFiles.
	 */
	private fun deleteFilesFromDb(fileIds: List<String>) {
		MainDbProvider.execBlock(
			*listOf(
				sqlDeactivateStitchedContentFileE,
				sqlDeactivateStitchedContentFile,
				sqlDeleteStitchedContentFile_E
			).formatQuery(fileIds.toSqlString()).toTypedArray()
		)
	}

	/**
	 * File.delete returns false for a missing file, and that result is ignored here.
	 */
	private fun deleteFilesFromDisk(filePaths: List<String>) =
		filePaths.map { File(it) }.forEach { it.delete() }

	@JvmStatic
	fun clearImageStitcherData(): Int =
		MainDbProvider.execSQL(sqlClearImageStitcherData)

	// Doubles single quotes so a value can't break out of its SQL string literal
	private fun Any?.escapeSql() = toString().replace("'", "''")

	/**
	 * For example, [a, b'c] becomes 'a','b''c'; an empty list gives an empty string.
	 */
	private fun <T> List<T>.toSqlString() =
		if (isNotEmpty()) joinToString(",") { "'${it.escapeSql()}'" } else ""

	/**
	 * For example, [a, b] becomes values('a'),('b'). Each row ends with a comma, and substring
	 * drops the last one.
	 */
	private fun <T> List<T>.toSqlValues() =
		if (isNotEmpty()) "values${joinToString("") { "('${it.escapeSql()}')," }}".let { it.substring(0, it.count() - 1) }
		else ""
}
