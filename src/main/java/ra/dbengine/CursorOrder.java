/*
 * Pairs a SQL command source with an identifier and a one-way used flag. The identifier is created
 * lazily as a random UUID on the first getUUID call, unless a subclass sets one first through
 * reInit or setUUID.
 */
package ra.dbengine;

import java.util.UUID;

import ra.dbengine.interfaces.SqlCommandSource;

public class CursorOrder
{
	private UUID mUUID = null;
	private boolean mUsed = false;
	private SqlCommandSource mSqlCommandProvider;
	
	public CursorOrder(SqlCommandSource sqlCommandProvider)
	{
		mSqlCommandProvider = sqlCommandProvider;
	}
	
	/**
	 * Once set, the same UUID is returned on every later call.
	 */
	public UUID getUUID() { if (mUUID == null) mUUID = UUID.randomUUID(); return mUUID; }
	public SqlCommandSource getCmdProvider() { return mSqlCommandProvider; }
	
	/**
	 * Nothing in this class clears the flag once set.
	 */
	public final void setUsed() { mUsed = true; } 
	public final boolean getUsed() { return mUsed; }
	
	protected void reInit(UUID uuid, SqlCommandSource sqlCommandProvider)
	{
		mUUID = uuid;
		mSqlCommandProvider = sqlCommandProvider;
	}
	protected void setUUID(UUID uuid) { mUUID = uuid; }
	protected void setCmdProvider(SqlCommandSource sqlCommandProvider) {mSqlCommandProvider = sqlCommandProvider; }
}
