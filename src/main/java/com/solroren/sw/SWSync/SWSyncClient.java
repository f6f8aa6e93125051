/*
 * Wraps a native sync client, passing it a handle that is created in the constructor and released
 * in `close`. Public methods set the database and update paths, then call `Start`, `Cancel`,
 * `JoinThread` or the upgrade and recover operations. The private methods answer prompts and
 * report progress by forwarding to the `SWSyncListener`, which therefore must be set before they
 * run. Along the way the client tracks which database was chosen, whether an existing copy may be
 * overwritten, and the last accepted sync point. `Finish` stores that sync point against the
 * database before telling the listener.
 */
package com.solroren.sw.SWSync;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.solroren.sw.SWE.DbList;
import com.solroren.sw.SWE.R;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.swe.sync.utils.DeviceSpecs;
import com.solroren.swe.sync.utils.SLClient;

import java.io.Closeable;
import java.io.File;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;
import ra.dbengine.interfaces.DbEngine;

public class SWSyncClient implements Closeable
{
	private static final Logger LOG = Logger.getLogger(SWSyncClient.class);
	/**
	 * Handle returned by `CreateSWSyncClient` and passed to every native call; 0 means it has been
	 * released.
	 */
	private long nativeClient;
	private SWSyncListener listener;
	private Context context;
	/**
	 * Set when the listener picks a database that already exists locally; `Start` clears it for
	 * each new run.
	 */
	private boolean doNotOverrideExistingDatabase;
	/**
	 * Name of the most recent sync point parsed by `SetSyncPoint`; it is recorded by `Finish` only
	 * on success.
	 */
	private String syncPoint;
	private String dbName;
    private String appVersion;
	
	/**
	 * Passed to the native `Start` as its ordinal, so the declaration order is the numeric code
	 * (`ActiveSync` is 0, `Bluetooth` is 5).
	 */
	public enum ConnectionType
	{
		ActiveSync,
		LAN,
		Modem,
		Inet,
		WiFi,
		Bluetooth
	}
	
	/**
	 * Loaded once when the class is initialised; if any library is missing, the class fails to
	 * load before a client can be built.
	 */
	static
	{
		System.loadLibrary("SWZLib");
		System.loadLibrary("ra_sqlite");
		System.loadLibrary("Localization");
		System.loadLibrary("SyncClnt");
	}

	native private long CreateSWSyncClient( Object context, String path, String appVersion );
	native private void ReleaseSWSyncClient( long nativeClient);
	native private void SetDatabasePath( long nativeClient, String path);
	native private void SetDatabaseName( long nativeClient, String name);
	native private void SetUpdaterPath( long nativeClient, String path);
	native private boolean Start( long nativeClient, String address, short port, int cnt, int mode) throws Exception;
	native private void Cancel( long nativeClient);
	native private boolean IsThreadWorking( long nativeClient);
	native private void JoinThread( long nativeClient);
	native private void SetLocale( long nativeClient, String localeName);
	native private boolean nUpgradeDb( long nativeClient);
	native private void nRecoverDb( long nativeClient);
	
	/**
	 * Bit flags for the `mode` value given to `Start`; several categories can be combined in
	 * `value`.
	 */
	public static class InfoCategoryTypes	
	{
		/**
		 * This is the sign bit, so `Updating` is a negative int.
		 */
		public static final int Updating = 0x80000000;
		public static final int BackgrSync = 0x40000000;

		public static final int Undefined = 0;
		public static final int PricesAndStocks = 1;
		public static final int References = 3;
		public static final int Visits = 4;
		public static final int SelectedDocs = 16;
		public static final int History = 32;
		public static final int Salouts = 64;		
		public static final int Images  = 128;
		public static final int OutletImages  = 256;
		public static final int FirstSync = 0x203;
		public static final int FastLoad  = BackgrSync | 0x00800;
		public static final int FastSync  = BackgrSync | 0x00400;
		public static final int SyncPPC = 0xF;

		public int value;
		public InfoCategoryTypes(int v) { value = v; }
		
		/**
		 * Requires every bit of `field`. With `value` equal to `FirstSync` (0x203),
		 * `isSet(PricesAndStocks)` is true since 0x203 & 1 = 1, while `isSet(Visits)` is false
		 * since 0x203 & 4 = 0.
		 */
		public boolean isSet(int field) { return (value & field) == field; }
		public boolean isAny(int field) { return (value & field) != 0; }
		/**
		 * True when `value` has any bit outside `field`; for example, 0x203 with `SyncPPC` (0xF)
		 * leaves 0x200, so the result is true.
		 */
		public boolean isAnother(int field) { return ((value & ~field) != 0); }
		public void add(int field) { value |= field; }
	};

