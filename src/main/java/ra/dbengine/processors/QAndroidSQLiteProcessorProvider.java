/*
 * QProcessorProvider whose get builds a new QAndroidSQLiteProcessorImpl on every call, sharing no
 * instance.
 */
package ra.dbengine.processors;

import ra.dbengine.QProcessor;
import ra.dbengine.interfaces.QProcessorProvider;

public class QAndroidSQLiteProcessorProvider implements QProcessorProvider{

	@Override
	public QProcessor get() {
		return new QAndroidSQLiteProcessorImpl();
	}

}
