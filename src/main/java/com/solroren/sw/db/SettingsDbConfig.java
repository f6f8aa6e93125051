/*
 * Describes the settings database to the ra.db configuration layer: where its file lives, which
 * schema version it must have, and which asset script builds it. When prepareDb sees a stored
 * version different from 14, it parses settings.dbscr.xml from assets with ScriptParser and
 * applies it to reach that version inside one transaction. A separate private routine replaces
 * settings.db and databases/database.db in the app data directory with copies taken from assets.
 */
package com.solroren.sw.db;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.scripting.ScriptParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ra.db.DbConfig;
import ra.dbengine.ISQLDatabase;
import ra.dbengine.interfaces.DbProvider;
import ra.dbengine.interfaces.QProcessorProvider;

class SettingsDbConfig extends DbConfig
{
    private static final String DATABASE_SETTING_NAME = "settings.db";
    /**
     * Any stored version other than this one, lower or higher, makes prepareDb rerun the script.
     */
    private static final int DATABASE_SETTING_VERSION = 14;
    private static final String DATABASE_SETTING_SCRIPT_NAME = "settings.dbscr.xml";
    private static final String TAG = SettingsDbConfig.class.getSimpleName();

    public SettingsDbConfig(Class<? extends DbProvider<?>> dbEngineClass, Class<? extends QProcessorProvider> qProcessor,
                            Context context)
    {
        // The two trailing arguments passed to the base constructor are null.
        super(dbEngineClass, qProcessor, context, null, null);
    }

    @Override
    public String getDbName()
    {
        // The settings database lives in the parent of the application's databases directory.
        // "1" is just a probe file name used to resolve that directory.
        String probeFile = "1";
        // For example, if getDatabasePath gives <data>/databases/1, the parent of its parent is
        // <data>, so the name resolves to <data>/settings.db.
        String solutionParentPath = context.getDatabasePath(probeFile).getParentFile().getParent();
        return solutionParentPath +"/"+DATABASE_SETTING_NAME;
    }

    @Override
    public int getDbVersion()
    {
        return DATABASE_SETTING_VERSION;
    }

    public String getScriptName()
    {
        return DATABASE_SETTING_SCRIPT_NAME;
    }

    @Override
    public void prepareDb(ISQLDatabase db)
    {
        int dbVersion = db.getVersion();
        // Equal versions skip the script entirely, so an up-to-date database is opened without any
        // parsing.
        if (dbVersion != getDbVersion())
        {
            Log.d(TAG, "database version: " + dbVersion);
            processDatabaseScript(db);
        }
    }

    private void prepareStandalone()
    {
        Context context = SalesWorksApplication.getContext();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // Existing files are removed first so that the copies below start from empty targets.
        File settingsDB = new File(applicationInfo.dataDir + "/settings.db");
        if (settingsDB.exists())
        {
            settingsDB.delete();
        }
        File databaseDB = new File(applicationInfo.dataDir + "/databases/database.db");
        if (databaseDB.exists())
        {
            databaseDB.delete();
        }
        InputStream inputStream;
        OutputStream outputStream;
        // Both assets are streamed through this 1024-byte buffer; read returns -1 at the end of
        // the stream.
        byte buffer[] = new byte[1024];
        int length;
        try
        {
            // An IOException from either copy ends this block without rethrowing or logging, so a
            // failure on the second asset leaves the first one already copied.
            inputStream = SalesWorksApplication.getContext().getAssets().open("settings.db");
            outputStream = new FileOutputStream(new File(applicationInfo.dataDir + "/settings.db"));
            while ((length = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();

            inputStream = SalesWorksApplication.getContext().getAssets().open("database.db");
            File dbFolderForPathStorage = new File(applicationInfo.dataDir + "/databases");
            if (!dbFolderForPathStorage.exists())
            {
                // mkdir creates only this last folder; the data directory itself must already
                // exist.
                dbFolderForPathStorage.mkdir();
            }
            outputStream = new FileOutputStream(new File(applicationInfo.dataDir + "/databases/database.db"));
            while ((length = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
        }
        catch (IOException ignored)
        {

        }
    }

    /**
     * Runs the settings database script from assets and updates the database version
     * inside a single transaction.
     */
    private void processDatabaseScript(ISQLDatabase db)
    {
        Log.d(TAG, "processDatabaseScript");
        // The transaction begins before the script is read, so a failure while opening or parsing
        // also ends it unmarked.
        db.beginTransaction();
        try
        {
            InputStream inputStream = null;
            try
            {
                inputStream = context.getAssets().open(getScriptName());
                ScriptParser scriptParser = new ScriptParser();
                scriptParser.parse(inputStream);

                // The script brings the schema to version 14, and the version is stored only after
                // that step succeeds.
                scriptParser.getsParsedData().updateDatabaseToVersion(db, getDbVersion());
                db.setVersion(getDbVersion());
            }
            catch (Exception e)
            {
                // Rethrowing skips setTransactionSuccessful below, so endTransaction closes a
                // transaction that was never marked successful and the caller sees the failure.
                throw new RuntimeException(e);
            }
            finally
            {
                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only when both the script and the version update completed.
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }
}
