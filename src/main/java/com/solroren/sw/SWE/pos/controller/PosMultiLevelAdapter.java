/*
 * Supplies a three-level spinner of POS categories, groups and types, loaded from the database on
 * demand. The constructor builds an MLList around a reader provider and registers this adapter as
 * the list's change listener. For each level, the provider works out the depth from the parent
 * item and picks the matching SQL text. It fills that text's placeholders with ids from the
 * parent's PosFilterEntry and opens a cursor. The cursor factory turns each row into a
 * PosFilterEntry wrapped in an MLItem, and getItemValue later reads the entry's name back.
 */
package com.solroren.sw.SWE.pos.controller;

import android.content.Context;
import android.database.Cursor;

import com.solroren.sw.corelib.utils.cursorhelper.CursorReader;
import com.solroren.sw.corelib.utils.cursorhelper.IEntityFromCursorFactory;
import com.solroren.sw.SWE.utils.mlcollection.IMLDataReader;
import com.solroren.sw.SWE.utils.mlcollection.IMLReaderProvider;
import com.solroren.sw.SWE.utils.mlcollection.MLCursorDataReader;
import com.solroren.sw.SWE.utils.mlcollection.MLItem;
import com.solroren.sw.SWE.utils.mlcollection.MLList;
import com.solroren.sw.SWE.widget.adapters.ISpinnerWidgetAdapter;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.experimental.adapters.MultiLevelSpinnerAdapterAbs;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;
import ra.dbengine.interfaces.ChangeListener;
import ra.dbengine.utils.NullCursor;

