/*
 * Manages the telemetry log files kept in the app's databases directory. Each name is eight
 * base-36 digits plus ".log", so sorting by name gives counter order. getNext advances a shared
 * name counter under a class lock, creates the file and writes a header with device, session,
 * database and user details, a monthly package number and the data column line. getFiles lists
 * matching names in order, and getFilesToSend hands the oldest of them to the uploader while
 * holding back the newest.
 */
package com.solroren.sw.module.synchronization.SWSync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.dbProviders.settings.userInfo.UserInfo;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.swe.sync.ie.ClientGenerated;
import com.solroren.swe.sync.utils.DeviceSpecs;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Pattern;

public class TelemetryFile
{
    /**
     * Only eight letters or digits followed by .log match, so other files in the databases
     * directory are ignored.
     */
    private static final String TELEMETRY_FILE_PATTERN = "[a-zA-Z0-9]{8}\\.log";
    private static final String PACKAGE_NUMBER = "packageNumberCounter";
    private static final String MONTH = "month";

	/**
	 * Name of the last file handed out; it is static, shared by all callers and guarded by the
	 * class lock in getNext.
	 */
	private static String current;

	public static String[] getFiles(Context context)
    {
        File logsDir = getFilesDir(context);

		if (logsDir.exists())
		{
            final Pattern pattern = Pattern.compile(TELEMETRY_FILE_PATTERN);
            // Names are zero-padded to one width, and lower-case base-36 digits sort in ASCII with
            // digits before letters, so a plain string sort orders them by counter value.
            String[] result = logsDir.list( ( dir, name ) -> pattern.matcher( name ).matches() );

            if (result.length > 1)
                Arrays.sort(result);

			return result;
		}
		else
        {
			return new String[0];
        }
	}

	public static File getFilesDir(Context context)
    {
		// Takes the parent of the path the context gives for a database named "a", which is the
		// databases directory; mkdirs makes sure it exists before files are listed or created.
		File logsDir = context.getDatabasePath("a").getParentFile();
		logsDir.mkdirs();
		return logsDir;
	}

    private static void createFile(Context context, File file) throws IOException
    {
        // The header is written only to a new or empty file, so an existing log with content is
        // left alone.
        if (file.createNewFile() || file.length() == 0)
        {
            String protocol = "<header><appVer>" + ClientGenerated.mAppVersion.toString()
                    + "</appVer><os>" + DeviceSpecs.getOs()
                    + "</os><model>" + DeviceSpecs.getHardware();

            String sessionCount = "";
            {
                ModuleRequest request = new ModuleRequest("Logger.SESSION_ID");
                ModuleManager.getInstance().sendRequest(request);
                // With no response, the session id stays empty.
                if (request.hasResponse())
                {
                    sessionCount = request.getString("SESSION_ID");
                }
            }

            protocol += "</model><sessionId>" + sessionCount;

            String appId = "0101010";
            {
                DbDescr descr = null;
                try
                {
                    descr = SettingsDb.getDbList().getActive();
                }
                catch (Exception e)
                {
                    // oops, no databases
                    e.printStackTrace();
                }

                if(descr != null)
                {
                    // The app id follows the active database's mode; any other mode, no active
                    // database, or a failed lookup keeps the default.
                    switch (descr.MMMode)
                    {
                        case 1:
                            appId = "0101012";
                            break;
                        case 2:
                            appId = "0101011";
                            break;
                        default:
                            appId = "0101010";
                    }
                }
            }

            protocol += "</sessionId><appId>" + appId + "</appId>";

            UserInfo userInfo;
            String userName;
            {
                DbDescr activeDb = SettingsDb.getDbList().getActive();
                if(activeDb == null)
                    userName = "DbNotSet";
                else
                    userName = activeDb.name;
                // Without an active database, the user info is looked up under "DbNotSet"; missing
                // user info leaves the four related fields empty.
                userInfo = SettingsDb.getUserInfo().get(userName);
            }
            protocol +=
                    "<orgStructId>" + (userInfo == null ? "" : userInfo.OrgStructureID) +
                    "</orgStructId><custId>" + (userInfo == null ? "" : userInfo.Cust_Id) +
                    "</custId><custName>" + (userInfo == null ? "" : userInfo.Cust_Name) +
                    "</custName><userName>" + userName +
                    "</userName><client>" + (userInfo == null ? "" : userInfo.ClientName) +
                    "</client>";

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            int month = preferences.getInt(MONTH, -1);
            int curMonth = Calendar.getInstance().get(Calendar.MONTH);
            // Example: with a stored month of 2 (Calendar months run 0 to 11) and a counter of 5,
            // in month 3 the counter resets to 0 and this file gets package number 1; the stored
            // -1 forces a reset on first use.
            if (month != curMonth)
            {
                resetCounter(preferences, curMonth);
            }

            int currentNumber = preferences.getInt(PACKAGE_NUMBER, 0) + 1;
            updatePackageNumber(preferences, currentNumber);

            protocol += "<PackageNumber>" + currentNumber
                    + "</PackageNumber>"
                    + "<PackageDateTime>"
                    + Logger.getTime()
                    + "</PackageDateTime></header>\n<data>\n"
                    + "event|eventActivity|logLevel|time|freeMemory|freeRam|batteryCharge|ExtraData";

            // FileOutputStream truncates the empty file, the header is written in the platform's
            // default charset, and try-with-resources closes the stream.
            try (DataOutputStream inp = new DataOutputStream(new FileOutputStream(file))) {
                inp.write(protocol.getBytes());
            }
        }
    }

