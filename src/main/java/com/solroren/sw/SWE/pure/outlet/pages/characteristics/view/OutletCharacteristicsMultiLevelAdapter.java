/*
 * Two-level spinner adapter for proximity factors. Level 0 rows are factor types from
 * tblProximityFactorTypes, each with a count of its factors. Level 1 rows are the factors of one
 * type, queried when the MLList asks the reader provider for that parent's children. The selected
 * factor id is kept in the static mItemId of the reader provider, shared by every adapter
 * instance. The constructor resets it to -1, and setSelectedItemId, refreshList and
 * getSelectedSubType write it. getView checks each factor row against it.
 */
package com.solroren.sw.SWE.pure.outlet.pages.characteristics.view;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.utils.cursorhelper.CursorReader;
import com.solroren.sw.corelib.utils.cursorhelper.IEntityFromCursorFactory;
import com.solroren.sw.corelib.utils.cursorhelper.ObjFactory;
import com.solroren.sw.SWE.utils.mlcollection.IMLDataReader;
import com.solroren.sw.SWE.utils.mlcollection.IMLReaderProvider;
import com.solroren.sw.SWE.utils.mlcollection.MLCursorDataReader;
import com.solroren.sw.SWE.utils.mlcollection.MLItem;
import com.solroren.sw.SWE.utils.mlcollection.MLList;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.experimental.adapters.MultiLevelSpinnerAdapterAbs;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;
import ra.dbengine.utils.NullCursor;

