/*
 * Shows a multilevel tree as a flat ListView, taking row data and counts from an MLController
 * built over the given MLDataProvider. Tapping a row toggles its expansion in the controller and
 * redraws the list. Ticking a row's checkbox updates the controller's checked ids, and the
 * controller notifies the provider. Rows are indented by level. The level name is shown only on
 * the first row of a run with the same level name, and a divider only under the last row of such a
 * run.
 */
package com.solroren.sw.SWE.multilevel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MLAdapter extends ArrayAdapter<MLItemModel> implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener
{
	private final MLController mController;

	public MLAdapter(Context context, MLDataProvider dataProvider)
	{
		// getView is overridden and inflates frg_ml_list_item itself, so rows are not built from
		// the layout given here.
		super(context, R.layout.frg_task_subjects_list_item);
		mController = new MLController(dataProvider);
	}

	@Override
	public int getCount()
	{
		// Counts only the rows currently visible, which change as branches expand or collapse.
		return mController.getItemsCount();
	}

	@Override
	public MLItemModel getItem(int position)
	{
		return mController.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View itemView = convertView;
		if (itemView == null)
			itemView = newView(parent);
		bindView(itemView, position);
		return itemView;
	}

	@Override
	public void onClick(View v)
	{
		// The position comes from the holder filled in bindView; toggling inserts or removes child
		// rows, so the whole list is redrawn.
		ViewHolder vh = (ViewHolder) v.getTag();
		mController.toggle(vh.mPosition);
		notifyDataSetChanged();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The checkbox tag holds the row position, set in bindView.
		MLItemModel item = getItem((int)buttonView.getTag());
		mController.updateCheck(item, isChecked);
	}

	private View newView(ViewGroup parent)
	{
		ViewHolder vh = new ViewHolder();
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.frg_ml_list_item, parent, false);
		vh.mLevelName = (TextView)view.findViewById(R.id.frg_ml_list_item_level_name);
		vh.mCheck = (CheckBox)view.findViewById(R.id.frg_ml_list_item_check);
		vh.mName = (TextView)view.findViewById(R.id.frg_ml_list_item_name);
		vh.mExpandIcon = (ImageView)view.findViewById(R.id.frg_ml_list_item_expand);
		vh.mBottomDivider = view.findViewById(R.id.frg_ml_list_item_bottom_divider);
		view.setTag(vh);
		return view;
	}

	private void bindView(View view, int position)
	{
		MLItemModel item = getItem(position);
		ViewHolder vh = (ViewHolder) view.getTag();
		view.setOnClickListener(this);
		vh.mPosition = position;

        vh.mLevelName.setText(item.mLevelName);
        vh.mLevelName.setVisibility(showLevelName(item, position) ? View.VISIBLE : View.GONE);
		// Indentation grows by 40 px per level below the first: level 1 gives 5, level 3 gives 85.
		vh.mLevelName.setPadding((item.mLevel - 1) * 40 + 5, 10, 0, 0);

        // The listener is cleared while the stored state is applied, so rebinding a recycled
        // checkbox is not reported to the controller and provider as a user change.
        vh.mCheck.setOnCheckedChangeListener(null);
		vh.mCheck.setChecked(mController.isItemChecked(item));
        vh.mCheck.setOnCheckedChangeListener(this);
        vh.mCheck.setTag(position);
		vh.mCheck.setEnabled(mController.isItemCheckEnabled(item.mId));

        vh.mName.setText(item.mName);
		vh.mName.setTextColor(item.mIsDelegated ? EntityListAdapter.mColorEmphasis : EntityListAdapter.mColorBlack);
        int expandIcon = item.canCollapse() ? R.drawable.svm_ic_collapse_small
                : R.drawable.svm_ic_expand_small;
        vh.mExpandIcon.setImageResource(expandIcon);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)vh.mExpandIcon.getLayoutParams();
		lp.setMargins((item.mLevel - 1) * 40 + 5, 0, 0, 0);
		vh.mExpandIcon.setLayoutParams(lp);
        // INVISIBLE rather than GONE keeps the icon's space on rows with nothing to expand or
        // collapse.
        vh.mExpandIcon.setVisibility(!item.canExpand() && !item.canCollapse() ? View.INVISIBLE : View.VISIBLE);

        vh.mBottomDivider.setVisibility(!showBottomDivider(item, position) ? View.INVISIBLE : View.VISIBLE);
	}

    public boolean showLevelName(MLItemModel item, int position)
    {
        boolean firstPos = (position == 0);
        // Row 0 always shows the name; any other row shows it only if its level name differs from
        // the previous row's, e.g. names A, A, B show it at rows 0 and 2.
        return !firstPos ? !item.mLevelName.equals(getItem(position - 1).mLevelName) : firstPos;
    }

    public boolean showBottomDivider(MLItemModel item, int position)
    {
        boolean lastPos = (getCount() - 1 == position);
        // The last row, and any row whose next row has a different level name, gets a visible
        // divider; names A, A, B show it at rows 1 and 2.
        return !lastPos ? !item.mLevelName.equals(getItem(position + 1).mLevelName) : lastPos;
    }

	public ArrayList<String> getCheckedItemsIds()
	{
		// Returns the controller's own list, not a copy.
		return mController.getCheckedItemsIds();
	}
	
	public void forceTreeExpand(List<String> ids)
	{
		// Ids are handled in order and looked up among visible rows only, so a child id is found
		// only if an earlier id expanded its parent. Each found row is toggled, and unlike onClick
		// no redraw is requested here.
		for (String id : ids)
        {
            Integer pos = mController.getItemPosition(id);
            if (pos != null)
                mController.toggle(pos);
        }
	}

	private static class ViewHolder
	{
		private TextView mLevelName;
		private CheckBox mCheck;
		private TextView mName;
		private ImageView mExpandIcon;
		private View mBottomDivider;
		private int mPosition;
	}
}
