/*
 * Runs a JavaScript form script with Rhino in a fresh scope that holds the caller's variables as
 * constants, System.out as out, and the registered host classes. It then reads the script's doc
 * and isLandscapeOrientation globals back. The getters reflect the last performScript call, so
 * call performScript first. A failed run sets the result code but keeps the previous document and
 * orientation.
 */
package com.solroren.sw.print_forms.script;

import com.solroren.sw.print_forms.exception.PrintFormMessageExceptions;
import com.solroren.sw.print_forms.model.Body;
import com.solroren.sw.print_forms.model.Document;
import com.solroren.sw.print_forms.model.Footer;
import com.solroren.sw.print_forms.model.Header;
import com.solroren.sw.print_forms.model.RowCell;
import com.solroren.sw.print_forms.model.Table;
import com.solroren.sw.print_forms.model.TableRow;
import com.solroren.sw.print_forms.model.Text;
import com.solroren.sw.print_forms.viewer.utils.PrintFormUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ScriptEngineBase {

    /**
     * Stays RESULT_UNKNOWN until performScript has run once; after that it is RESULT_OK,
     * RESULT_MESSAGE or RESULT_ERROR.
     */
    private int mCurrentResult = RESULT_UNKNOWN;
    private boolean mIsLandscapeOrientation;

    private Document mDocument;

    public static final int RESULT_ERROR = 1;
    public static final int RESULT_UNKNOWN = -1;
    public static final int RESULT_MESSAGE = 2;
    public static final int RESULT_OK = 0;


    public boolean performScript(String script, HashMap<String, Object> variables)
    {
        boolean isErrorOccurred = false;
        try
        {
            Context context = Context.enter();
            // Level -1 makes Rhino interpret the script instead of compiling it to Java bytecode.
            context.setOptimizationLevel(-1);

            Scriptable scope = context.initStandardObjects();

            ScriptableObject.putProperty(scope, "out",
                    org.mozilla.javascript.Context.javaToJS(System.out, scope));

            for (Map.Entry<String, Object> entry : variables.entrySet()) {
                // Each map entry becomes a read-only global of the same name for the script.
                ScriptableObject.putConstProperty(scope, entry.getKey(), entry.getValue());
            }

            // Host classes must be in the scope before evaluation so the script can construct
            // them.
            this.defineClass(scope);
            context.evaluateString(scope, script, "<cmd>", 1, null);
            Object oPostfix = scope.get("isLandscapeOrientation", scope);
            if (oPostfix == Scriptable.NOT_FOUND)
            {
                this.mIsLandscapeOrientation = false;
            }
            else
            {
                // A value that is not a Boolean throws ClassCastException here, which the catch
                // below records as RESULT_ERROR.
                this.mIsLandscapeOrientation = (Boolean) oPostfix;
            }

            oPostfix = scope.get("doc", scope);
            if (oPostfix != Scriptable.NOT_FOUND)
            {
                // doc must hold an object of the registered Document class; anything else fails
                // the cast and the run counts as an error.
                this.mDocument = (Document) oPostfix;
            }
            this.mCurrentResult = RESULT_OK;
        }
        catch (Exception ex)
        {
            isErrorOccurred = true;
            ex.printStackTrace();

            // Only the direct cause is tested, so a PrintFormMessageExceptions thrown from host
            // code gives RESULT_MESSAGE, while any other failure, including a cast error above,
            // gives RESULT_ERROR.
            if (ex.getCause() instanceof PrintFormMessageExceptions) {
                this.mCurrentResult = RESULT_MESSAGE;
            } else {
                this.mCurrentResult = RESULT_ERROR;
            }
        }
        finally
        {
            // Releases the Rhino context bound to this thread, on success and on failure alike.
            Context.exit();
        }
        // True exactly when the run reached RESULT_OK.
        return !isErrorOccurred;
    }

    /**
     * Subclasses add further host classes by overriding and calling super first, which keeps these
     * registrations.
     */
    protected void defineClass(Scriptable scope) throws IllegalAccessException, InstantiationException, InvocationTargetException {

        ScriptableObject.defineClass(scope, Document.class);
        ScriptableObject.defineClass(scope, Body.class);
        ScriptableObject.defineClass(scope, Header.class);
        ScriptableObject.defineClass(scope, Footer.class);
        ScriptableObject.defineClass(scope, Text.class);
        ScriptableObject.defineClass(scope, Table.class);
        ScriptableObject.defineClass(scope, TableRow.class);
        ScriptableObject.defineClass(scope, RowCell.class);
        ScriptableObject.defineClass(scope, PrintFormUtils.class);
    }

    public Document getDocument() {
        return this.mDocument;
    }

    public int getResult() {
        return this.mCurrentResult;
    }

    public boolean isLandscapeReport() {
        return this.mIsLandscapeOrientation;
    }
}
