/*
 * Shows every subject type in a list with a checkbox and lets the user toggle them, then returns
 * the checked subject type ids to the calling activity. The initial selection comes in through the
 * intent extra EXTRA_KEY_CHECKED_ITEM_IDS, and the result goes back under the same key. The inner
 * adapter keeps a map from subject type id to checked state, built once from the cursor and the
 * initial ids. Row clicks, rebinding, state saving and the done action all read or change that one
 * map. After recreation the selection comes from the saved bundle instead of the intent, so
 * toggles survive a configuration change.
 */
package com.solroren.sw.SWE.synchronization.outlet_set_limitation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.toolbar.ToolbarFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ra.dbengine.CursorOrder;

public class OLAddSubjectTypesFragment extends ToolbarFragment {

	private static final String BUNDLE_KEY_CHECKED_ITEM_IDS = "BUNDLE_KEY_CHECKED_ITEM_IDS";

	/**
	 * Created in onCreate, so it must exist before onCreateView, onSaveInstanceState or the done
	 * action use it.
	 */
	private Adapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity activity = getActivity();
		mShowNavigationBack = true;
		mShowCommonMenuToolbar = false;
		//get adapter
		ArrayList<Integer> checkedItems;
		CursorOrder cursorOrder;
		cursorOrder = OLDataProxy.createSubjectsTypesList(false);
		// The intent's list is used only on first creation; after that the saved bundle holds the
		// user's latest toggles.
		if(savedInstanceState == null) {
			checkedItems = getActivity().getIntent().getIntegerArrayListExtra("EXTRA_KEY_CHECKED_ITEM_IDS");
		} else {
			checkedItems = savedInstanceState.getIntegerArrayList(BUNDLE_KEY_CHECKED_ITEM_IDS);
		}
		mAdapter = new Adapter(activity, DbBase.open(cursorOrder), checkedItems);
	}

	@Override
	public void onCreateView(LayoutInflater inflater, FrameLayout container, @Nullable Bundle savedInstanceState) {
		mFragmentToolbar.setTitle(R.string.label_ol_limit_adding_subject_types);
		ListView listView = new ListView(getActivity());
		// The whole row takes the click and flips the mapped state, and the checkbox is then
		// redrawn from the map.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.toggleCheck(position);
			}
		});
		listView.setAdapter(mAdapter);
		container.addView(listView);
	}

	@Override
	protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
		//done
		MenuItem item = menu.add(0, R.id.ol_limit_subjects_action_bar_done, 0, R.string.svm_done_label).setIcon(R.drawable._ic_ab_done);
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mAdapter.onSaveInstanceState(outState);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean result = false;
		if(item.getItemId() == R.id.ol_limit_subjects_action_bar_done) {
			Activity activity = getActivity();
			// The id list is built from the map's key set, so its order is not guaranteed to
			// follow the list order.
			activity.setResult(Activity.RESULT_OK, new Intent().putIntegerArrayListExtra("EXTRA_KEY_CHECKED_ITEM_IDS", mAdapter.getCheckedItemIds()));
			activity.finish();
			result = true;
		} else {
			result = super.onMenuItemClick(item);
		}
		//exit
		return result;
	}

	/**
	 * Keys the checked state by subject type id instead of by position, so the state stays tied to
	 * the same item whatever row shows it.
	 */
	private static final class Adapter extends DbCollectionAdapter<OLDataProxy.SubjectTypeModel> {

		private final HashMap<Integer, Boolean> mCheckedMap;

		Adapter(Context context, Cursor c, List<Integer> checkedItems) {
			super(context, c);
			int count = getCount();
			mCheckedMap = new HashMap<>(count);
			OLDataProxy.SubjectTypeModel itemModel;
			for(int i = 0; i < count; i++) {
				itemModel = getItem(i);
				// Each loaded subject type starts checked only if its id is in the passed list;
				// ids in that list that match no loaded row are dropped.
				mCheckedMap.put(itemModel.mSubjectTypeId, checkedItems.contains(itemModel.mSubjectTypeId));
			}
		}

		void toggleCheck(int position) {
			OLDataProxy.SubjectTypeModel itemModel = getItem(position);
			// Flips the stored value for that row's id, then notifyDataSetChanged rebinds the rows
			// so the checkbox shows the new state.
			mCheckedMap.put(itemModel.mSubjectTypeId, !mCheckedMap.get(itemModel.mSubjectTypeId));
			notifyDataSetChanged();
		}

		ArrayList<Integer> getCheckedItemIds() {
			ArrayList<Integer> checkedItemsIds = new ArrayList<>();
			// Walks every loaded id and keeps only the ones mapped to true; with nothing checked
			// it returns an empty list.
			for (int subjectTypeId : mCheckedMap.keySet()) {
				if(mCheckedMap.get(subjectTypeId)) checkedItemsIds.add(subjectTypeId);
			}
			return checkedItemsIds;
		}

		@Override
		protected View newView(ViewGroup parent, int position) {
			return LayoutInflater.from(mContext).inflate(R.layout.frg_ol_limit_add_subject_type_list_item, parent, false);
		}

		@Override
		protected void bindView(View view, int position) {
			// Both the name and the checkbox are set on every bind, so a reused row view never
			// keeps the previous item's state.
			OLDataProxy.SubjectTypeModel itemModel = getItem(position);
			((TextView) view.findViewById(R.id.frg_ol_limit_add_subject_list_item_name)).setText(itemModel.mSubjectTypeName);
			((CheckBox) view.findViewById(R.id.frg_ol_limit_add_subject_list_item_check)).setChecked(mCheckedMap.get(itemModel.mSubjectTypeId));
		}

		public void onSaveInstanceState(Bundle outState) {
			// Saves only the checked ids; onCreate rebuilds the full map from them and the freshly
			// opened cursor.
			outState.putIntegerArrayList(BUNDLE_KEY_CHECKED_ITEM_IDS, getCheckedItemIds());
		}
	}
}
