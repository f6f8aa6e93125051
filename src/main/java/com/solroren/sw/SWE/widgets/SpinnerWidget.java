/*
 * A tap-to-choose field: a click opens a BaseDialog with a ListView backed by an
 * ISpinnerWidgetAdapter. Picking a row stores its position, closes the dialog, refreshes the label
 * and value views and posts a data-change callback through a Handler. The label and value
 * TextViews are captured during inflation from views whose field_type attribute is LABEL or VALUE,
 * not looked up by id. Explicit label and value strings take precedence over the selected adapter
 * item's text.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.widgets.BaseWidget;
import com.solroren.sw.corelib.compat.widgets.WidgetInflaterFactory;
import com.solroren.sw.corelib.ui.dialog.BaseDialog;
import com.solroren.sw.corelib.ui.widgets.adapters.ISpinnerWidgetAdapter;

public class SpinnerWidget extends BaseWidget {

    protected BaseDialog mSpinnerDialog;
    protected ListView mSpinnerListView;

    protected TextView mTextViewLabel;
    protected TextView mTextViewValue;

    protected ISpinnerWidgetAdapter mSpinnerAdapter;

    protected String mDefaultLabel;
    protected String mDefaultValue;

    /**
     * The position is stored before hiding and refreshing, so notifyDataChanged reads the newly
     * picked item.
     */
    protected AdapterView.OnItemClickListener mSpinnerOnItemClickListViewListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSelectedItemPosition = position;

            hideSpinnerDialog();
            updateWidget();
            notifyDataChanged();
        }
    };

    protected View.OnClickListener mSpinnerOnClickListener = v -> showSpinnerDialog();

    /**
     * Set by lock so that a repeated call does nothing.
     */
    private boolean mIsLocked = false;
    protected int mSpinnerLayoutTemplateId = R.layout.base_spinner_widget;
    protected int mItemLayoutTepmlateId = R.layout.item_base_spinner;
    protected int mPopupDialogTheme = R.style.ActivityDialog;
    /**
     * When false, init lets the value view wrap and removes its ellipsis.
     */
    protected Boolean mSingleLine = true;

    /**
     * -1 means nothing is selected; updateWidget ignores any position outside 0..count-1.
     */
    protected int mSelectedItemPosition = -1;

    public SpinnerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayoutVariables(attrs);
        init(attrs);
    }

    public SpinnerWidget(Context context) {
        super(context);

        initLayoutVariables(null);
        init(null);
    }

    /**
     * With null attrs the defaults are restored; otherwise each value is read from the app
     * namespace with the same defaults as fallbacks. This must run before init, which inflates
     * mSpinnerLayoutTemplateId.
     */
    protected void initLayoutVariables(AttributeSet attrs) {
        if (attrs == null) {
            mSpinnerLayoutTemplateId = R.layout.base_spinner_widget;
            mItemLayoutTepmlateId = R.layout.item_base_spinner;
            mPopupDialogTheme = R.style.ActivityDialog;
            mSingleLine = true;
        } else {
            mSpinnerLayoutTemplateId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "spinnerTemplate", R.layout.base_spinner_widget);
            mItemLayoutTepmlateId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "itemTemplate", R.layout.item_base_spinner);
            mPopupDialogTheme = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "popupDialogTheme", R.style.ActivityDialog);
            mSingleLine = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "singleLine", true);
        }
    }

    public void init(AttributeSet attrs) {
        Integer labelRes = -1;

        if (attrs != null) {
            labelRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "label", -1);
        }

        if (labelRes != -1) {
            mDefaultLabel = getContext().getString(labelRes);
        }

        // The factory is installed on a cloned inflater, so the view capture applies only to this
        // inflation.
        LayoutInflater inflater = LayoutInflater.from(getContext()).cloneInContext(getContext());
        WidgetInflaterFactory factory = new WidgetInflaterFactory(inflater);
        inflater.setFactory(factory);
        // Called for each inflated view. A template without views tagged VALUE or LABEL leaves
        // those fields null.
        factory.setInflaterHelper((context, view, attrs1) -> {

            String fieldType = attrs1.getAttributeValue("http://schemas.android.com/apk/res-auto",
                    "field_type");

            if (fieldType != null) {
                if (fieldType.equals("VALUE")) {
                    mTextViewValue = (TextView) view;
                    mTextViewValue.setTextColor(Color.BLACK);
                } else if (fieldType.equals("LABEL")) {
                    mTextViewLabel = (TextView) view;
                }
            }
        });

        inflater.inflate(mSpinnerLayoutTemplateId, this, true);
        setOnClickListener(mSpinnerOnClickListener);

        // With no label attribute the label view is set to GONE.
        setLabelTextOrGone(mDefaultLabel);

        // Looks up widget_spinner_value by id, so a template used with singleLine false needs a
        // view with that id.
        if (!mSingleLine) {
            ((TextView) findViewById(R.id.widget_spinner_value)).setSingleLine(false);
            ((TextView) findViewById(R.id.widget_spinner_value)).setEllipsize(null);
        }
    }

    public void setAdapter(ISpinnerWidgetAdapter adapter) {
        mSpinnerAdapter = adapter;
        // A null adapter is stored but skips the refresh, so the views keep their current text.
        if (adapter != null) {
            updateWidget();
        }
    }

    public void setLabel(String label) {
        // Pins the label over the adapter's item label; this expects the template to have supplied
        // a LABEL view.
        mDefaultLabel = label;
        mTextViewLabel.setText(label);
        updateWidget();
    }

    public void setValue(String value) {
        // Pins the value text over the adapter's until a null is set.
        mDefaultValue = value;
        mTextViewValue.setText(value);
        updateWidget();
    }

    public void setLabel(int labelId) {
        setLabel(getContext().getString(labelId));
    }

    public void setSelectedItemPosition(int position) {
        mSelectedItemPosition = position;
        updateWidget();
    }

    public int getSelectedItemPosition() {
        return mSelectedItemPosition;
    }

    public ISpinnerWidgetAdapter getAdapter() {
        return mSpinnerAdapter;
    }

    public void lock() {
        // Clears the selection and disables the widget, so clicks stop opening the dialog.
        if (!mIsLocked) {
            setSelectedItemPosition(-1);
            updateWidget();
            setEnabled(false);
            mIsLocked = true;
        }
    }

    private void notifyDataChanged() {
        // Without a listener this does nothing. The item is read right away, and the callback is
        // posted to run after the current click handling finishes.
        if (mDataChangelistener != null) {
            final Object spinnerItem;
            if (mSpinnerAdapter != null) {
                spinnerItem = mSpinnerAdapter.getItem(getSelectedItemPosition());
            } else {
                spinnerItem = null;
            }
            mHandler.post(() -> mDataChangelistener.onDataChange(SpinnerWidget.this, spinnerItem));
        }
    }

    /**
     * The no-argument Handler posts to the looper of the thread that created the widget.
     */
    protected final Handler mHandler = new Handler();

    @Override
    protected void updateWidget() {
        // Adapter text fills only null slots, and only for a valid position. For example, label
        // "Color", no value and position 2 of 5 shows "Color" with item 2's value; position -1
        // shows "Color" and hides the value.
        String labelText = mDefaultLabel;
        String valueText = mDefaultValue;

        ISpinnerWidgetAdapter adapter = mSpinnerAdapter;

        if (adapter != null) {
            int position = mSelectedItemPosition;

            if (position >= 0 && position < adapter.getCount()) {
                if (labelText == null) {
                    labelText = mSpinnerAdapter.getItemLabel(mSelectedItemPosition);
                }

                if (valueText == null) {
                    valueText = mSpinnerAdapter.getItemValue(mSelectedItemPosition);
                }
            }
        }

        setLabelTextOrGone(labelText);
        setValueTextOrHide(valueText);
    }

    protected void setValueTextOrHide(String value) {
        if (mTextViewValue != null) {
            if (value != null) {
                // INVISIBLE keeps the value's space in the layout, whereas a missing label goes
                // GONE.
                mTextViewValue.setVisibility(VISIBLE);
            } else {
                mTextViewValue.setVisibility(INVISIBLE);
            }

            mTextViewValue.setText(value);
            mTextViewValue.setTextColor(Color.BLACK);
        }
    }

    protected void setLabelTextOrGone(String text) {
        if (mTextViewLabel != null) {
            if (text != null) {
                mTextViewLabel.setVisibility(VISIBLE);
            } else {
                mTextViewLabel.setVisibility(GONE);
            }
            mTextViewLabel.setText(text);
        }
    }

    private void showSpinnerDialog() {
        ISpinnerWidgetAdapter adapter = mSpinnerAdapter;

        // A new list view is built on every open and gets the current position as checked and
        // scrolled to.
        View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_spinner_listview, null, false);

        mSpinnerListView = (ListView) dialogLayout.findViewById(R.id.spinner_listview_holder);
        mSpinnerListView.setOnItemClickListener(mSpinnerOnItemClickListViewListener);
        mSpinnerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mSpinnerListView.setAdapter(adapter);
        mSpinnerListView.setItemChecked(mSelectedItemPosition, true);
        mSpinnerListView.setSelection(mSelectedItemPosition);

        // Only a newly created dialog takes dialogLayout as content. The dismiss listener nulls
        // mSpinnerDialog, so a fresh dialog is normally built on each open.
        if (mSpinnerDialog == null) {
            mSpinnerDialog = new BaseDialog(getContext(), mPopupDialogTheme);
            mSpinnerDialog.setContentView(dialogLayout);
            mSpinnerDialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // On cancel, the list's checked position is kept; that is the position set on opening,
            // since a row click dismisses rather than cancels.
            mSpinnerDialog.setOnCancelListener(dialog -> mSelectedItemPosition = mSpinnerListView.getCheckedItemPosition());
            mSpinnerDialog.setOnDismissListener(dialog -> {
                mSpinnerListView = null;
                mSpinnerDialog = null;
            });
        }

        mSpinnerDialog.show();

        updateWidget();
    }

    private void hideSpinnerDialog() {
        // The dismiss listener also clears mSpinnerDialog and mSpinnerListView.
        mSpinnerDialog.dismiss();
        mSpinnerListView = null;
    }
}
