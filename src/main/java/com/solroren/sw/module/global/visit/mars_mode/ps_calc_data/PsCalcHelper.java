/*
 * Runs stored calculation scripts from tblPSCalcData and passes each result to
 * DbPsCalculation.saveCalcResults. The main path is performCalculations: it selects the rows with
 * Status 2 and a script, builds a hidden WebView that exposes Java bridges, and evaluates each
 * script after prepareFunction wraps it in JSON-backed Connection and Statement proxies. Each
 * script's outcome, empty or failed ones included, goes through recordResult. That method counts
 * down mScriptsLeft and, at zero, saves every collected result and fires the callback inside one
 * database transaction. prepareCalcData is a separate path that runs one script synchronously in
 * Rhino and saves its result at once.
 */
package com.solroren.sw.module.global.visit.mars_mode.ps_calc_data;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.compat.report.JSIDbConnection;
import com.solroren.sw.corelib.widget.FlowLayout;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.global.R;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ScriptableObject;

public class PsCalcHelper {

    /**
     * Script-side wrapper that forwards calls to any object with these methods. RowCount and
     * ColumnCount are read once when it is built, so they are plain values rather than functions.
     */
    private static final String sTxtJavaScript = "\nvar StatementProxy = function(stat) {\n"
            + "\tvar statement = stat;\n"
            + "\tthis.RowCount = stat.RowCount();\n"
            + "\tthis.ColumnCount = stat.ColumnCount();\n"
            + "\tthis.Reset = function() {\n"
            + "\t\tstatement.Reset();\n"
            + "\t};\n"
            + "\tthis.Close = function() {\n"
            + "\t\tstatement.Close();\n"
            + "\t};\n"
            + "\tthis.Step = function() {\n"
            + "\t\treturn statement.Step();\n"
            + "\t};\n"
            + "\tthis.StepPrev = function() {\n"
            + "\t\treturn statement.StepPrev();\n"
            + "\t};\n"
            + "\tthis.MoveToPos = function(pos) {\n"
            + "\t\treturn statement.MoveToPos(pos);\n"
            + "\t};\n"
            + "\tthis.ColumnValue = function(columnName) {\n"
            + "\t\treturn statement.ColumnValue(columnName);\n"
            + "\t};\n"
            + "\tthis.ColumnName = function(index) {\n"
            + "\t\treturn statement.ColumnName(index);\n"
            + "\t};\n"
            + "};\n";

    /**
     * Row source backed by the global jsonObjPrev, which holds a data array of row objects and a
     * column array of names. step starts at -1, so the first Step moves to row 0 and returns false
     * once it passes the last row. ColumnValue lowercases the requested name, so row keys in the
     * JSON must be lowercase.
     */
    private static final String sTxtJavaScriptAPI8 = "\n" +
            "var JSONProxy = function() {\n" +
            "\tvar step = -1;\n" +
            "\tthis.RowCount = function() {\n" +
            "\t\treturn jsonObjPrev.data.length;\n" +
            "\t};\n" +
            "\tthis.ColumnCount = function() {\n" +
            "\t\treturn jsonObjPrev.column.length;\n" +
            "\t};\n" +
            "\tthis.Reset = function() {\n" +
            "\t\tstep = -1;\n" +
            "\t};\n" +
            "\tthis.Close = function() {\n" +
            "\t};\n" +
            "\tthis.Step = function() {\n" +
            "\t\tstep++;\n" +
            "\t\treturn step < jsonObjPrev.data.length;\n" +
            "\t};\n" +
            "\tthis.StepPrev = function() {\n" +
            "\t\tstep--;\n" +
            "\t};\n" +
            "\tthis.ColumnValue = function(columnName) {\n" +
            "\t\treturn jsonObjPrev.data[step][columnName.toLowerCase()];\n" +
            "\t};\n" +
            "\tthis.ColumnName = function(index) {\n" +
            "\t\treturn jsonObjPrev.column[index];\n" +
            "\t};\n" +
            "\tthis.PrepareJSON = function() {\n" +
            "\t};\n" +
            "};\n";
    /**
     * Script-visible Connection object. Prepare asks the Java ConnectionProxy bridge for a JSON
     * string, parses it into jsonObjPrev, and returns a StatementProxy over a JSONProxy.
     * jsonObjPrev is shared by all statements, and each Prepare replaces it.
     */
    private static final String sTxtJavaScriptAPI8Head = "\n" +
            "var Connection = new function() {\n" +
            "\tthis.Prepare = function(sqlQuery) {\n" +
            "\t\tvar res = ConnectionProxy.PrepareJSON(sqlQuery);\n" +
            "\t\tjsonObjPrev = JSON.parse(res);\n" +
            "\t\tvar resProxy = new JSONProxy();\n" +
            "\t\treturn new StatementProxy(resProxy);\n" +
            "\t};\n" +
            "};\n";

