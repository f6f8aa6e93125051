/*
 * Runs a sync service that listens on a loopback port named in the start intent and then serves a
 * little-endian request/reply protocol to one client on a background thread. Each request starts
 * with a short that indexes the Actions enum, and dispatch hands it to a handler that reads its
 * arguments and writes its reply through the shared Streamer. The loop ends on Disconnect or when
 * an exception escapes a handler. Database files move in chunks, with the client sending an int
 * before each chunk to continue or cancel. onDestroy closes the active socket and joins the worker
 * before the service goes away.
 */
package com.solroren.sw.SWSync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.sqlite.SQLiteDatabase;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.DbManager;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.sql_cipher.SQLCipher;
import com.solroren.sw.logback.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.List;

public class DevUtil extends Service
{
	/**
	 * Worker thread started by onStartCommand; onDestroy joins it.
	 */
	Thread thread;
	/**
	 * Set only after a client has connected, so onDestroy can close its socket from the main
	 * thread and unblock a pending read.
	 */
	volatile Streamer activeStreamer;
	static final int READ_TIMEOUT = 0;
	/**
	 * Passed to setSoTimeout; 0 means reads on the accepted socket block with no timeout.
	 */
	static final int WRITE_TIMEOUT = 0;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		SettingsDbProvider.init(this);
	}
	
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onDestroy()
	{
		Log.d("DeviceUtil", "onDestroy()");
		// While the worker is still waiting in accept, activeStreamer is null, so join waits until
		// accept returns or hits its one-minute timeout.
		if (thread != null)
		{
			Streamer s = activeStreamer;
			if (s != null)
			{
				try
				{
					// Interrupting a thread does not unblock socket I/O, so the socket is closed
					// first to make the worker's pending read fail.
					s.sock.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			thread.interrupt();
			try
			{
				thread.join();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		super.onDestroy();		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, final int startId)
	{
		Log.d("DeviceUtil", "Received start id " + startId + ": " + intent);
		
		// The intent's data string must be a decimal port number, or parseInt throws here on the
		// calling thread.
		String port = intent.getDataString();
		final int _port = Integer.parseInt(port);
		
		thread = new Thread(() -> {
			try
            {
                Log.d("DeviceUtil", "connecting to server " + _port);
                connect(_port);
                Log.d("DeviceUtil", "conversation finished");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Log.d("DeviceUtil", "begin stopping service");
            // The service stops itself whether the session ended normally or with an error.
            DevUtil.this.stopSelf();
            Log.d("DeviceUtil", "end service stopped");
		});

		thread.start();
		return START_NOT_STICKY;
	}
	
    @Override
	public void onTimeout(int startId, int flags)
	{
        stopSelf();
		super.onTimeout(startId, flags);
	}

	private void connect(int port) throws Exception
	{
		// Blocks in accept until a client connects; a timeout or bind failure propagates to the
		// thread lambda, which logs it.
		Streamer streamer = new Streamer(port); 
		try
		{
			activeStreamer = streamer;
			dispatch(streamer);
		}
		catch (Exception e)
		{
			Log.e("DevUtil", e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			// Runs even when dispatch throws, so the streams and socket are always released.
			streamer.Close();
		}		
	}
	
	private void dispatch(Streamer streamer) throws Exception
	{
		// Any value other than Disconnect would do here; it only lets the loop run at least once.
		Actions action = Actions.CreateProcess;
		while(action != Actions.Disconnect)
		{
			// The short is the enum ordinal, for example 1 for Ping. A code outside the enum
			// throws ArrayIndexOutOfBoundsException, which ends the session through connect.
			Actions actionReq = Actions.values()[streamer.ReadShort()];
			
			switch(actionReq)
			{
				case CreateProcess:
					// Handlers return null, which is not Disconnect, so the loop reads the next
					// request.
					action = onCreateProcess(streamer);
					break;
				case GetDeviceId:
					action = onGetDeviceId(streamer);
					break;
				case GetDeviceOSVersionRaw:
					action = onGetDeviceOSVersionRaw(streamer);
					break;
				case EnumStorages:
					action = onEnumStorages(streamer);
					break;
				case GetInstalledVersion:
					action = onGetInstalledVersion(streamer);
					break;
				case GetDatabasesNames:
					action = onGetDatabasesNames(streamer);
					break;
				case DownloadDatabase:
					action = onDownloadDatabase(streamer);
					break;
				case UploadDatabase:
					action = onUploadDatabase(streamer);
					break;
				case CompactDatabase:
					action = onCompactDatabase(streamer);
					break;
				case Ping:
					action = onPing(streamer);
					break;
				case SetSyncConfig:
					action = onSetSyncConfig(streamer);
					break;
				case GetSettingsDb:
					action = onGetSettingsDb(streamer);
					break;
				// Only reached for the Disconnect code, since every other constant has its own
				// case.
				default:
					action = Actions.Disconnect;
					break;
			}
		}
	}
	
	private Actions onGetSettingsDb(Streamer streamer) throws IOException{
		
		String settingsDbPath = null;
		try {
			settingsDbPath = SettingsDbProvider.getDbPath();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Replies with a length of 0 when the settings database path cannot be obtained.
		if(settingsDbPath == null) {
			streamer.WriteInt(0); //not found
			return null;
		}
			
		try(FileInputStream fstream = new FileInputStream(settingsDbPath))
		{
			int fileLen = (int)new File(settingsDbPath).length();
			// The file length goes first; it is truncated to int, so files must stay under 2 GiB.
			streamer.WriteInt(fileLen);
			int c = 10*1024;
			byte[] buffer = new byte[c];
			int readed = 0;
			
			// For example, a 25,000-byte file goes out as 10,240, 10,240 and 4,520 bytes. Before
			// each chunk the client sends an int, and 0 stops the transfer early.
			while(readed < fileLen)
			{
				int count = fileLen - readed;
				if (count>c) count = c;

				if (streamer.ReadInt() == 0)
					break;
				fstream.read(buffer, 0, count);
				streamer.Write(buffer, 0, count);
				readed += count;
			}

			while(streamer.ReadInt() == 1);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			streamer.WriteInt(0); //not found
		}
		return null;
	}
	
	@Deprecated
	private Actions onSetSyncConfig(Streamer streamer) throws IOException
	{
		// Reads and discards the payload to keep the stream aligned, then acknowledges with a
		// single zero byte.
		int confLen = streamer.ReadInt();
		
		byte[] data = new byte[confLen];
		streamer.Read(data, 0, confLen);
		
		streamer.WriteByte((byte)0);
		
		return null;
	}
	
	private Actions onPing(Streamer streamer) throws IOException
	{
		// The client receives -1 as the ping reply.
		streamer.WriteInt(-1);
		return null;
	}
	
	private Actions onCompactDatabase(Streamer streamer) throws IOException
	{
		
		// Acknowledges with a zero byte without touching any database.
		streamer.WriteByte((byte)0);
		
		return null;
	}
	
	private Actions onUploadDatabase(Streamer streamer) throws IOException
	{
		String name = streamer.ReadString();
		try {
			Log.d("DeviceUtil", "onUploadDatabase: loading db");
			// Rejected names fall to the catch below, which replies 0.
			if (!isPlainDbName(name))
				throw new IOException("Invalid database name: " + name);
			File dbPath = SettingsDbProvider.getDbFullPath(name);
			dbPath.getParentFile().mkdirs();
			int lenght = streamer.ReadInt();

			Log.d("DeviceUtil", "onUploadDatabase: db size = " + lenght);
			Log.d("DeviceUtil", "onUploadDatabase: db file path: " + dbPath);

			StatFs stat = new StatFs(dbPath.getParent());
			long availableStorage = (long) stat.getAvailableBlocks()*stat.getBlockSize();
			Log.d("DeviceUtil", "onUploadDatabase: available storage size = " + availableStorage);
			long existingFileSize = dbPath.length();
			Log.d("DeviceUtil", "onUploadDatabase: existing file size = " + existingFileSize);
			// The existing file will be overwritten, so its size counts as free space. For
			// example, 50 MB free, a 5 MB old file and a 60 MB upload give 55 < 70, so the reply
			// is -1.
			if(availableStorage + existingFileSize  < 10 * 1024 * 1024 + lenght) // 10 Mb Reserve
			{
				streamer.WriteInt(-1); // Not enough space
				return null;
			}

			// Reply 1 tells the client to start sending chunks.
			streamer.WriteInt(1);
			
			final int bufSize =  100*1024;
			byte[] buffer = new byte[bufSize];
			boolean canceled = false;

			try (FileOutputStream fstream = new FileOutputStream(dbPath))
			{
				while(lenght > 0)
				{
					int c = lenght > buffer.length ? buffer.length : lenght;

					// The client sends an int before each chunk of up to 100 KiB; 0 cancels the
					// upload.
					canceled = streamer.ReadInt() == 0;
					if(canceled)
						break;

					// Read may return fewer bytes only at end of stream, so length is reduced by
					// what actually arrived.
					int readed = streamer.Read(buffer, 0, c);
					fstream.write(buffer, 0, readed);
					lenght -= readed;
					streamer.WriteInt(1); // Read next chunk 
				}
			}
			if (!canceled) {
				Log.d("DeviceUtil", "onUploadDatabase: db loading finished");
				try {
					CoreApplication.upgradeDb(dbPath, null);
					DbManager.addDbName(name);
				} catch (RuntimeException e) {
					e.printStackTrace();
					this.deleteDatabase(dbPath.getAbsolutePath());
					// The rethrown exception is caught by the outer catch, so the client receives
					// 0 after the partial file is removed.
					throw e;
				}
				Log.d("DeviceUtil", "onUploadDatabase: db registered");
			}
			else {
				Log.d("DeviceUtil", "onUploadDatabase: db loading canceled");
				// A canceled upload removes the file and drops its list and user-info rows in one
				// transaction.
				this.deleteDatabase(dbPath.getAbsolutePath());
				SettingsDb.doInTransaction(() -> {
					SettingsDb.getDbList().delete(name);
					SettingsDb.getUserInfo().delete(name);
				});
				Log.d("DeviceUtil", "onUploadDatabase: db registration removed");
			}

			streamer.WriteInt(1); // Do nothing
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any failure after the name is read replies 0, including failures that come after
			// earlier replies were sent.
			streamer.WriteInt(0); //not found
		}
		
		return null;
	}
	
	/**
	 * Accepts only a bare file name. For example, "a/b.db" yields getName "b.db", which differs
	 * from the name and is rejected.
	 */
	private static boolean isPlainDbName(String name)
	{
		return !TextUtils.isEmpty(name)
				&& !".".equals(name)
				&& !"..".equals(name)
				&& name.indexOf('\0') < 0
				&& name.equals(new File(name).getName());
	}
	
	private Actions onDownloadDatabase(Streamer streamer) throws Exception
	{
		// Loads the stored passwords before SecureStorage.getDbPassword is queried.
		SecureStorage.load(this);

		String password = null;
		File dbFile = null;
		File fileToDelete = null;
		try {
			try {
				String name = streamer.ReadString();
				DbDescr descr = SettingsDb.getDbList().get(name);
				dbFile = new File(descr.getFullPath());

				// A non-empty password marks the database as encrypted.
				password = SecureStorage.getDbPassword(name);

				if(TextUtils.isEmpty(password) != true) //db ecnrypted
				{
					try {
						// Sends a decrypted copy rather than the stored file; the finally block
						// deletes that copy.
						dbFile = SQLCipher.decryptDbTo(this, dbFile, password);
						fileToDelete = dbFile;
					}
					catch (RuntimeException e)
					{
						throw e;
					}
					catch (Exception e)
					{
						// nothing usable to send when decryption fails
						dbFile = null;
						e.printStackTrace();
					}
				}
				else // not encrypted
				{
					try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile,
							() -> null, null)) {
						// Truncating the write-ahead log moves committed pages into the main file,
						// so the raw file copy sent below is complete.
						db.execSQL("PRAGMA wal_checkpoint(TRUNCATE)");
					}
				}
			} catch (RuntimeException e) {
				// Runtime exceptions escape to connect and end the session. Checked ones are
				// logged, and whatever dbFile holds at that point decides the reply.
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (dbFile == null)
			{
				streamer.WriteInt(0); //not found
			}
			else
			{
				try(FileInputStream fstream = new FileInputStream(dbFile))
				{
					int fileLen = (int)dbFile.length();
					streamer.WriteInt(fileLen);
					int c = 10*1024;
					byte[] buffer = new byte[c];
					int readed = 0;
					
					// Uses the same chunk protocol as onGetSettingsDb: length first, then an int
					// from the client before each chunk of up to 10 KiB.
					while(readed < fileLen)
					{
						int count = fileLen - readed;
						if (count>c) count = c;
						
						if (streamer.ReadInt() == 0)
							break;
						fstream.read(buffer, 0, count);
						streamer.Write(buffer, 0, count);
						readed += count;
					}
					
					while(streamer.ReadInt() == 1);
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
					streamer.WriteInt(0); //not found
				}
			}
		} finally {
			// Only a decrypted temporary copy is deleted, never the stored database.
			if(TextUtils.isEmpty(password) != true && fileToDelete != null) {
				this.deleteDatabase(fileToDelete.getAbsolutePath());
			}
		}
		return null;
	}
	
	private Actions onGetDatabasesNames(Streamer streamer) throws IOException {
		try {
			List<DbDescr> results = SettingsDb.getDbList().getAll();
			int lenght = SettingsDb.getDbList().getCount();
			Log.d("DeviceUtil", "onGetDatabasesNames: db count: " + lenght);
			// Replies with the count, then one length-prefixed string per name. If the lookup
			// fails before this point, nothing is written.
			streamer.WriteInt(lenght);
			for(int i = 0; i< lenght; i++)
			{
				streamer.WriteString(results.get(i).name);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private Actions onGetInstalledVersion(Streamer streamer) throws IOException
	{
		// Always replies with the same fixed string.
		streamer.WriteString("???");
		
		return null;
	}

	private Actions onEnumStorages(Streamer streamer)
	{
		// Writes no reply at all; the loop then waits for the next request.
		return null;
	}
	
	/**
	 * Builds three key=value lines, each ending in a newline.
	 */
	public static String getDeviceOSVersionRaw() {
		String result = "";
		result += "VERSION=" + android.os.Build.VERSION.RELEASE + "\n";
		result += "CPU_ABI=" + android.os.Build.CPU_ABI + "\n";
		result += "os.arch=" + System.getProperty("os.arch") + "\n";
		return result;
	}

	private Actions onGetDeviceOSVersionRaw(Streamer streamer) throws IOException, IllegalArgumentException, IllegalAccessException
	{
		String result = getDeviceOSVersionRaw();
		Log.d("DeviceUtil", "OS version = " + result);
		streamer.WriteString(result);
		
		return null;
	}

	private Actions onGetDeviceId(Streamer streamer) throws IOException
	{
		int androidVer = streamer.ReadInt();
		String id = GetDeviceId(androidVer, this);
		Log.d("DeviceUtil", "device id = " + id);
		streamer.WriteString(id);
		
		return null;
	}

	private Actions onCreateProcess(Streamer streamer) throws IOException,
			InterruptedException
	{
		// command and arguments are read but not executed
		streamer.ReadString();
		streamer.ReadString();
		int pid = -1;
		
		// The client always receives -1 as the process id.
		streamer.WriteInt(pid);
		
		return null;
	}

	/**
	 * The ordinals are the wire codes, so reordering or inserting constants changes the protocol
	 * for existing clients.
	 */
	enum Actions
	{
		Disconnect,
		Ping,
		CreateProcess,
		GetDeviceId,
		GetDeviceOSVersionRaw,
		EnumStorages,
		GetInstalledVersion,
		GetDatabasesNames,
		DownloadDatabase,
		UploadDatabase,
		CompactDatabase,
		SetSyncConfig,
		GetSettingsDb
	}
	
	/**
	 * Wraps one accepted connection. Numbers are byte-swapped so the wire format is little-endian;
	 * for example, the int 1 is sent as 01 00 00 00.
	 */
	class Streamer
	{
		Socket sock;
		
		DataInputStream is;
		DataOutputStream os;
		
		public Streamer(int port) throws IOException
		{
			// bound to loopback, where the debugging bridge's port forwarding arrives
			try(ServerSocket serverSocket = new ServerSocket(port, 0, InetAddress.getByName("127.0.0.1"))) {
				// Waits at most one minute for a client before accept throws
				// SocketTimeoutException.
				serverSocket.setSoTimeout(1*60*1000);
				// The server socket is closed by try-with-resources right after this, so each
				// Streamer serves exactly one connection.
				sock = serverSocket.accept();
				sock.setSoTimeout(WRITE_TIMEOUT);
				sock.setTcpNoDelay(true);
				is = new DataInputStream(sock.getInputStream());
				os = new DataOutputStream(sock.getOutputStream());
			}
		}

		public void Close() throws IOException
		{
			is.close();
			os.close();
			sock.close();
		}

		public byte ReadByte() throws IOException
		{
			return is.readByte();
		}

		public short ReadShort() throws IOException
		{
			return Short.reverseBytes(is.readShort());
		}

		public int ReadInt() throws IOException
		{
			return Integer.reverseBytes(is.readInt());
		}

		public long ReadLong() throws IOException
		{
			return Long.reverseBytes(is.readLong());
		}

		public double ReadDouble() throws IOException
		{
			// A double travels as its raw IEEE bits in little-endian order.
			return Double.longBitsToDouble(ReadLong());
		}

		public String ReadString() throws IOException
		{
			// Strings are an int byte count followed by UTF-16LE bytes, so "ab" is sent as length
			// 4 and four bytes.
			int lenght = ReadInt();
			byte[] bytes = new byte[lenght];
			Read(bytes, 0, lenght);
			return new String(bytes, "UTF-16LE");
		}

		public int Read(byte[] buf, int offset, int count) throws IOException
		{
			int readed = 0;
			int curr = 0;
			// Repeats partial reads until count bytes arrive or the stream ends, and returns how
			// many bytes were actually read.
			do
			{
				curr = is.read(buf, offset + readed, count - readed);
				if (curr > 0) readed += curr;
			}
			while (curr > 0 && readed < count);
			return readed;
		}

		public void WriteByte(byte value) throws IOException
		{
			os.writeByte(value);
		}

		public void WriteShort(short value) throws IOException
		{
			os.writeShort(Short.reverseBytes(value));
		}

		public void WriteInt(int value) throws IOException
		{
			os.writeInt(Integer.reverseBytes(value));
		}

		public void WriteLong(long value) throws IOException
		{
			os.writeLong(Long.reverseBytes(value));
		}

		public void WriteDouble(double value) throws IOException
		{
			WriteLong(Double.doubleToRawLongBits(value));
		}

		public void WriteString(String value) throws IOException
		{
			byte[] bytes = value.getBytes("UTF-16LE");
			WriteInt(bytes.length);
			os.write(bytes);
		}

		public void Write(byte[] bytes) throws IOException
		{
			os.write(bytes);
		}

		public void Write(byte[] bytes, int offset, int count) throws IOException
		{
			os.write(bytes, offset, count);
		}

		public void Flush() throws IOException {
			os.flush();
		}
	}

	/********************************************************
	 * Device ID Encoding
	 * 
	 * The ID is built from the IMEI, or the WiFi MAC, or the Android ID,
	 * whichever is available first, as "A-" + MD5 hex of it, followed by
	 * "@" + the device spec XOR-encoded with that prefix.
	 ********************************************************/
	
	public static String GetDeviceId(int androidVer, Context _this)
	{
		// Returned when no identifier is available or any step throws, since the catch below
		// leaves it unchanged.
		String result =  "undefinedId";
	
		try {
			String devId = getIMEI(_this);
			
			if(devId == null || devId.length() == 0)
			{
				devId = getWiFiMAC(_this);
				if(devId == null || devId.length() == 0)
				{
					devId = getAndroidId(_this);
					// The listed Android ID value is treated as unavailable, which leaves the
					// result as "undefinedId".
					if (devId.equals("9774d56d682e549c"))
						devId = "";
				}
			}
			if (devId != null && devId.length() != 0)
			{
				devId = "A-" + encodeDeviceId(devId);
				// The key for the spec encoding is the "A-" prefixed string, so it is never empty.
				devId += getDeviceSpec(devId, _this); // Out Id now in Format A-xx..x@yy..y (where xx..x - unique id, yy..y - spec)
				result = devId;
			}
		} catch (Exception e) {
			
		}			
			
		return result;
	}
	
	public static String getDeviceSpec(String uid, Context context) throws Exception {
	
		String spec = android.os.Build.MANUFACTURER + "," + 
		 				android.os.Build.BRAND + ";" +
		 				android.os.Build.MODEL + ";" +
		 				System.getProperty("os.arch") +
		 				((Build.VERSION.SDK_INT < 29 && context != null) ? ";" + getIMEI(context) : "");
		return "@" + encodeDeviceSpec(uid.getBytes("UTF8"), spec.getBytes("UTF8"));
	}
	
	public static String getAndroidId(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public static String getIMEI(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String res = tm.getDeviceId();
		// Never returns null, so callers only need to test for an empty string.
		if(res == null)
			res = "";
		return res;
	}
	
	public static String getWiFiMAC(Context context)
	{
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		
		String res = wifiManager.getConnectionInfo().getMacAddress();
		
		// If Wi-Fi is off and no MAC is reported, Wi-Fi is turned on briefly to read it and then
		// turned off again. The wait result is ignored.
		if((res == null || res.length() == 0) && !wifiManager.isWifiEnabled())
		{
			wifiManager.setWifiEnabled(true);
			waitForWiFiState(wifiManager, WifiManager.WIFI_STATE_ENABLED, 10);
			res = wifiManager.getConnectionInfo().getMacAddress();
			wifiManager.setWifiEnabled(false);
		}

		return res;
	}
	
	private static boolean waitForWiFiState(WifiManager wifiManager,
			int nState, int nMaxTimeout)
	{
		int nTimeWait = 0;
		// Polls once per second, up to nMaxTimeout times. It returns false at once if interrupted.
		while (nTimeWait < nMaxTimeout
				&& wifiManager.getWifiState() != nState)
		{
			try
			{
				Thread.sleep(1000);
				++nTimeWait;
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				return false;
			}
		}
	
		return wifiManager.getWifiState() == nState;
	}
	
	public static String encodeDeviceId(String kind) throws Exception {
		MessageDigest fff = MessageDigest.getInstance("MD5");
		byte[] md5 = fff.digest(kind.getBytes("UTF8"));
		char[] res = new char[md5.length*2];
	
		// high nibble in lower case hex, low nibble in upper case hex
		for (int i = 0; i < md5.length; i++) {
			// Sign extension does not matter after masking. For example, byte 0xAB (-85) becomes
			// 0xFFFFFFAB, and the shift and mask give 0xA, which prints as 'a'.
			int fer = ((int)md5[i] >>> 4) & 0xF;
			// 87 + 10 is 'a' and 48 is '0'. The low nibble below uses 55, so 10 maps to 'A'.
			char cc = (char)(fer > 9 ? fer + 87 : fer + 48);
			res[i * 2] = cc;
			fer = ((int)md5[i]) & 0xF;		  
			cc = (char)(fer > 9 ? fer + 55 : fer + 48);
			res[i * 2 + 1] = cc;
		}				
		return new String(res);
	}
	
	public static String encodeDeviceSpec(byte[] key, byte[] spec) {
		char[] res = new char[spec.length*2];
		for (int i = 0; i < spec.length; i++) {
			// Each spec byte is XORed with the key, cycling through it; both nibbles print in
			// upper-case hex. For example, 'S' (0x53) XOR 'A' (0x41) gives 0x12, which prints as
			// "12".
			int fer = ((int)(spec[i] ^ key[i % key.length]) >>> 4) & 0xF;		  		  
			res[i * 2] =  (char)(fer > 9 ? fer + 55 : fer + 48);
			fer = ((int)(spec[i] ^ key[i % key.length])) & 0xF;		  
			res[i * 2 + 1] = (char)(fer > 9 ? fer + 55 : fer + 48);;		  
		}				
		return new String(res);
	}
}