public class PosMultiLevelAdapter extends MultiLevelSpinnerAdapterAbs implements ChangeListener,
		ISpinnerWidgetAdapter {

	/**
	 * Depth numbers matched against the level computed in PosFilterEntryReaderProvider.get; a root
	 * request yields 0 and each child request adds one to its parent's level.
	 */
	private final static int LEVEL_CATEGORIES = 0;
	private final static int LEVEL_GROUPS = 1;
	private final static int LEVEL_TYPES = 2;

	public PosMultiLevelAdapter(Context context) {
		super(context);

		// mList is the inherited list; it gets the provider that builds each level's query, and
		// this adapter, as ChangeListener, is registered for its data changes.
		mList = new MLList(new PosFilterEntry.PosFilterEntryReaderProvider());
		mList.setDataChangeListener(this);
	}

	@Override
	public String getItemValue(int position) {
		// Casts the content to PosFilterEntry, which holds for items built by
		// PosFilterEntryFromCursorFactory.
		return ((PosFilterEntry) mList.get(position).getContent()).getName();
	}

	@Override
	public String getItemLabel(int position) {
		return null;
	}

	/**
	 * One row of any level: category, group and type ids, the count given for its children, and a
	 * display name.
	 */
	static public class PosFilterEntry {
		private long mCategory;
		private long mGroup;
		private long mType;
		private int mMembersCount;
		private String mName;

		public PosFilterEntry(long category, long group, long type, int memCnt,
				String name) {
			mCategory = category;
			mGroup = group;
			mType = type;
			mMembersCount = memCnt;
			mName = name;
		}

		final public long getCategory() {
			return mCategory;
		}

		final public long getGroup() {
			return mGroup;
		}

		final public long getType() {
			return mType;
		}

		final public String getName() {
			return mName;
		}

		final public int getMembersCount() {
			return mMembersCount;
		}

		/**
		 * Compares only the three ids; name and member count are ignored, so two entries with the
		 * same ids but different names count as equal.
		 */
		public boolean isEqual(PosFilterEntry fe) {
			return (fe.mType == mType && fe.mGroup == mGroup && fe.mCategory == mCategory);

		}

		static public class PosFilterEntryReaderProvider implements
				IMLReaderProvider {
			@Override
			public IMLDataReader get(MLItem parent) {
				Cursor c;
				// A null parent means the root, so level 0; otherwise the level is one deeper than
				// the parent, e.g. a category item at level 0 leads to level 1, the groups of that
				// category.
				final int level = (parent==null)? 0 : parent.getLevel()+1;
				switch (level) {
				case LEVEL_CATEGORIES:
					final CursorOrder mCategoriesCursorOrder = new CursorOrder(
							new SqlCommand(getSqlCmdCategories()));
					c = DbEngineProvider.getDbEngine().openCursor(
							mCategoriesCursorOrder);
					break;
				case LEVEL_GROUPS:
					final CursorOrder mGroupsCursorOrder = new CursorOrder(
							new SqlCommand(
									getSqlCmdGroups(((PosFilterEntry) parent
											.getContent()).getCategory())));
					c = DbEngineProvider.getDbEngine().openCursor(
							mGroupsCursorOrder);
					break;
				case LEVEL_TYPES:
					final CursorOrder typesCursorOrder = new CursorOrder(
							new SqlCommand(getSqlCmdTypes(((PosFilterEntry) parent
									.getContent()).getGroup())));
					c = DbEngineProvider.getDbEngine().openCursor(
							typesCursorOrder);
					break;
				// Levels past LEVEL_TYPES get an empty cursor, so type items produce no children.
				default:
					c = new NullCursor();
				}

				// One factory serves every level because all three queries return the same five
				// columns in the same order.
				return new MLCursorDataReader(
						new CursorReader(sProdFilterEntryFromCursorFactory, c),
						parent);
			}

			/**
			 * The first branch selects the category row whose id is -1, with a member count of 0;
			 * the UNION ALL branch adds each category with equipment and its number of distinct
			 * groups.
			 */
			final private static String sSqlCmdCategories = "SELECT "
					+ "POSCategory_ID,"
					+ "[groupId],"
					+ "[typeId],"
					+ "0,"
					+ "POSCategory_name "
					+ "FROM tblPOSCategories "
					+ "WHERE POSCategory_ID="
					+ "-1 "
					+ "UNION ALL "
					+ "SELECT "
					+ "c.POSCategory_ID,"
					+ "[groupId],"
					+ "[typeId],"
					+ "COUNT(DISTINCT g.POSGroup_ID),"
					+ "c.POSCategory_name "
					+ "FROM tblPOSCategories c, tblPOSGroups g "
					+ "WHERE c.HasEquipment AND c.POSCategory_ID=g.POSCategory_ID "
					+ "GROUP BY c.POSCategory_ID " + "ORDER BY c.POSCategory_ID";

			/**
			 * Fills both placeholders by plain text replacement with -1, so every category row
			 * carries -1 as its group and type.
			 */
			static String getSqlCmdCategories() {
				final String groupId = "-1";
				final String typeId = "-1";
				return sSqlCmdCategories.replace("[groupId]", groupId)
						.replace("[typeId]", typeId);
			}

			/**
			 * Lists the groups with equipment in one category, each with its count of distinct
			 * types.
			 */
			final private static String sSqlCmdGroups = "SELECT "
					+ "g.POSCategory_ID,"
					+ "g.POSGroup_ID,"
					+ "[typeId],"
					+ "COUNT(DISTINCT t.POSType_ID),"
					+ "g.POSGroup_Name "
					+ "FROM tblPOSGroups g, tblPOSTypes t "
					+ "WHERE g.POSCategory_ID=[categoryId] "
					+ "AND g.POSGroup_ID=t.POSGroup_ID AND g.HasEquipment "
					+ "GROUP BY g.POSCategory_ID, g.POSGroup_ID "
					+ "ORDER BY g.POSGroup_ID";

			/**
			 * Example: category 7 yields WHERE g.POSCategory_ID=7 and a type column of -1.
			 */
			static String getSqlCmdGroups(long category) {
				final String res;
				final String categoryId = Long.toString(category);
				final String typeId = "-1";
				res = sSqlCmdGroups.replace("[typeId]", typeId).replace(
						"[categoryId]", categoryId);
				return res;
			}

			/**
			 * Type rows carry a member count of 0, and the provider opens no deeper level for
			 * them.
			 */
			final private static String sSqlCmdTypes = "SELECT "
					+ "g.POSCategory_ID,"
					+ "t.POSGroup_ID,"
					+ "t.POSType_ID,"
					+ "0,"
					+ "t.POSType_Name "
					+ "FROM tblPOSGroups g, tblPOSTypes t "
					+ "WHERE g.POSGroup_ID=[groupId] AND g.POSGroup_ID=t.POSGroup_ID AND t.HasEquipment "
					+ "ORDER BY t.POSType_ID";

			static String getSqlCmdTypes(long group) {
				final String res;
				final String groupId = Long.toString(group);
				res = sSqlCmdTypes.replace("[groupId]", groupId);
				return res;
			}

			static private PosFilterEntryFromCursorFactory sProdFilterEntryFromCursorFactory = new PosFilterEntryFromCursorFactory();
			static private final String sALL_ITEMS = "-1";

		};

		/**
		 * Reads columns by index 0 to 4, so any change to a query's column order must be mirrored
		 * in the F_ constants.
		 */
		static class PosFilterEntryFromCursorFactory implements
				IEntityFromCursorFactory {

			final private static int F_CATEGORY = 0;
			final private static int F_GROUP = 1;
			final private static int F_TYPE = 2;
			final private static int F_MEM_CNT = 3;
			final private static int F_NAME = 4;

			@Override
			public Object create(Cursor c) {
				PosFilterEntry pfe = new PosFilterEntry(c.getLong(F_CATEGORY),
						c.getLong(F_GROUP), c.getLong(F_TYPE),
						c.getInt(F_MEM_CNT), c.getString(F_NAME));
				// The member count is passed to MLItem alongside the entry.
				return new MLItem(pfe, pfe.getMembersCount());
			}
		};
	}
}
