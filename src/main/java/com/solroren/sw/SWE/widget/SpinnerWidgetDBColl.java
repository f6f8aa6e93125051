/*
 * A label-and-value row whose choices come from a database cursor, wrapped in an adapter of typed
 * items. Tapping the row opens a dialog with a single-choice list. The constructor reads the
 * template attributes first, then inflates the chosen template and captures its label and value
 * TextViews. initSpinner must be called before the list has data; it attaches the adapter and an
 * observer that resets the selection whenever the data changes. mSelectedPosition is the shared
 * state: updateWidget reads it to pick the shown text, and notifySelectionChanged reads it to
 * report the item to the listener, which is posted to a Handler.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.WidgetInflaterFactory;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.SpinnerWidget;

@Deprecated
public class SpinnerWidgetDBColl<T extends SpinnerWidget.ISpinnerWidgetItem> extends RelativeLayout {

    /**
     * Shown in the label view; when null or empty, setTextOrGone hides that view with GONE.
     */
    protected String mDefaultLabel;
    /**
     * When non-null, updateWidget shows this text instead of the selected item's value.
     */
    protected String mDefaultValue;
    protected int mSpinnerLayoutTemplateId = R.layout.base_spinner_widget;
    protected int mItemLayoutTemplateId = R.layout.item_base_spinner;
    protected TextView mTextViewLabel;
    protected TextView mTextViewValue;
    protected BaseDialog mSpinnerDialog;
    protected ListView mSpinnerListView;
    protected DbCollectionAdapter<T> mAdapter;
    protected OnItemSelectListener mOnItemSelectListener;
    protected Boolean mSingleLine = true;
    /**
     * Index into the adapter, with -1 meaning nothing is selected; updateWidget shows an item's
     * value only when 0 <= position < getCount().
     */
    protected int mSelectedPosition = -1;
    /**
     * Guards lock and unlock so that repeated calls do not reset the selection again.
     */
    protected boolean mIsLocked = false;

    public SpinnerWidgetDBColl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before init, because init inflates mSpinnerLayoutTemplateId and reads
        // mSingleLine.
        initLayoutVariables(attrs);
        init(attrs);
    }

    protected void initLayoutVariables(AttributeSet attrs) {
        if (attrs == null) {
            mSpinnerLayoutTemplateId = R.layout.base_spinner_widget;
            mItemLayoutTemplateId = R.layout.item_base_spinner;
            mSingleLine = true;
        } else {
            // Each attribute is looked up in the app namespace; when it is missing, the default
            // layout or true is kept.
            mSpinnerLayoutTemplateId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/com.solroren.sw.SWE", "spinnerTemplate", R.layout.base_spinner_widget);
            mItemLayoutTemplateId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/com.solroren.sw.SWE", "itemTemplate", R.layout.item_base_spinner);
            mSingleLine = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/com.solroren.sw.SWE", "singleLine", true);
        }
    }

    protected void init(AttributeSet attrs) {
        // -1 is the "no label attribute" sentinel; in that case mDefaultLabel stays null and the
        // label view is hidden.
        Integer custLabel = -1;
        if (attrs != null) {
            custLabel = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/com.solroren.sw.SWE", "label", -1);
        }
        if (custLabel != -1) mDefaultLabel = getContext().getString(custLabel);

        // The factory is installed on a cloned inflater, so the context's shared inflater is not
        // changed.
        LayoutInflater myli = LayoutInflater.from(getContext()).cloneInContext(getContext());
        final WidgetInflaterFactory wif = new WidgetInflaterFactory(myli);
        myli.setFactory(wif);
        wif.setInflaterHelper(new WidgetInflaterFactory.WidgetInflaterHelper() {

            @Override
            public void inflaterViewHelper(Context context, View view, AttributeSet attrs) {
                // Views tagged field_type VALUE or LABEL are captured; if the template has
                // neither, the fields stay null, and only the null-checking helpers skip them.
                String fieldType = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.solroren.sw.SWE", "field_type");
                if (fieldType != null) {
                    if (fieldType.equals("VALUE")) {
                        mTextViewValue = (TextView) view;
                    } else if (fieldType.equals("LABEL")) {
                        mTextViewLabel = (TextView) view;
                    }
                }
            }
        });

        // The helper callback fires during this inflate, so the TextViews are captured by the time
        // it returns.
        myli.inflate(mSpinnerLayoutTemplateId, this, true);

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSpinnerDialog();
            }
        });
        setTextOrGone(mTextViewLabel, mDefaultLabel);
        // The wrapping change goes to the view found by widget_spinner_value, not necessarily the
        // captured mTextViewValue.
        if (!mSingleLine) {
            ((TextView) findViewById(R.id.widget_spinner_value)).setSingleLine(false);
            ((TextView) findViewById(R.id.widget_spinner_value)).setEllipsize(null);
        }
    }

    public void initSpinner(Cursor cursor, Class<? extends SpinnerWidget.ISpinnerWidgetItem> collType) {
        // The adapter is built from collType and the item template; every later data change goes
        // through dataSetObserver.
        mAdapter = new SpinnerWidgetAdapter<T>(getContext(), cursor, collType, mItemLayoutTemplateId);
        mAdapter.registerDataSetObserver(dataSetObserver);
        updateWidget();
    }


    public void setLabel(String label) {
        mDefaultLabel = label;
        // Dereferences mTextViewLabel directly, so the template must supply a LABEL view;
        // updateWidget then hides the label again if it is empty.
        mTextViewLabel.setText(mDefaultLabel);
        updateWidget();
    }

    public void setValue(String value) {
        mDefaultValue = value;
        // A non-null value pins the displayed text whatever the selection is; passing null goes
        // back to showing the selected item's value.
        mTextViewValue.setText(value);
        updateWidget();
    }

    public void setLabel(int resId) {
        setLabel(getContext().getString(resId));
    }

    // Resets selection to the first item and notifies the listener whenever the adapter data changes.
    protected final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any data change selects the first item and notifies, even if the old index is still
            // valid.
            mSelectedPosition = 0;
            setSelectedPositionAndNotify(mSelectedPosition);
        }

        @Override
        public void onInvalidated() {
            // Detaches from an invalidated adapter so later changes to it no longer reach this
            // widget.
            if (mAdapter != null)
                mAdapter.unregisterDataSetObserver(this);
        }
    };

    /**
     * Notifies the listener even when position equals the current selection.
     */
    public void setSelectedPositionAndNotify(int position) {
        mSelectedPosition = position;
        updateWidget();
        notifySelectionChanged();
    }

    protected void notifySelectionChanged() {
        if (mOnItemSelectListener != null) {
            T item = null;
            // The listener is called only when an adapter exists and returns a non-null item for
            // the position.
            if (mAdapter != null)
                item = mAdapter.getItem(mSelectedPosition);
            if (item != null) {
                final T finalItem = item;
                // The callback runs later on the calling thread's looper; it reads
                // mSelectedPosition at run time, so it may see a newer position than the one that
                // chose finalItem.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mOnItemSelectListener.onItemSelect(finalItem, mSelectedPosition);
                    }
                });
            }
        }
    }

    /**
     * Get currently selected option
     *
     * @return item of the adapter at the selected position
     */
    public T getSelectedItem() {
        // Requires initSpinner to have run; a position of -1 is passed straight to getItem.
        return mAdapter.getItem(mSelectedPosition);
    }

    /**
     * Get position of currently selected option
     *
     * @return position of selected option, -1 if nothing is selected
     */
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Set current selection without notification to listener
     *
     * @param mSelectedPosition
     */
    public void setSelectedPosition(int mSelectedPosition) {
        // Updates the display only; no listener is called.
        this.mSelectedPosition = mSelectedPosition;
        updateWidget();
    }

    public DbCollectionAdapter<T> getAdapter() {
        return mAdapter;
    }

    public void lock() {
        if (!mIsLocked) {
            // The cleared selection leaves only mDefaultValue to show, and the widget is disabled
            // so clicks do nothing.
            setSelectedPosition(-1);
            updateWidget();
            setEnabled(false);
            mIsLocked = true;
        }
    }

    public void unlock() {
        if (mIsLocked) {
            // Reselects the first item without notifying the listener.
            setSelectedPosition(0);
            updateWidget();
            setEnabled(true);
            mIsLocked = false;
        }
    }

    /**
     * Example: with mDefaultValue null, position 2 and 5 items, the value is item 2's getValue();
     * with position 5 or -1 the value stays null and the value view turns INVISIBLE.
     */
    protected void updateWidget() {
        String value = mDefaultValue;
        if (mAdapter != null) {
            if (mSelectedPosition >= 0 && mSelectedPosition < mAdapter.getCount())
                if (value == null)
                    value = mAdapter.getItem(mSelectedPosition).getValue();
        }
        setTextOrGone(mTextViewLabel, mDefaultLabel);
        setValueTextOrHide(mTextViewValue, value);
    }

    protected void setValueTextOrHide(TextView tv, String val) {
        if (tv != null) {
            if (TextUtils.isEmpty(val)) {
                // INVISIBLE keeps the value's space in the layout, unlike the GONE used for the
                // label.
                tv.setVisibility(View.INVISIBLE);
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(val);
            }
        }
    }

    protected void setTextOrGone(TextView tv, String val) {
        if (tv != null) {
            if (TextUtils.isEmpty(val)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(val);
                tv.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void showSpinnerDialog() {
        // A fresh list view is inflated each time the dialog opens, and it is bound to the current
        // adapter and selection.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_spinner_listview, null, false);
        mSpinnerListView = (ListView) dialogView.findViewById(R.id.spinner_listview_holder);
        mSpinnerListView.setOnItemClickListener(mOnItemClickListener);

        mSpinnerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mSpinnerListView.setAdapter(mAdapter);
        mSpinnerListView.setItemChecked(mSelectedPosition, true);
        mSpinnerListView.setSelection(mSelectedPosition);

        // The dialog and its listeners are built only when none exists; the dismiss listener
        // clears it, so every opening after a dismiss builds a new dialog.
        if (mSpinnerDialog == null) {
            mSpinnerDialog = new BaseDialog(getContext());
            mSpinnerDialog.setContentView(dialogView);
            Window window = mSpinnerDialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mSpinnerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // A cancel copies the list's checked position without refreshing the view or
                    // notifying the listener.
                    mSelectedPosition = mSpinnerListView.getCheckedItemPosition();
                }
            });

            mSpinnerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // no need to keep references to a dismissed dialog
                    mSpinnerListView = null;
                    mSpinnerDialog = null;
                }
            });
        }
        mSpinnerDialog.show();
        updateWidget();
    }

    /**
     * A tap on an item notifies the listener only when the position changes; the dialog is
     * dismissed either way.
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

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.mOnItemSelectListener = onItemSelectListener;
    }

    public interface OnItemSelectListener {
        /**
         * The listener receives the adapter item typed as Object, together with its position.
         */
        public void onItemSelect(Object object, int position);
    }

    /**
     * Adapter that inflates the configured item template for each row and keeps its views in a
     * ViewHolder stored in the row's tag.
     */
    protected static class SpinnerWidgetAdapter<T extends SpinnerWidget.ISpinnerWidgetItem> extends DbCollectionAdapter<T> {
        protected int mItemLayoutTemplateId;

        public SpinnerWidgetAdapter(Context context, Cursor cursor, Class<?> collType, int itemLayoutTemplateId) {
            super(context, cursor, collType);
            mItemLayoutTemplateId = itemLayoutTemplateId;
        }

        class ViewHolder {
            TextView mValue;
            TextView mLabel;
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            ViewHolder holder = new ViewHolder();
            // If the template lacks spinner_item_value or spinner_item_label, the holder field is
            // null and the setters skip it.
            View row = LayoutInflater.from(mContext).inflate(mItemLayoutTemplateId, parent, false);
            row.setTag(holder);

            holder.mValue = (TextView) row.findViewById(R.id.spinner_item_value);
            holder.mLabel = (TextView) row.findViewById(R.id.spinner_item_label);

            return row;
        }

        @Override
        protected void bindView(View row, int position) {
            ViewHolder holder = (ViewHolder) row.getTag();
            T widgetItem = mCollection.getItem(position);

            // Only the value is bound, so any label view in the row keeps its template text.
            setValueTextOrHide(holder.mValue, widgetItem.getValue());
        }

        protected void setValueTextOrHide(TextView tv, String val) {
            if (tv != null) {
                // Unlike the widget's own helper, an empty string stays VISIBLE here; only null
                // becomes INVISIBLE.
                if (val != null) {
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.INVISIBLE);
                }
                tv.setText(val);
            }
        }

        /**
         * A null value collapses the view with GONE instead of leaving blank space.
         */
        protected void setLabelTextOrGone(TextView tv, String val) {
            if (tv != null) {
                if (val != null) {
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.GONE);
                }
                tv.setText(val);
            }
        }
    }

}
