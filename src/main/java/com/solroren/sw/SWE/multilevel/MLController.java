/*
 * Builds the visible list from level-1 items at construction and fetches each deeper level from
 * the provider only the first time an item of the level above is expanded. Expanding inserts
 * clones of an item's children right after it, and collapsing removes them, descendants first.
 * Check state lives in the id list obtained from the provider, which this class changes in place
 * and also reports back to the provider.
 */
package com.solroren.sw.SWE.multilevel;

import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel;

import java.util.ArrayList;

/**
 * Keeps the visible rows of a multilevel list, their expand/collapse state
 * and check state for MLAdapter.
 */
class MLController
{
	private final MLDataProvider mDataProvider;
	/**
	 * Visible rows in display order, holding clones of the cached level items.
	 */
	private final ArrayList<MLItemModel> mWorkList;
	private final ArrayList<String> mCheckedItemsIds;
	/**
	 * Index i holds the full item list for level i + 1.
	 */
	private final ArrayList<ArrayList<MLItemModel>> mAllItemsByLevel;
	
	public MLController(MLDataProvider dataProvider)
	{
		mDataProvider = dataProvider;
		mCheckedItemsIds = dataProvider.getCheckedItemsIds();
		mAllItemsByLevel = new ArrayList<ArrayList<MLItemModel>>();
		mAllItemsByLevel.add(dataProvider.getItemsListByLevel(1));
		mWorkList = new ArrayList<MLItemModel>();
		int size = mAllItemsByLevel.get(0).size();
		for (int i = 0; i < size; i++)
			mWorkList.add((MLItemModel) mAllItemsByLevel.get(0).get(i).clone());
	}

	public void toggle(int position)
	{
		// Positions past the end are ignored, and a row that can neither expand nor collapse is
		// left as it is.
		if (position < getItemsCount())
		{
			MLItemModel item = getItem(position);
			if (item.canExpand())
				expand(item);
			else if (item.canCollapse())
				collapse(item);
		}
	}

	public int getItemsCount()
	{
		return mWorkList.size();
	}

	public MLItemModel getItem(int pos)
	{
		return mWorkList.get(pos);
	}
	
	public Integer getItemPosition(String itemId)
	{
		for (int i = 0; i < mWorkList.size(); i++)
			if (mWorkList.get(i).mId.equals(itemId))
				return i;
		return null;
	}
	
	public boolean isItemChecked(MLItemModel item)
	{
		return mCheckedItemsIds.contains(item.mId);
	}
	
	public boolean isItemCheckEnabled(String itemId)
	{
		return mDataProvider.isCheckEnabled(itemId);
	}
	
	public void updateCheck(MLItemModel item, boolean check)
	{
		if (check)
			mCheckedItemsIds.add(item.mId);
		else
			mCheckedItemsIds.remove(item.mId);
		
		mDataProvider.onCheckedChanged(item.mId, check);
	}
	
	public ArrayList<String> getCheckedItemsIds()
	{
		return mCheckedItemsIds;
	}
	
	private void expand(MLItemModel item)
	{
		// The list for level L + 1 sits at index L, so it is cached once size exceeds L. For
		// example, expanding a level-1 item with only level 1 loaded (size 1) fetches level 2 and
		// stores it at index 1.
		ArrayList<MLItemModel> list = mAllItemsByLevel.size() > item.mLevel ? mAllItemsByLevel.get(item.mLevel)
				: null;
		if (list == null)
		{
			list = mDataProvider.getItemsListByLevel(item.mLevel + 1);
			mAllItemsByLevel.add(item.mLevel, list);
		}
		// Children go directly under the parent, ahead of its following siblings.
		int contentPosition = mWorkList.indexOf(item) + 1;
		ArrayList<MLItemModel> children = getChildItems(item.mId, item.mChildCount, list);
		mWorkList.addAll(contentPosition, children);
		item.mIsExpanded = true;
	}

	private void collapse(MLItemModel item)
	{
		// Children are taken from the visible list, so their own expanded state decides whether
		// their subtrees are removed first.
		ArrayList<MLItemModel> children = getChildItems(item.mId, item.mChildCount, mWorkList);
		for (MLItemModel child : children)
		{
			if (child.canCollapse())
				collapse(child);
			mWorkList.remove(child);
		}
		item.mIsExpanded = false;
	}
	
	private ArrayList<MLItemModel> getChildItems(String parentId, int childCount, ArrayList<MLItemModel> source)
	{
	     ArrayList<MLItemModel> children = new ArrayList<MLItemModel>();
	     int size = source.size();
		for (int i = 0; i < size; i++)
		{
			MLItemModel item = source.get(i);
			if (parentId.equals(item.mParentId))
				children.add((MLItemModel) item.clone());
			// Scanning stops once childCount matches are found, so the parent's count bounds the
			// result.
			if (children.size() == childCount)
				break;
		}
		return children;
	}
}
