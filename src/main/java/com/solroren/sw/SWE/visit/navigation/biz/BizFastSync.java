/*
 * Starts a fast sync for one outlet card, either as a queued sync task or as a direct FastSync
 * run, depending on the queue setting. In queue mode it marks the visit and outlet, splits orders,
 * queues the task and then unmarks in a finally block. In direct mode a FastSync is created with a
 * Listener. On creation the listener starts the sync for the card id. On finish it hides the
 * notification, either shows the error or starts the tax-number checks, and then runs a no-op
 * update tagged with tblOutletCardH. Exceptions from either path are logged and not rethrown.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.content.Context;

import com.solroren.sw.SWE.DbList;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.tax_monitor.TAXNumbersMonitor;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrderingSplitter;
import com.solroren.sw.SWSync.FastSync;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.general.queue_sync.QueueSyncFragment;
import com.solroren.sw.general.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.utils.IProgressListener;

import org.apache.log4j.Logger;

import ra.dbengine.SqlCommand;

public class BizFastSync
{
    private static final Logger LOG = Logger.getLogger(BizFastSync.class);

    /**
     * Sets a column to its own value, so no data changes. It is run with the tblOutletCardH tag so
     * that the engine records a change under that table name.
     */
    private static final String sDUMMY_QUERY = "UPDATE tblMobileModuleUser SET prefix=prefix";
    private static final String[] sNOTIFY_CHANGE_TAG = new String[]{"tblOutletCardH"};

    /**
     * Initializes fast sync task
     */
    public static void startFastSync(final Context ctx, final long olCardId)
    {

        // Only the direct FastSync path uses the application context; the queue path passes the
        // caller's context as given.
        final Context appCtx = ctx.getApplicationContext();

        LOG.debug("Fast sync for olCardId: " + olCardId);
        try
        {
            boolean useQueue = QueueSyncFragment.useQueueSync();
            if (useQueue)
            {
                try
                {
                    FastSync.markVisitsAndOutlets(new long[]{olCardId});
                    DbOrderingSplitter.splitBeforeSync();
                    ClientDbParams params = new ClientDbParams(ctx, new DbList(ctx).getActive());
                    // This listener never reports cancellation and ignores progress values.
                    SyncTask.addTask(ctx, params, SyncTask.SyncTasks.FastSync, new IProgressListener()
                    {

                        @Override
                        public boolean isCanceled()
                        {
                            return false;
                        }

                        @Override
                        public void onProgress(double v)
                        {
                        }

                    });
                }
                finally
                {
                    // Unmarking runs as soon as addTask returns or throws, whether or not the task
                    // has already run.
                    FastSync.unmarkVisitsAndOutlets();
                }
            } else
            {
                FastSync.IListener fastSyncListener = new Listener(olCardId);
                new FastSync(appCtx, fastSyncListener);
            }
        } catch (Exception e)
        {
            LOG.error(e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * fs is assigned only in onCreate, and both Finish and showCannotStart dereference it, so they
     * depend on onCreate having run first.
     */
    private static class Listener implements FastSync.IListener
    {

        private FastSync fs;
        private long mOlCardId;

        public Listener(long olCardId)
        {
            mOlCardId = olCardId;
        }

        @Override
        public void onCreate(FastSync fastSync) throws Exception
        {
            fs = fastSync;
            try
            {
                // A false result and a thrown exception both lead to the same "cannot start" error
                // notification.
                if (fs.StartSync(mOlCardId))
                    LOG.error("Fast sync service started");
                else
                    showCannotStart();
            } catch (Exception e)
            {
                e.printStackTrace();
                showCannotStart();
            }
        }

        @Override
        public void Started()
        {
        }

        @Override
        public void Finish(final String errorMsg)
        {
            Context ctx = fs.getContext();
            FastSync.Notification.hide(ctx);

            // A null message is treated as success, and only then are the tax-number monitor and
            // check started. The notify query below runs in both cases.
            if (errorMsg != null)
            {
                LOG.debug("Fast sync finish: " + errorMsg);
                FastSync.Notification.ShowError(ctx, errorMsg);
            } else
            {
                TAXNumbersMonitor.start(ctx);
                TAXNumbersMonitor.checkForNewNumbers(ctx);
            }
            //Notify dependencies
            DbEngineProvider.getDbEngine().execute(new SqlCommand(sDUMMY_QUERY, sNOTIFY_CHANGE_TAG));
        }

        private void showCannotStart()
        {
            FastSync.Notification.ShowError(
                    fs.getContext(),
                    fs.getContext().getString(R.string.msg_fast_sync_start_service_error));
        }
    }
}
