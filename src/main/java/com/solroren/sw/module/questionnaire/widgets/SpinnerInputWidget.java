/*
 * Presents a single-choice question as a text view that opens a searchable dialog list of
 * SpinnerListModel items when tapped. The choice is held as an index into mSpinnerSource and
 * reported as that item's ruleValue. Items must be supplied through setItemSource before a
 * selection, hint or dialog is used, since each of these indexes the source. A row tap maps the
 * item's internalCode back to a source index, updates the shown text, and then closes the dialog
 * and notifies the ActionListener. A hint that matches an item's ruleValue is shown and can be
 * applied as the value, and the selected index is kept across instance-state saving.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.MultiValueRuleHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * UI Widget for spinner component and it's functions
 */
public class SpinnerInputWidget extends QuestionnaireWidget implements View.OnClickListener {
    protected TextView mSpinnerImitation;
    protected ArrayList<SpinnerListModel> mSpinnerSource;
    /**
     * Index into mSpinnerSource, or -1 for no selection; with -1, getValue returns an empty
     * string.
     */
    private int mSelectedPosition = -1;
    /**
     * Created on the first showDialog call and reused afterwards, being refreshed to the full
     * source each time the dialog opens.
     */
    private SpinnerListAdapter mListAdapter;
    /**
     * Holds the most recently shown dialog and is set back to null by dismissDialog.
     */
    private AlertDialog mDialog;
    private Context mContext;
    private final ImageView mHintIcon;
    private final TextView mHintSpinnerText;
    private final View mHintContainer;
    /**
     * Last non-null hint in string form, looked up again by placeDefault when the hint is tapped.
     */
    private String mHintExternal;

    protected ActionListener mActionListener;

