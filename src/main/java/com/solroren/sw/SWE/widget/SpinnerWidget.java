/*
 * Shows a label and a value for the item chosen from an ISpinnerWidgetAdapter and lets the user
 * pick another from a ListView in a popup dialog opened by tapping the widget.
 * mSelectedItemPosition is the shared state: the dialog's item click, its cancel listener and the
 * public setters write it, and updateWidget reads it to fill the text views, with mDefaultLabel
 * and mDefaultValue taking precedence over the adapter's text. The label and value views are found
 * during template inflation by a factory helper that picks views by their field_type attribute.
 * Selection changes reach mDataChangelistener as runnables posted to mHandler.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.WidgetInflaterFactory;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.pure.merchandising.view.components.SpinnerSimpleHighlightedCursorAdapter;
import com.solroren.sw.SWE.widget.adapters.ISpinnerWidgetAdapter;
import com.solroren.sw.SWE.widget.adapters.SpinnerWidgetAdapter;

import java.util.List;

public class SpinnerWidget extends BaseWidget {
    /**
     * When non-null, these override the adapter's label and value for every selection in
     * updateWidget.
     */
    protected String mDefaultLabel;
    protected String mDefaultValue;
    /**
     * Also handed to the dialog's ListView, so every ISpinnerWidgetAdapter is a ListAdapter.
     */
    protected ISpinnerWidgetAdapter mSpinnerAdapter;
    /**
     * Non-null only from a show until the dismiss listener clears it.
     */
    protected BaseDialog mSpinnerDialog;
    protected ListView mSpinnerListView;
    protected TextView mTextViewLabel;
    protected TextView mTextViewValue;

    /**
     * Слушатель на нажатие на один элемент LsitView
     */
    protected AdapterView.OnItemClickListener mSpinnerOnItemClickListViewListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The position is stored first so updateWidget and notifyDataChanged both read the
            // item just tapped.
            mSelectedItemPosition = position;
            hideSpinnerDialog();
            updateWidget();
            // The listener call is posted, so it runs after this click handler returns.
            notifyDataChanged();
        }
    };

    protected View.OnClickListener mSpinnerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showSpinnerDialog();
        }
    };

    /**
     * initLayoutVariables must run before init, which inflates the template id chosen there.
     */
    public SpinnerWidget(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initLayoutVariables(attributeSet);
        init(attributeSet);
    }

    public SpinnerWidget(Context context) {
        super(context);
        initLayoutVariables(null);
        init(null);
    }


    /**
     * Guards lock and unlock so repeated calls do not reset the selection again.
     */
    private boolean mIsLocked = false;
    /**
     * Template layout id. Contains information about layout for spinner`s display item.
     */
    protected int mSpinnerLayoutTemplateId = R.layout.base_spinner_widget;
    /**
     * item layout id. Contains information about layout for spinner`s display item.
     */
    protected int mItemLayoutTepmlateId = R.layout.item_base_spinner;
    /**
     * id of theme for popup. Main based on ActivityDialog
     */
    protected int mPopupDialogTheme = R.style.ActivityDialog;

    /**
     * When false, init lets the value text wrap without ellipsis.
     */
    protected Boolean mSingleLine = true;

    /**
     * Текущая выбранная позиция
     */
    protected int mSelectedItemPosition = -1;

    /**
     * initialization of variables from attributes
     *
     * @param attributeSet - attribute set
     */
    protected void initLayoutVariables(AttributeSet attributeSet) {

        /**
         * if fail create with programm way, will be set pre fixed values of layouts
         */
        if (attributeSet == null) {
            mSpinnerLayoutTemplateId = R.layout.base_spinner_widget;
            mItemLayoutTepmlateId = R.layout.item_base_spinner;
            mPopupDialogTheme = R.style.ActivityDialog;
            mSingleLine = true;
        } else {

            // Custom attributes come from the application's own namespace; each absent attribute
            // falls back to the default passed next to it.
            final String NAMESPACE = "http://schemas.android.com/apk/res/com.solroren.sw.SWE";

            mSpinnerLayoutTemplateId = attributeSet.getAttributeResourceValue(NAMESPACE,
                    "spinnerTemplate", R.layout.base_spinner_widget);
            mItemLayoutTepmlateId = attributeSet.getAttributeResourceValue(NAMESPACE,
                    "itemTemplate", R.layout.item_base_spinner);
            mPopupDialogTheme = attributeSet.getAttributeResourceValue(NAMESPACE,
                    "popupDialogTheme", R.style.ActivityDialog);
            mSingleLine = attributeSet.getAttributeBooleanValue(NAMESPACE, "singleLine", true);
        }
    }

    /**
     * Инициализация спинера
     *
     * @param attributeSet
     */
    public void init(AttributeSet attributeSet) {
        // get attributes
        Integer labelResId = -1;
        // -1 marks that no label resource was given, which is also the case when the widget is
        // built in code.
        if(attributeSet != null) {
            labelResId = attributeSet.getAttributeResourceValue( "http://schemas.android.com/apk/res/com.solroren.sw.SWE",
                    "label", -1);
        }

        // if resource exist, label will be get by id
        if(labelResId != -1) {
            mDefaultLabel = getContext().getString(labelResId);
        }

        // Inflation goes through a cloned inflater carrying a WidgetInflaterFactory, so the
        // field_type helper sees this template's views without changing the context's own
        // inflater.
        final LayoutInflater inflater = LayoutInflater.from(getContext()).cloneInContext(getContext());
        WidgetInflaterFactory widgetInflaterFactory = new WidgetInflaterFactory(inflater);
        inflater.setFactory(widgetInflaterFactory);
        widgetInflaterFactory.setInflaterHelper(new WidgetInflaterFactory.WidgetInflaterHelper() {
            @Override
            public void inflaterViewHelper(Context context, View view, AttributeSet attributeSet) {
                // Only views carrying field_type are captured; VALUE and LABEL views are cast to
                // TextView, so the attribute must sit on a TextView.
                String fieldType = attributeSet.getAttributeValue("http://schemas.android.com/apk/res/com.solroren.sw.SWE",
                        "field_type");

                if (fieldType != null) {
                    if (fieldType.equals("VALUE")) {
                        mTextViewValue = (TextView) view;
                        SpinnerSimpleHighlightedCursorAdapter.highlight(mTextViewValue, getSelectedItemHighlightParams());
                    } else if (fieldType.equals("LABEL")) {
                        mTextViewLabel = (TextView) view;
                    }
                }
            }
        });

        // Inflating attaches the template to this widget and, through the helper above, fills
        // mTextViewValue and mTextViewLabel; either stays null if no view in the template is
        // tagged for it.
        inflater.inflate(mSpinnerLayoutTemplateId, this, true);
        setOnClickListener(mSpinnerOnClickListener);
        // Without a label resource the label view is set GONE.
        setLabelTextOrGone(mDefaultLabel);

        // отображаем в несколько строк, если несколько строк указано
        if(!mSingleLine) {
            ((TextView)findViewById(R.id.widget_spinner_value)).setSingleLine(false);
            ((TextView)findViewById(R.id.widget_spinner_value)).setEllipsize(null);
        }
    }

    /**
     * Заполнение спиннера
     * @param source Массив данных для заполнения спинера
     */
    public void setItemSource(List<Object> source) {
        // Replaces any earlier adapter; the current item template id is used, so
        // setItemLayoutTepmlateId only affects later calls.
        mSpinnerAdapter = new SpinnerWidgetAdapter(getContext(), mItemLayoutTepmlateId, source);
        updateWidget();
    }

    public void setAdapter(ISpinnerWidgetAdapter adapter) {
        mSpinnerAdapter = adapter;
        // A null adapter is stored, but the displayed text is left as it was.
        if (mSpinnerAdapter != null) {
            updateWidget();
        }
    }

    /**
     * Устанавливаем текст label
     *
     * @param label
     */
    public void setLabel(String label) {
        mDefaultLabel = label;
        // Requires a LABEL-tagged view in the template, since mTextViewLabel is otherwise null
        // here.
        mTextViewLabel.setText(mDefaultLabel);
        // A non-null default wins over the adapter's label, so this label now shows for any
        // selection.
        updateWidget();
    }

    public void setValue(String value) {
        mDefaultValue = value;
        mTextViewValue.setText(mDefaultValue);
        updateWidget();
    }

    public void setLabel(int resourceId) {
        setLabel(getContext().getString(resourceId));
    }

    public void setSelectedItemPosition(int index) {
        // Does not notify mDataChangelistener; an index outside 0..count-1 makes updateWidget fall
        // back to the default texts.
        mSelectedItemPosition = index;
        updateWidget();

    }

    public boolean setSelectedItem(String itemId){
        // Matching works only for a SpinnerSimpleHighlightedCursorAdapter whose first item is a
        // HighlightedSpinnerSimpleEntry; any other adapter returns false and keeps the selection.
        if (mSpinnerAdapter instanceof SpinnerSimpleHighlightedCursorAdapter) {
            SpinnerSimpleHighlightedCursorAdapter adapter = (SpinnerSimpleHighlightedCursorAdapter)mSpinnerAdapter;

            int itemsNumber = adapter.getCount();
            if (itemsNumber > 0 && adapter.getItem(0) instanceof SpinnerSimpleHighlightedCursorAdapter.HighlightedSpinnerSimpleEntry) {
                // Linear scan where the first equal id wins; ids "3", "7", "7" with itemId "7"
                // select position 1 and notify the listener.
                for(int i = 0; i < itemsNumber; i++) {
                    SpinnerSimpleHighlightedCursorAdapter.HighlightedSpinnerSimpleEntry item =
                            (SpinnerSimpleHighlightedCursorAdapter.HighlightedSpinnerSimpleEntry) adapter.getItem(i);
                    // The entry's id object must be a String for this cast.
                    String id = (String)item.getIdAsObj() ;
                    if (id.equals(itemId)) {
                        setSelectedItemPosition(i);
                        // в этот момент должны получит листенер, если указан, что данные загружены.
                        notifySelectedItem(i);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same as setSelectedItemPosition followed by a posted listener call with the item at index.
     */
    public void setSelectedItemPositionAndNotify(int index) {
        mSelectedItemPosition = index;
        updateWidget();
        notifySelectedItem(index);
    }

    /**
     * Notify dataSet change
     * @param index selected position
     */
    private void notifySelectedItem(int index) {
        if (mDataChangelistener != null) {
            // The item is fetched now and captured, so the listener gets it even if the selection
            // changes before the runnable runs.
            final Object item = mSpinnerAdapter != null ? mSpinnerAdapter.getItem(index) : null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDataChangelistener.onDataChange(SpinnerWidget.this, item);
                }
            });
        }
    }

    public int getSelectedItemPosition() {
        return mSelectedItemPosition;
    }

    public int getItemLayoutTepmlateId() {
        return mItemLayoutTepmlateId;
    }

    public void setItemLayoutTepmlateId(int itemLayoutTepmlateId) {
        this.mItemLayoutTepmlateId = itemLayoutTepmlateId;
    }

    public ISpinnerWidgetAdapter getAdapter() {
        return mSpinnerAdapter;
    }

    /**
     * Locking clears the selection to -1, so only the default texts remain, and disables the
     * widget.
     */
    public void lock() {
        if (!mIsLocked) {
            this.setSelectedItemPosition(-1);
            updateWidget();
            setEnabled(false);
            mIsLocked = true;
        }
    }

    public void unlock() {
        if (mIsLocked) {
            // Unlocking selects position 0, not the selection held before the lock.
            this.setSelectedItemPosition(0);
            updateWidget();
            setEnabled(true);
            mIsLocked = false;
        }
    }

    /**
     * Same as notifySelectedItem, but for the current mSelectedItemPosition.
     */
    private void notifyDataChanged() {
        if (mDataChangelistener != null) {
            final  Object
                    item = mSpinnerAdapter != null ? mSpinnerAdapter.getItem(getSelectedItemPosition()) : null;
            mHandler.post(new Runnable() {
                @Override public void run() {
                    mDataChangelistener.onDataChange(SpinnerWidget.this, item);
                }
            });
        }
    }

    @Override
    protected void updateWidget() {
        // With no defaults and 5 items, position 2 shows the adapter's label and value for item 2;
        // position -1 or 5 leaves both null, so the label is GONE and the value INVISIBLE.
        String value = mDefaultValue;

        String label = mDefaultLabel;
        if (mSpinnerAdapter != null
                && mSelectedItemPosition >= 0 && mSelectedItemPosition < mSpinnerAdapter.getCount()) {
            if (label == null)
                label = mSpinnerAdapter.getItemLabel(mSelectedItemPosition);
            if (value == null)
                value = mSpinnerAdapter.getItemValue(mSelectedItemPosition);
        }

        setLabelTextOrGone(label);

        setValueTextOrHide(value);
    }

    /**
     * Write text from selected item from adapter or hide control value
     * @param itemValue
     */
    protected void setValueTextOrHide(String itemValue) {
        // INVISIBLE keeps the value's space in the layout, unlike the label, which is set GONE.
        if (mTextViewValue != null) {
            if (itemValue != null) {
                mTextViewValue.setVisibility(View.VISIBLE);
            } else {
                mTextViewValue.setVisibility(View.INVISIBLE);
            }
            mTextViewValue.setText(itemValue);

            // The highlight is reapplied on every refresh, with null when the selection has no
            // highlight parameter.
            SpinnerSimpleHighlightedCursorAdapter.highlight(mTextViewValue, getSelectedItemHighlightParams());
        }
    }

    /**
     * Returns the selected entry's param only for a SpinnerSimpleHighlightedCursorAdapter whose
     * selected item is a HighlightedSpinnerSimpleEntry, and null otherwise.
     */
    private Integer getSelectedItemHighlightParams() {
        Integer param = null;
        if (mSpinnerAdapter instanceof SpinnerSimpleHighlightedCursorAdapter
                && mSpinnerAdapter.getItem(mSelectedItemPosition)
                instanceof SpinnerSimpleHighlightedCursorAdapter.HighlightedSpinnerSimpleEntry) {
            SpinnerSimpleHighlightedCursorAdapter.HighlightedSpinnerSimpleEntry selectedItem =
                    (SpinnerSimpleHighlightedCursorAdapter.HighlightedSpinnerSimpleEntry) mSpinnerAdapter.getItem(mSelectedItemPosition);

            if (selectedItem != null) {
                param = selectedItem.getParam();
            }
        }
        return param;
    }

    /**
     * Write text from selected item from adapter or hide control label
     * @param itemLabel
     */
    protected void setLabelTextOrGone(String itemLabel) {
        // вывод label
        if (mTextViewLabel != null) {
            if(itemLabel != null) {
                mTextViewLabel.setVisibility(View.VISIBLE);
            } else {
                mTextViewLabel.setVisibility(View.GONE);
            }
            mTextViewLabel.setText(itemLabel);
        }
    }

    /**
     * showing popup dialog
     */
    private void showSpinnerDialog() {
        ListAdapter adapter = mSpinnerAdapter;
        View dialogContentView = LayoutInflater.from(getContext()).
                inflate(R.layout.dialog_spinner_listview, null, false);
        mSpinnerListView = (ListView) dialogContentView.findViewById(R.id.spinner_listview_holder);
        mSpinnerListView.setOnItemClickListener(mSpinnerOnItemClickListViewListener);
        mSpinnerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mSpinnerListView.setAdapter(adapter);
        // Checks and scrolls to the current selection so the list opens at it.
        mSpinnerListView.setItemChecked(mSelectedItemPosition, true);
        mSpinnerListView.setSelection(mSelectedItemPosition);
        // The dialog is built only when none exists; the dismiss listener clears it, so a new one
        // is made after each dismissal.
        if (mSpinnerDialog == null) {
            // init dialog
            mSpinnerDialog = new BaseDialog(getContext(), mPopupDialogTheme);
            mSpinnerDialog.setContentView(dialogContentView);
            mSpinnerDialog.getWindow().setLayout(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // Cancelling takes the list's checked position as the selection, without refreshing
            // the widget or calling the listener.
            mSpinnerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // remember position
                    mSelectedItemPosition = mSpinnerListView.getCheckedItemPosition();
                }
            });
            mSpinnerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Both references are dropped so the next show starts with a fresh dialog and
                    // list.
                    mSpinnerListView = null;
                    mSpinnerDialog = null;
                }
            });
        }
        mSpinnerDialog.show();
        // Refreshes the label and value texts from the current selection.
        updateWidget();
    }

    /**
     * hiding popup dialog
     */
    private void hideSpinnerDialog() {
        // Called only from an item click inside the open dialog, so mSpinnerDialog is non-null
        // here.
        mSpinnerDialog.dismiss();
        mSpinnerListView = null;
    }

    /**
     * Bound to the thread that constructed the widget; every listener call is posted to it.
     */
    protected final Handler mHandler = new Handler();
}
