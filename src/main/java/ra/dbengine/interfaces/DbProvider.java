/*
 * Supplies a database handle of type T under a DbConfig; both get overloads may throw version or
 * open errors, and isDbVersionOk checks a user version.
 */
package ra.dbengine.interfaces;

import ra.db.DbConfig;
import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;

public interface DbProvider<T> {
  public boolean isDbVersionOk(T db, int userVersion);
  
  public DbConfig getConfig();
  
  public void setConfig(DbConfig config);

  public T get(String mode) throws DbIncorrectVersionException, DbOpenErrorException;
  
  public T get() throws DbIncorrectVersionException, DbOpenErrorException;
}
