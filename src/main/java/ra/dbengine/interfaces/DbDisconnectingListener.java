/*
 * Single-method callback with no arguments, invoked through onDbDisconnecting.
 */
package ra.dbengine.interfaces;

public interface DbDisconnectingListener {
  public void onDbDisconnecting();
}
