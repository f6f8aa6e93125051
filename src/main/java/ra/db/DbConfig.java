package ra.db;

import android.content.Context;

import ra.dbengine.ISQLDatabase;
import ra.dbengine.interfaces.ChangeListener;
import ra.dbengine.interfaces.DbProvider;
import ra.dbengine.interfaces.QProcessorProvider;

/**
 * What the legacy engine opens: the provider and processor classes, the database name (a path),
 * its expected version, its key and a listener told of every tagged change.
 */
public abstract class DbConfig {
	protected final Context context;
	private final Class<? extends DbProvider<?>> mDbProvider;
	private final Class<? extends QProcessorProvider> mQProcessorProvider;
	private final String mDbName;
	private final ChangeListener mListener;
	private String mDatabaseKey;

	protected DbConfig(Class<? extends DbProvider<?>> dbProvider, Class<? extends QProcessorProvider> qProcessorProvider,
					   Context context, String dbName, ChangeListener listener) {
		mDbProvider = dbProvider;
		mQProcessorProvider = qProcessorProvider;
		this.context = context;
		mDbName = dbName;
		mListener = listener;
	}

	public String getDbName() {
		return mDbName;
	}

	/** The user version the opened database must have. */
	public abstract int getDbVersion();

	/** Runs on the opened database before its version is checked. */
	public abstract void prepareDb(ISQLDatabase db);

	public String getDatabaseKey() {
		return mDatabaseKey;
	}

	public void setDatabaseKey(String databaseKey) {
		mDatabaseKey = databaseKey;
	}

	public Context getContext() {
		return context;
	}

	public Class<? extends DbProvider<?>> getDbProviderClass() {
		return mDbProvider;
	}

	public Class<? extends QProcessorProvider> getQProcessorProviderClass() {
		return mQProcessorProvider;
	}

	public ChangeListener getChangeListener() {
		return mListener;
	}
}
