/*
 * Shows a single-choice answer as a text field that opens a searchable list dialog. The choice is
 * kept as mSelectedPosition, an index into the unfiltered mSpinnerSource, where -1 means nothing
 * is chosen and the value is "". Touching the field notifies the remove-last-selected listener,
 * and the click that follows builds the dialog. Tapping a row maps the row's internal code back to
 * a source position, updates the field text, notifies the value-changed listener and closes the
 * dialog with simulated back key presses. The position survives view recreation through
 * SavedState.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.MultiValueRuleHolder;
import com.solroren.sw.module.questionnaire.widgets.ActionListener;
import com.solroren.sw.module.questionnaire.widgets.OnRemoveLastSelectedInputWidgetListener;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class TableSpinnerInputWidget extends TableQuestionnaireWidget implements AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener {

    protected CustomErrorTextView mSpinner;

    /**
     * Must be set through setItemSource before any selection or dialog, because position lookups
     * and the adapter read it directly.
     */
    protected ArrayList<SpinnerListModel> mSpinnerSource;

    protected ActionListener mActionListener;

    /**
     * Most recent dialog; the row click handler reads its focused view to hide the keyboard.
     */
    private AlertDialog mDialog;

    /**
     * Indexes mSpinnerSource, not the filtered list shown in the dialog.
     */
    private int mSelectedPosition = -1;
    private Context mContext;
    /**
     * Created by the first dialog and reused by later ones.
     */
    private SpinnerListAdapter mListAdapter;

    private OnRemoveLastSelectedInputWidgetListener mOnRemoveLastSelectedInputWidgetListener;

    public TableSpinnerInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_grid_questionnaire_spinner_widget);

        mContext = context;

        mSpinner = findViewById(R.id.widget_spinner_spinner);
        mSpinner.setOnTouchListener(this);
        mSpinner.setOnClickListener(this);
    }

    public void setOnRemoveLastSelectedInputWidgetListener(OnRemoveLastSelectedInputWidgetListener onRemoveLastSelectedInputWidgetListener) {
        mOnRemoveLastSelectedInputWidgetListener = onRemoveLastSelectedInputWidgetListener;
    }

    public void setItemSource(ArrayList<SpinnerListModel> spinnerSource) {
        this.mSpinnerSource = spinnerSource;
    }

    /**
     * Refreshes the field text but does not notify mActionListener. For any position other than
     * -1, mSpinnerSource must already be set.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.mSelectedPosition = selectedPosition;
        mSpinner.setText(getValueByPosition());
    }

    @Override
    public void performClickOnInput() {
        mSpinner.performClick();
    }

    @Override
    public void setErrorText(String errorStr) {
        mSpinner.setError(errorStr.isEmpty() ? null : errorStr);
    }

    @Override
    public Object getValue() {
        return getValueByPosition();
    }

    @Override
    public void setValue(Object value) {

    }

    private String getValueByPosition() {
        // For example, position 2 returns the third source item's ruleValue, and -1 returns "".
        return mSelectedPosition == -1 ? "" : mSpinnerSource.get(mSelectedPosition).ruleValue;
    }

    @Override
    public void setValueChangedListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mSpinner.setEnabled(enabled);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.mSelectedItem = mSelectedPosition;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            // Restoring goes through setSelectedPosition, so the text is rebuilt but no change
            // event fires.
            setSelectedPosition(savedState.mSelectedItem);
        } else
            super.onRestoreInstanceState(state);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Repeating the current position does nothing, so the listener fires only on a real change
        // and must be set by then.
        if (mSelectedPosition != i) {
            mSelectedPosition = i;
            mSpinner.setText(getValueByPosition());
            mActionListener.onValueChanged();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (mOnRemoveLastSelectedInputWidgetListener != null)
            mOnRemoveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
        // Returning false leaves the touch unconsumed, so the click listener still runs and opens
        // the dialog.
        return false;
    }

    @Override
    public void onClick(View view) {
        showDialog(mContext);
    }

    public void showDialog(@NonNull Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(getCaption());

        // A fresh view, and with it an empty search field, is inflated for every dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_spinner_filterable, null);
        mDialog = dialog
                .setView(view)
                .create();

        ListView list_view = view.findViewById(R.id.list_view);
        // A reused adapter is refreshed, which reloads the source, clears its filter and re-reads
        // the selected code to match the new, empty search field.
        if(mListAdapter == null) {
            mListAdapter = new SpinnerListAdapter(context);
        } else {
            mListAdapter.refresh();
        }
        list_view.setAdapter(mListAdapter);

        SearchView sv_filter = view.findViewById(R.id.sv_filter);
        // Tapping the collapsed search field expands it for typing.
        sv_filter.setOnClickListener(v -> {
            if(sv_filter.isIconified()) {
                sv_filter.setIconified(false);
            }
        });
        sv_filter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The query is lowercased here and compared with lowercased ruleValue in the
                // adapter, so matching ignores case.
                mListAdapter.setFilter(newText.toLowerCase());
                return true;
            }
        });

        mDialog.show();
    }

    /**
     * The first item whose internalCode equals code wins; a null code or no match gives -1.
     */
    private int getPositionByCode(String code) {
        if (code != null) {
            for (int i = 0; i < mSpinnerSource.size(); i++) {
                if( code.equals(mSpinnerSource.get(i).internalCode) ) {
                    return i;
                }
            }
        }
        return -1;
    }

    private String getCodeByPosition() {
        return mSelectedPosition == -1 ? "" : mSpinnerSource.get(mSelectedPosition).internalCode;
    }

    /**
     * Обрабатываем событие выбора элемента строки и закрываем диалог нажатием "назад"
     * @param intCode код объекта
     * @param parent родительское представление строки
     */
    private void setItemCheckedChanged(@NonNull String intCode, View parent)
    {
        // A row tap takes the same path as an adapter selection. An unknown code yields -1, which
        // clears the selection to "" and still fires the listener if something was selected.
        onItemSelected(null,null, getPositionByCode(intCode), 0);
        final View view = parent.getRootView();
        // The back key down and up pair is dispatched to the list's root view after a 100 ms
        // delay.
        view.postDelayed(() -> {
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }, 100);
    }

    /**
     * Works on a filtered copy of the source and marks the chosen row by internal code, not by
     * position, so the check mark stays on the right item while filtering shifts positions.
     */
    private class SpinnerListAdapter extends ArrayAdapter<SpinnerListModel> {

        // отображаемый список элементов с учётом фильтра
        private final List<SpinnerListModel> mCollection = new ArrayList<>();
        // строка фильтра
        private String mFilterStr = "";
        // внутренний код выбранного элемента
        private String mSelectedIntCode = "";

        public SpinnerListAdapter(@NonNull Context context) {
            super(context, android.R.layout.simple_list_item_1);

            refresh();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * обновляем данные из источника, сбрасываем фильтр и выбранный код
         */
        public void refresh() {
            // Positions here match mSpinnerSource only while no filter is applied.
            mCollection.clear();
            mCollection.addAll(mSpinnerSource);
            mFilterStr = "";
            mSelectedIntCode = getCodeByPosition();
        }

        @Override
        public SpinnerListModel getItem(int position) {

            // A position past the end returns null instead of throwing.
            return mCollection != null && mCollection.size() > position ? mCollection.get(position) : null;
        }

        @Override
        public int getCount() {
            return mCollection != null ? mCollection.size() : 0;
        }

        void setFilter(String filter) {
            // фильтр не изменился, поэтому можно пока ничего не делать
            if (mFilterStr.equals(filter)) return;

            mFilterStr = filter;
            mCollection.clear();
            // An empty filter restores every source item.
            if (filter.length() == 0) {
                mCollection.addAll(mSpinnerSource);
            } else {
                // Keeps items whose lowercased ruleValue contains the filter, so "ab" keeps
                // "Cable". Items with an empty internalCode are kept whatever the filter is.
                // ruleValue and internalCode must not be null.
                List<SpinnerListModel> collection = mSpinnerSource.stream()
                        .filter(s -> s.ruleValue.toLowerCase().contains(filter) || s.internalCode.isEmpty())
                        .collect(Collectors.toList());
                mCollection.addAll(collection);
            }

            // Reached only when the filter text actually changed.
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, @NonNull final ViewGroup parent) {

            DropDownViewHolder holder;
            // The holder stores itself as the view's tag, so recycled rows skip the child lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.svm_questionnaire_spiner_widget_list_item_single_choise, parent, false);
                holder = new DropDownViewHolder(convertView);
            } else {
                holder = (DropDownViewHolder) convertView.getTag();
            }

            SpinnerListModel listItemModel = getItem(position);
            // заполняем строку данными
            holder.mTextContent.setText(listItemModel.ruleValue);
            // The radio button only shows state, so taps reach the row's click listener instead.
            holder.mCheck.setClickable(false);
            holder.mCheck.setChecked(mSelectedIntCode.equals(listItemModel.internalCode));

            convertView.setOnClickListener(v -> {

                // закрываем клавиатуру
                View focusView = mDialog.getCurrentFocus();
                if (focusView != null) {
                    InputMethodManager inputMgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
                // Tapping the row that is already selected does nothing and leaves the dialog
                // open.
                if (!mSelectedIntCode.equals(listItemModel.internalCode)) {

                    // mSelectedIntCode is updated before notifyDataSetChanged so that the redrawn
                    // rows show the new check.
                    mSelectedIntCode  = listItemModel.internalCode;
                    setItemCheckedChanged(listItemModel.internalCode,parent);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

    }

    private static class DropDownViewHolder {
        private TextView mTextContent;
        private RadioButton mCheck;

        public DropDownViewHolder(@NonNull View item) {
            mTextContent = item.findViewById(R.id.svm_questionnaire_spinner_widget_list_item_single_choise_text);
            mCheck = item.findViewById(R.id.svm_questionnaire_spinner_widget_list_item_single_choise_selected);
            item.setTag(this);
        }
    }

    /**
     * One option; compareTo orders items by ascending sortOrder for sorting.
     */
    public static class SpinnerListModel implements Comparable<SpinnerListModel> {

        public String ruleValue;
        public String externalCode;
        public String internalCode;
        public int sortOrder;

        //конструктор объекта
        public SpinnerListModel(String ruleValue, MultiValueRuleHolder.Codes codes) {
            this.ruleValue = ruleValue;
            this.externalCode = codes.externalCode;
            this.internalCode = codes.internalCode;
            this.sortOrder = codes.sortOrder;
        }

        @Override
        public int compareTo(SpinnerListModel another) {
            return this.sortOrder - another.sortOrder;
        }
    }

    /**
     * Carries only the selected position in addition to the base view state.
     */
    static class SavedState extends BaseSavedState {
        int mSelectedItem;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads after the base state, in the same order that writeToParcel writes.
            mSelectedItem = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mSelectedItem);
        }

        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
