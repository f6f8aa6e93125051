/*
 * Shows a multiple-choice answer as a tappable text label and edits it through a modal dialog that
 * lists every option with its checked flag. The selection lives in the isChecked flags of the
 * TableMultipleChoiceModel list passed to setItemSource. getValue joins the ruleValue of each
 * checked item with ";", while setValue only stores and displays such a string. Tapping the label
 * first notifies the remove-last-selected listener and then opens the dialog; confirming the
 * dialog reports a change through the value-changed listener.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.MultiValueRuleHolder;
import com.solroren.sw.module.questionnaire.widgets.ActionListener;
import com.solroren.sw.module.questionnaire.widgets.OnRemoveLastSelectedInputWidgetListener;

import java.util.ArrayList;
import java.util.Comparator;

public class TableMultipleChoiceInputWidget extends TableQuestionnaireWidget {

    /**
     * Called after the dialog's OK button without a null check, so it must be set through
     * setValueChangedListener before the user confirms.
     */
    protected ActionListener mActionListener;

    /**
     * The checked flags on these items are the widget's value, and getValue reads them directly
     * from this list.
     */
    protected ArrayList<TableMultipleChoiceModel> mMultipleChoiceList;
    /**
     * Raw value last passed to updateInputValueText, kept with its plain ";" separators, unlike
     * the label text.
     */
    private String mInputLabelStr = "";
    private CustomErrorTextView mInputLabel;

    private Context mContext;

    private OnRemoveLastSelectedInputWidgetListener mOnRemoveLastSelectedInputWidgetListener;

    public TableMultipleChoiceInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_grid_questionnaire_multiple_choice_widget);

        mContext = context;
        mInputLabel = findViewById(R.id.widget_multiple_choice);
        mInputLabel.setOnClickListener(view -> {
            if (mOnRemoveLastSelectedInputWidgetListener != null)
                mOnRemoveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();

            ListView listView = new ListView(mContext);
            // A new adapter is created on every tap and given the current mMultipleChoiceList.
            TableMultipleChoiceDialogListAdapter arrayAdapter = new TableMultipleChoiceDialogListAdapter(mContext, 0, mMultipleChoiceList);
            listView.setAdapter(arrayAdapter);

            AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setTitle(getCaption())
                    .setView(listView)
                    .setPositiveButton(com.solroren.sw.corelib.R.string.button_ok, (di, i) -> {
                        // The adapter commits first and only then is the listener told of the
                        // change.
                        arrayAdapter.applyChanges();
                        mActionListener.onValueChanged();
                    })
                    .setNegativeButton(com.solroren.sw.corelib.R.string.button_cancel, (di, i) -> {
                        arrayAdapter.discardChanges();
                        di.dismiss();
                    })
                    .create();

            // Back presses and outside taps do not dismiss the dialog, so it ends only through OK
            // or Cancel.
            dialog.setCancelable(false);
            dialog.show();
        });

        if (!TextUtils.isEmpty(mInputLabel.getText()))
            mMultipleChoiceList = parseListFromString(mInputLabelStr);
    }

    public void setOnRemoveLastSelectedInputWidgetListener(OnRemoveLastSelectedInputWidgetListener onRemoveLastSelectedInputWidgetListener) {
        mOnRemoveLastSelectedInputWidgetListener = onRemoveLastSelectedInputWidgetListener;
    }

    public void setItemSource(ArrayList<TableMultipleChoiceModel> multipleChoiceList) {
        mMultipleChoiceList = multipleChoiceList;
    }

    @Override
    public void performClickOnInput() {
        mInputLabel.performClick();
    }

    @Override
    public void setErrorText(String errorStr) {
        // An empty string clears the error indicator by passing null; errorStr itself must not be
        // null.
        mInputLabel.setError(errorStr.isEmpty() ? null : errorStr);
    }

    @Override
    public Object getValue() {
        return getStringValueFromMultipleChoice();
    }

    @Override
    public void setValue(Object value) {
        // The value is cast to String and changes only the stored string and the label, not the
        // checked flags of the list.
        updateInputValueText((String) value);
    }

    @Override
    public void setValueChangedListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    /**
     * Parses input value string
     * "Option 1;Option 2;Option 3;..." and marks the matching items as checked
     *
     * @return ArrayList<TableMultipleChoiceModel>
     */
    private ArrayList<TableMultipleChoiceModel> parseListFromString(String inputLabelStr) {
        // String.split drops trailing empty pieces, so "A;B;" yields A and B. Each piece checks at
        // most the first item whose ruleValue equals it exactly, and items not named keep their
        // current flag.
        String[] optionsArr = inputLabelStr.split(";");
        for (String option : optionsArr) {
            for (int j = 0; j < mMultipleChoiceList.size(); j++) {
                if (option.equals(mMultipleChoiceList.get(j).ruleValue)) {
                    mMultipleChoiceList.get(j).isChecked = true;
                    break;
                }
            }
        }
        // Returns the same list instance it modified.
        return mMultipleChoiceList;
    }

    protected void updateInputValueText(String inputValueStr) {
        mInputLabelStr = inputValueStr;
        // For example, "A;B;" is shown as "A; B; ".
        mInputLabel.setText(inputValueStr.replace(";", "; "));
    }

    /**
     * Converts selected multiple choice options into a string.
     * "Option 1;Option 2;Option 3;..."
     *
     * @return String selected options
     */
    private String getStringValueFromMultipleChoice() {
        // Items follow list order: with A checked, B unchecked and C checked the result is "A;C;".
        // There is always a trailing ";", and the result is "" when nothing is checked.
        StringBuilder sb = new StringBuilder();
        for (TableMultipleChoiceModel checkedItem : mMultipleChoiceList) {
            if (checkedItem.isChecked) {
                sb.append(checkedItem.ruleValue);
                sb.append(";");
            }
        }
        return sb.toString();
    }

    /**
     * One selectable option. isChecked is its mutable selection state, and the codes and sortOrder
     * are copied from a MultiValueRuleHolder.Codes.
     */
    public static class TableMultipleChoiceModel implements Parcelable {

        public String ruleValue;
        public boolean isChecked;
        public String externalCode;
        public String internalCode;
        public int sortOrder;

        public TableMultipleChoiceModel(String rule, MultiValueRuleHolder.Codes codes, boolean isChecked) {
            this.ruleValue = rule;
            this.externalCode = codes.externalCode;
            this.internalCode = codes.internalCode;
            this.sortOrder = codes.sortOrder;
            this.isChecked = isChecked;
        }

        protected TableMultipleChoiceModel(Parcel in) {
            this.ruleValue = in.readString();
            // Fields are read in the same order writeToParcel writes them; changing one order
            // without the other corrupts restored items.
            this.isChecked = in.readByte() != 0;
            this.externalCode = in.readString();
            this.internalCode = in.readString();
            this.sortOrder = in.readInt();
        }

        public static final Creator<TableMultipleChoiceModel> CREATOR = new Creator<TableMultipleChoiceModel>() {
            @Override
            public TableMultipleChoiceModel createFromParcel(Parcel in) {
                return new TableMultipleChoiceModel(in);
            }

            @Override
            public TableMultipleChoiceModel[] newArray(int size) {
                return new TableMultipleChoiceModel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.ruleValue);
            // The boolean travels as byte 1 or 0 and is decoded by a nonzero test.
            parcel.writeByte((byte) (this.isChecked ? 1 : 0));
            parcel.writeString(this.externalCode);
            parcel.writeString(this.internalCode);
            parcel.writeInt(this.sortOrder);
        }
    }

    /**
     * Orders options by ascending sortOrder, so 1 sorts before 5.
     */
    public static class TableMultipleChoiceComparator implements Comparator<TableMultipleChoiceInputWidget.TableMultipleChoiceModel> {
        @Override
        public int compare(TableMultipleChoiceInputWidget.TableMultipleChoiceModel o1, TableMultipleChoiceInputWidget.TableMultipleChoiceModel o2) {
            return o1.sortOrder - o2.sortOrder;
        }
    }
}
