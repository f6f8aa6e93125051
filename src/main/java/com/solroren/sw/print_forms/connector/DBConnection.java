/*
 * Exposes a Rhino JavaScript host object named DBConnection whose query method returns a new
 * script-side DBStatement object built from the query text.
 */
package com.solroren.sw.print_forms.connector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class DBConnection extends ScriptableObject {
	
	private static final long serialVersionUID = 7155911815721722778L;
	
	@JSFunction
	public boolean connect() {
		return true;
	}

	/**
	 * Get class name
	 */
	@Override
	public String getClassName() {
		return "DBConnection";
	}
	/**
	 * DBConnection constructor
	 */
	@JSConstructor
    public void jsConstructor() {
    }
	
	/**
	 * DBStatement must be a constructor defined in this object's top-level scope, and a Rhino
	 * Context must be entered on the calling thread for getCurrentContext to return it.
	 */
	@JSFunction
	public Object query(String query) {
		Object[] params = {query};
		Scriptable scope = ScriptableObject.getTopLevelScope(this);
		return Context.getCurrentContext().newObject(scope, "DBStatement", params);
	}
	
	@JSFunction
	public void close() {
		
	}
}
