/*
 * Turns the numeric answers in a visit's TABLE-type questionnaire responses into product
 * quantities in tblProductsAvailabilityFromQuestionnaire, then refreshes distribution data from
 * them. processTableResponsesThread is the entry point. When distribution-from-questionnaire is on
 * and the capture mode is not NOT_FIX, it queues a run on a single-thread executor, so runs for
 * different visits execute one after another. Each run deletes the visit's old rows, inserts new
 * ones and calls DbDistribution inside one transaction, then broadcasts UPDATE_IR_RESPONSES.
 * deleteDataForSyncedVisits separately removes rows for visits that tblOutletCardH does not list
 * with SyncStatus = 1 or Edit = 1.
 */
package com.solroren.sw.SWE.visit.navigation.questionnaire;

import android.content.Intent;
import android.database.SQLException;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.logback.Log;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Holds only static members; the shared state is the lazily created executor.
 */
public class TableResponsesProductsProcessor {
    private static final String TAG = "TableResponsesProductsProcessor";

    /**
     * Расчет товаров по TABLE-ответам анкеты визита с кодами БО
     */
    private final static String SQL_CALC_PRODUCTS_FROM_QUESTIONNAIRE =
            "WITH " +
                /*Выбираем данные ответов, подходящих по типам наименования БО (где возможно заполнение числового ответа)*/
                    "ItemsCharacteristic AS ( SELECT Item_Id, ValueType, DBTableName, KeyFieldName " +
                    "FROM tblDocumentItems doci INNER JOIN " +
                    "tblDocumentSections ds ON doci.Section_Id = ds.Section_Id AND doci.Distribution INNER JOIN " +
                    "tblDocumentBO dbo ON dbo.BO_Id = ds.BO_Id WHERE ValueType IN (1, 2, 3)), " +
                /*Выбираем сырой массив использованных ответов анкеты (TABLE-ответы)*/
                    "VisitResponses AS ( " +
                    "SELECT Item_Id, " +
                    "substr(Reference_Id, 3) subReference_Id, substr(ResponseValue, 3) Response FROM tblResponsesTableD_E tde " +
                    "INNER JOIN tmpQuestionnaireResponse tempr ON tde.Response_Id = tempr.Response_Id AND tempr.Draft = 0 " +
                    "UNION ALL " +
                    "SELECT Item_Id, substr(Reference_Id, 3), substr(ResponseValue, 3) FROM tblResponsesTableD td " +
                    "INNER JOIN tblQuestionnaireResponse qr ON td.Response_Id = qr.Response_Id AND qr.Draft = 0 " +
                    "LEFT JOIN tmpQuestionnaireResponse tempr ON td.Response_Id = tempr.Response_Id AND tempr.Draft = 0 " +
                    "WHERE qr.Visit_Id = [OLCard_Id] AND tempr.Response_Id IS NULL " +
                    "), " +
                /*Получаем массив ответов анкеты, подходящих по типам наименования БО (где возможно заполнение числового ответа)*/
                    "ResponsesWithBO AS ( SELECT vr.subReference_Id, vr.Response, ic.ValueType, ic.DBTableName, ic.KeyFieldName " +
                    "FROM VisitResponses vr INNER JOIN ItemsCharacteristic ic ON ic.Item_Id = vr.Item_Id " +
                    "), " +
                /*приведение ответов к числам (true/false -> 1/0)*/
                    "NumberResponsesWithBO AS ( " +
                    "SELECT subReference_Id, " +
                    "CASE WHEN ValueType = 3 THEN ( CASE WHEN lower(Response) = 'true' THEN 1 ELSE 0 END ) " +
                    "ELSE Response END numberResponse, " +
                    "DBTableName, KeyFieldName " +
                    "FROM ResponsesWithBO rbo ) " +

                    "REPLACE INTO tblProductsAvailabilityFromQuestionnaire (OLCard_Id, Product_Id, Quantity) " +
                    "SELECT [OLCard_Id] , p.Product_Id, nr.numberResponse Quantity FROM NumberResponsesWithBO nr " +
                    "INNER JOIN tblProducts p ON p.HLCode = subReference_Id " +
                    "WHERE DBTableName = 'tblProductCombine' " +
                    "UNION ALL " +
                    "SELECT [OLCard_Id], subReference_Id, nr.numberResponse Quantity FROM NumberResponsesWithBO nr " +
                    "WHERE DBTableName = 'tblProducts' ";

    private final static String SQL_DELETE_PREVIOUS_DATA =
            "DELETE FROM tblProductsAvailabilityFromQuestionnaire WHERE OLCard_Id = [OLCard_Id]";

