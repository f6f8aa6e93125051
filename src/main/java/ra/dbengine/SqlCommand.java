/*
 * Immutable holder of either one SQL statement or a block of statements, plus notification tags
 * and bind arguments, exposed through getters as a SqlCommandSource.
 */
package ra.dbengine;

import ra.dbengine.interfaces.SqlCommandSource;

public class SqlCommand implements SqlCommandSource
{
	protected String mSqlCmd;
	protected String[] mNotificationTags;
	protected String[] mSqlCommandBlock;
	/** Values bound to the command's ? placeholders when a cursor order reads it; null binds none. */
	protected String[] mBindArgs;
	
	/**
	 * Leaves the command and block null but starts the tags as an empty array.
	 */
	protected SqlCommand() { mNotificationTags = new String[0]; }
	
	/**
	 * The public constructors set either the single command or the block, leaving the other null.
	 */
	public SqlCommand(String sqlCmd) { this(sqlCmd,null,null); }
	public SqlCommand(String[] sqlCommandBlock) { this(null,null,sqlCommandBlock); }
	public SqlCommand(String sqlCmd, String[] notificationTags) { this(sqlCmd, notificationTags,null); }
	public SqlCommand(String[] sqlCommandBlock, String[] notificationTags) { this(null, notificationTags, sqlCommandBlock); }
	
	protected SqlCommand(String sqlCmd, String[] notificationTags, String[] sqlCommandBlock)
	{
		mSqlCmd = sqlCmd;
		// Null tags become an empty array, so these constructors never leave mNotificationTags
		// null.
		if (notificationTags != null)
			mNotificationTags = notificationTags;
		else mNotificationTags = new String[0];
		mSqlCommandBlock = sqlCommandBlock;
	}

	public String getSqlCommand() { return mSqlCmd; }
	public String[] getSqlCommandBlock() { return mSqlCommandBlock; }
	public String[] getBindArgs() { return mBindArgs; }
	public String[] getNotificationTags() { return mNotificationTags; }
	
}
