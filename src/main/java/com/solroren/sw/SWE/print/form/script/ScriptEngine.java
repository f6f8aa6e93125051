/*
 * Extends the base Rhino script engine so that a script scope gets JavaScript host classes for
 * DBConnection, DBStatement and Printer, in addition to whatever the base engine defines.
 */
package com.solroren.sw.SWE.print.form.script;

import com.solroren.sw.SWE.print.form.connector.DBConnection;
import com.solroren.sw.SWE.print.form.connector.DBStatement;
import com.solroren.sw.SWE.print.form.connector.Printer;
import com.solroren.sw.print_forms.script.ScriptEngineBase;

import java.lang.reflect.InvocationTargetException;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ScriptEngine extends ScriptEngineBase {

	@Override
	protected void defineClass(Scriptable scope) throws IllegalAccessException, InstantiationException, InvocationTargetException {

		// The base definitions are registered first, and the three classes are then added to the
		// same scope; ScriptableObject.defineClass throws the declared reflection exceptions when
		// a class cannot be introspected or instantiated.
		super.defineClass(scope);

		ScriptableObject.defineClass(scope, DBConnection.class);
		ScriptableObject.defineClass(scope, DBStatement.class);
		ScriptableObject.defineClass(scope, Printer.class);
	}

}
