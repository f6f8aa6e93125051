/*
 * Builds a local HTML passport page for a project or an organization and shows it in a WebView.
 * The constructor wipes and recreates a private directory under the app's data dir, then
 * configures the WebView and registers two Java objects for JavaScript. initHtml copies the HTML
 * template from assets and collects the type, the directory path and localized field descriptors
 * into the caller's ContentValues. It turns those values into global JavaScript variables, writes
 * them to dblink.js together with a small query shim, and copies json2.js. Photos are loaded later
 * on an AsyncTask that writes each image as a PNG and calls setPhoto on the page. Every file this
 * class writes goes into that one directory, and constructing a new assistant deletes all of it.
 */
package com.solroren.sw.builders.ui.passport;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.builders.db.passport.DbProjectPassport;
import com.solroren.sw.general.report.JSIDbConnection;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassportAssistant
{
    /**
     * Despite the name, this is the asset path of the HTML template that initPassportFile copies
     * out, not a directory.
     */
    private final static String PASSPORT_ASSETS_DIRECTORY = "bldPassport/Passport.html";
    /**
     * Key under which initType stores the PassportType number in the ContentValues, so the page
     * sees it as the global variable PASSPORT_TYPE.
     */
    private final static String PASSPORT_TYPE = "PASSPORT_TYPE";
    /**
     * Absolute path ending in a slash, so file names can be appended directly, as in
     * PASSPORT_DIRECTORY + JS_FILE_NAME.
     */
    private static final String PASSPORT_DIRECTORY;
    private static final String JS_FILE_NAME = "dblink.js";
    private static final String HTML_FILE_NAME = "Passport.html";
    private static final String TAG = "PASSPORT";

    static
    {
        // The path is fixed once, at class load, from the application context rather than from any
        // Activity passed to the constructor.
        Context appContext = SalesWorksApplication.getContext();
        PASSPORT_DIRECTORY = appContext.getApplicationInfo().dataDir + "/" + "Passport" + "/";
    }

    private PhotoLoaderJSInterface mPhotoLoader;
    private JSIDbConnection mDBInterface;
    private WebView mWebView;
    private Context mContext;
    private PassportType mCurrentType;
    private String mId;
    private Resources mRes;

    /**
     * The order matters: the directory must exist and mRes must be set before initWebView, because
     * initWebView builds a PhotoLoaderJSInterface whose constructor decodes drawables through mRes
     * and writes PNGs into the directory.
     */
    public PassportAssistant(Context context, PassportType passportType, String id, WebView webView)
    {
        // Clearing first means files left by an earlier passport, such as cached photo PNGs, never
        // leak into this one.
        clearPassportDir();
        initPassportFolder();

        mContext = context;
        mCurrentType = passportType;
        mId = id;
        mRes = mContext.getResources();
        mDBInterface = new JSIDbConnection();
        mWebView = webView;

        initWebView();
    }

    public static void clearPassportDir() {
        deleteFolder(new File(PASSPORT_DIRECTORY));
    }

    /**
     * Depth-first removal: children are deleted before their parent because File.delete does not
     * remove a non-empty directory. A missing path is a no-op.
     */
    private static void deleteFolder(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    deleteFolder(child);
                }
            }
            file.delete();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView()
    {
        // Zoom controls, wide viewport and overview mode let the page be laid out at its own width
        // and then scaled to fit the view.
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // The argument false clears only the in-memory resource cache, not the disk files.
        mWebView.clearCache(false);

        // These names must match the generated script: Connection.Prepare calls
        // ConnectionProxy.PrepareJSON, so renaming either side breaks every query from the page.
        mWebView.addJavascriptInterface(getDBInterface(), "ConnectionProxy");
        mWebView.addJavascriptInterface(getPhotoLoaderInterface(), "PhotoLoader");
        mWebView.setBackgroundColor(Color.BLACK);
    }

    private void initPassportFolder()
    {
        File passportFolder = new File(PASSPORT_DIRECTORY);
        // mkdir creates only the last path element; the result is not checked, so a failure only
        // shows up later as IOExceptions when files are written.
        if (!passportFolder.exists())
            passportFolder.mkdir();
    }

    public String getHtmlPath()
    {
        return PASSPORT_DIRECTORY + HTML_FILE_NAME;
    }

    public JSIDbConnection getDBInterface()
    {
        return mDBInterface;
    }

    /**
     * Each call creates a new loader, rewrites the three default PNGs and replaces mPhotoLoader,
     * so StopLoad can only cancel the most recent loader.
     */
    public PhotoLoaderJSInterface getPhotoLoaderInterface()
    {
        mPhotoLoader = new PhotoLoaderJSInterface();
        return mPhotoLoader;
    }

    public void StopLoad()
    {
        // A task that is pending or running is cancelled with interruption; a finished task is
        // left alone because cancelling it has no effect.
        if (mPhotoLoader != null && mPhotoLoader.getStatus() != AsyncTask.Status.FINISHED)
            mPhotoLoader.cancel(true);
    }

    /**
     * Mutates the caller's ContentValues; every entry in cv, including ones the caller put there,
     * becomes a JavaScript global in dblink.js. prepareInitInfo must run last because it
     * serializes whatever cv holds at that moment.
     */
    public void initHtml(int viewId, ContentValues cv)
    {
        initType(cv);
        initPassportFile();
        cv.put("dirPath", PASSPORT_DIRECTORY);

        putGlobaLocallData(cv);

        // Both PROJECT and ORGANIZATION write "localDataPassport", and the switch runs only one
        // branch, so neither overwrites the other. Any other type gets only the global labels.
        switch (mCurrentType)
        {
            case PROJECT:
                putLocalProjectPassportData(cv);
                putLocalProjectObjectsData(cv);
                break;
            case ORGANIZATION:
                putLocalOrganizationPassportData(cv);
                putLocalOrganizationEmployeesData(cv);
                putLocalOrganizationProjectsData(cv);
                break;
            default:
                break;
        }

        prepareInitInfo(cv);
    }

    /**
     * Copies the template in 1 KB chunks and overwrites any existing Passport.html. An IOException
     * is printed and swallowed, so the page may then be missing or partly written.
     */
    private void initPassportFile()
    {
        AssetManager am = mContext.getAssets();
        try
        {
            InputStream is = am.open(PASSPORT_ASSETS_DIRECTORY);
            OutputStream os = new FileOutputStream(getHtmlPath());
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            is.close();
            os.flush();
            os.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each entry becomes one statement. For example PASSPORT_TYPE = 2 yields var PASSPORT_TYPE =
     * "2";, so numbers arrive in JavaScript as strings, and JSON values arrive as string literals
     * the page must parse. Keys are written unquoted, so each key has to be a valid JavaScript
     * identifier.
     */
    private void prepareInitInfo(ContentValues envValues)
    {
        StringBuilder initInfo = new StringBuilder();

        // Initial environment variables
        Log.d(TAG, "######### envValues Start #########");
        for (Map.Entry<String, Object> value : envValues.valueSet())
        {
            initInfo.append("var " + value.getKey() + " = " + JSONObject.quote(String.valueOf(value.getValue())) + ";\n");
            Log.d(TAG, value.getKey() + " = " + value.getValue());
        }
        Log.d(TAG, "######### envValues Finish #########");

        // The head block calls loadScript before the later block defines it. This works because
        // loadScript is a function declaration and is hoisted within the same script, while
        // JSONProxy is looked up only when Prepare runs.
        initInfo.append(sTxtJavaScriptAPI8Head);
        initInfo.append(sTxtJavaScript);
        initInfo.append(sTxtJavaScriptAPI8);

        String javaScriptText = initInfo.toString();
        File initFile = new File(PASSPORT_DIRECTORY + JS_FILE_NAME);
        try
        {
            // FileOutputStream truncates an existing file anyway, so createNewFile only matters
            // when the file is absent.
            initFile.createNewFile();
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(initFile));
            // getBytes uses the platform default charset, which on Android is UTF-8.
            bos.write(javaScriptText.getBytes());
            bos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        AssetManager am = mContext.getAssets();
        try
        {
            // json2.js is copied from the report assets into the passport directory on every
            // initHtml.
            InputStream is = am.open("report/json2.js");
            OutputStream os = new FileOutputStream(PASSPORT_DIRECTORY + "json2.js");
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            is.close();
            os.flush();
            os.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void initType(ContentValues cv)
    {
        cv.put(PASSPORT_TYPE, mCurrentType.getValue());
    }

    /**
     * Page-wide placeholder labels under the keys not_filled and not_involved, read from string
     * resources so they follow the device locale.
     */
    private void putGlobaLocallData(ContentValues cv)
    {
        JSONObject jsObjLocalData = new JSONObject();
        try
        {
            jsObjLocalData.put("not_filled", (mRes.getString(R.string.bld_passport_not_filled)));
            jsObjLocalData.put("not_involved", (mRes.getString(R.string.bld_passport_not_involved)));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        cv.put("globaLocallData", jsObjLocalData.toString());
    }

    /**
     * Each put* method produces the same shape: {name: section title, id: the passport id, data:
     * [field descriptors]}. The data array keeps insertion order.
     */
    private void putLocalProjectObjectsData(ContentValues cv)
    {
        JSONObject jsObjLocalData = new JSONObject();
        try
        {
            jsObjLocalData.put("name", mRes.getString(R.string.bld_objects));
            jsObjLocalData.put("id", mId);

            JSONArray arrayData = new JSONArray();

            // Here "-" is the placeholder value; the list-type rows below start with an empty
            // string instead.
            arrayData.put(createJSONObject("BUILDINGS_NUMBER", mRes.getString(R.string.bld_passport_buildings_number), "-", TypeControl.DEFAULT));
            arrayData.put(createJSONObject("CONSTRUCTION_STAGES", mRes.getString(R.string.bld_passport_construction_stages), "", TypeControl.LIST_WITH_PHOTO));
            arrayData.put(createJSONObject("MEMBERS", mRes.getString(R.string.bld_passport_members), "", TypeControl.LISTDROPBOX));
            arrayData.put(createJSONObject("OBJECT_POTENTIAL", mRes.getString(R.string.bld_passport_object_potential), "", TypeControl.LIST));
            arrayData.put(createJSONObject("HISTORY_STUDY", mRes.getString(R.string.bld_passport_history_study), "", TypeControl.LIST));

            jsObjLocalData.put("data", arrayData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        cv.put("localObjectDataPassport", jsObjLocalData.toString());
    }

    private void putLocalProjectPassportData(ContentValues cv)
    {
        JSONObject jsObjLocalData = new JSONObject();
        try
        {
            jsObjLocalData.put("name", mRes.getString(R.string.bld_passport));
            jsObjLocalData.put("id", mId);

            JSONArray arrayData = new JSONArray();
            arrayData.put(createJSONObject("NAME", mRes.getString(R.string.bld_name), "-", TypeControl.BOLD));
            arrayData.put(createJSONObject("TYPE", mRes.getString(R.string.bld_type), "-", TypeControl.DEFAULT));
            arrayData.put(createJSONObject("NETWORK_PROG", mRes.getString(R.string.bld_network_program), "-", TypeControl.DEFAULT));
            arrayData.put(createJSONObject("WEBSITE", mRes.getString(R.string.bld_passport_project_site), "-", TypeControl.DEFAULT));
            arrayData.put(createJSONObject("INFORMATION", mRes.getString(R.string.bld_information), "-", TypeControl.DEFAULT));
            arrayData.put(createJSONObject("OBJECT_COUNT", mRes.getString(R.string.bld_passport_object_count), "-", TypeControl.DEFAULT));
            arrayData.put(createJSONObject("BUILDINGS_NUMBER", mRes.getString(R.string.bld_passport_buildings_number), "-", TypeControl.DEFAULT));
            arrayData.put(createJSONObject("STATUS", mRes.getString(R.string.bld_passport_status), "-", TypeControl.DEFAULT));

            jsObjLocalData.put("data", arrayData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        cv.put("localDataPassport", jsObjLocalData.toString());
    }

    private void putLocalOrganizationPassportData(ContentValues cv)
    {
        JSONObject jsObjLocalData = new JSONObject();
        try
        {
            jsObjLocalData.put("name", mRes.getString(R.string.bld_passport));
            jsObjLocalData.put("id", mId);

            JSONArray arrayData = new JSONArray();
            arrayData.put(createJSONObject("NAME", mRes.getString(R.string.bld_name), "-", TypeControl.BOLD));
            arrayData.put(createJSONObject("TYPE", mRes.getString(R.string.bld_type), "-", TypeControl.DEFAULT));
            arrayData.put(createJSONObject("PROFILE", mRes.getString(R.string.bld_profile), "-", TypeControl.DEFAULT));
            arrayData.put(createJSONObject("HOLDING", mRes.getString(R.string.bld_holding), "-", TypeControl.DEFAULT));
            arrayData.put(createJSONObject("WEBSITE", mRes.getString(R.string.bld_passport_company_site), "-", TypeControl.DEFAULT));
            arrayData.put(createJSONObject("INFORMATION", mRes.getString(R.string.bld_information), "-", TypeControl.DEFAULT));
            arrayData.put(createJSONObject("NUMERICAL_CHARACTERISTICS", mRes.getString(R.string.bld_passport_numerical_characteristics), "-", TypeControl.LIST));

            jsObjLocalData.put("data", arrayData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        cv.put("localDataPassport", jsObjLocalData.toString());
    }

    private void putLocalOrganizationEmployeesData(ContentValues cv)
    {
        JSONObject jsObjLocalData = new JSONObject();
        try
        {
            jsObjLocalData.put("name",  mRes.getString(R.string.bld_employees));
            jsObjLocalData.put("id", mId);

            JSONArray arrayData = new JSONArray();
            arrayData.put(createJSONObject("POSITION", mRes.getString(R.string.bld_position), "-", TypeControl.DEFAULT));
            arrayData.put(createJSONObject("DEPARTAMENT", mRes.getString(R.string.bld_department), "-", TypeControl.DEFAULT));
            arrayData.put(createJSONObject("WORK_PHONE", mRes.getString(R.string.bld_work_phone), "-", TypeControl.DEFAULT));
            arrayData.put(createJSONObject("CELL_PHONE", mRes.getString(R.string.bld_mobile_phone), "-", TypeControl.DEFAULT));
            arrayData.put(createJSONObject("EMAIL", mRes.getString(R.string.bld_passport_email), "-", TypeControl.DEFAULT));
            arrayData.put(createJSONObject("BIRTH_DATE", mRes.getString(R.string.bld_birthday), "-", TypeControl.DEFAULT));
            // The only checkbox field; it starts at "0" where text fields start at "-".
            arrayData.put(createJSONObject("MAKE_DECISIONS", mRes.getString(R.string.bld_make_decisions), "0", TypeControl.CHECKBOX_TYPE));
            arrayData.put(createJSONObject("INFORMATION", mRes.getString(R.string.bld_information), "-", TypeControl.DEFAULT));
            // The photo entry has an empty label and a default of "0".
            arrayData.put(createJSONObject("PHOTO", "", "0", TypeControl.OBJECT_WITH_PHOTO));

            jsObjLocalData.put("data", arrayData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        cv.put("localEmployeesDataPassport", jsObjLocalData.toString());
    }

    private void putLocalOrganizationProjectsData(ContentValues cv)
    {
        JSONObject jsObjLocalData = new JSONObject();
        try
        {
            jsObjLocalData.put("name",  mRes.getString(R.string.bld_projects));
            jsObjLocalData.put("id", mId);

            JSONArray arrayData = new JSONArray();
            // Empty labels: the header and list entries carry only a column name and a type.
            arrayData.put(createJSONObject("PROJECT_NAME", "", "-", TypeControl.HEADER_TYPE));
            arrayData.put(createJSONObject("OBJECT", "", "-", TypeControl.LIST));

            jsObjLocalData.put("data", arrayData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        cv.put("localProjectsDataPassport", jsObjLocalData.toString());
    }

    /**
     * Builds one field descriptor. For example, createJSONObject("NAME", label, "-",
     * TypeControl.BOLD) gives {"name":"NAME","localValue":label,"value":"-","type":8}, so the page
     * receives the integer code, not the enum name.
     */
    private JSONObject createJSONObject(String name, String localValue, String value, TypeControl type) throws JSONException
    {
        JSONObject dataObj = new JSONObject();
        dataObj.put("name", name);
        dataObj.put("localValue", localValue);
        dataObj.put("value", value);
        dataObj.put("type", type.getValue());
        return dataObj;
    }

    /**
     * Its numeric value is the PASSPORT_TYPE seen by the page, the second argument of setPhoto,
     * and the type handed to DbProjectPassport.getPhotosCursor.
     */
    public enum PassportType
    {
        PROJECT(1), ORGANIZATION(2);

        private int value;

        PassportType(int val)
        {
            value = val;
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * Only getValue leaves Java: the integer goes into each descriptor's "type", so changing a
     * number changes how the page classifies that field.
     */
    public enum TypeControl
    {
        DEFAULT(0),
        LIST(1),
        LISTDROPBOX(2),
        WITHOUT_LOC_TYPE(3),
        HEADER_TYPE(4),
        CHECKBOX_TYPE(5),
        LIST_WITH_PHOTO(6),
        OBJECT_WITH_PHOTO(7),
        BOLD(8),
        HEADER_LIST(9);

        private int value;

        TypeControl(int val)
        {
            value = val;
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * Connection.Prepare sends the SQL text to the Java bridge and parses the JSON reply into the
     * single global jsonObjPrev. Preparing a second query therefore replaces the rows seen by
     * every earlier statement.
     */
    private static final String sTxtJavaScriptAPI8Head = "\n"
            + "var jsonObjPrev;\n"
            + "loadScript('../json2.js');\n"
            + "var Connection = new function() {\n"
            + "\tthis.Prepare = function(sqlQuery) {\n"
            + "\t\tvar res = ConnectionProxy.PrepareJSON(sqlQuery);\n"
            + "\t\tjsonObjPrev = JSON.parse(res);\n"
            + "\t\tvar resProxy = new JSONProxy();\n"
            + "\t\treturn new StatementProxy(resProxy);\n"
            + "\t}\n"
            + "}\n";

    /**
     * StatementProxy reads RowCount and ColumnCount once when it is built and forwards every other
     * call to the wrapped JSONProxy.
     */
    private static final String sTxtJavaScript = "\n"
            + "var StatementProxy = function(stat) {\n"
            + "\tvar statement = stat;\n"
            + "\tthis.RowCount = stat.RowCount();\n"
            + "\tthis.ColumnCount = stat.ColumnCount();\n"
            + "\tthis.Reset = function() {\n"
            + "\t\tstatement.Reset();\n"
            + "\t}\n"
            + "\tthis.Close = function() {\n"
            + "\t\tstatement.Close();\n"
            + "\t}\n"
            + "\tthis.Step = function() {\n"
            + "\t\tstatement.Step();\n"
            + "\t}\n"
            + "\tthis.ColumnValue = function(columnName) {\n"
            + "\t\treturn statement.ColumnValue(columnName);\n"
            + "\t}\n"
            + "\tthis.ColumnName = function(index) {\n"
            + "\t\treturn statement.ColumnName(index);\n"
            + "\t}\n"
            + "}\n";

    /**
     * The reply is expected to have a data array of row objects and a column array of names. step
     * starts at -1, so a first Step selects row 0. Reset and Close are no-ops here, so the
     * position only moves forward through Step.
     */
    private static final String sTxtJavaScriptAPI8 = "\n"
            + "var JSONProxy = function() {\n"
            + "\tvar step = -1;\n"
            + "\tthis.RowCount = function() {\n"
            + "\t\treturn jsonObjPrev.data.length;\n"
            + "\t}\n"
            + "\tthis.ColumnCount = function() {\n"
            + "\t\treturn jsonObjPrev.column.length;\n"
            + "\t}\n"
            + "\tthis.Reset = function() {\n"
            + "\t}\n"
            + "\tthis.Close = function() {\n"
            + "\t}\n"
            + "\tthis.Step = function() {\n"
            + "\t\tstep++;\n"
            + "\t}\n"
            + "\tthis.ColumnValue = function(columnName) {\n"
            + "\t\treturn eval('jsonObjPrev.data[' + step + '].' + columnName);\n"
            + "\t}\n"
            + "\tthis.ColumnName = function(index) {\n"
            + "\t\treturn eval('jsonObjPrev.column[' + index + ']');\n"
            + "\t}\n"
            + "\tthis.PrepareJSON = function() {\n"
            + "\t}\n"
            + "}\n"
            + "function loadScript(url){\n"
            + "\tvar head = document.getElementsByTagName('head')[0];\n"
            + "\tvar script = document.createElement('script');\n"
            + "\tscript.type = 'text/javascript';\n"
            + "\tscript.src = url;\n"
            + "\thead.appendChild(script);\n"
            + "}";

    /**
     * Exposed to the page as PhotoLoader; getPhotos and getContent are called from JavaScript. As
     * an AsyncTask it can be executed only once, so each instance serves one getPhotos call.
     */
    public class PhotoLoaderJSInterface extends AsyncTask<String[], String, Void>
    {
        public PhotoLoaderJSInterface()
        {
            initDefaultPhoto();
        }

        /**
         * Writes the fallback image and both checkbox images into the passport directory on every
         * construction, overwriting earlier copies.
         */
        private void initDefaultPhoto()
        {
            Bitmap defaultPhoto = BitmapFactory.decodeResource(mRes, R.drawable.ic_no_image);
            writeFile(defaultPhoto, "ic_no_image.png");

            Bitmap checkBoxIC = BitmapFactory.decodeResource(mRes, R.drawable.bld_passport_checkbox_on);
            Bitmap checkBoxCB = BitmapFactory.decodeResource(mRes, R.drawable.bld_passport_checkbox_off);

            writeFile(checkBoxIC, "bld_passport_checkbox_on.png");
            writeFile(checkBoxCB, "bld_passport_checkbox_off.png");
        }

        /**
         * Overwrites any existing file of that name. PNG is lossless, so the quality value 100 has
         * no effect. Write errors are only logged.
         */
        private void writeFile(Bitmap photo, String file)
        {
            File newFile = new File(PASSPORT_DIRECTORY, file);

            try
            {
                FileOutputStream streamOut = new FileOutputStream(newFile);
                photo.compress(Bitmap.CompressFormat.PNG, 100, streamOut);
                streamOut.flush();
                streamOut.close();
            }
            catch (FileNotFoundException e)
            {
                Log.e(TAG, e.getMessage());
            }
            catch (IOException e)
            {
                Log.e(TAG, e.getMessage());
            }
        }

        private String toJsUrlString(String value)
        {
            return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
        }

        public void getPhotos(String[] pairIdSelect)
        {
            // Wraps the array so doInBackground receives it whole as pairIdSelects[0] rather than
            // as separate varargs.
            this.execute(new String[][]{pairIdSelect});
        }

        /**
         * Saves the given markup to webviewContext.html, putting a newline between adjacent tags:
         * "<a></a><b>" becomes "<a>\n</a>\n<b>". Failures are only logged.
         */
        public void getContent(String content)
        {
            try
            {
                File file = new File(PASSPORT_DIRECTORY + "webviewContext.html");
                if (!file.exists())
                    file.createNewFile();

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
                content = content.replace("><", ">\n<");
                outputStreamWriter.write(content);
                outputStreamWriter.close();
            }
            catch (IOException e)
            {
                Log.e("Exception", "File write failed: " + e.toString());
            }
        }

        @Override
        protected Void doInBackground(String[]... pairIdSelects)
        {
            // The query depends on the ids passed to getPhotos and on the current PassportType.
            // Rows must have columns named ID and Photo.
            Cursor cursor = DbProjectPassport.getPhotosCursor(pairIdSelects[0], mCurrentType);

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        String id = cursor.getString(cursor.getColumnIndex("ID"));
                        byte[] photoByte = cursor.getBlob(cursor.getColumnIndex("Photo"));

                        // Rows with a null or empty blob write no file and trigger no setPhoto
                        // call, but their id is still logged.
                        if (photoByte != null && photoByte.length > 0)
                        {
                            Bitmap photo = BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length);
                            writeFile(photo, id + ".png");

                            // This produces, for example, setPhoto("15", '1'); the type value is
                            // always sent as a quoted string. The WebView takes calls only on its own thread.
                            mWebView.post(() -> mWebView.loadUrl("javascript: " + "setPhoto(" + toJsUrlString(id) + ", '" + mCurrentType.getValue() + "');"));
                        }

                        Log.d(TAG, id);
                    }
                    while (cursor.moveToNext());
                }
                // The cursor is closed only after every row has been processed. When no cursor
                // comes back, the task just ends.
                cursor.close();
            }
            return null;
        }
    }
}
