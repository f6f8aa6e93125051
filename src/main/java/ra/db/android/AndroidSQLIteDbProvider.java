package ra.db.android;

import ra.db.ra.RaSQLiteDbProvider;

/**
 * The Android variant of the provider. Android's own SQLite can't register the functions the
 * project's SQL needs, so it opens databases the same way as the RA variant.
 */
public class AndroidSQLIteDbProvider extends RaSQLiteDbProvider {
}
