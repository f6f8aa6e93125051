/*
 * Shows a label and a selected value inside a configurable inflated layout, and opens a dialog
 * list for picking an item from a BaseAdapter. The constructor reads template ids from attributes,
 * then inflates the layout with a factory hook that finds the TextViews marked as value and label.
 * The selection is an index into the adapter: updateWidget turns it into display text, and
 * notifySelectionChanged posts a callback to the listener. A DataSetObserver resets the selection
 * to 0 whenever the adapter data changes.
 */
package com.solroren.sw.corelib.compat.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.compat.widgets.adapter.SpinnerWidgetAdapter;
import com.solroren.sw.corelib.ui.dialog.BaseDialog;

import java.util.List;

public class SpinnerWidget extends RelativeLayout {

    /**
     * Every adapter item must implement this, or updateWidget throws when that item is selected.
     */
    public interface ISpinnerWidgetItem {
        String getValue();
    }

    /**
     * While such an item is selected, its label replaces the default label.
     */
    public interface ISpinnerWidgetTwoItem extends ISpinnerWidgetItem {
        String getLabel();
    }

    public interface OnItemSelectListener {
        void onItemSelect(SpinnerWidget sw, Object itemSelected, int position);
    }

    protected OnItemSelectListener mOnItemSelectListener;

    protected TextView mTextViewLabel;
    protected TextView mTextViewValue;
    protected BaseAdapter mAdapter;

    protected String mDefaultLabel;
    protected String mDefaultValue;
    protected ListView mSpinnerListView;
    protected BaseDialog mSpinnerDialog;

