/*
 * A tappable form field that shows a label and a value and, on tap, opens a dialog list from which
 * the user picks one adapter item. Construction reads custom attributes for the templates, dialog
 * theme and single-line mode, then inflates the widget template through a factory that captures
 * the value and label text views by their field_type attribute. updateWidget renders both views:
 * text set through setLabel or setValue takes priority over the adapter item at
 * mSelectedItemPosition. Picks made in the dialog, and setSelectedItemPositionAndNotify, post the
 * chosen item to the data-change listener through mHandler.
 */
package com.solroren.sw.corelib.compat.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.dialog.BaseDialog;
import com.solroren.sw.corelib.ui.widgets.adapters.ISpinnerWidgetAdapter;
import com.solroren.sw.corelib.ui.widgets.adapters.SpinnerWidgetAdapter;

import java.util.List;

public class SpinnerWidgetCompat extends BaseWidget {

    protected TextView mTextViewValue, mTextViewLabel;
    protected String mDefaultValue, mDefaultLabel;

    protected ListView mSpinnerListView;
    protected BaseDialog mSpinnerDialog;
    /**
     * The order matters: the position is stored before the dialog closes and the widget
     * re-renders, so the listener posted last reads the new selection.
     */
    protected AdapterView.OnItemClickListener mSpinnerOnItemClickListViewListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSelectedItemPosition = position;
            hideSpinnerDialog();
            updateWidget();
            SpinnerWidgetCompat.this.notifyDataChanged();
        }
    };
    protected OnClickListener mSpinnerOnClickListener = (v) -> showSpinnerDialog();

    /**
     * Guards lock and unlock so that repeated calls of either one do nothing.
     */
    private boolean mIsLocked = false;

    protected ISpinnerWidgetAdapter mSpinnerAdapter;

    /**
     * Defaults only; initLayoutVariables overwrites all three before init inflates the widget
     * template.
     */
    protected int mSpinnerLayoutTemplateId = R.layout.base_spinner_widget, mItemLayoutTepmlateId = R.layout.item_base_spinner, mPopupDialogTheme = R.style.ActivityDialog;
    protected Boolean mSingleLine = true;
    /**
     * -1 means no selection; updateWidget treats any position outside the adapter's range the same
     * way.
     */
    protected int mSelectedItemPosition = -1;

    /**
     * Built with the constructing thread's Looper, so listener callbacks run later on that
     * thread's message queue.
     */
    protected final Handler mHandler = new Handler();

    public SpinnerWidgetCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before init, which inflates mSpinnerLayoutTemplateId and reads mSingleLine.
        initLayoutVariables(attrs);
        init(attrs);
    }

    public SpinnerWidgetCompat(Context context) {
        super(context);
        initLayoutVariables(null);
        init(null);
    }

    protected void initLayoutVariables(AttributeSet attrs) {
        if (attrs == null) {
            this.mSpinnerLayoutTemplateId = R.layout.base_spinner_widget;
            this.mItemLayoutTepmlateId = R.layout.item_base_spinner;
            this.mPopupDialogTheme = R.style.ActivityDialog;
            this.mSingleLine = true;
        } else {
            // Each attribute falls back to the library default when it is absent from the XML.
            this.mSpinnerLayoutTemplateId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "spinnerTemplate", R.layout.base_spinner_widget);
            this.mItemLayoutTepmlateId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "itemTemplate", R.layout.item_base_spinner);
            this.mPopupDialogTheme = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "popupDialogTheme", R.style.ActivityDialog);
            this.mSingleLine = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "singleLine", true);
        }
    }

    public void init(AttributeSet attrs) {
        // -1 marks an absent label, so mDefaultLabel stays null and the label can come from the
        // adapter item.
        Integer labelId = -1;
        if (attrs != null) {
            labelId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "label", -1);
        }
        //Resolve the label resource, if one is set
        if (labelId != -1) {
            mDefaultLabel = getContext().getString(labelId);
        }


        // Cloning gives a separate inflater, so the factory set next does not touch the context's
        // shared inflater, which accepts a factory only once.
        LayoutInflater inflater = LayoutInflater.from(getContext()).cloneInContext(getContext());
        WidgetInflaterFactory inflaterFactory = new WidgetInflaterFactory(inflater);
        inflater.setFactory(inflaterFactory);
        // Runs for each view the factory creates, keeping the views tagged VALUE and LABEL; a
        // template without those tags leaves the fields null.
        inflaterFactory.setInflaterHelper((context, view, attr) -> {
            String fieldType = attr.getAttributeValue("http://schemas.android.com/apk/res-auto", "field_type");
            if (fieldType != null) {
                if (fieldType.equals("VALUE")) {
                    mTextViewValue = (TextView) view;
                } else if (fieldType.equals("LABEL")) {
                    mTextViewLabel = (TextView) view;
                }
            }
        });
        // The factory and helper must be in place before this call, since the text view fields are
        // filled during inflation.
        inflater.inflate(mSpinnerLayoutTemplateId, this, true);

        SpinnerWidgetCompat.this.setOnClickListener(mSpinnerOnClickListener);
        setLabelTextOrGone(mDefaultLabel);
        if (!mSingleLine) {
            ((TextView) findViewById(R.id.widget_spinner_value)).setSingleLine(false);
            ((TextView) findViewById(R.id.widget_spinner_value)).setEllipsize(null);
        }
    }

    public void setItemSource(List<Object> data) {
        mSpinnerAdapter = new SpinnerWidgetAdapter(SpinnerWidgetCompat.this.getContext(), mItemLayoutTepmlateId, data);
        updateWidget();
    }

    public void setAdapter(ISpinnerWidgetAdapter iSpinnerWidgetAdapter) {
        mSpinnerAdapter = iSpinnerWidgetAdapter;
        if (mSpinnerAdapter != null) {
            updateWidget();
        }
    }

    public void setLabel(String label) {
        // mTextViewLabel is used without a null check here, so the template must contain a LABEL
        // view.
        mDefaultLabel = label;
        mTextViewLabel.setText(label);
        updateWidget();
    }

    public void setValue(String value) {
        // A non-null value stays in use for every later render, hiding the adapter's item values.
        mDefaultValue = value;
        mTextViewValue.setText(value);
        updateWidget();
    }

    public void setLabel(int resId) {
        setLabel(getContext().getString(resId));
    }

    public void setSelectedItemPosition(int index) {
        mSelectedItemPosition = index;
        updateWidget();
    }

    public void setSelectedItemPositionAndNotify(int index) {
        mSelectedItemPosition = index;
        updateWidget();
        // Unlike setSelectedItemPosition, this also posts the item at index to the listener.
        notifySelectedItem(index);
    }

    private void notifySelectedItem(int index) {
        if (mDataChangelistener != null) {
            // The item is read now, so the listener gets the item chosen at call time even if the
            // selection changes before the post runs.
            Object value = mSpinnerAdapter != null ? mSpinnerAdapter.getItem(index) : null;
            mHandler.post(() -> {
                mDataChangelistener.onDataChange(SpinnerWidgetCompat.this, value);
            });
        }
    }

    public int getSelectedItemPosition() {
        return mSelectedItemPosition;
    }

    public int getItemLayoutTepmlateId() {
        return mItemLayoutTepmlateId;
    }

    public void setItemLayoutTepmlateId(int mItemLayoutTepmlateId) {
        this.mItemLayoutTepmlateId = mItemLayoutTepmlateId;
    }

    public ISpinnerWidgetAdapter getAdapter() {
        return mSpinnerAdapter;
    }

    public void lock() {
        if (!mIsLocked) {
            // Clearing to -1 leaves the value view blank unless a default value was set.
            setSelectedItemPosition(-1);
            updateWidget();
            SpinnerWidgetCompat.this.setEnabled(false);
            mIsLocked = true;
        }
    }

    public void unlock() {
        if (mIsLocked) {
            // Unlocking always selects the first item, not the one held before lock.
            setSelectedItemPosition(0);
            updateWidget();
            SpinnerWidgetCompat.this.setEnabled(true);
            mIsLocked = false;
        }
    }

    private void notifyDataChanged() {
        if (mDataChangelistener != null) {
            Object value = mSpinnerAdapter != null ? mSpinnerAdapter.getItem(getSelectedItemPosition()) : null;
            mHandler.post(() -> {
                mDataChangelistener.onDataChange(SpinnerWidgetCompat.this, value);
            });
        }
    }

    @Override
    protected void updateWidget() {
        String value = mDefaultValue;
        String label = mDefaultLabel;
        // Example: three items, no defaults, position 2 shows item 2's label and value; position 3
        // falls outside the range, so value stays null and the value view turns invisible.
        if (mSpinnerAdapter != null && mSelectedItemPosition >= 0 && mSelectedItemPosition < mSpinnerAdapter.getCount()) {
            if (label == null)
                label = mSpinnerAdapter.getItemLabel(mSelectedItemPosition);
            if (value == null)
                value = mSpinnerAdapter.getItemValue(mSelectedItemPosition);
        }
        setLabelTextOrGone(label);
        setValueTextOrHide(value);
    }

    protected void setValueTextOrHide(String text) {
        // Invisible rather than gone, so the value area keeps its space while empty.
        if (mTextViewValue != null) {
            if (text != null)
                mTextViewValue.setVisibility(View.VISIBLE);
            else
                mTextViewValue.setVisibility(View.INVISIBLE);
            mTextViewValue.setText(text);
        }
    }

    protected void setLabelTextOrGone(String text) {
        // Gone, so an absent label takes no space in the layout.
        if (mTextViewLabel != null) {
            if (text != null)
                mTextViewLabel.setVisibility(View.VISIBLE);
            else
                mTextViewLabel.setVisibility(View.GONE);
            mTextViewLabel.setText(text);
        }
    }

    /**
     * Shows user spinner dialog
     */
    private void showSpinnerDialog() {
        ISpinnerWidgetAdapter adapter = this.mSpinnerAdapter;

        // A fresh list view is inflated on every tap and bound to the current adapter.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_spinner_listview, null, false);
        mSpinnerListView = view.findViewById(R.id.spinner_listview_holder);
        mSpinnerListView.setOnItemClickListener(this.mSpinnerOnItemClickListViewListener);
        mSpinnerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mSpinnerListView.setAdapter(adapter);

        // Marks and scrolls to the current selection so the dialog opens on it.
        mSpinnerListView.setItemChecked(this.mSelectedItemPosition, true);
        mSpinnerListView.setSelection(this.mSelectedItemPosition);

        // A dialog is built only when none exists; its dismiss listener clears both references so
        // the next tap builds a new one.
        if (mSpinnerDialog == null) {
            mSpinnerDialog = new BaseDialog(getContext(), this.mPopupDialogTheme);
            mSpinnerDialog.setContentView(view);
            mSpinnerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSpinnerDialog.setOnCancelListener((_dialog) -> {
                // Cancel means back or an outside touch; the selection is copied from the list's
                // checked position and no listener is notified.
                this.mSelectedItemPosition = this.mSpinnerListView.getCheckedItemPosition();
            });
            mSpinnerDialog.setOnDismissListener((_dialog) -> {
                mSpinnerListView = null;
                mSpinnerDialog = null;
            });
        }

        mSpinnerDialog.show();
        updateWidget();
    }

    private Integer getSelectedItemHighlightParams() {
        return null;
    }

    private void hideSpinnerDialog() {
        // Dismissing also fires the dismiss listener set in showSpinnerDialog, which clears
        // mSpinnerDialog.
        mSpinnerDialog.dismiss();
        mSpinnerListView = null;
    }
}