    /**
     * Passed to saveCalcResults for every result saved in recordResult.
     */
    private Boolean mIsSupervisor;
    /**
     * Number of scripts still awaiting a result in the current performCalculations run; reaching
     * zero triggers the save.
     */
    private AtomicInteger mScriptsLeft;
    private ValuationCallback mCallback;
    /**
     * One slot per script of the current run, filled by recordResult at the index given by the
     * count remaining.
     */
    private AtomicReferenceArray<String> mResultsPs;


    /**
     * Callable from page JavaScript as well, because this object is registered in the WebView as
     * resultCallback. It loads one script by id and runs it on the calling thread through Rhino
     * rather than the WebView.
     */
    @JavascriptInterface
    public void prepareCalcData(final int calcId, final boolean isSupervisor) {
        // The fixed locale keeps the digits of the id in Western form in the SQL, whatever the
        // device locale.
        String scriptString = MainDbProvider.queryForString(
                String.format(Locale.UK, "SELECT cast(Script AS TEXT) FROM tblPSCalcData WHERE CalcId = %d", calcId)
        );

        // A null or empty script does nothing here: no toast and no save.
        if (!TextUtils.isEmpty(scriptString)) {
            try {
                final org.mozilla.javascript.Context context = (new ContextFactory()).enterContext();
                // Level -1 selects Rhino's interpreter mode, since generated JVM class files
                // cannot be loaded on Android's runtime.
                context.setOptimizationLevel(-1);

                final ScriptableObject scope = context.initStandardObjects();

                ScriptableObject.putProperty(scope, "out", Context.javaToJS(System.out, scope));

                // Registers the annotated Java classes as script constructors, so a script can
                // call new Connection() and new Statement(cursor).
                ScriptableObject.defineClass(scope, Connection.class);
                ScriptableObject.defineClass(scope, Statement.class);
                // Strings and numbers returned from Java then reach the script as JavaScript
                // primitives instead of wrapped Java objects.
                context.getWrapFactory().setJavaPrimitiveWrap(false);

                // The script text is first run as a program. It is then compiled again as a
                // function and invoked with the scope as this, and the function's return value is
                // what gets saved.
                context.evaluateString(scope, scriptString, "JavaScript", 0, null);
                final Object res = context.compileFunction(scope, scriptString, "", 0, null).call(context, scope, scope, new Object[0]);
                DbPsCalculation.saveCalcResults(res, isSupervisor);
            } catch (Exception e) {
                System.out.println(e.getMessage());
                Toast.makeText(CoreApplication.getContext(), com.solroren.sw.module.global.R.string.label_script_execution_error, Toast.LENGTH_SHORT).show();
            } finally {
                // Pairs with enterContext above and must run on the same thread, even after an
                // exception.
                org.mozilla.javascript.Context.exit();
            }
        }
    }

    /**
     * Reached from wrapped scripts built with returnResult true and feeds the same countdown as
     * the WebView callback. The call in prepareWebViewCalcData passes false, so those results
     * arrive through evaluateJavascript instead.
     */
    @JavascriptInterface
    public void onReceiveScriptResult(String jsResult) {
        System.out.println("own debug [old andr] " + jsResult);
        recordResult(jsResult);
    }

    /**
     * In both completion paths onReceive runs inside a MainDbProvider transaction.
     */
    public interface ValuationCallback {
        void onReceive();
    }

