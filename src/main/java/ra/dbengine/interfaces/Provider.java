/*
 * Minimal generic factory contract: get returns a value of type T.
 */
package ra.dbengine.interfaces;

public interface Provider<T> {
	public T get();
}
