package ra.dbengine.processors;

/**
 * The Android variant of the processor; it runs on the same database objects as the RA variant
 * (see AndroidSQLIteDbProvider).
 */
public class QAndroidSQLiteProcessorImpl extends QRaSQLiteProcessorImpl {
}
