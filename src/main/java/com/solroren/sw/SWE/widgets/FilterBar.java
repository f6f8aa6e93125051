/*
 * Shows a row of text indicators, one per item of a bound observable list, driven by the binding
 * layer through three named attributes. Setting the list builds one TextView per item, tags each
 * view with its item and subscribes an observer; any collection change then refreshes the existing
 * views from their items. A click on a clickable indicator writes the item's id to the two-way
 * index attribute, flips the item's checked state and colour, then invokes the bound command.
 * Checked items are drawn red and unchecked ones gray wherever a colour is set.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.binders.ObservableListObservable;
import com.solroren.sw.SWE.binders.observables.FilterItemDataModel;

import gueei.binding.BindingType;
import gueei.binding.CollectionChangedEventArg;
import gueei.binding.CollectionObserver;
import gueei.binding.Command;
import gueei.binding.IBindableView;
import gueei.binding.IObservableCollection;
import gueei.binding.ViewAttribute;

public class FilterBar extends LinearLayout implements View.OnClickListener, IBindableView<FilterBar>
{
	public static final String ATTR_NOTIFICATION_SOURCE = "notificationSource";
	public static final String ATTR_ON_FILTER_ACTION_CLICKED = "onClickedFilterAction";
	public static final String ATTR_CLICKED_COMMAND_FILTER_INDEX = "clickedFilterIndex";
	/**
	 * Returned by getIndicatorIndex when no child carries the item, and the index attribute's
	 * value until the first click.
	 */
	public static final int INDEX_IS_NOT_SET = -1;
	
	/**
	 * initIndicators and updateIndicators iterate this without a null check, so the source
	 * attribute must be set before they run.
	 */
	private ObservableListObservable<FilterItemDataModel> mNotificationList;
	private Command mCommand;
	/**
	 * Kept so the same observer instance can be unsubscribed when a new list replaces this one.
	 */
	private CollectionObserver mIndicatorObserver;
	
	public FilterBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mCommand = null;		
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public ViewAttribute<? extends View, ?> createViewAttribute(String attributeId)
	{
		if (ATTR_NOTIFICATION_SOURCE.equals(attributeId))
			return NotificationSourceListAttribute;
		else if (ATTR_ON_FILTER_ACTION_CLICKED.equals(attributeId))
			return TopQuickActionAttribute;
		else if(ATTR_CLICKED_COMMAND_FILTER_INDEX.equals(attributeId))
			return TopActionClickedCommandFirerIndex;
		return null;
	}
	
	// PUBLIC ATTRIBUTES
	final private ViewAttribute<FilterBar, ObservableListObservable> NotificationSourceListAttribute =
			new ViewAttribute<FilterBar, ObservableListObservable>(ObservableListObservable.class,
					FilterBar.this, ATTR_NOTIFICATION_SOURCE) {
				@Override
				protected void doSetAttributeValue(Object newDataValue) {
					// A null or non-list value is ignored, which leaves the current list and views
					// untouched.
					if(newDataValue != null && newDataValue instanceof ObservableListObservable) {
						// A list set again replaces the earlier one: its indicators and its observer go.
						if (mNotificationList != null) {
							mNotificationList.unsubscribe(mIndicatorObserver);
							removeAllViews();
						}
						mNotificationList = (ObservableListObservable<FilterItemDataModel>)newDataValue;
						mIndicatorObserver = new CollectionObserver()
						{
							@Override
							public void onCollectionChanged(IObservableCollection<?> collection, CollectionChangedEventArg args)
							{
								updateIndicators();
							}
						};
						// Views are built before subscribing, so a refresh fired by the observer
						// has children to match against the list items.
						initIndicators();
						mNotificationList.subscribe(mIndicatorObserver);
					}
				}

				@Override
				public ObservableListObservable get() {
					return mNotificationList;
				}
				
				@Override
				protected BindingType AcceptThisTypeAs(Class<?> fromDataBindingClass) {
					return BindingType.OneWay;
				}
			};
	
	@SuppressWarnings("rawtypes")
	final private ViewAttribute<FilterBar, Command> TopQuickActionAttribute =
			new ViewAttribute<FilterBar, Command>(Command.class, FilterBar.this, ATTR_ON_FILTER_ACTION_CLICKED) {
				@Override
				protected void doSetAttributeValue(Object newDataValue) {
					// Non-command values are ignored; clicks invoke the last command that was set.
					if(newDataValue != null && newDataValue instanceof Command)				
						mCommand = (Command)newDataValue;
				}

				@Override
				public Command get() {
					return null;
				}
			};
	
	final private ViewAttribute<FilterBar, Integer> TopActionClickedCommandFirerIndex = 
			new ViewAttribute<FilterBar, Integer>(Integer.class, FilterBar.this,ATTR_CLICKED_COMMAND_FILTER_INDEX){

				// Holds the id of the last clicked filter item.
				private int mTopQAItemCmdFirerIndex = INDEX_IS_NOT_SET;
				@Override
				protected void doSetAttributeValue(Object newValue)
				{
					if ( newValue instanceof Integer) 
						mTopQAItemCmdFirerIndex = (int) newValue;			
					
				}

				@Override
				public Integer get()
				{
					return mTopQAItemCmdFirerIndex;
				}

				@Override
				protected BindingType AcceptThisTypeAs(Class<?> fromDataBindingClass)
				{
					// Two-way, so the id written on a click is pushed back to the bound model.
					return BindingType.TwoWay;
				}						
			};

	@Override
	public void onClick(View v)
	{
		Object tag = v.getTag();
		// The tag is the FilterItemDataModel attached in addIndicator; for a non-clickable item
		// the click does nothing.
		if(((FilterItemDataModel)tag).isClickable())
		{
			// The index is set before the command runs, so the command can read the id of the item
			// that fired it.
			TopActionClickedCommandFirerIndex.set(((FilterItemDataModel)tag).getId());
			toggleIndicator((FilterItemDataModel)tag);
			mCommand.Invoke(v);
		}
	}

	private void toggleIndicator(FilterItemDataModel dataModel) {
		// Uses the item's id directly as the child position, so ids must match the order in which
		// indicators were added; for example, the item with id 2 must be the third child.
		TextView tvIndicator = (TextView)getChildAt(dataModel.getId());
		// The model is toggled first so that the colour follows its new checked state.
		dataModel.toggle();
		if (dataModel.isChecked())
			tvIndicator.setTextColor(Color.RED);
		else
			tvIndicator.setTextColor(Color.GRAY);
	}
	
	public void initIndicators() {
		for (FilterItemDataModel dataModel : mNotificationList) {
			addIndicator(dataModel);
		}
	}
	
	/**
	 * Adds an Indicator view representing the given FilterItemDataModel
	 * @param newItem item to be shown
	 */
	public void addIndicator(FilterItemDataModel newItem)
	{
		TextView newIndicator = new TextView(getContext());
		// Every indicator gets the same weight of 1, so the visible ones share the bar's space
		// equally.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
																LinearLayout.LayoutParams.MATCH_PARENT, 
																LinearLayout.LayoutParams.MATCH_PARENT, 
																1.f);
		newIndicator.setLayoutParams(lParams);
		newIndicator.setGravity(newItem.getGravity());
		// Hidden items still get a child view, which keeps child positions in the same order as
		// the list.
		newIndicator.setVisibility(newItem.isVisible() ? View.VISIBLE : View.GONE);
		
		newIndicator.setText(newItem.getStringId());
		newIndicator.setOnClickListener(FilterBar.this);
		// The tag links the view back to its item for onClick and getIndicatorIndex.
		newIndicator.setTag(newItem);		
		
		if (newItem.isChecked()) {
			newIndicator.setTextColor(Color.RED);
		} else {
			newIndicator.setTextColor(Color.GRAY);
		}
			
		addView(newIndicator);		
	}

	public void updateIndicator(FilterItemDataModel item)
	{
		// The view is found by its tag; an item with no view is skipped, so this method never adds
		// views.
		int iChildIndex = getIndicatorIndex(item);
		if(iChildIndex != INDEX_IS_NOT_SET)
		{
			TextView tv = (TextView) getChildAt(iChildIndex);
			LinearLayout.LayoutParams lParams = 
					new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT, 
											LinearLayout.LayoutParams.MATCH_PARENT, 
											1.f);
			tv.setLayoutParams(lParams);
			tv.setGravity(item.getGravity());
			tv.setText(item.getStringId());
			tv.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
			tv.setTag(item);		
			
			if (item.isChecked()) {
				tv.setTextColor(Color.RED);
			} else {
				tv.setTextColor(Color.GRAY);
			}
		}
		
	}
	
	/**
	 * Function replace data into each Indicator from list
	 * @see FilterBar#updateIndicator(FilterItemDataModel) 
	 */
	public void updateIndicators()
	{
		// Only refreshes views that already exist; this method never adds or removes a child,
		// whatever changed in the list.
		for (FilterItemDataModel dataModel : mNotificationList) {
			updateIndicator(dataModel);
		}
	}
	
	/**
	 * 
	 * @param target item to look for among the children's tags
	 * @return Real child index related to the FilterItemDataModel. If no child is tagged with the
	 * 	FilterItemDataModel - the function return {@link #INDEX_IS_NOT_SET} constant value
	 */
	protected int getIndicatorIndex(FilterItemDataModel target)
	{
		int iChildIndex = INDEX_IS_NOT_SET;
		int count = getChildCount();
		if(count != 0)
		{
			for (int i = 0; i < count; i++)
			{
				View tmpV = getChildAt(i);
				FilterItemDataModel tmpDM =(FilterItemDataModel) tmpV.getTag();
				// Compares references, not equals, so an equal but distinct item object is not
				// found; with three children and the target tagged on the second, the result is 1.
				if(tmpDM == target)
				{
					iChildIndex = i;
					break;						
				}
			}
	
		}
		return iChildIndex;
	}
}