public class OutletCharacteristicsMultiLevelAdapter
		extends
			MultiLevelSpinnerAdapterAbs {

	private static final int LEVEL_TYPES = 0;
	private static final int LEVEL_ITEMS = LEVEL_TYPES + 1;

	private boolean mAutoExpandTree;

	public OutletCharacteristicsMultiLevelAdapter(Context context,
			boolean autoExpandTree) {
		super(context);

		// init list
		mList
				= new MLList(
						new OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider());
		mList.setDataChangeListener(this);

		mAutoExpandTree = autoExpandTree;

		// Because mItemId is static, constructing a new adapter clears the selection seen by any
		// other instance.
		OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider.mItemId = -1;
	}

	// sets of methods for expand all data in list

	private void expandItem(int position) {
		// Recursion goes one position at a time, so stack depth grows with the list size.
		// Expanding a row inserts its children right after it, and the next call visits those
		// children.
		MLItem data = mList.get(position);
		if (data == null) {
			// all data expanded and we have iterate throw all levels and all
			// items on it
			return;
		}

		if (data.getChildCount() > 0) {
			mList.expand(position);
		}

		expandItem(position + 1);
	}

	private void expandAll() {
		// iterate thrue all list
		expandItem(0);
	}

	/**
	 * Sets the selected id, then rebuilds the whole list from the database, so earlier expansions
	 * are lost unless auto-expand reopens them.
	 */
	public void refreshList(int typeId, int itemId) {
		OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider.mItemId = itemId;
		mList
				= new MLList(
						new OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider());
		mList.setDataChangeListener(this);

		// With auto-expand on, every type is expanded so the selected factor row exists and can be
		// checked.
		if (mAutoExpandTree) {
			expandAll();
			selectSubType();
		}

		notifyDataSetChanged();
	}

	private void selectSubType() {
		SparseBooleanArray checked = mListView.getCheckedItemPositions();
		// Clearing first leaves at most one checked row, the first factor whose id matches
		// mItemId.
		checked.clear();
		for (int i = 0; i < mList.size(); i++) {
			if (((OutletSubtypeFilterEntry) mList.get(i).getContent()).mItem == OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider.mItemId) {
				checked.put(i, true);
				break;
			}
		}
	}

	/**
	 * Collapsing row i removes its children, so the next index lands on the following type row
	 * rather than a removed child.
	 */
	private void collapsAll() {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.canCollapse(i)) {
				mList.collapse(i);
			}
		}
	}

	public void setSelectedItemId(int id) {
		OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider.mItemId = id;
	}

	public int getItemIdPosition(int SubtypeId, int TypeId) {
		// Returning early also keeps -1 from matching type rows, which carry a factor id of -1
		// from their query.
		if (SubtypeId == -1 || TypeId == -1) {
			return -1;
		}
		int position = -1;
		for (int i = 0; i < mList.size(); i++) {
			if (((OutletSubtypeFilterEntry) mList.get(i).getContent()).mType == TypeId) {
				// Expanding the matching type inserts its factors right after it, so the loop
				// reaches them next. For example, type A (two factors) and type B (three) start
				// collapsed, and the search is for B's second factor. At i=1 B expands into rows
				// 2..4, and the method returns 3. The list stays expanded, so the position is
				// valid in that state.
				if (mList.canExpand(i)) {
					mList.expand(i);
				}
			}
			if (((OutletSubtypeFilterEntry) mList.get(i).getContent()).mItem == SubtypeId) {
				position = i;
				break;
			}
		}
		return position;
	}

	public int getItemIdParrent(int SubtypeId) {
		if (SubtypeId == -1) {
			return -1;
		}

		int parrentId = -1;
		// Every type is expanded so that any factor can be found, then collapseAll restores a
		// fully collapsed list.
		expandAll();
		for (int i = 0; i < mList.size(); i++) {
			if (((OutletSubtypeFilterEntry) mList.get(i).getContent()).mItem == SubtypeId) {
				parrentId = ((OutletSubtypeFilterEntry) mList.get(i)
						.getContent()).mType;
				break;
			}
		}

		collapsAll();

		return parrentId;
	}

	@Override
	public String getItemValue(int position) {
		OutletSubtypeFilterEntry data
				= (OutletSubtypeFilterEntry) mList.get(position).getContent();
		return data.mName;
	}

	@Override
	public String getItemLabel(int position) {
		return null;
	}

	public int getSelectedSubType() {
		int position = mListView.getCheckedItemPosition();
		// Reading the selection also stores it as the shared selected id. A type row yields -1,
		// because its factor id is -1.
		OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider.mItemId = (position != -1)
				? ((OutletSubtypeFilterEntry) mList.get(position).getContent()).mItem
				: -1;
		return OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider.mItemId;
	}

	public boolean hasChild(int postion) {
		// Only type rows can be true, because factor rows are loaded with a count of 0.
		return ((OutletSubtypeFilterEntry) mList.get(postion).getContent()).mMembersCount > 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout view = (LinearLayout) super.getView(position, convertView,
				parent);
		Log
				.i(
						"XXX",
						String.valueOf(mList.get(position).getChildCount())
								+ String.valueOf(mList.get(position)
										.getLevel()));

		// Type rows act as headers: they are disabled when they have no factors, and their
		// checkbox and selection area are turned off.
		if (mList.get(position).getLevel() == LEVEL_TYPES) {
			// if no children - make list unavailable
			if (mList.get(position).getChildCount() == 0) {
				view.setEnabled(false);
			} else {
				view.setEnabled(true);
			}

			CheckBox cbValue = (CheckBox) view.findViewById(R.id.checkmark);
			cbValue.setVisibility(View.INVISIBLE);
			LinearLayout selection = (LinearLayout) view
					.findViewById(R.id.selection);
			selection.setEnabled(false);

		} else {
			view.setEnabled(true);
			LinearLayout selection = (LinearLayout) view
					.findViewById(R.id.selection);
			selection.setEnabled(true);
			CheckBox cbValue = (CheckBox) view.findViewById(R.id.checkmark);
			cbValue.setEnabled(true);
			cbValue.setVisibility(View.VISIBLE);
			Log
					.e(
							"set checked",
							String
									.valueOf(((OutletSubtypeFilterEntry) mList
											.get(position).getContent()).mItem)
									+ " "
									+ String
											.valueOf(OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider.mItemId));
			Log
					.e(
							"set checked",
							String
									.valueOf(((OutletSubtypeFilterEntry) mList
											.get(position).getContent()).mItem == OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider.mItemId));
			// A factor row is checked exactly when its id equals the shared selected id.
			cbValue
					.setChecked(((OutletSubtypeFilterEntry) mList
							.get(position).getContent()).mItem == OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider.mItemId);
		}

		return view;
	}

	/**
	 * One row of either level. mType is the type id, mItem is the factor id (-1 for type rows),
	 * and mMembersCount is the factor count (0 for factor rows).
	 */
	public static class OutletSubtypeFilterEntry {

		private int mType;
		private int mItem;
		private int mMembersCount;
		private String mName;

		public final void init(int typeIdRef, int productIdRef,
				int membersCount, String nameRef) {
			this.mType = typeIdRef;
			this.mItem = productIdRef;
			this.mMembersCount = membersCount;
			this.mName = nameRef;
		}

		public boolean isEqual(OutletSubtypeFilterEntry second) {
			return second.mType == mType && second.mItem != mItem;
		}

		public static class OutletSubtypeFilterEntryReaderProvider
				implements
					IMLReaderProvider {

			private static int mItemId = -1;

			private static OutletSubtypeEntryFromCursorFactory sProdFilterEntryFromCursorFactory
					= new OutletSubtypeEntryFromCursorFactory();
			/**
			 * Both queries return type id, name, count, factor id and status in the same column
			 * order, so one factory reads rows from either. The status column is not read.
			 */
			private final static String sSqlCmdType = " SELECT  "
					+ "\tProximityType_Id, ProximityTypeName, "
					+ "\t(SELECT COUNT(1) FROM tblProximityFactors WHERE ProximityType_Id = pft.ProximityType_Id ) as count,"
					+ "\t(-1) Proximity_Id, " + "\tStatus  " + "FROM  "
					+ "\ttblProximityFactorTypes pft;";
			private final static String sSqlCmdItem = " SELECT"
					+ "\t ProximityType_Id, ProximityName, 0 as count, Proximity_Id, Status  "
					+ "FROM  " + "\t tblProximityFactors  " + "WHERE  "
					+ "\tProximityType_Id = %d;";

			public OutletSubtypeFilterEntryReaderProvider() {

			}

			@Override
			public IMLDataReader get(MLItem parent) {
				// A null parent means the top level, and each child is one level below its parent.
				final int level = parent == null ? LEVEL_TYPES
						: parent.getLevel() + 1;

				String selected = null;
				switch (level) {
					case LEVEL_TYPES :
						selected = getSqlCmdType();
						break;
					case LEVEL_ITEMS :
						selected
								= getSqlCmdItem(((OutletSubtypeFilterEntry) parent
										.getContent()).mType);
						break;
				}
				// Any level other than the two known ones gets a NullCursor instead of a query.
				final Cursor cursor = selected == null
						? new NullCursor()
						: DbEngineProvider
								.getDbEngine()
								.openCursor(
										new CursorOrder(
												new SqlCommand(selected)));

				return new MLCursorDataReader(new CursorReader(
						sProdFilterEntryFromCursorFactory, cursor), parent);
			}

			static String getSqlCmdType() {
				return sSqlCmdType;
			}

			/**
			 * The int type id is widened to long, which %d formats as a plain integer.
			 */
			static String getSqlCmdItem(final long typeId) {
				return String.format(sSqlCmdItem, typeId);
			}
		};

		static class OutletSubtypeEntryFromCursorFactory
				implements
					IEntityFromCursorFactory {
			/**
			 * Column indexes 0 to 3 follow the SELECT order of both queries.
			 */
			private static final int F_TYPE_ID = 0;
			private static final int F_NAME = F_TYPE_ID + 1;
			private static final int F_MEM_CNT = F_TYPE_ID + 2;
			private static final int F_ITEM_ID = F_TYPE_ID + 3;

			final static ObjFactory sObjFactory
					= new ObjFactory(OutletSubtypeFilterEntry.class);

			public Object create(Cursor cursor) {
				OutletSubtypeFilterEntry product
						= (OutletSubtypeFilterEntry) sObjFactory
								.createInstance();
				product
						.init(
								cursor.getInt(F_TYPE_ID),
								cursor.getInt(F_ITEM_ID),
								cursor.getInt(F_MEM_CNT),
								cursor.getString(F_NAME));
				Log
						.i(
								"on mlItem create",
								String.valueOf(cursor.getInt(F_TYPE_ID)) + " "
										+ String.valueOf(cursor
												.getInt(F_ITEM_ID))
										+ " "
										+ String.valueOf(cursor
												.getInt(F_MEM_CNT)) + " "
										+ cursor.getString(F_NAME));
				// The member count becomes the MLItem child count, which decides whether the row
				// can expand and whether getView disables a type row.
				return new MLItem(product, product.mMembersCount);
			}
		}
	}
}
