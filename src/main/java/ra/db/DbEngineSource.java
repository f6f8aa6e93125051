package ra.db;

import ra.dbengine.RaDbEngine;
import ra.dbengine.interfaces.DbEngine;

/**
 * Creates the legacy engine for a configuration; it connects on dbConnect.
 */
public class DbEngineSource {
	public static DbEngine getDbEngine(DbConfig config) {
		return new RaDbEngine(config);
	}
}
