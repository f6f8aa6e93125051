/*
 * A tappable spinner that shows a label and a value, both taken from an inflated layout template.
 * Tapping the widget opens a dialog listing the adapter's items. Picking a different item stores
 * its position, refreshes the displayed text and posts the change to the OnItemSelectListener. The
 * templates and single-line mode come from attributes in the widget's own XML namespace, and the
 * label can come from a string resource. When the adapter is a DbCollectionAdapter, a
 * DataSetObserver moves the selection back to the first item whenever the data changes.
 */
package com.solroren.sw.core.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.WidgetInflaterFactory;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

/**
 * Included dialogspinner, two-line spinner, predefined listview item templates
 * */
public class SpinnerWidget extends RelativeLayout {

    /**
     * Set during inflation by the field_type helper. These stay null if the template marks no view
     * as LABEL or VALUE.
     */
    protected TextView mTextViewLabel;
    protected TextView mTextViewValue;
    protected BaseDialog mSpinnerDialog;
    protected ListView mSpinnerListView;
    protected BaseAdapter mAdapter;
    protected String mDefaultLabel;
    protected String mDefaultValue;

    protected int mSpinnerLayoutTemplateId;
    protected int mItemLayoutTemplateId;
    protected Boolean mSingleLine;
    /**
     * Store current selected option position
     */
    protected int mSelectedPosition;

    protected OnItemSelectListener mOnItemSelectListener;

    protected boolean mIsLocked;

