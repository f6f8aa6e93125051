/*
 * Stores one calculated-time record per visit in tblWatchTower through the main database provider.
 * createSneakTable must run before the first insert. A later insert for an existing visit id is
 * ignored, so the first record for a visit stays.
 */
package com.solroren.sw.corelib.time_keeper;

import com.solroren.dbProviders.MainDbProvider;

import java.util.TimeZone;

/**
 * Класс для работы с таблицей tblWatchTower в БД
 */
final class DbTimeSneak
{
	private final static String sTableCreate =  "CREATE TABLE IF NOT EXISTS tblWatchTower"
													+ " ("
													+ "OlCard_Id BIGINT PRIMARY KEY,"
													+ " Delta BIGINT NOT NULL,"
													+ " Details VARCHAR(255) NOT NULL,"
													+ "TimeZoneName VARCHAR(255),"
													+ " TimeZoneOffset BIGINT"
													+ ")";

	@SuppressWarnings("SpellCheckingInspection")
	private final static String insertAddRecord = "INSERT OR IGNORE INTO tblWatchTower "
													+ "(OlCard_Id, Delta, Details, TimeZoneName, TimeZoneOffset) "
													+ "VALUES (?, ?, ?, ?, ?)";

	static void createSneakTable() {
		MainDbProvider.execSQL(sTableCreate);
	}

	static void addSneak(long visitId, long calculatedTime, String hash, TimeZone timezone) {
		// The text "null" means no details and is stored as an empty text.
		hash = hash.equals("null") ? "" : hash;
		MainDbProvider.execSQL(insertAddRecord, visitId, calculatedTime, hash, timezone.getID(), timezone.getRawOffset());
	}

	static void cancelVisitSneak(long visitId) {
		// The NOT EXISTS guard keeps the record once the visit has a row in tblOutletCardH.
		// visitId is passed twice, once for each placeholder.
		MainDbProvider.execSQL("DELETE FROM tblWatchTower WHERE OlCard_Id=? AND NOT EXISTS (SELECT 1 FROM tblOutletCardH WHERE OlCard_Id=?)",
				visitId, visitId);
	}
}
