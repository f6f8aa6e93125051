/*
 * Single-method callback that receives an untyped tag object on notification.
 */
package ra.dbengine.interfaces;

public interface ChangeListener {
    public void onChanged(Object tag);
}
