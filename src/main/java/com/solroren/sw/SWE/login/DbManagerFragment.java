/*
 * Lets the user manage the app's local databases from the login screen: pick the active one in a
 * spinner, start a sync for a new one, delete, vacuum, copy or send a database to external
 * storage, and import .db files from there. The spinner is fed by a settings cursor that is
 * requeried on every change notification or sync broadcast, and updateViewState then enables or
 * disables the buttons to match. Sync broadcasts reach the fragment through a weakly held listener
 * that is registered in onResume and unregistered in onPause. Copy and send share one path that
 * blocks touches, copies on the UI thread or in an AsyncTask depending on the queue-sync flag, and
 * reports back through callbacks that run on the UI thread.
 */
package com.solroren.sw.SWE.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.solroren.sw.SWE.DbList;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.SyncBroadcastHelper;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.SWE.db.units.DbVacuum;
import com.solroren.sw.SWE.db.units.Settings.DbDatabaseList;
import com.solroren.sw.corelib.utils.SWEConfigUtil;
import com.solroren.sw.core.db.collection.DbSettingBase;
import com.solroren.sw.corelib.utils.StorageHelper;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.general.adapters.DbSpinnerAdapter;
import com.solroren.sw.general.queue_sync.QueueSyncFragment;
import com.solroren.swe.sync.ie.ClientDbParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ra.dbengine.CursorOrder;
import ra.dbengine.interfaces.ChangeListener;

public class DbManagerFragment extends Fragment implements View.OnClickListener, ChangeListener
{
    /**
     * Folder that imported .db files are written into by loadDBFromSdcard; the name of each file
     * is kept as it is on external storage.
     */
    private static final String APP_DB_INTERNAL_LOCATION = "/data/data/com.solroren.sw.SWE/databases/";
    /**
     * Chunk size in bytes for the stream copy in copyFile(String, File, String).
     */
    private static final int DB_TRANSFER_BUFFER_SIZE = 1024;

    private static final String TAG = DbManagerFragment.class.getSimpleName();
    /**
     * Cursor behind the spinner adapter; it is set in onActivityCreated and requeried in place so
     * the adapter sees new rows without being rebuilt.
     */
    private CursorOrder mDbListCO = null;

