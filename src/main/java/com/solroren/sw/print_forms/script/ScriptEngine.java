/*
 * Registers database connection, statement and Printer host classes in the script scope on top of
 * the parent's model and utility classes, so form scripts run by performScript can also construct
 * these objects.
 */
package com.solroren.sw.print_forms.script;

import com.solroren.sw.print_forms.connector.DBConnection;
import com.solroren.sw.print_forms.connector.DBStatement;
import com.solroren.sw.print_forms.viewer.Printer;

import java.lang.reflect.InvocationTargetException;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ScriptEngine extends ScriptEngineBase {

    @Override
    protected void defineClass(Scriptable scriptable) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        super.defineClass(scriptable);

        ScriptableObject.defineClass(scriptable, DBConnection.class);
        ScriptableObject.defineClass(scriptable, DBStatement.class);
        ScriptableObject.defineClass(scriptable, Printer.class);
    }
}
