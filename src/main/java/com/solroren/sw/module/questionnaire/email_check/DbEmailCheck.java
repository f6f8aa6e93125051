/*
 * Keeps the state of each email check in tblResponsesEmailService, grouped by response, item and
 * step, where only the row with IsCurrent = 1 counts. Each method fills the bracketed placeholders
 * of a SQL template by plain text replacement and runs it through MainDbProvider. The status
 * queries and updates match only the current row, so a caller clears the flag with setNotCurrent
 * before insertNewMail adds a fresh pending row. VerifyEmailWork later writes the outcome with
 * updateResponseStatus or updateResponseStatusError.
 */
package com.solroren.sw.module.questionnaire.email_check;

import com.solroren.dbProviders.MainDbProvider;

public class DbEmailCheck {

    /**
     * Status strings the verification service returns; invalid() compares against the last two
     * without regard to case.
     */
    public static final String API_STATUS_VALID = "Valid";
    public static final String API_STATUS_ACCEPT_ALL = "Accept All";
    public static final String API_STATUS_INVALID = "Invalid";
    public static final String API_STATUS_UNKNOWN = "Unknown";

    /**
     * Read against the column list of the REPLACE statements below, the nine positional values
     * give a new uuid as Id, ResponseStatus 1, the local time as a Julian day number, no error
     * message and IsCurrent 1.
     */
    private static final String INSERT_NEW_MAIL = "INSERT INTO tblResponsesEmailService VALUES (uuid(), '[responseId]', '[itemId]', [stepNumber], 1, julianday('now', 'localtime'), null, '[email]', 1) ";
    private static final String GET_CURRENT_STATUS = "SELECT ResponseStatus FROM tblResponsesEmailService WHERE IsCurrent = 1 AND Response_Id = '[responseId]' AND Item_ID = '[itemId]' AND StepNumber = [stepNumber]";
    private static final String UPDATE_RESPONSE_STATUS = "UPDATE tblResponsesEmailService SET ResponseStatus = [responseStatus] WHERE IsCurrent = 1 AND Response_Id = '[responseId]' AND Item_ID = '[itemId]' AND StepNumber = [stepNumber]";
    private static final String UPDATE_RESPONSE_STATUS_ERROR = "UPDATE tblResponsesEmailService SET ResponseStatus = [responseStatus], ErrorMessage = '[errorMessage]' WHERE IsCurrent = 1 AND Response_Id = '[responseId]' AND Item_ID = '[itemId]' AND StepNumber = [stepNumber]";
    /**
     * Clears the flag on every row for the key, whatever its status, so no status lookup or update
     * matches until a new row is inserted.
     */
    private static final String SET_NOT_CURRENT = "UPDATE tblResponsesEmailService SET IsCurrent = 0 WHERE Response_Id = '[responseId]' AND Item_ID = '[itemId]' AND StepNumber = [stepNumber]";
    private static final String GET_VISIT_BY_RESPONSE = "SELECT Visit_Id FROM tmpQuestionnaireResponse WHERE Response_Id = '[responseId]'";

    /**
     * Removes check rows for responses that exist only in tmpQuestionnaireResponse, with no saved
     * row in tblQuestionnaireResponse, and whose visit card has Edit = 1.
     */
    public static final String DELETE_CANCEL_VISIT =
            "DELETE " +
                    "FROM tblResponsesEmailService " +
                    "WHERE Response_Id IN ( " +
                        "SELECT 'fake' " +
                            "UNION ALL " +
                        "SELECT tqr.Response_Id " +
                        "FROM tmpQuestionnaireResponse tqr " +
                        "INNER JOIN tblOutletCardH och " +
                            "ON och.OLCard_Id = tqr.Visit_Id " +
                            "AND och.Edit = 1 " +
                        "LEFT JOIN tblQuestionnaireResponse qr " +
                            "ON qr.Response_Id = tqr.Response_Id " +
                        "WHERE qr.Response_Id ISNULL )";

    public static final String SET_IS_CURRENT_CANCEL_VISIT =
            "REPLACE INTO tblResponsesEmailService ( " +
                            "Id, " +
                            "Response_ID, " +
                            "Item_ID, " +
                            "StepNumber, " +
                            "ResponseStatus, " +
                            "Date, " +
                            "ErrorMessage, " +
                            "Email, " +
                            "IsCurrent " +
                            ") " +
                            "SELECT " +
                            "rms.Id, " +
                            "rms.Response_ID, " +
                            "rms.Item_ID, " +
                            "rms.StepNumber, " +
                            "rms.ResponseStatus, " +
                            "rms.Date, " +
                            "rms.ErrorMessage, " +
                            "rms.Email, " +
                            "1 " +
                            "FROM tblResponsesEmailService rms " +
                            "INNER JOIN tblQuestionnaireResponse qr " +
                            "ON qr.Response_Id = rms.Response_Id " +
                            "INNER JOIN tblOutletCardH och " +
                            "ON och.OLCard_Id = qr.Visit_Id " +
                            "AND och.Edit = 1 " +
                            "INNER JOIN tblResponsesSingleD rsd " +
                            "ON rsd.Response_Id = rms.Response_Id " +
                            "AND rsd.Item_Id = rms.Item_Id " +
                            "AND rsd.StepNumber = rms.StepNumber " +
                            "AND substr(rsd.ResponseValue, 3) = rms.Email " +
                            "GROUP BY " +
                            "rms.Response_ID, " +
                            "rms.Item_ID, " +
                            "rms.StepNumber " +
                            "HAVING " +
                            "sum(IsCurrent) = 0";