    private final static String SQL_DELETE_DATA_FOR_SYNCED_VISITS =
            "DELETE FROM tblProductsAvailabilityFromQuestionnaire " +
                    "WHERE " +
                    "OLCard_Id NOT IN (SELECT OLCard_Id FROM tblOutletCardH WHERE " +
                    "SyncStatus = 1 OR Edit = 1)";

    /**
     * Created on first use by getThreadPool with a single worker, so queued calculations never
     * overlap.
     */
    private static ThreadPoolExecutor THREAD_POOL;
    /**
     * Broadcast action sent after a successful calculation, restricted to this app's package.
     */
    public static final String UPDATE_IR_RESPONSES = "UPDATE_IR_RESPONSES";

    private static ThreadPoolExecutor getThreadPool() {
        if (THREAD_POOL == null)
            THREAD_POOL = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        return THREAD_POOL;
    }

    /**
     * Запуск расчета В ДВИЖКЕ выборки товаров по TABLE-ответам анкеты на дистрибуцию и планирование
     *
     * @param olCardId - код визита
     */
    public static void processTableResponsesThread(long olCardId) {
        // Both preferences must allow the work; otherwise nothing is queued and existing rows stay
        // as they are.
        if (UserPrefs.getObj().DISTRIBUTION_FROM_QUESTIONNAIRE.get() &&
                UserPrefs.getObj().DISTRIBUTION_CAPTURE_MODE.get() != CaptureModeEnum.NOT_FIX.getId()) {
            Log.d(TAG, "processTableResponses: olCardId = " + olCardId);
            getThreadPool().execute(() -> processTableResponses(olCardId));
        }
    }

    /**
     * Удаление результатов TABLE-ответов анкеты из движка на дистрибуцию и планирование для синхронизированных визитов
     */
    public static void deleteDataForSyncedVisits() {
        // Checks only DISTRIBUTION_FROM_QUESTIONNAIRE, not the capture mode. It runs synchronously
        // on the caller's thread.
        if (UserPrefs.getObj().DISTRIBUTION_FROM_QUESTIONNAIRE.get()) {
            MainDbProvider.execSQL(SQL_DELETE_DATA_FOR_SYNCED_VISITS);
        }
    }

    /**
     * Расчет В ДВИЖКЕ выборки товаров по TABLE-ответам анкеты на дистрибуцию и планирование
     *
     * @param olCardId - код визита
     */
    private static void processTableResponses(long olCardId) {
        long start = System.currentTimeMillis();
        // If an SQLException occurs, it is logged and setTransactionSuccessful is skipped.
        // endTransaction then ends the transaction without it being marked successful, and no
        // broadcast is sent.
        try {
            MainDbProvider.beginTransaction();

            // "[OLCard_Id]" is replaced textually with the visit id's decimal form, so 42 produces
            // "WHERE OLCard_Id = 42".
            final String sqlDeletePreviousData =
                    SQL_DELETE_PREVIOUS_DATA
                            .replace("[OLCard_Id]",
                                    String.valueOf(olCardId));
            MainDbProvider.execSQL(sqlDeletePreviousData);

            // Every "[OLCard_Id]" placeholder in the calculation SQL is replaced the same way,
            // both in the visit filter and in the inserted column.
            final String sqlCalcProductsFromQuestionnaire =
                    SQL_CALC_PRODUCTS_FROM_QUESTIONNAIRE
                            .replace("[OLCard_Id]",
                                    String.valueOf(olCardId));
            // Temporary non-draft responses are taken as they stand. Saved non-draft responses
            // count only for this visit, and only when no temporary non-draft row shares their
            // Response_Id, so temporary answers take precedence. Only items flagged Distribution
            // with ValueType 1, 2 or 3 count, and both the reference and the answer lose their
            // first two characters. For ValueType 3, "true" in any case becomes 1 and anything
            // else becomes 0. tblProductCombine references map to every product with that HLCode,
            // while tblProducts references are used as Product_Id directly.
            MainDbProvider.execSQL(sqlCalcProductsFromQuestionnaire);

            /*Обновление данных дистрибуции на основе TABLE-ответов в анкете*/
            DbDistribution.initDistributionFromQuestionnaireCR(olCardId);

            MainDbProvider.setTransactionSuccessful();
            // setPackage limits delivery to receivers inside this app.
            Intent responseBroadcast = new Intent(UPDATE_IR_RESPONSES);
            responseBroadcast.setPackage(CoreApplication.getContext().getPackageName());
            CoreApplication.getContext().sendBroadcast(responseBroadcast);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            MainDbProvider.endTransaction();
        }

        // Measured and logged whether the calculation succeeded or failed.
        long end = System.currentTimeMillis();
        long duration = end - start;
        Log.d(TAG, "processTableResponses end, duration ms = " + duration);
    }

}