    public SpinnerInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_questionnaire_spinner_widget);
        mContext = context;
        mSpinnerImitation = (TextView)findViewById(R.id.widget_spinner_searchable);
        mSpinnerImitation.setOnClickListener(this);
        mHintContainer = findViewById(R.id.widget_hint_container);
        mHintSpinnerText = (TextView) findViewById(R.id.widget_hint_text);
        mHintIcon = (ImageView) findViewById(R.id.input_preresponce_icon);
        // Content indicator taps go straight to the listener, so setValueChangedListener must be
        // called before the user can tap.
        mContentIndicator.setOnClickListener(v -> mActionListener.onLaunchContent());
        mHintSpinnerText.setOnClickListener(this);
        mHintIcon.setOnClickListener(this);
    }

    /**
     * Compares code with each item's ruleValue and returns the first equal index. It returns -1
     * when the source is unset or nothing matches, and code must be non-null once a source exists.
     */
    private int findByExternal(String code) {
        if(mSpinnerSource == null) {
            return -1;
        }
        int result = -1;
        int count = mSpinnerSource.size();
        for (int i=0; i<count; i++)
        {
            if (code.equals(mSpinnerSource.get(i).ruleValue)) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    public void setValue(Object value) {
        //do nothing
    }

    private OnRemoveLastSelectedInputWidgetListener mOnRemoveLastSelectedInputWidgetListener;
    public void setOnRemoveLastSelectedInputWidgetListener(
            OnRemoveLastSelectedInputWidgetListener listener) {
        mOnRemoveLastSelectedInputWidgetListener = listener;
    }

    public void setItemSource(ArrayList<SpinnerListModel> items) {
        mSpinnerSource = items;
    }

    /**
     * There is no bounds check, so the index must be -1 or valid in mSpinnerSource. The shown text
     * becomes that item's ruleValue, or empty for -1.
     */
    public void setSelectedPosition(int newPostion) {
        mSelectedPosition = newPostion;
        mSpinnerImitation.setText(getValueByPosition());
    }

    @Override
    public void performClickOnInput() {
        mSpinnerImitation.performClick();
    }

    @Override
    public Object getValue() {
        return getValueByPosition();
    }

    private String getValueByPosition() {
        final int selectedPosition = mSelectedPosition;
        if (mSelectedPosition == -1) {
            return "";
        } else {
            return mSpinnerSource.get(selectedPosition).ruleValue;
        }
    }

    @Override
    public void setHint(Object hint) {
        // The hint container stays visible only when the hint's string form equals some item's
        // ruleValue. For example, hint 3 becomes "3" and shows only if an item has ruleValue "3".
        // Otherwise the container is hidden, although mHintExternal still keeps the string.
        if(hint == null) {
            mHintContainer.setVisibility(GONE);
        } else {
            mHintContainer.setVisibility(VISIBLE);
            mHintExternal = String.valueOf(hint);
            int position = findByExternal(mHintExternal);
            if(position != -1) {
                mHintSpinnerText.setText(mSpinnerSource.get(position).ruleValue);
            } else {
                mHintContainer.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setValueChangedListener(ActionListener l) {
        mActionListener = l;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Only the selected index is saved, so the item list must be set again before restore
        // whenever the index is not -1.
        ss.mSelectedItem = mSelectedPosition;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            // Restoring goes through setSelectedPosition, so the shown text follows the saved
            // index.
            setSelectedPosition(ss.mSelectedItem);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /*
     * Saved State of a spinner
     */
    static class SavedState extends View.BaseSavedState {
        int mSelectedItem;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the same order that writeToParcel writes: the parent state first, then the
         * index.
         */
        private SavedState(Parcel in) {
            super(in);
            this.mSelectedItem = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.mSelectedItem);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /*************************************************************************************/
    /************************************* layout **************************************/
    /*************************************************************************************/
    @Override
    public void onClick(View v) {
        // Taps on either hint view apply the hint. A tap on the spinner text first tells the
        // optional listener to drop its last selected input widget, then opens the chooser dialog.
        int id = v.getId();
        if (R.id.input_preresponce_icon == id) {
            placeDefault();
        }
        if(R.id.widget_hint_text == id) {
            placeDefault();
        }
        if (R.id.widget_spinner_searchable == id) {
            if (mOnRemoveLastSelectedInputWidgetListener != null)
                mOnRemoveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();

            SpinnerInputWidget.this.showDialog(mContext);
        }
    }

    /**
     * Does nothing when the hint matches no item; otherwise it selects that item and notifies the
     * listener directly.
     */
    private void placeDefault() {
        int position = findByExternal(mHintExternal);
        if(position != -1) {
            setSelectedPosition(position);
            mActionListener.onValueChanged();
        }
    }

    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Inflates a new dialog layout on every call, so the search field starts empty, which matches
     * the adapter's refresh clearing its filter.
     */
    public void showDialog(final Context context) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(getCaption());
        final LayoutInflater factory = LayoutInflater.from(context);
        final View view = factory.inflate(R.layout.popup_spinner_filterable, null);

        mDialog = b.setView(view).create();

        final ListView lv = (ListView) view.findViewById(R.id.list_view);

        if (mListAdapter == null) {
            mListAdapter = new SpinnerListAdapter(context);
        } else {
            // refresh reloads the full source, clears the filter and rereads the selected
            // internalCode, so a reopened dialog shows the current state.
            mListAdapter.refresh();
        }
        lv.setAdapter(mListAdapter);

        SearchView searchView = (SearchView) view.findViewById(R.id.sv_filter);
        // Tapping a collapsed search view expands it for typing.
        searchView.setOnClickListener(v -> {
            if (searchView.isIconified()) {
                searchView.setIconified(false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // The query is lowercased here and setFilter lowercases each ruleValue, which
                // makes the match case-insensitive.
                mListAdapter.setFilter(newText.toLowerCase());
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        mDialog.show();
    }

    /**
     * Looks items up by internalCode rather than ruleValue; a null or unknown code yields -1.
     */
    private int getPositionByCode(String code) {
        if (code != null) {
            for (int i = 0; i < mSpinnerSource.size(); i++) {
                if (code.equals(mSpinnerSource.get(i).internalCode)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private String getCodeByPosition() {
        final int selectedItem = mSelectedPosition;
        if (mSelectedPosition == -1) {
            return "";
        } else {
            return mSpinnerSource.get(selectedItem).internalCode;
        }
    }

    /**
     * The code is mapped to its index in the full source, not in the filtered list, so a row
     * picked from filtered results still selects the right item. Dismissal and the value-changed
     * call are posted on the list view with a 100 ms delay, so they run after the click handler
     * has finished.
     */
    private void setItemCheckedChanged(final String newValueCode, final View tmpView) {
        int newPosition = getPositionByCode(newValueCode);
        setSelectedPosition(newPosition);
        tmpView.postDelayed(() -> {
            dismissDialog();
            mActionListener.onValueChanged();
        }, 100);
    }

    /**
     * Caches the row's subviews and stores itself as the row's tag, so recycled rows skip
     * findViewById.
     */
    private static class DropDownViewHolder {
        private TextView mTextContent;
        private RadioButton mCheck;

        public DropDownViewHolder(View view) {
            mTextContent = (TextView) view.findViewById(R.id.svm_questionnaire_spinner_widget_list_item_single_choise_text);
            mCheck = (RadioButton) view.findViewById(R.id.svm_questionnaire_spinner_widget_list_item_single_choise_selected);
            view.setTag(this);
        }
    }

    private class SpinnerListAdapter extends ArrayAdapter<SpinnerListModel> {
        /**
         * Rows currently shown, which are either a copy of the whole source or the filtered
         * subset.
         */
        private List<SpinnerListModel> mCollection;
        private String mFilterStr = "";
        /**
         * internalCode of the checked row, kept in step with mSelectedPosition through refresh and
         * row taps.
         */
        private String mSelectedIntCode = "";

        public SpinnerListAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
            mCollection = new ArrayList<>();
            refresh();
        }

        public void refresh() {
            mCollection.clear();
            mCollection.addAll(mSpinnerSource);
            mFilterStr = "";
            mSelectedIntCode = getCodeByPosition();
        }

        @Override
        public SpinnerListModel getItem(int index) {
            if (mCollection != null && mCollection.size() > index) {
                return mCollection.get(index);
            }
            return null;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getCount() {
            return mCollection == null ? 0 : mCollection.size();
        }

        void setFilter(String constraint) {
            // An unchanged query returns early and skips the rebuild and notifyDataSetChanged.
            if (mFilterStr.equals(constraint)) return;
            mFilterStr = constraint;
            mCollection.clear();
            if (constraint.length() == 0) {
                mCollection.addAll(mSpinnerSource);
            } else {
                // Keeps items whose lowercased ruleValue contains the query, plus every item with
                // an empty internalCode. For the query "ye", "Yes" is kept and "No" is dropped
                // unless its internalCode is empty.
                mCollection.addAll(mSpinnerSource.stream()
                        .filter(model -> model.ruleValue.toLowerCase().contains(constraint) || model.internalCode.isEmpty())
                        .collect(Collectors.toList()));
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            DropDownViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(mContext)
                        .inflate(
                                R.layout.svm_questionnaire_spiner_widget_list_item_single_choise, parent, false);
                holder = new DropDownViewHolder(convertView);
            } else {
                holder = (DropDownViewHolder) convertView.getTag();
            }

            final SpinnerListModel item = getItem(position);

            holder.mTextContent.setText(item.ruleValue);
            holder.mCheck.setClickable(false);
            // The radio button is made non-clickable so the whole row handles the tap. It is
            // checked when the row's internalCode equals mSelectedIntCode.
            holder.mCheck.setChecked(mSelectedIntCode.equals(item.internalCode));

            convertView.setOnClickListener(v -> {
                // Hides the soft keyboard if the dialog has a focused view, such as the search
                // field.
                if (mDialog != null
                        && mDialog.getCurrentFocus() != null
                        && mContext != null) {
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(mDialog.getCurrentFocus().getWindowToken(), 0);
                }

                // Tapping the row that is already checked does nothing. Otherwise the checked code
                // changes, the selection is applied and the rows are redrawn.
                if (!mSelectedIntCode.equals(item.internalCode)) {
                    mSelectedIntCode = item.internalCode;
                    setItemCheckedChanged(item.internalCode, parent);
                    notifyDataSetChanged();
                }
            });
            return convertView;        }
    }

    /**
     * Describes one choice: ruleValue is the text shown and returned, internalCode identifies the
     * row in the dialog, and sortOrder sets the ordering.
     */
    public static class SpinnerListModel implements Comparable<SpinnerListModel> {
        public String externalCode;
        public String internalCode;
        public String ruleValue;
        public int sortOrder;

        public SpinnerListModel(String ruleValue, MultiValueRuleHolder.Codes codes) {
            this.ruleValue = ruleValue;
            externalCode = codes.externalCode;
            internalCode = codes.internalCode;
            sortOrder = codes.sortOrder;
        }

        @Override
        public int compareTo(SpinnerListModel another) {
            // Orders items ascending by sortOrder; an item with 2 sorts before one with 5 because
            // 2 - 5 is negative.
            return sortOrder - another.sortOrder;
        }
    }
}
