package com.solroren.sw.module.global.visit.mars_mode.ps_calc_data;

import com.solroren.dbProviders.MainDbProvider;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSStaticFunction;

/**
 * <p>JavaScript "Connection" Object Implementation class.</p>
 * <p>
 * This is constructor of global object "Connection".
 * </p>
 * <p>
 * Class members are static only. Constructor and its initialization is unnecessary.
 * </p>
 * Note: Implements as JavaScriptSingleton.
 **/
public class Connection extends ScriptableObject {
	private static final long serialVersionUID = 5129859899799828930L;
	/**
	 * Method to determine class name.
	 * @return name of the class.
	 */
	@Override
	public String getClassName() { return "Connection"; }
	/**
	 * Constructor of the object
	 */
	@JSConstructor
	public Connection() {}
	/**
	 * Create a true object of the Singleton pattern
	 */
	public static Connection newInstance() {
        // Lazily created shared instance, used here only to reach its top-level scope.
        if(mConnection == null) mConnection = new Connection();
		return mConnection;
	}

	private static Connection mConnection = null;
	/**
	 * Create Statement object
	 * @param Query SQL query to run
	 */
	@JSStaticFunction
	public static Object Prepare(String Query) {
		// The query result becomes the single constructor argument of the script-side Statement.
		Object[] Args = new Object[1];
		Args[0] = MainDbProvider.query(Query);
		Context cx = Context.getCurrentContext();
		Scriptable scope = ScriptableObject.getTopLevelScope(Connection.newInstance());
		try {
			// defineClass runs on every call; a failure is printed and newObject is still
			// attempted.
			defineClass(scope, Statement.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cx.newObject(scope, "Statement", Args);
	}
}
