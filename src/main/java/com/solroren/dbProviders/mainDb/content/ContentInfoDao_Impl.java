/*
 * Runs caller-built SQL through MainDbProvider.query and either maps every row to an InfoModel or
 * reads a single count. try-with-resources closes each cursor, even when mapping throws.
 */
package com.solroren.dbProviders.mainDb.content;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ContentInfoDao_Impl extends ContentInfoDao {
	
	@Override
    public List<InfoModel> getContentFilesInfoList(String uql) {
		String sql = uql;
		
		// Rejects SQL that still holds a token such as ":Ab:" (colon, letter, at least one word
		// character, colon); ":A:" passes because \w+ needs one more character.
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");

        try (Cursor cursor = MainDbProvider.query(sql)) {
            List<InfoModel> mReturnList = new ArrayList<>();
			String[] columnNames = cursor.getColumnNames();
			// Column positions are resolved once from the result's names before the loop, so the
			// row loop only indexes by number.
			int ContentIdColumnIndex = MainDbProvider.getColumnIndex(columnNames, "ContentID");
			int ContentFileIdColumnIndex = MainDbProvider.getColumnIndex(columnNames, "ContentFileID");
			int ContentFileNameColumnIndex = MainDbProvider.getColumnIndex(columnNames, "ContentFileName");
			int ReadyToUseColumnIndex = MainDbProvider.getColumnIndex(columnNames, "ReadyToUse");
			int TransferDirectionColumnIndex = MainDbProvider.getColumnIndex(columnNames, "TransferDirection");
			int DlmColumnIndex = MainDbProvider.getColumnIndex(columnNames, "Dlm");
			int StateColumnIndex = MainDbProvider.getColumnIndex(columnNames, "State");
			int DownloadDateColumnIndex = MainDbProvider.getColumnIndex(columnNames, "DownloadDate");
			
            while (cursor.moveToNext()) {
                InfoModel obj = new InfoModel();
                    // Text columns go through isNull so a database NULL stays null, not a string.
                    obj.mContentId = cursor.isNull(ContentIdColumnIndex) ? null : cursor.getString(ContentIdColumnIndex);
                    obj.mContentFileId = cursor.isNull(ContentFileIdColumnIndex) ? null : cursor.getString(ContentFileIdColumnIndex);
                    obj.mName = cursor.isNull(ContentFileNameColumnIndex) ? null : cursor.getString(ContentFileNameColumnIndex);
                    // Any nonzero stored value counts as ready, so 1 and 2 both give true.
                    obj.mReadyToUse = cursor.getLong(ReadyToUseColumnIndex) != 0L;
                    obj.mTransferDirection = cursor.getInt(TransferDirectionColumnIndex);
                    obj.mDlm = cursor.isNull(DlmColumnIndex) ? null : cursor.getString(DlmColumnIndex);
                    obj.mState = cursor.getInt(StateColumnIndex);
                    obj.mDownloadDate = cursor.isNull(DownloadDateColumnIndex) ? null : cursor.getString(DownloadDateColumnIndex);
                mReturnList.add(obj);
            }
            // Callers get a read-only list; a query with no rows yields an empty list, not null.
            return Collections.unmodifiableList(mReturnList);
        }
    }

	@Override
    public int getCountReadyToUseFiles(String uql) {
		String sql = uql;
		
		if (sql.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");

        int result = 0;

        try (Cursor cursor = MainDbProvider.query(sql)) {
            // Only the first column of the first row is read; with no row the method returns 0.
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        }
        return result;
    }
}
