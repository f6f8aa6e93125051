/*
 * Exposes the main database to JavaScript run by Rhino. connect() reports whether the database is
 * open. query() runs SQL, keeps the resulting cursor and wraps it in a new DBStatement script
 * object created in this object's top-level scope.
 */
package com.solroren.sw.SWE.print.form.connector;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.logback.Log;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class DBConnection extends ScriptableObject {
    private static final long serialVersionUID = 7155911815721722779L;
    private static final String TAG = "DBConnection";
    private Cursor mCursor;

    @JSConstructor
    public void jsConstructor() {
    }

    @JSFunction
    public boolean connect() {
        return MainDbProvider.isOpened();
    }

    @JSFunction
    public Object query(String query) {
        Log.d(TAG, "query: " + query);

        // Only one cursor stays open per connection, so a statement returned by an earlier query
        // must not be read after the next query() or close().
        if(mCursor != null) {
            mCursor.close();
        }
        mCursor = MainDbProvider.query(query);

        Object[] args = {mCursor};
        Scriptable scope = ScriptableObject.getTopLevelScope(this);
        return Context.getCurrentContext().newObject(scope, DBStatement.CLASS_NAME, args);
    }

    @JSFunction
    public void close() {
        if(mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    public String getClassName() {

        return "DBConnection";
    }
}
