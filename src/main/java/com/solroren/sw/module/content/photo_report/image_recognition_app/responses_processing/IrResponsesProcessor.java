/*
 * Recomputes questionnaire responses from IR session data by running SQL scripts stored in the
 * database. Callers use processIrResultsInQueue, which drops earlier pending requests on a
 * single-thread scheduler and runs processIrResults after a short delay. That method wraps
 * cleanup, script execution, copying and state updates in one transaction, then shows a toast and
 * raises a module event for the visit. execExitCameraScripts runs a separate script set for one
 * session and writes no process state or event.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app.responses_processing;

import android.database.SQLException;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.content.photo_report.PhotoReportHelper;
import com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app.AiSrCameraAppHelper;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class IrResponsesProcessor
{
    public static final String TAG = IrResponsesProcessor.class.getSimpleName();

    /**
     * Both tables are searched so the visit is found whether the response is in the temporary
     * table, the permanent one or both; UNION drops duplicate Visit_Id rows. The [Response_Id]
     * placeholder already sits inside quotes, so the substituted value must be escaped but not
     * quoted again.
     */
    private static final String SQL_GET_VISIT_BY_RESPONSE = "SELECT Visit_Id " +
            "FROM tmpQuestionnaireResponse WHERE Response_Id = '[Response_Id]' " +
            "UNION " +
            "SELECT Visit_Id " +
            "FROM tblQuestionnaireResponse WHERE Response_Id = '[Response_Id]'";

    /**
     * Delay in milliseconds before a queued recalculation starts; requests arriving within it
     * replace the waiting one.
     */
    private static final long SCHEDULE_DELAY = 200;
    private static ScheduledThreadPoolExecutor THREAD_POOL;

    /**
     * Created lazily with one worker thread, so scheduled recalculations run one at a time in
     * scheduling order.
     */
    private static ScheduledThreadPoolExecutor getThreadPool()
    {
        if(THREAD_POOL == null)
        {
            THREAD_POOL = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
        }
        return THREAD_POOL;
    }

    /**
     * Debounces recalculation by clearing tasks that have not started yet, whatever response they
     * were for, and scheduling a new one 200 ms later; a task already running is left to finish.
     * For example, calls for responses A, B and C within 200 ms leave only C to run. The toast
     * text is resolved here on the calling thread and handed to the task.
     */
    public static void processIrResultsInQueue(final String responseId)
    {
        ScheduledThreadPoolExecutor pool = getThreadPool();
        BlockingQueue<Runnable> queue = pool.getQueue();

        final String toastMsg = CoreApplication.getContext().getString(R.string.label_received_ir_responses);

        Log.d(TAG, "queue " + (queue != null ? queue.size() : "empty"));
        //remove something scheduled in queue if exist
        if(queue != null && !queue.isEmpty())
        {
            queue.clear();
        }

        pool.schedule(() -> processIrResults(responseId, toastMsg), SCHEDULE_DELAY, TimeUnit.MILLISECONDS);
    }

    /**
     * When no sessions are found for the response, only the start and stop log entries are
     * written. Otherwise every step from cleanup to the sync-status update runs in one
     * transaction: an SQLException at any step skips setTransactionSuccessful, and the finally
     * block ends the transaction either way.
     */
    public static void processIrResults(String responseId, String toastMsg)
    {
        long timeStart = System.currentTimeMillis();
        String irSessions = DbIrResponsesProcessor.getSessionsToCalculateResponses(responseId);
        Log.d(TAG, "processIrResults start, responseId = " + responseId + ", irSessions = " + irSessions);
        Logger.log(Event.IrAppResponsesScripts, Activity.Start, "responseId = " + responseId + ", irSessions = " + irSessions);
        boolean isIrPassed = AiSrCameraAppHelper.useIrCameraApp();

        if (StringUtils.isNotEmpty(irSessions))
        {
            try
            {
                if (Preferences.getObj().I_DELAY_OF_USER_ACTION.get() > 0)
                {
                    PhotoReportHelper.calculationDialog(CoreApplication.getContext(), true);
                }

                MainDbProvider.beginTransaction();
                MainDbProvider.execBlock(DbIrResponsesProcessor.CLEAN_IR_TMP_DATA);
                execScripts(responseId, irSessions);
                DbIrResponsesProcessor.cleanPreviousReadOnlyItems(responseId);
                DbIrResponsesProcessor.copyResponses();
                DbIrResponsesProcessor.copyResponsesToTmp(responseId, false);
                // The completeness code and the comma-separated session-state list both depend on
                // whether the IR camera app is in use.
                String irResponsesCompleteness = isIrPassed ? "42" : String.valueOf(33);
                String irSessionStateList = isIrPassed ? "40,42,41" : String.valueOf(31);
                DbIrResponsesProcessor.saveProcessStateWithConditionCompl(irSessions, irResponsesCompleteness, irSessionStateList);
                DbIrResponsesProcessor.updateQuestionnaireResponceSyncStatus(responseId);

                // Posted to the main looper because this method can run off the UI thread, as it
                // does from the scheduler.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(CoreApplication.getContext(), toastMsg, Toast.LENGTH_LONG).show());
                MainDbProvider.setTransactionSuccessful();

                // Raised after the transaction is marked successful but before endTransaction runs
                // in the finally block.
                notifyResponsesCalculated(responseId);
            } catch (SQLException e)
            {
                Log.e(TAG, e.getMessage(), e);
                Logger.log(Event.IrAppResponsesScripts, Activity.Crash, e);

            } finally
            {
                MainDbProvider.endTransaction();
            }
        }
        long timeDuration = System.currentTimeMillis() - timeStart;
        Log.d(TAG, "processIrResults and, duration = " + timeDuration);
        Logger.log(Event.IrAppResponsesScripts, Activity.Stop, "responseId = " + responseId + ", irSessions = " + irSessions);
    }

    /**
     * Runs the scripts from getScriptModelList(true) for one session. The session id is quoted and
     * escaped here because [SessionIds] is substituted into scripts unchanged.
     */
    public static void execExitCameraScripts(String sessionId)
    {
        String responseId = DbPhotoReportContentHelper.getResponseForSession(sessionId);
        String irSessionId = "'" + escapeLiteral(sessionId) + "'";

        try
        {
            MainDbProvider.beginTransaction();
            MainDbProvider.execBlock(DbIrResponsesProcessor.CLEAN_IR_TMP_DATA);

            List<ScriptModel> scripts = DbIrResponsesProcessor.getScriptModelList(true);
            for (ScriptModel model : scripts)
            {
                String convertedScript = convertScript(responseId, irSessionId, model.getScript(), model.useTemp());
                Log.d(TAG, "ScriptId = " + model.getScriptId() + ", PartId = " + model.getPartId() + ", script = " + convertedScript);
                MainDbProvider.execSQL(convertedScript);
            }
            DbIrResponsesProcessor.copyResponsesToTmp(responseId, true);
            MainDbProvider.setTransactionSuccessful();
        } catch (SQLException e)
        {
            Log.e(TAG, e.getMessage(), e);
            Logger.log(Event.IrAppResponsesScripts, Activity.Crash, e);

        } finally
        {
            MainDbProvider.endTransaction();
        }
    }

    /**
     * Runs each script in list order inside the caller's transaction; an exception from execSQL
     * stops the loop and reaches the caller.
     */
    private static void execScripts(String responseId, String irSessions)
    {
        List<ScriptModel> scripts = DbIrResponsesProcessor.getScriptModelList();
        for (ScriptModel model : scripts)
        {
            String convertedScript = convertScript(responseId, irSessions, model.getScript(), model.useTemp());
            Log.d(TAG, "ScriptId = " + model.getScriptId() + ", PartId = " + model.getPartId() + ", script = " + convertedScript);
            MainDbProvider.execSQL(convertedScript);
        }
    }

    /**
     * Stored scripts hold only the text after the target table, so the REPLACE INTO prefix chosen
     * by useTemp is prepended. [SessionIds] is inserted as given, while [Response_Id] becomes a
     * quoted literal with doubled apostrophes: id O'K turns into 'O''K', and a null id into the
     * text 'null'.
     */
    private static String convertScript(String responseId, String irSessions, String script, boolean useTemp)
    {
        String insertTable = useTemp ? "REPLACE INTO tmpIRWorkData " : "REPLACE INTO tmpIRResponsesD ";
        return insertTable + script.replace("[SessionIds]", irSessions)
                .replace("[Response_Id]", "'" + escapeLiteral(responseId) + "'");
    }

    /**
     * Doubling each apostrophe lets the value sit inside a single-quoted SQL literal; null is
     * returned unchanged.
     */
    private static String escapeLiteral(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The event carries the visit id under the key olCardId and is raised only when the looked-up
     * id is positive.
     */
    private static void notifyResponsesCalculated(String responseId)
    {
        String sql = SQL_GET_VISIT_BY_RESPONSE.replace("[Response_Id]", escapeLiteral(responseId));

        long idCard = MainDbProvider.queryForLong(sql);

        if (idCard > 0)
        {
            ModuleEvent evn = new ModuleEvent("SalesWorks.IrResponsesProcessor.IrResults");
            evn.put("olCardId", idCard);
            ModuleManager.getInstance().notifyEvent(evn);
        }
    }
}
