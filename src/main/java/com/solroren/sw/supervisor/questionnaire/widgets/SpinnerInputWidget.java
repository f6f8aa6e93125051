/*
 * Presents a labelled drop-down list of strings and reports the user's choice as the widget value.
 * setItemSource installs the list and an adapter that reads the same list. It also installs a
 * selection listener that tracks the chosen index in mSelectedPosition and notifies the
 * ActionListener only when that index changes. The index is saved into the view's instance state
 * and restored through setSelectedPosition. A content indicator is shown once a state other than
 * "cannot create" or "not exists" arrives, and clicking it asks the listener to launch content.
 */
package com.solroren.sw.supervisor.questionnaire.widgets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.questionnaire.CDBContentState;
import com.solroren.sw.supervisor.questionnaire.MDBContentState;
import com.solroren.sw.module.questionnaire.enums.ResponseFormat;

import java.util.List;

public class SpinnerInputWidget extends RelativeLayout implements QuestionnaireWidget {

    protected TextView mLabelTextView;
    protected Spinner mSpinner;
    protected TextView mError;
    protected ContentIndicatorWidget mContentIndicator;
    protected ActionListener mActionListener;
    private Context mContext;
    protected List<String> mSpinnerSource;
    /**
     * Index into mSpinnerSource of the current choice; -1 means nothing has been chosen yet.
     */
    private int mSelectedPosition = -1;

    /**
     * Standard Constructor
     *
     * @param context Context instance
     * @param attrs   AttributeSet instance
     */
    public SpinnerInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.svm_questionnaire_spinner_widget, this, true);

        mLabelTextView = (TextView) findViewById(R.id.widget_spinner_label);
        mSpinner = (Spinner) findViewById(R.id.widget_spinner_spinner);
        mContentIndicator = (ContentIndicatorWidget) findViewById(R.id.widget_spinner_content_indicator);
        mError = (TextView) findViewById(R.id.widget_spinner_error);

        // The listener is called without a null check, so setValueChangedListener must run before
        // the indicator can be clicked.
        mContentIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionListener.onLaunchContent();
            }
        });
    }

    /**
     * Must be called before getValue is used with a chosen index, since the adapter and the
     * selection lookup both read this list.
     */
    public void setItemSource(List<String> itemSource) {

        mSpinnerSource = itemSource;
        // The prompt is taken from the current label text, so setCaption should be called first if
        // the prompt is to show it.
        mSpinner.setPrompt(getCaption());
        mSpinner.setAdapter(new SpinnerListAdapter(mContext));

        mSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a position different from the stored one triggers a notification. A first
                // report of position 0 while the stored value is -1 counts as a change.
                if (mSelectedPosition != position) {
                    mSelectedPosition = position;
                    mActionListener.onValueChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void setSelectedPosition(int selectedPosition) {
        // The field is updated before setSelection, so the resulting selection callback sees the
        // same position and does not notify the listener.
        mSelectedPosition = selectedPosition;

        mSpinner.setSelection(mSelectedPosition);
    }

    @Override
    public String getCaption() {
        return mLabelTextView.getText().toString();
    }

    @Override
    public void setCaption(String caption) {
        mLabelTextView.setText((caption == null) ? "" : caption);
    }

    @Override
    public Object getValue() {
        String val;
        // With no choice the value is the empty string rather than null.
        if (mSelectedPosition == -1) {
            val = "";
        } else {
            val = mSpinnerSource.get(mSelectedPosition);
        }

        return val;
    }

    @Override
    public void setValue(Object value) {

    }

    @Override
    public void setErrorText(String errorText) {
        // errorText must not be null; an empty string hides the error view, and anything else is
        // shown with HTML formatting.
        if (errorText.length() > 0) {
            mError.setText(Html.fromHtml(errorText));
            mError.setVisibility(VISIBLE);
        } else {
            mError.setVisibility(GONE);
        }
    }

    @Override
    public void setMDBContentState(MDBContentState state, ResponseFormat responseFormat) {
        // This class only ever makes the indicator visible, never hides it, so once shown it stays
        // shown even if a later state is CannotCreate.
        if (mContentIndicator.getVisibility() == View.GONE && state != MDBContentState.CannotCreate)
            mContentIndicator.setVisibility(View.VISIBLE);
        mContentIndicator.setMDBContentState(state, responseFormat);
    }

    @Override
    public void setCDBContentState(CDBContentState state) {
        // Same rule as above, with NotExists as the state that leaves a hidden indicator hidden.
        if (mContentIndicator.getVisibility() == View.GONE && state != CDBContentState.NotExists)
            mContentIndicator.setVisibility(View.VISIBLE);
        mContentIndicator.setCDBContentState(state);
    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Reads mSpinnerSource directly for its count and items, so it shows whatever that list holds
     * at drawing time.
     */
    private class SpinnerListAdapter extends ArrayAdapter<String> {

        public SpinnerListAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1, mSpinnerSource);
        }

        @Override
        public int getCount() {
            return mSpinnerSource.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                // A recycled view is reused as is; only a missing one is inflated from the
                // widget's own row layout.
                view = LayoutInflater.from(mContext).inflate(R.layout.svm_questionnaire_spinner_widget_list_item, parent, false);
            }
            ((TextView) view.findViewById(android.R.id.text1)).setText(mSpinnerSource.get(position));
            return view;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // The open drop-down uses a different row layout from the closed spinner's own
                // row.
                view = LayoutInflater.from(mContext).inflate(R.layout.svm_questionnaire_spiner_widget_list_item_single_choise, parent, false);
            }

            ((TextView) view.findViewById(android.R.id.text1)).setText(mSpinnerSource.get(position));

            return view;
        }
    }

    /**
     * Carries the selected index across view state save and restore, after the superclass state.
     */
    static class SavedState extends BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        int mSelectedItem;

        /**
         * Constructor called by derived classes when creating their SavedState objects
         *
         * @param superState The state of the superclass of this view
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Must read the int in the same order writeToParcel writes it, that is, after the
            // superclass data.
            mSelectedItem = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mSelectedItem);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {

        Parcelable superState = super.onSaveInstanceState();
        SpinnerInputWidget.SavedState ss = new SpinnerInputWidget.SavedState(superState);
        // The value -1 is saved as is when nothing has been chosen.
        ss.mSelectedItem = mSelectedPosition;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // A state not made by this class goes straight to the superclass, which lets the view
        // handle it without the selected index.
        if (!(state instanceof SpinnerInputWidget.SavedState)) {
            super.onRestoreInstanceState(state);

            return;
        } else {
            SpinnerInputWidget.SavedState ss = (SpinnerInputWidget.SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());

            // Restoring through setSelectedPosition reselects the item without firing a value
            // change notification.
            setSelectedPosition(ss.mSelectedItem);
        }
    }
}