    /**
     * A click on the row that is already selected just closes the dialog, without refreshing or
     * notifying. Dismissing the dialog also runs the dismiss listener, which clears both the
     * dialog and list references.
     */
    protected AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mSelectedPosition != position) {
                mSelectedPosition = position;
                updateWidget();
                notifySelectionChanged();
            }
            mSpinnerDialog.dismiss();
            mSpinnerListView = null;
        }
    };

    public interface OnItemSelectListener {
        void onItemSelect(SpinnerWidget sender, Object item, int pos);
    }

    public interface ISpinnerWidgetItem {
        public String getValue();
    }

    public interface ISpinnerWidgetTwoItem extends ISpinnerWidgetItem {
        public String getLabel();
    }

    public SpinnerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelectedPosition = -1;
        mSpinnerLayoutTemplateId = R.layout.base_spinner_widget;
        mItemLayoutTemplateId = R.layout.item_base_spinner;
        mSingleLine = true;
        mIsLocked = false;

        // Must run before init, because init inflates the template id chosen here.
        initLayoutVariables(attrs);
        init(attrs);
    }

    protected void initLayoutVariables(AttributeSet attrs) {
        if (attrs == null) {
            mSpinnerLayoutTemplateId = R.layout.base_spinner_widget;
            mItemLayoutTemplateId = R.layout.item_base_spinner;
            mSingleLine = true;
        } else {
            // Each custom attribute falls back to the built-in template or to true when it is
            // absent.
            mSpinnerLayoutTemplateId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/com.solroren.sw.SWE",
                    "spinnerTemplate", R.layout.base_spinner_widget);
            mItemLayoutTemplateId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/com.solroren.sw.SWE",
                    "itemTemplate", R.layout.item_base_spinner);

            mSingleLine = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/com.solroren.sw.SWE",
                    "singleLine", true);
        }
    }

    protected void init(AttributeSet attrs) {
        // A value of -1 means no label resource was given, so mDefaultLabel stays null and the
        // label view is hidden.
        Integer labelId = -1;
        if (attrs != null) {
            labelId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/com.solroren.sw.SWE",
                    "label", -1);
        }
        if (labelId != -1)
            mDefaultLabel = getContext().getString(labelId);

        // A clone is used because an inflater accepts only one factory; setting it on the shared
        // inflater could throw or change inflation for other views.
        LayoutInflater layoutInflater = LayoutInflater.from(getContext()).cloneInContext(getContext());
        WidgetInflaterFactory widgetInflaterFactory = new WidgetInflaterFactory(layoutInflater);
        layoutInflater.setFactory(widgetInflaterFactory);
        // Captures the template views whose field_type attribute is VALUE or LABEL. Views with any
        // other value, or with no such attribute, are ignored.
        widgetInflaterFactory.setInflaterHelper(new WidgetInflaterFactory.WidgetInflaterHelper() {
            @Override
            public void inflaterViewHelper(Context context, View view, AttributeSet attributeSet) {
                String field_type = attributeSet.getAttributeValue("http://schemas.android.com/apk/res/com.solroren.sw.SWE",
                        "field_type");
                if (field_type != null) {
                    if (field_type.equals("VALUE"))
                    {
                        mTextViewValue = (TextView) view;
                    }
                    else if (field_type.equals("LABEL"))
                    {
                        mTextViewLabel = (TextView) view;
                    }
                }
            }
        });
        // Attaches the template's views directly to this layout; the label and value fields are
        // set while this runs.
        layoutInflater.inflate(mSpinnerLayoutTemplateId, this, true);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpinnerDialog();
            }
        });

        // Runs after inflation so that mTextViewLabel has been set.
        setTextOrGone(mTextViewLabel, mDefaultLabel);

        // Finds the value view by its id rather than through mTextViewValue, so a template used
        // with singleLine false needs a view with widget_spinner_value.
        if (!mSingleLine) {
            ((TextView) findViewById(R.id.widget_spinner_value)).setSingleLine(false);
            ((TextView) findViewById(R.id.widget_spinner_value)).setEllipsize(null);
        }
    }

    /**
     * Wraps the cursor in a SpinnerWidgetAdapter that draws each row with the item template.
     */
    public void initSpinner(Cursor cursor, Class<?> type)
    {
        SpinnerWidgetAdapter spinnerWidgetAdapter = new SpinnerWidgetAdapter(getContext(), cursor, type, mItemLayoutTemplateId);
        initSpinner(spinnerWidgetAdapter);
    }

    /**
     * Keeps mSelectedPosition as it was, so the same index now points into the new adapter's data.
     */
    public void initSpinner(BaseAdapter adapter)
    {
        if (mAdapter instanceof DbCollectionAdapter) {
            try {
                // The observer removes itself when the adapter is invalidated, so unregistering it
                // again raises IllegalStateException, which is swallowed here.
                mAdapter.unregisterDataSetObserver(dataSetObserver);
            } catch (IllegalStateException e) {
                // Already unregistered after invalidation.
            }
        }
        mAdapter = adapter;
        // Only DbCollectionAdapter sources are observed; with other adapters a data change does
        // not reset the selection.
        if (mAdapter instanceof DbCollectionAdapter) {
            mAdapter.registerDataSetObserver(dataSetObserver);
        }
        updateWidget();
    }

    public void setLabel(String label) {
        mDefaultLabel = label;
        mTextViewLabel.setText(mDefaultLabel);
        // A two-line selected item still overrides this label when the widget refreshes.
        updateWidget();
    }

    public void setValue(String value) {
        // A non-null default value makes updateWidget skip the adapter entirely, so this text
        // stays on screen whatever is selected.
        mDefaultValue = value;
        mTextViewValue.setText(mDefaultValue);
        updateWidget();
    }

    /**
     * Sets the default label using a string resource
     *
     * @param resourceId row default label to set
     */
    public void setLabel(int resourceId) {
        setLabel(getContext().getString(resourceId));
    }

    public void setSelectedPositionAndNotify(int position) {
        mSelectedPosition = position;
        updateWidget();
        notifySelectionChanged();
    }

    public ISpinnerWidgetItem getSelectedItem()
    {
        return (ISpinnerWidgetItem)mAdapter.getItem(mSelectedPosition);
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

    public void lock() {
        if (mIsLocked)
            return;
        // Setting -1 clears the selection, so the widget falls back to its default label and
        // value. The guard above makes repeated calls do nothing.
        setSelectedPosition(-1);
        updateWidget();
        setEnabled(false);
        mIsLocked = true;
    }

    public void unlock() {
        if (!mIsLocked)
            return;
        // Unlocking always selects the first item, not the one that was selected before locking.
        setSelectedPosition(0);
        updateWidget();
        setEnabled(true);
        mIsLocked = false;
    }

    /**
     * The listener is called only when a listener is set, an adapter exists and the item at the
     * current position is not null.
     */
    protected void notifySelectionChanged() {
        if (mOnItemSelectListener != null) {
            final Object item;
            if (mAdapter != null) {
                item = mAdapter.getItem(mSelectedPosition);
            } else {
                item = null;
            }
            if (item != null) {
                // The Handler is created on the calling thread's Looper, so the callback runs
                // after the current call returns. At that point it reads mSelectedPosition again
                // rather than using the value from when it was posted.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mOnItemSelectListener.onItemSelect(SpinnerWidget.this, item, mSelectedPosition);
                    }
                });
            }
        }
    }

    protected void updateWidget() {
        String label = mDefaultLabel;
        String value = mDefaultValue;

        // For example, with default label Country, no default value and position 2 holding a
        // two-line item with label Region and value North, the widget shows Region and North. A
        // position of -1, or one at or past getCount, keeps the defaults.
        if (mAdapter != null && mSelectedPosition >= 0 && mSelectedPosition < mAdapter.getCount() && value == null) {

            Object rawItem = mAdapter.getItem(mSelectedPosition);
            // Adapter items must implement ISpinnerWidgetItem; any other type fails loudly here
            // instead of showing wrong text.
            if (!(rawItem instanceof ISpinnerWidgetItem))
                throw new RuntimeException("Model should implement ISpinnerWidgetItem interface");

            ISpinnerWidgetItem spinnerWidgetItem = (ISpinnerWidgetItem) rawItem;
            value = spinnerWidgetItem.getValue();

            if (rawItem instanceof ISpinnerWidgetTwoItem)
                label = ((ISpinnerWidgetTwoItem) spinnerWidgetItem).getLabel();
        }

        setTextOrGone(mTextViewLabel, label);
        // An empty value turns INVISIBLE and keeps its space, while an empty label turns GONE and
        // collapses.
        setValueTextOrHide(mTextViewValue, value);
    }

    protected void setValueTextOrHide(TextView valueView, String value) {
        if (valueView != null) {
            if(TextUtils.isEmpty(value)) {
                valueView.setVisibility(View.INVISIBLE);
            } else {
                valueView.setVisibility(View.VISIBLE);
                valueView.setText(value);
            }
        }
    }

    /**
     * Sets the text of the given view, or hides it (GONE) if no text is provided
     *
     * @param labelView view to set the text to
     */
    protected void setTextOrGone(TextView labelView, String label) {
        if (labelView != null) {
            if(TextUtils.isEmpty(label)) {
                labelView.setVisibility(View.GONE);
            } else {
                labelView.setText(label);
                labelView.setVisibility(View.VISIBLE);
            }
        }
    }


    protected void showSpinnerDialog() {

        // A new list view is inflated each time the dialog opens, then checked and scrolled to the
        // current selection.
        View ssbsSpinner = LayoutInflater.from(getContext()).inflate(R.layout.dialog_spinner_listview, null, false);
        mSpinnerListView = (ListView) ssbsSpinner.findViewById(R.id.spinner_listview_holder);
        mSpinnerListView.setOnItemClickListener(mOnItemClickListener);
        mSpinnerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mSpinnerListView.setAdapter(mAdapter);
        mSpinnerListView.setItemChecked(mSelectedPosition, true);
        mSpinnerListView.setSelection(mSelectedPosition);

        // The dismiss listener resets this field to null, so a new dialog is normally built for
        // each opening.
        if (mSpinnerDialog == null) {
            mSpinnerDialog = new BaseDialog(getContext());
            mSpinnerDialog.setContentView(ssbsSpinner);
            mSpinnerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mSpinnerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling runs before the dismiss listener clears mSpinnerListView. The
                    // checked position is copied back into the selection without notifying the
                    // listener.
                    mSelectedPosition = mSpinnerListView.getCheckedItemPosition();
                }
            });
            mSpinnerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mSpinnerListView = null;
                    mSpinnerDialog = null;
                }
            });
        }
        mSpinnerDialog.show();

        // Refreshes the text after the dialog opens, so it matches any adjustment made while the
        // dialog was prepared.
        updateWidget();
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        mOnItemSelectListener = onItemSelectListener;
    }

    /**
     * Listen to changes of the adapter dataset
     */
    protected final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any data change puts the selection back on the first item and notifies the listener.
            mSelectedPosition = 0;
            setSelectedPositionAndNotify(mSelectedPosition);
        }

        @Override
        public void onInvalidated() {
            if (mAdapter != null) {
                // Removes itself once the data is invalid, which is why initSpinner tolerates an
                // IllegalStateException when it unregisters.
                mAdapter.unregisterDataSetObserver(this);
            }
        }
    };

}