    /**
     * Picking the item that is already selected only closes the dialog. Dismissing also runs the
     * dismiss listener, which clears the dialog reference.
     */
    protected AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mSelectedPosition != position) {
                // only if selection changed
                mSelectedPosition = position;

                updateWidget();
                notifySelectionChanged();
            }

            mSpinnerDialog.dismiss();
            mSpinnerListView = null;
        }
    };

    protected int mSpinnerLayoutTemplateId = R.layout.base_spinner_widget;
    protected int mItemLayoutTemplateId = R.layout.item_base_spinner;
    protected Boolean mSingleLine = true;

    /**
     * -1 means nothing is selected; updateWidget shows the defaults for any index outside the
     * adapter's range.
     */
    protected int mSelectedPosition = -1;
    protected boolean mIsLocked = false;

    public SpinnerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayoutVariables(attrs);

        init(attrs);
    }

    /**
     * Must run before init, which inflates mSpinnerLayoutTemplateId; missing attributes fall back
     * to the built-in layouts and to single-line display.
     */
    protected void initLayoutVariables(AttributeSet attrs){
        if (attrs == null) {
            mSpinnerLayoutTemplateId = R.layout.base_spinner_widget;
            mItemLayoutTemplateId = R.layout.item_base_spinner;
            mSingleLine = true;
        }
        else{
            mSpinnerLayoutTemplateId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "spinnerTemplate", R.layout.base_spinner_widget);
            mItemLayoutTemplateId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "itemTemplate", R.layout.item_base_spinner);
            mSingleLine = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "singleLine", true);
        }
    }

    protected void init(AttributeSet attrs){
        // Read the label resource from the layout attributes
        Integer labelId = -1;
        if (attrs != null)
            labelId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "label", -1);

        if (labelId != -1) {
            mDefaultLabel = getContext().getString(labelId);
        }
        // A LayoutInflater accepts only one factory, so the factory is set on a cloned copy rather
        // than on the shared inflater.
        LayoutInflater layoutInflater = LayoutInflater.from(getContext()).cloneInContext(getContext());
        WidgetInflaterFactory factory = new WidgetInflaterFactory(layoutInflater);
        layoutInflater.setFactory(factory);
        // Any inflated view whose field_type is VALUE or LABEL becomes the value or label target;
        // if the template marks none, those fields stay null.
        factory.setInflaterHelper((context, view, attrs1) -> {
            String fieldType = attrs1.getAttributeValue("http://schemas.android.com/apk/res-auto", "field_type");
            if (fieldType != null) {
                if (fieldType.equals("VALUE")) {
                    mTextViewValue = (TextView) view;
                } else if (fieldType.equals("LABEL")) {
                    mTextViewLabel = (TextView) view;
                }
            }
        });
        layoutInflater.inflate(mSpinnerLayoutTemplateId, this, true);

        this.setOnClickListener(v -> showSpinnerDialog());
        setTextOrGone(mTextViewLabel, mDefaultLabel);

        // This branch looks up the value view by a fixed id, so a custom template used with
        // singleLine false needs a TextView with that id.
        if (!mSingleLine) {
            ((TextView) findViewById(R.id.widget_spinner_value)).setSingleLine(false);
            ((TextView) findViewById(R.id.widget_spinner_value)).setEllipsize(null);
        }
    }

    public <T extends ISpinnerWidgetItem> void initSpinner(List<T> data) {
        initSpinner(new SpinnerWidgetAdapter(getContext(), data, mItemLayoutTemplateId));
    }

    /**
     * Does nothing unless the current adapter is a SpinnerWidgetAdapter; the observer then resets
     * the selection to 0.
     */
    public <T extends ISpinnerWidgetItem> void updateSpinner(List<T> data){
        if(mAdapter instanceof SpinnerWidgetAdapter){
            ((SpinnerWidgetAdapter)mAdapter).setItems(data);
        }
    }

    /**
     * The old adapter is detached before the new one is attached, which also allows the same
     * adapter to be passed again; the selection index is kept as is.
     */
    public void initSpinner(BaseAdapter adapter) {
        if (mAdapter != null) {
            try {
                mAdapter.unregisterDataSetObserver(dataSetObserver);
            } catch (IllegalStateException ignored) {
                // Already unregistered after invalidation.
            }
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(dataSetObserver);
        updateWidget();
    }

    public void setLabel(String label) {
        mDefaultLabel = label;
        mTextViewLabel.setText(label);
        updateWidget();
    }

    /**
     * A non-null default value takes precedence over the selected item in updateWidget; passing
     * null lets the item's value show again.
     */
    public void setValue(String value) {
        mDefaultValue = value;
        mTextViewValue.setText(value);
        updateWidget();
    }

    public void setLabel(int resourceId) {
        setLabel(getContext().getString(resourceId));
    }

    public void setSelectedPositionAndNotify(int position) {
        mSelectedPosition = position;
        updateWidget();
        notifySelectionChanged();
    }

    /**
     * Returns the adapter's item at the stored index, cast to ISpinnerWidgetItem.
     */
    public ISpinnerWidgetItem getSelectedItem() {
        return (ISpinnerWidgetItem) mAdapter.getItem(mSelectedPosition);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        updateWidget();
        notifySelectionChanged();
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Clears the selection of <code>SpinnerWidget</code> and disables it.
     */
    public void lock() {
        // The guard makes repeated calls do nothing; a -1 selection makes updateWidget fall back
        // to the defaults.
        if (!mIsLocked) {
            setSelectedPosition(-1);
            updateWidget();
            setEnabled(false);
            mIsLocked = true;
        }
    }

    /**
     * Selects the first position and enables <code>SpinnerWidget</code> if it was previously locked through
     * {@link com.solroren.sw.corelib.compat.widgets.SpinnerWidget#lock}
     */
    public void unlock() {
        // Selecting position 0 also notifies the listener.
        if (mIsLocked) {
            setSelectedPosition(0);
            updateWidget();
            setEnabled(true);
            mIsLocked = false;
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        mOnItemSelectListener = onItemSelectListener;
    }

    /**
     * The listener runs later through a Handler post, not during this call; nothing is sent when
     * there is no adapter or the item is null.
     */
    protected void notifySelectionChanged() {
        if (mOnItemSelectListener != null) {
            Object itemSelected = null;

            if (mAdapter != null) {
                itemSelected = mAdapter.getItem(mSelectedPosition);
            }

            if (itemSelected != null) {
                Object finalItemSelected = itemSelected;
                new Handler().post(() -> mOnItemSelectListener.onItemSelect(SpinnerWidget.this, finalItemSelected, mSelectedPosition));
            }
        }
    }

    /**
     * With no default value and position 2 of 5 pointing at an item that has a label, both the
     * value and the label come from that item. With a default value of "X", "X" is shown with the
     * default label and the item is not read at all.
     */
    protected void updateWidget() {
        String value = mDefaultValue;
        String label = mDefaultLabel;

        if (mAdapter != null) {
            if (mSelectedPosition >= 0 && mSelectedPosition < mAdapter.getCount()) {
                if (value == null) {
                    Object item = mAdapter.getItem(mSelectedPosition);
                    if (item instanceof ISpinnerWidgetItem) {
                        value = ((ISpinnerWidgetItem) item).getValue();
                        if (item instanceof ISpinnerWidgetTwoItem) {
                            label = ((ISpinnerWidgetTwoItem) item).getLabel();
                        }
                    } else {
                        throw new RuntimeException("Model should implement ISpinnerWidgetItem interface");
                    }
                }
            }
        }

        setTextOrGone(mTextViewLabel, label);
        setValueTextOrHide(mTextViewValue, value);
    }

    /**
     * INVISIBLE keeps the value's space in the layout, whereas setTextOrGone collapses an empty
     * label; null and "" both hide the view.
     */
    protected void setValueTextOrHide(TextView widget, String text) {
        if (widget != null) {
            if (TextUtils.isEmpty(text)) {
                widget.setVisibility(View.INVISIBLE);
            } else {
                widget.setVisibility(View.VISIBLE);
                widget.setText(text);
            }
        }
    }

    protected void setTextOrGone(TextView widget, String text) {
        if (widget != null) {
            if (TextUtils.isEmpty(text)) {
                widget.setVisibility(View.GONE);
            } else {
                widget.setText(text);
                widget.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A new list view is inflated on every call. Because the dismiss listener clears
     * mSpinnerDialog, each opening normally builds a new dialog, and cancelling copies the checked
     * position back without notifying the listener.
     */
    protected void showSpinnerDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_spinner_listview, null, false);
        mSpinnerListView = view.findViewById(R.id.spinner_listview_holder);
        mSpinnerListView.setOnItemClickListener(mOnItemClickListener);
        mSpinnerListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mSpinnerListView.setAdapter(mAdapter);
        mSpinnerListView.setItemChecked(mSelectedPosition, true);
        mSpinnerListView.setSelection(mSelectedPosition);

        if (mSpinnerDialog == null) {
            mSpinnerDialog = new BaseDialog(getContext());
            mSpinnerDialog.setContentView(view);
            mSpinnerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSpinnerDialog.setOnCancelListener(dialog -> mSelectedPosition = mSpinnerListView.getCheckedItemPosition());
            mSpinnerDialog.setOnDismissListener(dialog -> {
                mSpinnerListView = null;
                mSpinnerDialog = null;
            });
        }

        mSpinnerDialog.show();
        updateWidget();
    }

    /**
     * Any data change, including one made through updateSpinner, selects position 0 and notifies
     * the listener. Invalidation detaches the observer, so the next initSpinner hits the
     * IllegalStateException that it catches.
     */
    protected final DataSetObserver dataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            mSelectedPosition = 0;
            setSelectedPositionAndNotify(mSelectedPosition);
        }

        @Override
        public void onInvalidated() {
            if(mAdapter != null) {
                mAdapter.unregisterDataSetObserver(this);
            }
        }
    };
}