    private Spinner mDbSpinner;
    private Button mGetSyncData, mDbNew, mDbDelete, mDbVacuum, mDbSend, mDbCopy, mDbSdcard;
    private SyncBroadcastHelper mSyncBroadcastHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.frg_db_manager, container, false);
    }

    @Override
    public void onResume()
    {
        // Requeries the list first, so a database added or removed while the fragment was paused
        // is reflected before any sync state arrives.
        updateViewState();

        // mSyncBroadcastHelper is built in onActivityCreated, which runs before onResume, so it is
        // always set here; each resume registers a fresh Listener.
        mSyncBroadcastHelper.register(new Listener(this));

        // Called only after register so the listener is already in place; the returned value is
        // not used here.
        mSyncBroadcastHelper.isSyncInProgress();
        DbEngineProvider.getSettingsEngine().registerTagChangeListener(DbDatabaseList.NOTIFICATION_TAGS, this);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        mSyncBroadcastHelper.unregister();

        // Mirrors the two registrations in onResume so no callbacks reach the fragment while it is
        // paused.
        DbEngineProvider.getSettingsEngine().unRegisterTagChangeListener(DbDatabaseList.NOTIFICATION_TAGS, this);
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Only a fresh start is tracked; a recreation after a configuration change carries saved
        // state and is skipped.
        if (savedInstanceState == null)
            SalesWorksTracker.getInstance().activityStart(getActivity(), TAG);

        DbEngineProvider.getSettingsEngine();

        // This cursor order is opened for the adapter below and requeried by updateViewState and
        // the sync listener.
        mDbListCO = DbDatabaseList.getDatabaseListCO();

        View view = this.getView();
        //заголовок
       view.findViewById(R.id.frg_db_manager_back).setOnClickListener(this);

        mDbSpinner = (Spinner) view.findViewById(R.id.frg_db_manager_select_db);
        mDbSpinner.setPromptId(R.string.label_db_manager_choose_db);

        mDbNew = (Button) view.findViewById(R.id.frg_db_manager_new);
        mDbDelete = (Button) view.findViewById(R.id.frg_db_manager_delete);
        mDbVacuum = (Button) view.findViewById(R.id.frg_db_manager_vacuum);
        mDbSend = (Button) view.findViewById(R.id.frg_db_manager_send);
        mDbCopy = (Button) view.findViewById(R.id.frg_db_manager_copy);
        mDbSdcard = (Button) view.findViewById(R.id.frg_db_manager_add_sdcard_button);
        // open sync for non-release version only.
        mGetSyncData = (Button) view.findViewById(R.id.frg_db_manager_download_db_settings);
        
        mDbNew.setOnClickListener(this);
        mDbDelete.setOnClickListener(this);
        mDbVacuum.setOnClickListener(this);
        mDbSend.setOnClickListener(this);
        mDbCopy.setOnClickListener(this);
        mDbSdcard.setOnClickListener(this);

        // The sync-download button is wired only when the "release" config flag is false;
        // otherwise it is removed from the layout.
        if (!SWEConfigUtil.instance().getBoolean("release"))
            mGetSyncData.setOnClickListener(this);
        else
            mGetSyncData.setVisibility(View.GONE);

        mDbSpinner.setAdapter(new DbSpinnerAdapter(getActivity(), DbSettingBase.open(mDbListCO)));
        // getActiveDbPosition returns -1 when no row is marked active.
        mDbSpinner.setSelection(getActiveDbPosition());

        mDbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                final DbDatabaseList.DbItem spinnerItem = (DbDatabaseList.DbItem) mDbSpinner.getAdapter().getItem(position);
                final DbDatabaseList.DbItem curActiveDbName = DbDatabaseList.getActive();
                // The active database is changed only when none is active yet or the chosen name
                // differs, so re-selecting the current row writes nothing.
                if (curActiveDbName == null || !curActiveDbName.dbName.equals(spinnerItem.dbName))
                {
                    DbDatabaseList.setActive(spinnerItem.dbName);
                }
                final ImageView bgImageView = (ImageView) getActivity().findViewById(R.id.login_background);
                // The mode is taken from the row only when a database was already active before
                // this selection; on the first activation 0 is stored. The background is then
                // refreshed, which assumes the host activity is a LoginActivity.
                SharedPrefsHlpr.putInt("CURRENT_MMOD", curActiveDbName != null ? spinnerItem.mMMode : 0);
                ((LoginActivity) getActivity()).setBackground(bgImageView);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Created here rather than in onResume because onResume and onPause both rely on it
        // existing.
        mSyncBroadcastHelper = new SyncBroadcastHelper(getActivity());
    }

    /**
     * Pins the activity to its current orientation so the vacuum's progress dialog is not torn
     * down by a rotation. Rotation 0 or 90 maps to plain portrait or landscape, and 180 or 270 to
     * the reverse forms; for example, a phone turned upside down in portrait gives ROTATION_180
     * with ORIENTATION_PORTRAIT, hence SCREEN_ORIENTATION_REVERSE_PORTRAIT.
     */
    private void lockScreenOrientation()
    {
        Activity activity = getActivity();
        int orientation = getResources().getConfiguration().orientation;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
        {
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270)
        {
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    private void unlockScreenOrientation()
    {
        // Hands orientation back to the sensor after the vacuum ends; it is called from the
        // vacuum's finally block.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.frg_db_manager_back:
            getActivity().onBackPressed();
            break;

        case R.id.frg_db_manager_new:
            // Asks whether to use queue sync; Cancel opens the sync screen with type 0 and OK with
            // type 1.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    showSyncFragment(0);
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    showSyncFragment(1);

                    dialog.dismiss();
                }
            });

            builder.setCancelable(true);
            builder.setMessage(R.string.label_sync_use_queue_sync);

            builder.create().show();
            break;

        case R.id.frg_db_manager_delete:
            // getSelectedItem is cast without a check; the delete button is disabled by
            // updateViewState while the list is empty.
            String dbName = ((DbDatabaseList.DbItem) mDbSpinner.getSelectedItem()).dbName;
            String dbPathDialog = getFullDatabaseNamePath(dbName);

            // The dialog receives both the bare name and the full file path, plus the current
            // queue-sync flag.
            DeleteDBDialog.newInstance(dbName, dbPathDialog, QueueSyncFragment.useQueueSync()).
                    show(getFragmentManager(), "dbDelete_dialog");

            break;

        case R.id.frg_db_manager_vacuum:
            // The path is built from the row at the selected position, with ".db" appended by
            // getFullDatabaseNamePath.
            String databaseFullPath = getFullDatabaseNamePath(((DbDatabaseList.DbItem) mDbSpinner.getAdapter().
                    getItem(mDbSpinner.getSelectedItemPosition())).dbName);
            // Orientation is locked before the dialog is shown and released in the worker's
            // finally block, so each vacuum attempt, whether it fails or not, restores sensor
            // rotation.
            lockScreenOrientation();
            final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style._DialogTheme);
            progressDialog.setTitle(R.string.label_db_manager_progress_title);
            progressDialog.setMessage(getString(R.string.label_db_manager_progress_message));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // Vacuum runs on its own thread so the UI thread stays free while the non-cancelable
            // dialog is up; an SQLiteException is only logged.
            Thread vacuumThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        DbVacuum.Vacuum(databaseFullPath);
                    }
                    catch (SQLiteException e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        progressDialog.dismiss();
                        unlockScreenOrientation();
                    }
                }
            });

            vacuumThread.start();

            break;

        case R.id.frg_db_manager_copy:
            String fromDBNameCopy = ((DbDatabaseList.DbItem) mDbSpinner.getSelectedItem()).dbName;

            // Plain copy: no follow-up action, so only the toast with the target path is shown.
            copyDbToSdcard(
                    fromDBNameCopy,
                    R.string.label_db_manager_msg_copyto_size,
                    R.string.label_db_manager_msg_copyto_ok,
                    null);

            break;

        case R.id.frg_db_manager_send:
            String fromDBNameSend = ((DbDatabaseList.DbItem) mDbSpinner.getSelectedItem()).dbName;

            // Send uses the same copy and then, from the success callback on the UI thread, offers
            // the copied file to other apps.
            copyDbToSdcard(
                    fromDBNameSend,
                    R.string.label_db_manager_msg_sendto_size,
                    R.string.label_db_manager_msg_copyto_ok,
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // getCopyDestFile gives the same name that the copy just wrote, so
                            // this checks the copy's actual output.
                            File path = getCopyDestFile(fromDBNameSend);
                            if (path.exists())
                            {
                                final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("application/octet-stream");
                                intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + path.getAbsolutePath()));
                                // An empty recipient list, so the mail app, if one is picked,
                                // opens with no address filled in.
                                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[0]);
                                startActivity(Intent.createChooser(
                                        intent,
                                        getActivity().getString(R.string.label_db_manager_cap_sendto)));
                            }
                        }
                    });

            break;

        case R.id.frg_db_manager_add_sdcard_button:
            loadDBFromSdcard();
            break;

        case R.id.frg_db_manager_download_db_settings:
            // Target is a "sync__" folder at the root of external storage; its previous contents
            // are deleted before the copy.
            uploadAppFiles(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "sync__");
            break;
        default:
            break;
        }
    }

    @Nullable
    private void copyDbToSdcard(final String dbName, final int errMsg, final int okMsg, final Runnable onDone)
    {
        // Only used by the success toast; the copy methods compute the same path themselves.
        final File dstFile = getCopyDestFile(dbName);
        // block touches while copying
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        final Runnable onOk = new Runnable()
        {
            @Override
            public void run()
            {
                // The callbacks can be called from the AsyncTask worker in copyToSdCardNew, so all
                // UI work is posted to the UI thread.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The caller's action runs before the toast; for send this opens the
                        // chooser.
                        if (onDone != null)
                            onDone.run();
                        Toast.makeText(
                                getActivity(),
                                dstFile.getAbsolutePath()
                                        + " - "
                                        + getActivity().getString(okMsg),
                                Toast.LENGTH_SHORT).show();
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });
            }
        };

        // Carries a string resource id so both the low-space message and the generic copy error
        // use one callback.
        final CopyToSdActionError onErr = new CopyToSdActionError()
        {
            @Override
            public void run(final int msgId)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT).show();
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });
            }
        };
        // Queue-sync databases are zipped with their companion files in the background; others are
        // copied as a single file on the calling thread.
        if (QueueSyncFragment.useQueueSync())
            copyToSdCardNew(dbName, errMsg, onOk, onErr);
        else
            copyToSdCardOld(dbName, errMsg, onOk, onErr);
    }

    /**
     * Error callback taking the string resource id to show.
     */
    abstract static class CopyToSdActionError
    {
        public abstract void run(int msgId);
    }

    @Nullable
    private void copyToSdCardOld(final String dbName, int errMsg, Runnable onDone, CopyToSdActionError onErr)
    {
        try
        {
            final File dbFile = new File(getFullDatabaseNamePath(dbName));
            final File dstFile = getCopyDestFile(dbName);
            if (dstFile.exists())
                dstFile.delete();

            StatFs sfs = new StatFs(dstFile.getParent());
            // Free space is blocks times block size, with the cast before multiplying so large
            // cards do not overflow int; for example 3,000,000 blocks of 4096 bytes is about 12.3
            // billion, far above Integer.MAX_VALUE.
            long availableSize = (long) sfs.getAvailableBlocks() * sfs.getBlockSize();
            if (availableSize <= dbFile.length())
                if (onErr != null)
                    onErr.run(errMsg);

            FileInputStream fis = null;
            FileOutputStream fos = null;
            try
            {
                fis = new FileInputStream(dbFile);
                fos = new FileOutputStream(dstFile);

                // Channel transfer copies the whole file length from offset 0 in one call.
                fis.getChannel().transferTo(0, dbFile.length(), fos.getChannel());
                // Closed and nulled before onDone so the file is complete when the callback reads
                // it and the finally block does not close it again.
                fos.close();
                fos = null;
                // run on done...
                if (onDone != null)
                    onDone.run();
            }
            finally
            {
                if (fis != null)
                    fis.close();
                if (fos != null)
                    fos.close();
            }
        }
        catch (Exception e)
        {
            if (onErr != null)
                onErr.run(R.string.label_db_manager_msg_copyto_error);
            e.printStackTrace();
        }
    }

    /**
     * Adds one file as a zip entry named relative to baseDir and streams its bytes through a
     * channel wrapped around the zip stream.
     */
    private static void putFile(ZipOutputStream os, String baseDir, File f) throws IOException
    {
        FileInputStream fis = null;
        try
        {
            os.putNextEntry(new ZipEntry(makeFilePath(baseDir, f.getAbsolutePath())));
            fis = new FileInputStream(f);
            fis.getChannel().transferTo(0, f.length(), Channels.newChannel(os));
            os.closeEntry();
        }
        finally
        {
            if (fis != null)
                fis.close();
        }
    }

    /**
     * Strips the baseDir prefix by length; for baseDir "/a/b" and "/a/b/x.db" the result is
     * "/x.db", with the separator kept. A null baseDir keeps the full path.
     */
    private static String makeFilePath(String baseDir, String fullPath)
    {
        return (baseDir != null) ? fullPath.substring(baseDir.length()) : fullPath;
    }

    /**
     * Writes an entry for the directory itself, then recurses into subfolders and adds plain
     * files, so the tree is stored depth first.
     */
    private static void putDir(ZipOutputStream os, String baseDir, File f) throws IOException
    {
        os.putNextEntry(new ZipEntry(makeFilePath(baseDir, f.getAbsolutePath())));
        os.closeEntry();
        for (File sf : f.listFiles())
        {
            if (sf.isDirectory())
                putDir(os, baseDir, sf);
            else
                putFile(os, baseDir, sf);
        }
    }

    /**
     * Builds the external-storage target: with queue sync the name is dbName, then dbName again
     * and ".zip", so "shop" gives "shopshop.zip"; otherwise it is "shop.db".
     */
    private static File getCopyDestFile(String dbName)
    {
        String dstDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        return new File(dstDir, dbName +
                               (QueueSyncFragment.useQueueSync() ?
                                 dbName + ".zip"
                               : ".db"));
    }

    @Nullable
    private void copyToSdCardNew(final String dbName, final int errMsg, final Runnable onDone, final CopyToSdActionError onErr)
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    final File dstFile = getCopyDestFile(dbName);
                    if (dstFile.exists())
                        dstFile.delete();

                    // ClientDbParams supplies the main database file and the three file groups for
                    // this database name.
                    ClientDbParams cdp = new ClientDbParams(DbManagerFragment.this.getActivity(), dbName);
                    File dbFile = cdp.getMainDb();
                    File setsFile = new File(DbEngineProvider.getSettingsDbPath());

                    File[] impFiles = cdp.getImpFiles();
                    File[] expFiles = cdp.getExpFiles();
                    File[] rpcFiles = cdp.getRpcFiles();

                    // The space check counts the sum of all uncompressed sizes, so it asks for at
                    // least as much room as the input files take.
                    long size = setsFile.length() + dbFile.length();
                    for (File f : impFiles)
                        size += f.length();
                    for (File f : expFiles)
                        size += f.length();
                    for (File f : rpcFiles)
                        size += f.length();

                    StatFs sfs = new StatFs(dstFile.getParent());
                    if ((long) sfs.getAvailableBlocks() * sfs.getBlockSize() <= size)
                        if (onErr != null)
                            onErr.run(errMsg);

                    FileInputStream fis = null;
                    ZipOutputStream fos = null;
                    try
                    {
                        fis = new FileInputStream(dbFile);
                        fos = new ZipOutputStream(new FileOutputStream(dstFile));

                        // Maximum compression trades time for size, which is acceptable since this
                        // runs off the UI thread.
                        fos.setLevel(Deflater.BEST_COMPRESSION);

                        // Both database files use their own parent as base, so their entries hold
                        // just the file name with a leading separator.
                        putFile(fos, dbFile.getParent(), dbFile);
                        putFile(fos, setsFile.getParent(), setsFile);

                        // Each group is named relative to the parent of its folder, so entries
                        // keep the folder name as a prefix and the three groups stay apart in the
                        // archive.
                        String baseDir = cdp.impDir().getParent();
                        for (File f : impFiles)
                            putFile(fos, baseDir, f);

                        baseDir = cdp.expDir().getParent();
                        for (File f : expFiles)
                            putFile(fos, baseDir, f);

                        baseDir = cdp.rpcDir().getParent();
                        for (File f : rpcFiles)
                            putFile(fos, baseDir, f);
                        // Closing writes the zip's central directory, so the archive is only
                        // readable after this, which is why onDone comes after it.
                        fos.close();
                        fos = null;

                        if (onDone != null)
                            onDone.run();

                    }
                    finally
                    {
                        if (fis != null)
                            fis.close();
                        if (fos != null)
                            fos.close();
                    }

                }
                catch (Exception e)
                {
                    if (onErr != null)
                        onErr.run(R.string.label_db_manager_msg_copyto_error);
                    e.printStackTrace();
                }
                // No result is needed; outcomes are reported only through the callbacks.
                return null;

            }
        }
                .execute();
    }

    private void loadDBFromSdcard()
    {
        // get all Db file from Sdcard
        final ArrayList<File> dbFiles = getAllDBFromSdcard();
        // Each copied file is also registered by name in this list so it appears as a database.
        DbList mList = new DbList(getContext());

        try
        {
            // copy each db file to the app databases folder
            for (File file : dbFiles)
            {
                // Takes the text after the last "/" as the file name, then the text before its
                // first "." as the database name; "shop.db" gives "shop" and "a.b.db" gives "a".
                String dbFullName = file.toString().substring(file.toString().lastIndexOf("/") + 1);
                String dbName = dbFullName.substring(0, dbFullName.indexOf("."));
                // An IOException stops the loop, so files after a failing one are neither copied
                // nor registered.
                copyFile(dbFullName, file, APP_DB_INTERNAL_LOCATION);
                mList.addDbName(dbName);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Copies src byte by byte into dist under filename, overwriting any file of that name.
     */
    private void copyFile(String filename, File src, String dist) throws IOException
    {
        File tempFile = new File(dist, filename);
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(tempFile);
        try
        {
            // transfer bytes from in to out
            byte[] buf = new byte[DB_TRANSFER_BUFFER_SIZE];
            int len;
            // read returns -1 at end of file; each pass writes only the len bytes just read, so a
            // short final chunk is not padded.
            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lists the top level of external storage only, without recursion, and returns an empty list
     * when storage is not readable.
     */
    private ArrayList<File> getAllDBFromSdcard()
    {
        String application_extension = ".db";
        StorageHelper mStorageHelper = new StorageHelper();
        File sdcard = Environment.getExternalStorageDirectory();
        File sdcardDir = new File(sdcard.getAbsolutePath());
        ArrayList<File> dbFiles = new ArrayList<File>();
        if (mStorageHelper.isExternalStorageReadable())
        {
            // get all files in the SDCard dir whose name contains the db extension
            File[] tempFiles = sdcardDir.listFiles();
            // listFiles returns null when the folder cannot be listed; an empty array stands in so
            // the loop simply does nothing.
            for (File file : tempFiles != null ? tempFiles : new File[0])
            {
                // Case-insensitive substring match, so ".db" anywhere in the path counts;
                // "data.DB" and "x.db.bak" both match.
                if (file.toString().toLowerCase().contains(application_extension.toLowerCase()))
                {
                    String fileName = file.getAbsolutePath();
                    dbFiles.add(new File(fileName));
                }
            }
        }
        else
            showNoSdcardError();
        return dbFiles;
    }

    private void showNoSdcardError()
    {
        Toast.makeText(getContext(), R.string.label_toast_unload_sd_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the index of the first row flagged active, or -1 when none is.
     */
    private int getActiveDbPosition()
    {
        int result = -1;
        int count = mDbSpinner.getAdapter().getCount();

        for (int i = 0; i < count; i++)
        {
            DbDatabaseList.DbItem item = (DbDatabaseList.DbItem) mDbSpinner.getAdapter().getItem(i);
            if (item.active)
            {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Requeries the spinner's cursor, then enables the spinner and the buttons that need a
     * selected database only when there is at least one row. The New button is left as it is, so a
     * database can still be created from an empty list.
     */
    private void updateViewState()
    {
        DbSettingBase.requery(mDbListCO);

        int size = mDbSpinner.getAdapter().getCount();
        boolean enabled = (size > 0);

        mDbSpinner.setEnabled(enabled);
        mDbDelete.setEnabled(enabled);
        mDbVacuum.setEnabled(enabled);
        mDbSend.setEnabled(enabled);
        mDbCopy.setEnabled(enabled);
    }

    /**
     * Covers all five action buttons including New, unlike updateViewState; used to freeze the
     * screen during a sync.
     */
    private void setButtonsState(boolean enable)
    {
        mDbNew.setEnabled(enable);
        mDbDelete.setEnabled(enable);
        mDbVacuum.setEnabled(enable);
        mDbSend.setEnabled(enable);
        mDbCopy.setEnabled(enable);
    }

    private void showDeleteWarningDialog()
    {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Only the OK button acts; Cancel just closes the non-cancelable dialog.
                switch (which)
                {
                case DialogInterface.BUTTON_POSITIVE:
                    String dbName = ((DbDatabaseList.DbItem) mDbSpinner.getSelectedItem()).dbName;
                    String dbPath = getFullDatabaseNamePath(dbName);
                    // The name is removed from the list before its file is deleted, and the view
                    // is refreshed afterwards.
                    DbDatabaseList.unregister(dbName);
                    getActivity().deleteDatabase(dbPath);
                    updateViewState();

                    DbSettingBase.requery(mDbListCO);
                    break;
                }
            }

        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
            .setMessage(R.string.label_db_manager_attention_delete)
            .setPositiveButton(android.R.string.ok, onClickListener)
            .setNegativeButton(android.R.string.cancel, onClickListener)
            .setCancelable(false);
        builder.show();
    }

    /**
     * Appends ".db" to the platform database path for the name; "shop" becomes the databases
     * folder path ending in "shop.db".
     */
    private String getFullDatabaseNamePath(String databaseName)
    {
        return getActivity().getDatabasePath(databaseName).getAbsolutePath() + ".db";
    }

    /**
     * Settings-engine callback for the list's notification tags; it may arrive off the UI thread,
     * so the refresh is posted there.
     */
    @Override
    public void onChanged(Object inciter)
    {
        FragmentActivity act = getActivity();
        // getActivity is null once the fragment is detached, and the change is then dropped.
        if (act != null)
            act.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    updateViewState();
                }
            });
    }

    /**
     * Bridges sync broadcasts to the fragment through a weak reference, so the helper's listener
     * does not keep a destroyed fragment alive; each callback does nothing once the fragment is
     * gone.
     */
    private static class Listener implements SyncBroadcastHelper.SyncListener
    {
        private WeakReference<DbManagerFragment> mModel;

        public Listener(DbManagerFragment model)
        {
            mModel = new WeakReference<DbManagerFragment>(model);
        }

        @Override
        public void syncStarted()
        {
            DbManagerFragment m = mModel.get();
            if (m != null)
            {
                // The spinner is disabled as well so the active database cannot be switched during
                // a sync.
                m.mDbSpinner.setEnabled(false);
                m.setButtonsState(false);
            }
        }

        @Override
        public void syncFinished()
        {
            DbManagerFragment m = mModel.get();
            if (m != null)
            {
                // All buttons are enabled first and updateViewState then disables those needing a
                // database if the list came back empty; the spinner is reselected on the active
                // row, which the sync may have changed.
                m.setButtonsState(true);
                m.updateViewState();
                m.mDbSpinner.setSelection(m.getActiveDbPosition());
            }
        }

        @Override
        public void updateDbList()
        {
            DbManagerFragment m = mModel.get();
            if (m != null)
            {
                // updateViewState requeries as well, so this cursor is refreshed twice on each
                // list update.
                DbSettingBase.requery(m.mDbListCO);
                m.updateViewState();
            }
        }

        @Override
        public void syncInProgress(boolean inProgress)
        {
            DbManagerFragment m = mModel.get();
            if (m != null)
            {
                // Only a running sync changes the view; false leaves the current state untouched.
                if (inProgress)
                {
                    m.mDbSpinner.setEnabled(false);
                    m.setButtonsState(false);
                }
            }
        }
    }

    /**
     * Start Sync activity with the given sync type
     *
     * @param code - sync type
     */
    private void showSyncFragment(int code)
    {
        Intent intent = new Intent(getActivity(), SyncActivity.class);
        intent.putExtra("start_from_database_manager", true);
        intent.putExtra("EXTRA_SYNC_TYPE", code);
        getActivity().startActivity(intent);
    }


    /**
     * Deletes inDir and then copies the whole app data folder, the parent of getFilesDir(), into
     * it, showing "Done" or "ERROR:" followed by the exception message as a toast.
     */
    private void uploadAppFiles(String inDir)
    {
        File app = new File(getActivity().getFilesDir().getParent());
        File toDir = new File(inDir);
        String error = null;
        if (app != null && toDir != null)
        {
            try
            {
                // Clearing first means files left in the target by an earlier copy do not survive
                // into this one.
                deleteFile(toDir);
                copyFile(app, toDir);
            }
            catch (Exception ex)
            {
                error = "ERROR:"+ex.getMessage();
            }
            if(error == null || error.length() == 0)
                error = "Done";
            Toast.makeText(getActivity(),error,Toast.LENGTH_SHORT).show();
        }
        else
        {
            String str = "Fail: app: ";
            str += (app == null) ? "null" : "not null\ntoDir: " + ((toDir == null) ? "null" : "not null");
            Toast.makeText(getActivity(),str,Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Deletes a file, or a folder after its contents depth first. A folder that cannot be removed
     * throws; a plain file that fails returns false, which the caller turns into an exception. A
     * path that does not exist counts as success.
     */
    private boolean deleteFile(File file) throws Exception
    {
        boolean res = true;
        if(file.exists())
        {
            if(file.isDirectory())
            {
                if(file.listFiles() != null && file.listFiles().length > 0)
                {
                    for(File toDelete:file.listFiles())
                    {
                        if(!deleteFile(toDelete))
                            throw new Exception("can't delete file: "+toDelete.getName());
                    }
                }

                res = file.delete();
                if(!res)
                    throw new Exception("can't delete dir: "+ file.getName());
            }
            else
                res = file.delete();
        }
        return res;
    }
    /**
     * Mirrors the source tree into toCopy: folders are created with mkdirs and walked recursively,
     * and each file is recreated and then filled in 1024-byte chunks.
     */
    private void copyFile(File file, File toCopy) throws Exception
    {
        if(file.isDirectory())
        {
            if(!toCopy.exists())
            {
                if(!toCopy.mkdirs())
                    throw new Exception("CAN NOT CREATE TO DIR");
            }
            for(File in:file.listFiles())
            {
                // The child target keeps the source entry's name under the destination folder.
                File subDir = new File(toCopy.getAbsolutePath()+"/"+in.getName());
                copyFile(in,subDir);
            }
        }
        else
        {
            InputStream inS = null;
            OutputStream outS = null;
            // Any existing target file is replaced by an empty one before the bytes are written.
            if(toCopy.exists())
                toCopy.delete();
            toCopy.createNewFile();

            try
            {
                byte[] buffer = new byte[1024];
                inS = new FileInputStream(file);
                outS = new FileOutputStream(toCopy.getAbsolutePath());
                int read;
                while((read = inS.read(buffer)) != -1)
                    outS.write(buffer,0,read);
            }
            finally
            {
                if(inS != null)
                    inS.close();
                if(outS != null)
                {
                    // Flushed and closed in finally, so the output handle is released even when a
                    // read or write throws.
                    outS.flush();
                    outS.close();
                }
            }
        }
    }

}
