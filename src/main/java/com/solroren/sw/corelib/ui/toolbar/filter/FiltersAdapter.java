package com.solroren.sw.corelib.ui.toolbar.filter;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.IConfigParamsListener;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.FilterFavoriteViewFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.MultiSelectListFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLWidgetFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFragment;

/**
 * Rows of the filter drawer. It also acts as the selection and config-edit listener for every
 * panel it opens.
 */
public class FiltersAdapter extends BaseAdapter implements IFilterListener,
		IConfigParamsListener {
	private FilterHelper mFilterHelper;
	/**
	 * Positions follow the key order of the SparseArray. Item ids are positions, so they change
	 * when filters are added or removed.
	 */
	private SparseArray<Filter> mFilters;
	private FragmentManager mFragmentManager;
	private final String mFormTag;
	private final static int VT_CHECKBOX = 0;
	private final static int VT_ITEM_LIST = 1;

	/**
	 * Indexes must match the VT_ constants. getNewView inflates VIEW_TYPES[type], and
	 * getViewTypeCount returns this length.
	 */
	private final static int[] VIEW_TYPES = { R.layout.widget_drawer_item_checkbox,
													R.layout.widget_drawer_item_list };
	
	public FiltersAdapter(FilterHelper container, SparseArray<Filter> filters, String formTag) {
		mFilterHelper = container;
		mFilters = filters;
		mFragmentManager = mFilterHelper.getContextActivity().getSupportFragmentManager();
		mFormTag = formTag;
	}

	@Override
	public int getCount() {
		return mFilters.size();
	}

	@Override
	public Filter getItem(int position) {
		return mFilters.get(mFilters.keyAt(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItem(position).isEnabled();
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPES.length;
	}

	@Override
	public int getItemViewType(int position) {
		// Any type not listed falls back to the checkbox layout.
		int viewType = 0;
		Filter filter = getItem(position);

		switch (filter.getFilterType()) {
			case CHECKBOX:
				viewType = VT_CHECKBOX;
				break;
			case TREE_LIST:
			case FAVORITES:
			case LIST:
			case MULTISELECTLIST:
            case MULTILEVEL:
			case CUSTOM_VIEW:
			case CUSTOM_VIEW_EMPTY:
				viewType = VT_ITEM_LIST;
				break;
		}

		return viewType;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Filter filter = getItem(position);
		final Filter.Type type = filter.getFilterType();
		View rowView = convertView;
		final ViewHolder viewHolder;
		// The holder is built from the type that first inflated the row. Reuse works because every
		// type sharing the list layout fills the same holder fields.
		if (rowView == null) {
			rowView = getNewView(position);
			viewHolder = fillHolder(rowView, type);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		// A checkbox row has only mFilterCheckBox set; its other fields are null, hence the null
		// checks below.
		if (filter.getFilterType() == Filter.Type.CHECKBOX) {
			viewHolder.mFilterCheckBox.setChecked(filter.isSelected());
			viewHolder.mFilterCheckBox.setText(filter.getFilterName());
			viewHolder.mFilterCheckBox.setEnabled(filter.isEnabled());
		} else {
			viewHolder.mFilterTextView.setText(filter.getFilterName());
			viewHolder.mSubFilterTextView.setSelected(filter.isSelected());
		}

		boolean isEnabled = isEnabled(position);
		// Every one of the three layouts must contain the separator view.
		viewHolder.mNewGroupSeparator.setVisibility(
				filter.isIsStartOfNewGroup() ? View.VISIBLE : View.GONE);
		if (viewHolder.mDrawerItem != null) {
			viewHolder.mDrawerItem.setEnabled(isEnabled);
		}
		if (viewHolder.mFilterTextView != null) {
			viewHolder.mFilterTextView.setEnabled(isEnabled);
		}
		if (viewHolder.mSubFilterTextView != null) {
			viewHolder.mSubFilterTextView.setEnabled(isEnabled);
		}
		if (viewHolder.mFilterLayout != null) {
			viewHolder.mFilterLayout.setEnabled(isEnabled);
		}
		// Listeners are rebound on each bind, because a recycled row still holds the ones from its
		// previous filter.
		setListeners(viewHolder, filter);
		return rowView;
	}

	@Override
	public void onFiltersReset() {
		notifyDataSetChanged();
	}

	@Override
	public void onFilterSelected(Filter filter) {
		notifyDataSetChanged();
		// The list is refreshed before the helper checks the new values.
		mFilterHelper.checkFilterValues(filter, false);
	}

	@Override
	public void onFilteringDone() {
	}

	/**
	 * Reopens the panel of the last used filter. CHECKBOX and CUSTOM_VIEW_EMPTY have no
	 * panel and are ignored. Nothing happens once the manager is destroyed.
	 */
	public void restoreState(Filter lastFilter) {
		if (!mFragmentManager.isDestroyed() && lastFilter != null) {
			switch (lastFilter.getFilterType()) {
				case LIST:
				case MULTISELECTLIST:
				case TREE_LIST:
					showListFilter(lastFilter);
					break;
                case MULTILEVEL:
                    showMLFilter(lastFilter);
                break;
				case CUSTOM_VIEW:
					showCustomFilter(lastFilter);
					break;
				case FAVORITES:
					showFavorite(lastFilter);
					break;
			}
		}
	}

	static class ViewHolder {
		CheckedTextView mFilterCheckBox;
		RelativeLayout mFilterLayout;
		TextView mFilterTextView;
		ImageView mDrawerItem;
		TextView mSubFilterTextView;
		View mNewGroupSeparator;
	}

	private ViewHolder fillHolder(View convertView, Filter.Type type) {
		ViewHolder holder = new ViewHolder();
		holder.mNewGroupSeparator = convertView.findViewById(R.id.widget_drawer_item_separator);
		switch (type) {
            case CHECKBOX:
                holder.mFilterCheckBox = (CheckedTextView) convertView
                        .findViewById(R.id.widget_draweritem_checkbox);
                break;
            case LIST:
            case MULTISELECTLIST:
            case MULTILEVEL:
            case CUSTOM_VIEW:
            case CUSTOM_VIEW_EMPTY:
                holder.mFilterLayout = (RelativeLayout) convertView.findViewById(R.id.widget_draweritem_layout);
                holder.mFilterTextView = (TextView) convertView
                        .findViewById(R.id.widget_draweritem_filter);
                holder.mDrawerItem = (ImageView) convertView
                        .findViewById(R.id.widget_draweritem_imageview);
                holder.mSubFilterTextView = (TextView) convertView
                        .findViewById(R.id.widget_draweritem_subfilter);
                break;
            case FAVORITES:
                holder.mFilterLayout = (RelativeLayout) convertView.findViewById(R.id.widget_draweritem_layout);
                holder.mFilterTextView = (TextView) convertView
                        .findViewById(R.id.widget_draweritem_filter);
                holder.mDrawerItem = (ImageView) convertView
                        .findViewById(R.id.widget_draweritem_imageview);
                holder.mSubFilterTextView = (TextView) convertView
                        .findViewById(R.id.widget_draweritem_subfilter);
                break;
            case TREE_LIST:
                holder.mFilterLayout = (RelativeLayout) convertView.findViewById(R.id.widget_draweritem_layout);
                holder.mFilterTextView = (TextView) convertView
                        .findViewById(R.id.widget_draweritem_filter);
                holder.mDrawerItem = (ImageView) convertView
                        .findViewById(R.id.widget_draweritem_imageview);
                holder.mSubFilterTextView = (TextView) convertView.findViewById(R.id.widget_draweritem_subfilter);
                break;
		default:
			break;
		}
		return holder;
	}

	private View getNewView(int position) {
		View convertView = null;
		switch (getItemViewType(position)) {
			case VT_CHECKBOX:
				convertView = LayoutInflater.from(mFilterHelper.getContextActivity()).inflate(
						VIEW_TYPES[VT_CHECKBOX], null);
				break;
			case VT_ITEM_LIST:
				convertView = LayoutInflater.from(mFilterHelper.getContextActivity()).inflate(
						VIEW_TYPES[VT_ITEM_LIST], null);
				break;
		}
		return convertView;
	}

	private void setListeners(final ViewHolder viewHolder, final Filter filter) {
		switch (filter.getFilterType()) {
			case CHECKBOX:
				viewHolder.mFilterCheckBox.setChecked(filter.isSelected());
				if (filter.isEnabled()) {
					viewHolder.mFilterCheckBox.setTag(filter);
					viewHolder.mFilterCheckBox
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The filter is read from the view tag, not the closure, so a
									// recycled row toggles the filter it was last bound to.
									Filter filter = (Filter) v.getTag();
									filter.setSelected(!filter.isSelected());
									onFilterSelected(filter);
								}
							});
				}
				break;
			case LIST:
			case MULTISELECTLIST:
				viewHolder.mSubFilterTextView.setText(filter.getTextValue());
				viewHolder.mFilterLayout.setTag(filter);
				viewHolder.mFilterLayout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showListFilter((Filter) v.getTag());
							}
						});
				break;
            case MULTILEVEL:
                viewHolder.mSubFilterTextView.setText(filter.getTextValue());
                viewHolder.mFilterLayout.setTag(filter);
                viewHolder.mFilterLayout
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showMLFilter((Filter) v.getTag());
                            }
                        });
                break;
			case CUSTOM_VIEW:
				viewHolder.mSubFilterTextView.setText(filter.getTextValue());
				viewHolder.mSubFilterTextView.setMaxLines(10);
				viewHolder.mFilterLayout.setTag(filter);
				viewHolder.mFilterLayout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showCustomFilter((Filter) v.getTag());
							}
						});
				break;
			// This type opens no panel; a tap only toggles selection, like a checkbox.
			case CUSTOM_VIEW_EMPTY:
				viewHolder.mSubFilterTextView.setText(filter.getTextValue());
				viewHolder.mSubFilterTextView.setMaxLines(10);
				viewHolder.mFilterLayout.setTag(filter);
				viewHolder.mFilterLayout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Filter filter = (Filter) v.getTag();
								filter.setSelected(!filter.isSelected());
								onFilterSelected(filter);
							}
						});
				break;
			case FAVORITES:
				viewHolder.mSubFilterTextView.setText(filter.getTextValue());
				viewHolder.mSubFilterTextView.setMaxLines(10);
				viewHolder.mFilterLayout.setTag(filter);
				viewHolder.mFilterLayout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showFavorite((Filter) v.getTag());
							}
						});
				break;
			case TREE_LIST:
				viewHolder.mSubFilterTextView.setText(filter.getTextValue());
				viewHolder.mSubFilterTextView.setMaxLines(10);
				viewHolder.mFilterLayout.setTag(filter);
				viewHolder.mFilterLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showListFilter((Filter) v.getTag());
					}
				});
				break;
			default:
				break;
		}
	}

	/**
	 * Three paths. A detached panel found by tag is reattached. A missing one is taken from the
	 * filter's extra data. An attached one is removed and the same instance is put back with an
	 * animation. Listeners are set again on every path because they are not saved with the panel.
	 */
	private void showFavorite(Filter filter) {
		FilterFavoriteViewFragment favorite = (FilterFavoriteViewFragment) mFragmentManager
				.findFragmentByTag(filter.getFilterTag());
		// Stored coordinates are reset before the panel gets the current GPS status.
		mFilterHelper.resetCoord();
		if (favorite != null && favorite.isDetached()) {
			favorite.setFilter(filter);
			favorite.setSelectionListener(this);
			favorite.setConfigurationParamsListener(this);
			favorite.setValidateListener(mFilterHelper);
			favorite.setStateListener(mFilterHelper);
			favorite.setGpsStatus(mFilterHelper.hasGpsCoordinates());
			favorite.setFormTag(mFormTag);
			filter.setFilterView(favorite);
			mFragmentManager.beginTransaction().attach(favorite).commit();
			mFilterHelper.changeTitle(filter);
		} else {
			if (favorite == null) {
				favorite = (FilterFavoriteViewFragment) filter
						.getFilterExtraData();
			} else {
				mFragmentManager.beginTransaction().remove(favorite).commit();
				// Runs the removal now, so the replace below adds the instance back as a fresh
				// entry under the same tag.
				mFragmentManager.executePendingTransactions();
			}

			favorite.setFilter(filter);
			favorite.setSelectionListener(this);
			favorite.setConfigurationParamsListener(this);
			favorite.setValidateListener(mFilterHelper);
			favorite.setStateListener(mFilterHelper);
			favorite.setGpsStatus(mFilterHelper.hasGpsCoordinates());
			filter.setFilterView(favorite);
			favorite.setFormTag(mFormTag);
			mFragmentManager
					.beginTransaction()
					.setCustomAnimations(R.anim.slide_from_left,
							R.anim.slide_to_right)
					.replace(R.id.widget_filters_container, favorite,
							filter.getFilterTag()).commit();
			mFilterHelper.changeTitle(filter);
		}
		// Runs on every path, after the panel has been shown.
		mFilterHelper.removeDefault(filter.getFilterId());
	}

	/**
	 * ListFilter, MultiSelectListFilter and TreeListFilter get a panel here; the filter is expected
	 * to be one of the three.
	 */
	private void showListFilter(Filter filter) {
		FilterViewFragment fragment = (FilterViewFragment) mFragmentManager
				.findFragmentByTag(filter.getFilterTag());
		if (fragment != null && fragment.isDetached()) {
			fragment.setSelectionListener(this);
			fragment.setConfigurationParamsListener(this);
			fragment.setValidateListener(mFilterHelper);
			fragment.setStateListener(mFilterHelper);
			fragment.setFilter(filter);
			mFragmentManager.beginTransaction().attach(fragment).commit();
			mFilterHelper.changeTitle(filter);
		} else {
			if (fragment == null) {
				if (filter instanceof ListFilter) {
					fragment = new DrawerSubFiltersFragment();
				} else if (filter instanceof MultiSelectListFilter) {
					fragment = new DrawerMultiSelectFiltersFragment();
				} else if (filter instanceof TreeListFilter) {
					fragment = new TreeListFragment();
				}
			} else {
				// Unlike favorites and custom views, an attached list panel is thrown away and a
				// new fragment is made for the filter.
				mFragmentManager.beginTransaction().remove(fragment).commit();
				mFragmentManager.executePendingTransactions();
				if (filter instanceof ListFilter) {
					fragment = new DrawerSubFiltersFragment();
				} else if (filter instanceof MultiSelectListFilter) {
					fragment = new DrawerMultiSelectFiltersFragment();
				} else if (filter instanceof TreeListFilter) {
					fragment = new TreeListFragment();
				}
			}

			fragment.setFilter(filter);
			fragment.setSelectionListener(this);
			fragment.setConfigurationParamsListener(this);
			fragment.setValidateListener(mFilterHelper);
			fragment.setStateListener(mFilterHelper);
			mFragmentManager.beginTransaction()
					.replace(R.id.widget_filters_container, fragment,
							filter.getFilterTag()).commit();
			mFilterHelper.changeTitle(filter);
		}
	}

	/**
	 * Same three paths as the list panel, but always with an MLWidgetFragment.
	 */
	private void showMLFilter(Filter filter) {
        MLWidgetFragment fragment = (MLWidgetFragment) mFragmentManager
                .findFragmentByTag(filter.getFilterTag());
        if (fragment != null && fragment.isDetached()) {
            fragment.setSelectionListener(this);
            fragment.setConfigurationParamsListener(this);
            fragment.setValidateListener(mFilterHelper);
            fragment.setStateListener(mFilterHelper);
            fragment.setFilter(filter);
            mFragmentManager.beginTransaction().attach(fragment).commit();
            mFilterHelper.changeTitle(filter);
        } else {
            if (fragment == null) {
                fragment = new MLWidgetFragment();
            } else {
                mFragmentManager.beginTransaction().remove(fragment).commit();
                mFragmentManager.executePendingTransactions();
            }

            fragment.setFilter(filter);
            fragment.setSelectionListener(this);
            fragment.setConfigurationParamsListener(this);
            fragment.setValidateListener(mFilterHelper);
            fragment.setStateListener(mFilterHelper);
            mFragmentManager.beginTransaction()
                    .replace(R.id.widget_filters_container, fragment,
                            filter.getFilterTag()).commit();
            mFilterHelper.changeTitle(filter);
        }
	}

	/**
	 * Here the panel instance always comes from the filter's extra data when it is not reattached,
	 * so that data must be a CustomViewFilter.
	 */
	private void showCustomFilter(Filter filter) {
		CustomViewFilter customFilter = (CustomViewFilter) mFragmentManager
				.findFragmentByTag(filter.getFilterTag());
		mFilterHelper.resetCoord();
		if (customFilter != null && customFilter.isDetached()) {
			customFilter.setFilter(filter);
			customFilter.setSelectionListener(this);
			customFilter.setConfigurationParamsListener(this);
			customFilter.setValidateListener(mFilterHelper);
			customFilter.setStateListener(mFilterHelper);
			customFilter.setGpsStatus(mFilterHelper.hasGpsCoordinates());
			filter.setFilterView(customFilter);
			mFragmentManager.beginTransaction().attach(customFilter).commit();
			mFilterHelper.changeTitle(filter);
		} else {
			if (customFilter == null) {
				customFilter = (CustomViewFilter) filter.getFilterExtraData();
			} else {
				mFragmentManager.beginTransaction().remove(customFilter)
						.commit();
				mFragmentManager.executePendingTransactions();
				customFilter = (CustomViewFilter) filter.getFilterExtraData();
			}

			customFilter.setFilter(filter);
			customFilter.setSelectionListener(this);
			customFilter.setConfigurationParamsListener(this);
			customFilter.setValidateListener(mFilterHelper);
			customFilter.setStateListener(mFilterHelper);
			customFilter.setGpsStatus(mFilterHelper.hasGpsCoordinates());

			// An empty bundle lets FilterViewFragment store its restore flag. Without arguments,
			// onRestoreStateFromValue would never run.
			if (customFilter.getArguments() == null) {
				customFilter.setArguments(new Bundle());
			}

			filter.setFilterView(customFilter);
			mFragmentManager
					.beginTransaction()
					.setCustomAnimations(R.anim.slide_from_left,
							R.anim.slide_to_right)
					.replace(R.id.widget_filters_container, customFilter,
							filter.getFilterTag()).commit();
			mFilterHelper.changeTitle(filter);
		}
	}

	@Override
	public void onEditStarted(String title, Filter mFilter) {
		// Config editing opens its own container, titled with the text passed in by the panel.
		mFilterHelper.showFilterConfigContainer();
		mFilterHelper.changeTitle(mFilter, title);
	}

	@Override
	public void onEditCancel() {
		mFilterHelper.hideFilterConfigContainer();
	}

	@Override
	public void onEditDone() {
		mFilterHelper.hideFilterConfigContainer();
	}


	public boolean hasSelectedFilter() {
		// A linear scan; it returns false when there are no filters.
		for (int i = 0, size = getCount(); i < size; ++i) {
			if (getItem(i).isSelected()) {
				return true;
			}
		}
		return false;
	}
}
