package ra.db.ra;

import com.solroren.persistence.db.SQLiteOpenHelper;

import ra.db.DbConfig;
import ra.dbengine.ISQLDatabase;
import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;
import ra.dbengine.interfaces.DbProvider;

/**
 * Opens the configured database (its name is a path) through the project's own open path, without
 * version handling; then the configuration prepares it and its version is checked.
 */
public class RaSQLiteDbProvider implements DbProvider<ISQLDatabase> {
	private DbConfig mConfig;

	/** A database upgraded past the version its configuration was written for is still fit to open. */
	@Override
	public boolean isDbVersionOk(ISQLDatabase db, int userVersion) {
		return db.getVersion() >= userVersion;
	}

	@Override
	public DbConfig getConfig() {
		return mConfig;
	}

	@Override
	public void setConfig(DbConfig config) {
		mConfig = config;
	}

	@Override
	public ISQLDatabase get(String mode) throws DbIncorrectVersionException, DbOpenErrorException {
		String path = mConfig.getDbName();
		if (path == null) {
			throw new DbOpenErrorException("No database to open");
		}
		ISQLDatabase db;
		try {
			db = new RaSQLiteDatabase(new SQLiteOpenHelper(mConfig.getContext(), path, mConfig::getDatabaseKey,
					new SQLiteOpenHelper.Callback(Integer.MAX_VALUE) {
						@Override
						public void onCreate(com.solroren.persistence.db.SQLiteDatabase db) {
						}

						@Override
						public void onUpgrade(com.solroren.persistence.db.SQLiteDatabase db, int oldVersion, int newVersion) {
						}
					}).getWritableDatabase());
		} catch (RuntimeException e) {
			throw new DbOpenErrorException(e.getMessage());
		}
		mConfig.prepareDb(db);
		if (!isDbVersionOk(db, mConfig.getDbVersion())) {
			db.close();
			throw new DbIncorrectVersionException();
		}
		return db;
	}

	@Override
	public ISQLDatabase get() throws DbIncorrectVersionException, DbOpenErrorException {
		return get(null);
	}
}