	public SWSyncClient(Context context, String path )
	{
		listener = null;
		nativeClient = 0;
		dbName = null;
		this.context = context;
		doNotOverrideExistingDatabase = false;
		syncPoint = null;
		appVersion = "0.0.0.0";
		try
		{
			PackageManager pkgMgr = context.getPackageManager();
			PackageInfo pkgInfo = pkgMgr.getPackageInfo(context.getPackageName(), 0);
			appVersion = pkgInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		SLClient.init(context);
		nativeClient = CreateSWSyncClient(context, path, appVersion);
	}
	
	@Override
	public void close()
	{
		// Safe to call twice, because the handle is zeroed after release and the second call skips
		// the native release.
		if (nativeClient != 0)
		{
			ReleaseSWSyncClient(nativeClient);
			nativeClient = 0;
		}
		listener = null;
	}
	
	public void SetListener(SWSyncListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * `path` must have a parent directory component, which is created if absent. The name is also
	 * kept in `dbName`, where `SelectDatabase` compares it with what the server offers.
	 */
	public void SetDatabase(String path, String name)
	{
		dbName = name;
		File file = new File(path);
		File folder = file.getParentFile();
		folder.mkdirs();

		SetDatabasePath(nativeClient, path);
		SetDatabaseName(nativeClient, name);
	}
	
	public void SetUpdatePath(String path)
	{
		SetUpdaterPath(nativeClient, path);
	}

	public boolean Start(String address, int port, ConnectionType connection, InfoCategoryTypes type) throws Exception
	{
		if( address == null ||
			address.equals("127.0.0.1") ||
			address.equalsIgnoreCase("localhost") )
			address = "";
		// A port outside 1 to 65535 is replaced by 24986.
		if (port <= 0 || port > 65535)
		{
			port = 24986;
		}
		SetLocale(nativeClient, context.getString(R.string.const_locale_name));
		doNotOverrideExistingDatabase = false;
		// The `short` cast keeps the low 16 bits, so port 40000 arrives as -25536. The connection
		// type travels as its ordinal and the categories as their raw bits.
		return Start(nativeClient, address, (short)port, connection.ordinal(), type.value);
	}

	/**
	 * Resolves the database's full path through `DbList`, points the native client at it, and runs
	 * the upgrade. Any exception is printed and the method returns false.
	 */
	public boolean UpgradeDb(Context ctx, String dbname)
	{
		boolean res = false;
		try
		{
			DbList dblist = new DbList(ctx);
			String dbpath = dblist.getDbFullPath(dbname);
			SetDatabase(dbpath, dbname);
			res = nUpgradeDb(nativeClient);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return res;
	}

	public void RecoverDb(Context ctx, String dbname)
	{
		try
		{
			DbList dblist = new DbList(ctx);
			String dbpath = dblist.getDbFullPath(dbname);
			SetDatabase(dbpath, dbname);
			nRecoverDb(nativeClient);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean IsThreadWorking()
	{
		return IsThreadWorking(nativeClient);
	}

	public void Cancel()
	{
		Cancel(nativeClient);
	}

	public void JoinThread()
	{
		JoinThread(nativeClient);
	}

	/**
	 * If the current `dbName` matches an offered name ignoring case, that index is used without
	 * asking the listener. For example, `dbName` "Main" against {"main","test"} gives 0. An empty
	 * or unset `dbName` skips the match.
	 */
	private int SelectDatabase(String[] dbNamesToSelect)
	{
		Log.d("SWSyncClient", "SelectDatabase: " + dbNamesToSelect.length);
		int res = -1;
		if( dbName != null && dbName.length() > 0 )
		{
			for(int dbIdx = 0; dbIdx < dbNamesToSelect.length; ++dbIdx )
			{
				Log.d("SWSyncClient", "SelectDatabase: " + dbNamesToSelect[dbIdx] + " == " + dbName);
				if( dbNamesToSelect[dbIdx].equalsIgnoreCase(dbName) )
				{//server selected our database
					res = dbIdx;
					break;
				}	
			}
		}
		// With no match, the listener chooses, and a negative answer is returned unchanged.
		if( res < 0 )
		{
			res = listener.SelectDatabase(dbNamesToSelect);
			if (res >= 0)
			{
				dbName = dbNamesToSelect[res];
				try
				{
							if (!doNotOverrideExistingDatabase)
							{
								DbList dblist = new DbList(context);
								// The chosen database already exists locally, so
								// `OverrideExistingDatabase` will answer false for the rest of
								// this run without asking the listener.
								if (dblist.getDb(dbName) != null)
									doNotOverrideExistingDatabase = true;
							}
				}
						catch (Exception e)
						{
							e.printStackTrace();
						}
			}
	}
		return res;
	}
	
	private boolean OverrideExistingDatabase(String dbName)
	{
		// Once an existing database has been chosen, overwriting is refused here without
		// consulting the listener.
		if (doNotOverrideExistingDatabase) 
			return false;
		boolean res = listener.OverrideExistingDatabase(dbName);
		Log.d("SWSyncClient", "OverrideExistingDatabase = " + res);
		return res;
	}
	
	private boolean UpdateFound(String version)
	{
		return listener.UpdateFound(version);
	}
	
	private String GetPincode()
	{
		return listener.GetPincode();
	}
	
	private void ServerTime(long time)
	{
		listener.ServerTime(time);
	}
	
	private void SetSyncPoint(byte[] xml)
	{
		try
		{
			// test if it's correct xml
			SyncPoint sp = SyncPoint.set(xml);
			syncPoint = sp.getName();					
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds an `SLClient` and preloads any license stored in the settings database for its
	 * project id. It then returns the id of the object given back by `check`. Any exception here
	 * gives -1.
	 */
	private int SetClient(String title, String description, String code, final byte[] data, boolean testOnly)
	{
		try
		{
			SLClient.init(context);
			final SLClient sl = new SLClient(title, description, code, data, null, appVersion);
			final DbEngine db = DbEngineProvider.getSettingsEngine();
			try
			{
				// The project id's single quotes are doubled so it stays inside the SQL literal. A
				// missing row leaves the client without a preset license.
				Cursor cr = db.openCursor(new CursorOrder(new SqlCommand(String.format("select value from licenses where projId='%s';",
						String.valueOf(sl.getProjectId()).replace("'", "''")))));
				if( cr != null )
				{
					if (cr.moveToFirst())
					{
						sl.setLicense(cr.getString(0));
					}
					cr.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// The `Runnable` writes `getNewLicense()` into the licenses table under the project
			// id, replacing any earlier row; failures inside it are only printed.
			return sl.check(testOnly, new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// quotes are doubled so the values stay inside the SQL string literals
						String sql = String.format("replace into licenses(projId,value)values('%s','%s');"
							, String.valueOf(sl.getProjectId()).replace("'", "''")
							, String.valueOf(sl.getNewLicense()).replace("'", "''"));
						db.execute(new SqlCommand(sql));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}).getId();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}
	private void Started()
	{
		listener.Started();
	}
	private void SetStepsCount(int stepsCount)
	{
		listener.SetStepsCount(stepsCount);
	}
	private void SetStepsTitle(String title)
	{
		listener.SetStepsTitle(title);
	}
	private void SetCurrentStep(int currentStep)
	{
		listener.SetCurrentStep(currentStep);
	}
	private void Write(String message, int level)
	{
		// `level` indexes `EventLevel.values()`, so it must be 0 to 7; for example, 2 maps to
		// `Warning`.
		listener.Write(message, SWSyncListener.EventLevel.values()[level]);
	}
	/**
	 * On success, with a sync point accepted during the run, that point is saved against `dbName`.
	 * Otherwise, empty names become null so the listener sees null rather than "".
	 */
	private void Finish(boolean success, String dbName, String backupDbName, int errCode)
	{
		LOG.debug("Finish: " + success + ", dbName: " + dbName + ", dbPath: " + backupDbName + ", mode: " + errCode);
		if (success && syncPoint != null && syncPoint.length() > 0)
		{
			try
			{
				DbList dblist = new DbList(context);
				dblist.setSyncPoint(dbName, syncPoint);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			if (dbName != null && dbName.length() == 0) dbName = null;
			if (backupDbName != null && backupDbName.length() == 0) backupDbName = null;
		}
		listener.Finish(success, dbName, backupDbName, errCode);
	}
 
	/**
	 * If no MAC is reported and Wi-Fi is off, the method turns Wi-Fi on, waits up to 10 seconds,
	 * reads again and turns it off. If Wi-Fi is already on, the first result is returned as is.
	 */
	public static String Get_WiFi_MAC(Context ctx)
	{
		WifiManager wifiMan = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		String mac = wifiInf.getMacAddress();
		if( mac == null || mac.length() == 0 )
		{
			if( ! wifiMan.isWifiEnabled() )
			{
				wifiMan.setWifiEnabled(true);
				waitForWiFiState(wifiMan, WifiManager.WIFI_STATE_ENABLED, 10);
				wifiInf = wifiMan.getConnectionInfo();
				mac = wifiInf.getMacAddress();
				wifiMan.setWifiEnabled(false);
			}
		}
		return mac;
	}

	/**
	 * Polls the state once per second; with `seconds` 10, the state is checked at most 11 times.
	 * The method returns true only if the state matched on the last check, and an interrupt stops
	 * the wait with false.
	 */
	private static boolean waitForWiFiState(WifiManager wifiMan, int state, int seconds)
	{
		boolean res = false;
		int sec = 0;
		while(true)
		{
			try
			{
				if( sec >= seconds || wifiMan.getWifiState() == state )
				{
					if( wifiMan.getWifiState() == state )
						res = true;
					break;
				}
				Thread.sleep(1000);
				++sec;
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				break;
			}
		}
		return res;
	}
	/**
	 * Joins the message and the full stack trace with a "@@@" line between them and logs the
	 * result. If building it throws, a fixed placeholder text is returned instead.
	 */
	private static String getExceptionDescription(Throwable ex)
	{
		String descr;
		try
		{
			String message = ExceptionUtils.getMessage(ex);
			String fullStack = ExceptionUtils.getStackTrace(ex);
			descr = message + "\r\n@@@\r\n" + fullStack;
			LOG.error(descr);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			descr = "INTERNAL EXCEPTION!!!";
		}
		return descr;
	}

    public static int getDeviceResolutionId(Context context)
    {
        return DeviceSpecs.getDeviceResolutionId(context);
    }

}
