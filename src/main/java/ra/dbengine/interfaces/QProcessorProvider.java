/*
 * Narrows the generic Provider so that get returns a QProcessor.
 */
package ra.dbengine.interfaces;

import ra.dbengine.QProcessor;

public interface QProcessorProvider extends Provider<QProcessor> {

}
