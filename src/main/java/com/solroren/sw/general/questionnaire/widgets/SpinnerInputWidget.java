/*
 * Single-choice questionnaire input backed by a Spinner over a list of SpinnerListModel items,
 * plus a hint row that offers a suggested item. setItemSource must run first: it installs the list
 * that the adapter, the hint lookup and getValue all read by index. The selected index is kept in
 * mSelectedPosition, and the ActionListener hears of a change only when the spinner reports a
 * position different from the stored one, so selection set through setSelectedPosition stays
 * silent. Tapping the hint text or icon selects the hint's item and notifies, and the index
 * survives view state saving through SavedState.
 */
package com.solroren.sw.general.questionnaire.widgets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import java.util.ArrayList;

public class SpinnerInputWidget extends QuestionnaireWidget
        implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    protected Spinner mSpinner;
    protected ArrayList<SpinnerListModel> mSpinnerSource;
    /**
     * -1 means no selection; getValue then returns an empty string.
     */
    private int mSelectedPosition = -1;
    private Context mContext;

    private final View mHintContainer;
    private final TextView mHintSpinnerText;
    private final ImageView mHintIcon;

    /**
     * Last non-null hint as a string; placeDefault looks it up again on each tap, so the item list
     * may change between setHint and the tap.
     */
    private String mHintExternal;

    protected ActionListener mActionListener;

    public SpinnerInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_questionnaire_spinner_widget);
        mContext = context;
        mSpinner = (Spinner) findViewById(R.id.widget_spinner_spinner);
        mHintContainer = findViewById(R.id.widget_hint_container);
        mHintSpinnerText = (TextView) findViewById(R.id.widget_hint_text);
        mHintIcon = (ImageView) findViewById(R.id.input_preresponce_icon);
        // The content indicator only forwards to the listener's onLaunchContent.
        mContentIndicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mActionListener.onLaunchContent();
            }
        });

        // Both hint views apply the hint item through onClick and placeDefault.
        mHintSpinnerText.setOnClickListener(this);
        mHintIcon.setOnClickListener(this);
    }

    /**
     * Linear scan that compares the target with each item's ruleValue and returns the first
     * matching index, or -1 when the list is null or nothing matches; with duplicate values the
     * lowest index wins. The target must be non-null because equals is called on it.
     */
    private int findByExternal(String targetExternal) {
        int res = -1;
        if (mSpinnerSource != null) {
            int count = mSpinnerSource.size();
            for (int i = 0; i < count; i++) {
                if (targetExternal.equals(mSpinnerSource.get(i).ruleValue)) {
                    res = i;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * The adapter keeps reading this same list object, so it is the single source for rows, hint
     * lookup and getValue; the spinner prompt is the widget caption.
     */
    public void setItemSource(ArrayList<SpinnerListModel> source) {
        mSpinnerSource = source;
        mSpinner.setPrompt(getCaption());
        mSpinner.setAdapter(new SpinnerListAdapter(mContext));
        mSpinner.setOnItemSelectedListener(this);
    }

    /**
     * The index is stored before setSelection, so when the spinner reports it, onItemSelected sees
     * no difference and does not notify the listener.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        mSpinner.setSelection(mSelectedPosition);
    }

    @Override
    public Object getValue() {
        String rValue;
        if (mSelectedPosition == -1) {
            rValue = "";
        } else {
            // Precondition: the stored index lies within the current item list.
            rValue = mSpinnerSource.get(mSelectedPosition).ruleValue;
        }
        return rValue;
    }

    @Override
    public void setValue(Object value) {
        // not used
        // use setSelectedPosition method instead
    }

    @Override
    public void setHint(Object valHint) {
        // A null hint hides the row; otherwise the hint becomes a string and stays visible only if
        // some item's ruleValue equals it. For example an Integer 3 becomes "3" and shows only if
        // an item's ruleValue is "3". Called before setItemSource, the lookup finds nothing and
        // the row is hidden.
        if (valHint == null) {
            mHintContainer.setVisibility(GONE);
        } else {
            mHintContainer.setVisibility(VISIBLE);
            mHintExternal = String.valueOf(valHint);

            final int position = findByExternal(mHintExternal);
            if (position != -1) {
                mHintSpinnerText.setText(mSpinnerSource.get(position).ruleValue);
            } else {
                mHintContainer.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mContentIndicator.setEnabled(enabled);
        mSpinner.setEnabled(enabled);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState ss = new SavedState(parcelable);
        // Only the selected index is saved; the item list itself has to be set again by the owner.
        ss.mSelectedItem = mSelectedPosition;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State not produced by this class goes straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Goes through setSelectedPosition so restoring does not notify the listener.
        setSelectedPosition(ss.mSelectedItem);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.widget_spinner_spinner:
                // Any reported index that differs from the stored one counts as a change,
                // including the first report while the stored value is still -1.
                if (mSelectedPosition != position) {
                    mSelectedPosition = position;
                    mActionListener.onValueChanged();
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.widget_hint_text:
                placeDefault();
                break;

            case R.id.input_preresponce_icon:
                placeDefault();
                break;
        }
    }

    /**
     * Stores the index before the spinner reports it, so onItemSelected stays silent and the
     * listener is notified once, here; nothing happens when the hint matches no item.
     */
    private void placeDefault() {
        int position = findByExternal(mHintExternal);
        if (position != -1) {
            mSpinner.setSelection(position);
            mSelectedPosition = position;
            mActionListener.onValueChanged();
        }
    }

    /**
     * ruleValue is both the displayed text and the value getValue returns; items sort by ruleValue
     * in String order, so "B" comes before "a".
     */
    public static class SpinnerListModel implements Comparable<SpinnerListModel> {

        public String ruleValue;
        public String externalCode;

        public SpinnerListModel(String ruleValue, String externalCode) {
            this.ruleValue = ruleValue;
            this.externalCode = externalCode;
        }

        @Override
        public int compareTo(SpinnerListModel another) {
            return ruleValue.compareTo(another.ruleValue);
        }
    }

    /**
     * Basic adapter
     */
    private class SpinnerListAdapter extends ArrayAdapter<SpinnerListModel> {
        public SpinnerListAdapter(Context context) {
            // simple_list_item_1 is handed to the base class, but getView and getDropDownView
            // inflate their own layouts, each of which must contain a TextView with id
            // android.R.id.text1.
            super(context, android.R.layout.simple_list_item_1, mSpinnerSource);
        }

        @Override
        public int getCount() {
            // Reads the list size directly each time it is asked.
            return mSpinnerSource.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;

            // Reuses the recycled row when one is given and only rebinds its label.
            if (convertView != null) {
                row = convertView;
            } else {
                row = LayoutInflater.from(mContext)
                        .inflate(R.layout.svm_questionnaire_spinner_widget_list_item, parent, false);
            }

            TextView label = (TextView) row.findViewById(android.R.id.text1);
            label.setText(mSpinnerSource.get(position).ruleValue);

            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // Dropdown rows use a separate single-choice layout and are recycled the same way.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.svm_questionnaire_spiner_widget_list_item_single_choise, parent, false);
            }
            TextView label = (TextView) convertView.findViewById(android.R.id.text1);
            label.setText(mSpinnerSource.get(position).ruleValue);
            return convertView;
        }
    }

    /**
     * Parcels the selected index after the superclass state; the Parcel constructor must read in
     * the same order writeToParcel writes.
     */
    static class SavedState extends BaseSavedState {
        int mSelectedItem;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            mSelectedItem = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mSelectedItem);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