    /**
     * activity must actually be an Activity, because it is cast for runOnUiThread and
     * addContentView.
     */
    public void performCalculations(final boolean isSupervisor, final android.content.Context activity, final PsCalcHelper.ValuationCallback callback) {
        mCallback = callback;
        mIsSupervisor = isSupervisor;

        List<Integer> psIdList = MainDbProvider.queryForList((Cursor cursor) -> cursor.getInt(0),
                "SELECT CalcId FROM tblPSCalcData WHERE Status = 2 AND Script NOTNULL");

        // The counter and result array are sized before any script starts, because recordResult
        // indexes into them.
        if (psIdList.size() > 0) {
            mScriptsLeft = new AtomicInteger(psIdList.size());
            mResultsPs = new AtomicReferenceArray<>(psIdList.size());

            ((Activity) activity).runOnUiThread(() -> {
                WebView mWebview = new WebView(activity);
                ((Activity) activity).addContentView(mWebview, new FlowLayout.LayoutParams(1, 1));
                mWebview.getSettings().setJavaScriptEnabled(true);
                mWebview.getSettings().setAllowFileAccess(true);

                // Same bridge names the Rhino path uses: "out" and ConnectionProxy are what the
                // wrapper script calls.
                mWebview.addJavascriptInterface(new Connection(), "out");

                mWebview.addJavascriptInterface(new JSIDbConnection(), "ConnectionProxy");

                mWebview.addJavascriptInterface(this, "resultCallback");

                // Every id must lead to exactly one recordResult call, or the count never reaches
                // zero and nothing is saved.
                for (int CalcId : psIdList) {
                    prepareWebViewCalcData(CalcId, mWebview);
                }
            });
        } else {
            // With no scripts to run, the callback still fires, inside a transaction, so the
            // caller can continue.
            callCallbackWithTransaction();
        }
    }

    private void prepareWebViewCalcData(final int calcId, final WebView webView) {
        String scriptString = MainDbProvider.queryForString(
                String.format(Locale.UK, "SELECT cast(Script AS TEXT) FROM tblPSCalcData WHERE CalcId = %d", calcId)
        );

        if (!TextUtils.isEmpty(scriptString)) {
            try {
                // value is the JSON serialization of what the wrapper returns. Because the wrapper
                // returns JSON.parse(res), a script result of '[1,2]' arrives here as the string
                // [1,2].
                webView.evaluateJavascript(prepareFunction(scriptString, false), value -> {
                    Log.d("performance", "onReceiveValue: " + value);
                    System.out.println("own debug [new andr] " + value);
                    recordResult(value);
                });
            } catch (Exception e) {
                System.out.println(e.getMessage());
                Toast.makeText(CoreApplication.getContext(), R.string.label_script_execution_error, Toast.LENGTH_SHORT).show();
                // An empty result still counts down, so one failing script does not stall the
                // whole batch.
                recordResult("");
            }
        } else {
            recordResult("");
        }
    }

    private void callCallbackWithTransaction() {
        if (mCallback != null) {
            MainDbProvider.runInTransaction(mCallback::onReceive);
        }
    }

    /**
     * The slot used is the count left after decrementing. With 3 scripts, the first result to
     * arrive goes to index 2, the next to 1, and the last to 0. At zero, indices 0 to 2 are saved
     * in that order, which is the reverse of arrival, and then the callback runs in the same
     * transaction.
     */
    private void recordResult(String jsResult) {
        mScriptsLeft.set(mScriptsLeft.get() - 1);
        mResultsPs.set(mScriptsLeft.get(), jsResult);
        if (mScriptsLeft.get() == 0) {
            MainDbProvider.runInTransaction(() -> {
                for (int i = 0; i < mResultsPs.length(); i++) {
                    DbPsCalculation.saveCalcResults(mResultsPs.get(i), mIsSupervisor);
                }
                if (mCallback != null) {
                    mCallback.onReceive();
                }
            });
        }
    }

    // Wraps the script with JSON-backed Connection/Statement proxies for evaluation in a WebView
    private static String prepareFunction(String function, boolean returnResult) {
        // The user script must be a function expression that returns a JSON string. For example,
        // function(){ return '{"a":1}'; } gives res '{"a":1}', which is parsed and returned.
        StringBuilder builder = new StringBuilder();

        // The proxy definitions come before the wrapped call, so Connection.Prepare can construct
        // JSONProxy and StatementProxy when the script runs.
        builder.append("var jsonObjPrev;\n").append(sTxtJavaScriptAPI8).append(sTxtJavaScript)
                .append(sTxtJavaScriptAPI8Head).append("(function() { ");

        // The script text is parenthesized and then invoked with no arguments, which is why it
        // must be a function expression.
        builder.append("var res =  (");
        builder.append(function);

        builder.append(")();");

        if (returnResult) {
            builder.append("resultCallback.onReceiveScriptResult(res); ");
        }
        // If res is not valid JSON, JSON.parse throws and the wrapped call yields no result.
        builder.append("return JSON.parse(res);");
        builder.append("})()");

        return builder.toString();
    }
}