    private static void resetCounter(SharedPreferences preferences, int curMonth)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PACKAGE_NUMBER, 0);
        editor.putInt(MONTH, curMonth);
        editor.apply();
    }

    private static void updatePackageNumber(SharedPreferences preferences, int currentNumber)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PACKAGE_NUMBER, currentNumber);
        editor.apply();
    }


	public static File getNext(Context context) throws IOException
    {
        File logsDir = getFilesDir(context);

        File result;
        String next;
        synchronized(TelemetryFile.class)
        {
            // On the first call in a process, the counter resumes from the highest existing name,
            // or from zero when there is none.
            if (current == null)
            {
                String[] names = getFiles(context);
                if (names.length > 0)
                {
                    current = names[names.length - 1];
                }
                else
                {
                    current = "00000000.log";
                }
            }

            // Example: "0000000z.log" parses to 35, so the next value is 36, which is written as
            // "10".
            long nNext = Long.parseLong(current.substring(0, 8), 36) + 1L;

            //convert back to String
            next = Long.toString(nNext, 36) + ".log";

            //pad with zeros to 12 chars
            if (next.length() < 12) {
                // "10.log" has 6 characters, so six zeros are added to give "00000010.log";
                // starting from "00000000.log", the result is "00000001.log".
                next = "00000000".substring(0, 12 - next.length()) + next;
            }

            // set to current
            current = next;

            // The file is created inside the lock, so package numbers are handed out in the same
            // order as names.
            createFile(context, new File(logsDir, next));
            result = new File(logsDir, next);
        }

		return result;
	}

	public static String[] getFilesToSend(Context context) {
		// Asks for up to three names by default.
		return getFilesToSend(context, 3);
	}

	public static String[] getFilesToSend(Context context, int max)
    {
    	String[] all = getFiles(context);
    	// At most three names per call, or fewer when max is smaller.
    	int limit = 3;

    	if (limit > max)
    	{
    		limit = max;
    	}

    	if (all.length > limit) {
    		// With more files than the limit, the oldest ones are returned; for example, five
    		// files with a limit of 3 give the first three.
    		return Arrays.copyOfRange(all, 0, limit);
    	}
    	else if (all.length > 1)
    	{
    		// Otherwise all but the newest are returned, so three files with a limit of 3 give
    		// two, and one file or none gives an empty array.
    		return Arrays.copyOf(all, all.length - 1);
    	}
    	else {
    		return new String[0];
    	}
	}
}
