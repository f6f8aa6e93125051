/*
 * Supplies SQL as a single command or a block of commands, plus notification tags.
 */
package ra.dbengine.interfaces;

public interface SqlCommandSource {
  public String[] getNotificationTags();
  
  public String getSqlCommand();
  
  public String[] getSqlCommandBlock();
}