    /**
     * For the same edited visits, a current row whose Email no longer equals the answer text from
     * its third character on is written back with IsCurrent 0, so a changed answer leaves no
     * current check for the old address.
     */
    public static final String SET_NOT_CURRENT_CANCEL_VISIT =
            "REPLACE INTO tblResponsesEmailService ( " +
                    "Id, " +
                    "Response_ID, " +
                    "Item_ID, " +
                    "StepNumber, " +
                    "ResponseStatus, " +
                    "Date, " +
                    "ErrorMessage, " +
                    "Email, " +
                    "IsCurrent " +
                    ") " +
                    "SELECT " +
                    "rms.Id, " +
                    "rms.Response_ID, " +
                    "rms.Item_ID, " +
                    "rms.StepNumber, " +
                    "rms.ResponseStatus, " +
                    "rms.Date, " +
                    "rms.ErrorMessage, " +
                    "rms.Email, " +
                    "0 " +
                    "FROM tblResponsesEmailService rms " +
                    "INNER JOIN tblQuestionnaireResponse qr " +
                    "ON qr.Response_Id = rms.Response_Id " +
                    "INNER JOIN tblOutletCardH och " +
                    "ON och.OLCard_Id = qr.Visit_Id AND och.Edit = 1 " +
                    "INNER JOIN tblResponsesSingleD rsd " +
                    "ON rsd.Response_Id = rms.Response_Id " +
                    "AND rsd.Item_Id = rms.Item_Id " +
                    "AND rsd.StepNumber = rms.StepNumber " +
                    "AND rms.IsCurrent = 1 " +
                    "AND substr(rsd.ResponseValue, 3) <> rms.Email";

    public static void setNotCurrent(String responseId, String itemId, int stepNumber) {
        String sql = SET_NOT_CURRENT
                .replace("[responseId]", responseId)
                .replace("[itemId]", itemId)
                .replace("[stepNumber]", String.valueOf(stepNumber));
        MainDbProvider.execSQL(sql);
    }

    public static void insertNewMail(String responseId, String itemId, int stepNumber, String email) {
        String sql = INSERT_NEW_MAIL
                .replace("[responseId]", responseId)
                .replace("[itemId]", itemId)
                .replace("[stepNumber]", String.valueOf(stepNumber))
                // quotes are doubled so the address stays inside the SQL literal
                .replace("[email]", email.replace("'", "''"));
        MainDbProvider.execSQL(sql);
    }

    /**
     * Returns the ResponseStatus of the current row. The values written here are 1 on insert, 2
     * after an error, and 3 or 4 from updateResponseStatus.
     */
    public static int getCurrentStatus(String responseId, String itemId, int stepNumber) {
        String sql = GET_CURRENT_STATUS
                .replace("[responseId]", responseId)
                .replace("[itemId]", itemId)
                .replace("[stepNumber]", String.valueOf(stepNumber));
        return MainDbProvider.queryForInt(sql);
    }

    /**
     * stepNumber arrives as the string the worker read from its input data and is placed into the
     * SQL unquoted.
     */
    public static void updateResponseStatus(String responseId, String itemId, String stepNumber, String status) {
        // For example, "Unknown" or "invalid" gives 4, while "Valid", "Accept All" or any other
        // text, null included, gives 3.
        int responseStatus = invalid(status) ? 4 : 3;
        String sql = UPDATE_RESPONSE_STATUS
                .replace("[responseId]", responseId)
                .replace("[itemId]", itemId)
                .replace("[stepNumber]", stepNumber)
                .replace("[responseStatus]", String.valueOf(responseStatus));
        MainDbProvider.execSQL(sql);
    }

    /**
     * Null returns false, because equalsIgnoreCase returns false for a null argument.
     */
    public static boolean invalid(String status) {
        return API_STATUS_INVALID.equalsIgnoreCase(status) || API_STATUS_UNKNOWN.equalsIgnoreCase(status);
    }

    /**
     * errorMessage must not be null, since its length is read first.
     */
    public static void updateResponseStatusError(String responseId, String itemId, String stepNumber, String errorMessage) {
        int responseStatus = 2;
        // A message longer than 200 characters is cut to its first 199. This happens before quotes
        // are doubled, so the stored text can still grow.
        if (errorMessage.length() > 200) {
            errorMessage = errorMessage.substring(0, 199);
        }
        String sql = UPDATE_RESPONSE_STATUS_ERROR
                .replace("[responseId]", responseId)
                .replace("[itemId]", itemId)
                .replace("[stepNumber]", stepNumber)
                .replace("[responseStatus]", String.valueOf(responseStatus))
                // quotes are doubled so the message stays inside the SQL literal
                .replace("[errorMessage]", errorMessage.replace("'", "''"));
        MainDbProvider.execSQL(sql);
    }

    public static String getVisitByResponse(String responseId) {
        String sql = GET_VISIT_BY_RESPONSE
                .replace("[responseId]", responseId);
        return MainDbProvider.queryForString(sql);
    }
}
