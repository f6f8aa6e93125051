/*
 * Writes one stored report to disk. Each content row linked to the report id is looked up, and its
 * blob is saved under the report's numbered folder using the row's file name. The report path is
 * then set to the entry point file named in the database.
 */
package com.solroren.sw.general.report;

import android.database.Cursor;

import com.solroren.sw.general.report.db.DbReport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HtmlReportAssistant extends ReportAssistant {
	
	@Override
	protected boolean storeReport(Object reportIdObj) {
		boolean result = false;
		int reportId = (Integer)reportIdObj;
		// createReportFolder succeeds only when the base report folder did not exist yet, which
		// prepareReport arranges by wiping it first; otherwise nothing is written and false is
		// returned.
		if (createReportFolder(getReportFolder(), reportId)) {
			Cursor cursorContents = DbReport.getMatchReportCursor(reportId);
			while(cursorContents.moveToNext()) {
				int contentId = cursorContents.getInt(cursorContents.getColumnIndex("HRContent_Id"));
				String fileName = cursorContents.getString(cursorContents.getColumnIndex("FileName"));
				Cursor cursorContent = DbReport.getMatchContentCursor(contentId);
				if(cursorContent.moveToNext()) {
					String filePath = getReportFolder() + "/" + reportId + "/" + fileName;
					byte[] content = cursorContent.getBlob(cursorContent.getColumnIndex("Content"));
					File fileToStore = new File(filePath);
					try {
						fileToStore.createNewFile();
						BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(fileToStore));
						outputStream.write(content);
						outputStream.close();
						// result reflects only the last blob written, so a later success overrides
						// an earlier failure and the reverse.
						result = true;
					} catch (IOException e) {
						e.printStackTrace();
						result = false;
					}
				}
				cursorContent.close();
			}
			cursorContents.close();
		}

		// Set even when storing failed; with no entry point row the path ends in a slash.
		mReportPath = getReportFolder() + "/" + reportId + "/" + getEntryPoint(reportId);
		return result;
	}
	
	private String getEntryPoint(int reportId) {
		String result = "";
		Cursor cursor = DbReport.getMatchEntryPointCursor(reportId);
		if (cursor.moveToNext()) {
			result = cursor.getString(cursor.getColumnIndex("FileName"));
		}
		cursor.close();
		return result;
	}
}
