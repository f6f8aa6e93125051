package com.solroren.dbProviders;

/**
 * Diagnostic log of the database layer, kept in table tblDbLogs of the main database. Entries are
 * written only while a main database is open; initLogTable drops entries older than KEEP_DAYS.
 */
public class DbLogHelper {

    private static final int KEEP_DAYS = 7;

    private static final String sCREATE_TBL_SQL = "CREATE TABLE IF NOT EXISTS tblDbLogs(\"CreationTime\" datetime, \"Tag\" text, "
            + "\"Message\" text, \"Extra\" text)";

    private static final String sADD_LOG_SQL = "INSERT INTO tblDbLogs(CreationTime, Tag, Message, Extra) "
            + "VALUES (julianday('now','localtime'), ?, ?, ?)";

    public static void createTableLog() {
        MainDbProvider.execSQL(sCREATE_TBL_SQL);
    }

    public static void initLogTable() {
        if (MainDbProvider.isOpened()) {
            createTableLog();
            MainDbProvider.execSQL("DELETE FROM tblDbLogs WHERE CreationTime < julianday('now','localtime') - ?", KEEP_DAYS);
        }
    }

    public static void addLog(String tag, String message) {
        addLog(tag, message, null);
    }

    public static void addLog(String tag, String message, String extra) {
        if (MainDbProvider.isOpened()) {
            MainDbProvider.execSQL(sADD_LOG_SQL, tag, message, extra);
        }
    }
}
