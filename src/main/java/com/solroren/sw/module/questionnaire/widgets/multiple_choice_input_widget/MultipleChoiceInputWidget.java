/*
 * Multiple-choice input that shows its answer as semicolon-joined text. Tapping the label opens a
 * dialog list that edits isChecked on the shared MultipleChoiceModel list. getValue joins the
 * ruleValue of each checked model in list order. A hint shows text, and tapping it checks the
 * models whose externalCode is in the hint codes. Call setItemSource and setValueChangedListener
 * before any interaction, because the dialog, getValue and placeDefault all use them.
 */
package com.solroren.sw.module.questionnaire.widgets.multiple_choice_input_widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.MultiValueRuleHolder;
import com.solroren.sw.module.questionnaire.widgets.ActionListener;
import com.solroren.sw.module.questionnaire.widgets.OnRemoveLastSelectedInputWidgetListener;
import com.solroren.sw.module.questionnaire.widgets.QuestionnaireWidget;

import java.util.ArrayList;
import java.util.Comparator;

public class MultipleChoiceInputWidget extends QuestionnaireWidget implements View.OnClickListener {
    protected ActionListener mActionListener;
    /**
     * Models shared with the dialog adapter; getValue builds the answer from their isChecked
     * flags.
     */
    protected ArrayList<MultipleChoiceModel> mMultipleChoiceList;
    /**
     * Semicolon-separated external codes that placeDefault checks.
     */
    private String mHintExtCodes;
    private TextView mInputLabel;
    private Context mContext;
    private final ImageView mHintIcon;
    private final TextView mHintLabel;
    private final View mHintContainer;
    private String mHintValue;
    private OnRemoveLastSelectedInputWidgetListener mOnRemoveLastSelectedInputWidgetListener;

    public MultipleChoiceInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_questionnaire_multiple_choice_widget);
        mContext = context;
        mInputLabel = findViewById(R.id.widget_multiple_choice);
        mHintIcon = findViewById(R.id.input_preresponce_icon);
        mHintLabel = findViewById(R.id.widget_hint_text);
        mHintContainer = findViewById(R.id.widget_hint_container);
        // A new dialog is built on every tap over the same model list, so checks persist between
        // openings. The dialog cannot be cancelled, so only OK closes it, and OK notifies the
        // listener.
        mInputLabel.setOnClickListener(v -> {
            if (mOnRemoveLastSelectedInputWidgetListener != null) {
                mOnRemoveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
            }
            ListView listView = new ListView(mContext);
            listView.setAdapter(new MultipleChoiceDialogListAdapter(mContext, 0, mMultipleChoiceList));
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getCaption())
                    .setView(listView)
                    .setPositiveButton(com.solroren.sw.corelib.R.string.button_ok, (dialog, id) -> mActionListener.onValueChanged());
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        });
        // Label text already in the layout is used to pre-check models.
        if (!TextUtils.isEmpty(mInputLabel.getText())) {
            mMultipleChoiceList = parseListFromString(mInputLabel.getText().toString());
        }
        mContentIndicator.setOnClickListener(v -> mActionListener.onLaunchContent());
        mHintIcon.setOnClickListener(this);
        mHintLabel.setOnClickListener(this);
    }

    public void setOnRemoveLastSelectedInputWidgetListener(OnRemoveLastSelectedInputWidgetListener listener) {
        mOnRemoveLastSelectedInputWidgetListener = listener;
    }

    /**
     * Stored by reference; the dialog and getValue work on this same list.
     */
    public void setItemSource(ArrayList<MultipleChoiceModel> multipleChoiceList) {
        mMultipleChoiceList = multipleChoiceList;
    }

    @Override
    public void performClickOnInput() {
        mInputLabel.performClick();
    }

    @Override
    public Object getValue() {
        return getStringValueFromMultipleChoice();
    }

    @Override
    public void setValue(Object value) {
        // The value must be a String or null. Only the label text changes; checked flags stay as
        // they were, so getValue still reflects the models.
        String stringValue = (String) value;
        updateInputValueText(stringValue);
    }

    @Override
    public void setHint(Object hintValue) {
        if (hintValue != null) {
            mHintContainer.setVisibility(VISIBLE);
            // Any object is shown through String.valueOf.
            mHintValue = String.valueOf(hintValue);
            mHintLabel.setText(mHintValue);
        } else {
            mHintContainer.setVisibility(GONE);
        }
    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    public void setHintExtCodes(String hintExtCodes) {
        mHintExtCodes = hintExtCodes;
    }

    /**
     * Checks each model whose ruleValue exactly equals a part; other models keep their flags and
     * parts with no match are skipped. Example: "A;B" checks the models whose ruleValue is A and
     * B. The same list object is returned.
     */
    private ArrayList<MultipleChoiceModel> parseListFromString(String s) {
        String[] stringArray = s.split(";");
        for (String item : stringArray) {
            for (int i = 0; i < mMultipleChoiceList.size(); i++) {
                if (item.equals(mMultipleChoiceList.get(i).ruleValue)) {
                    mMultipleChoiceList.get(i).isChecked = true;
                    break;
                }
            }
        }
        return mMultipleChoiceList;
    }

    protected void updateInputValueText(String value) {
        mInputLabel.setText(value);
    }

    /**
     * Example: A checked, B unchecked, C checked gives "A;C". With nothing checked the result is
     * "".
     */
    private String getStringValueFromMultipleChoice() {
        StringBuilder sb = new StringBuilder();
        for (MultipleChoiceModel item : mMultipleChoiceList) {
            if (item.isChecked) {
                sb.append(item.ruleValue);
                sb.append(";");
            }
        }
        String resultString = sb.toString();
        return resultString.length() > 0 ? resultString.substring(0, sb.length() - 1) : resultString;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // We've got to select preload values
        if(R.id.input_preresponce_icon == id){
            placeDefault();
        } else if(R.id.widget_hint_text == id){
            placeDefault();
        }
    }

    /**
     * Every model is first unchecked and then rechecked if its externalCode is among the hint
     * codes. Example: codes "X;Z" leave only the models with externalCode X or Z checked. The
     * label text is not changed here.
     */
    private void placeDefault() {
        String[] extCodes = mHintExtCodes.split(";");
        for (int i = 0; i < mMultipleChoiceList.size(); i++){
            MultipleChoiceModel multipleChoiceModel = mMultipleChoiceList.get(i);
            multipleChoiceModel.isChecked = false;
            for(String extCode: extCodes){
                if(extCode.equals(multipleChoiceModel.externalCode)){
                    multipleChoiceModel.isChecked = true;
                    break;
                }
            }
        }
        mActionListener.onValueChanged();
    }

    /**
     * The parcel constructor must read fields in the order writeToParcel writes them: ruleValue,
     * isChecked as a byte, externalCode, internalCode, sortOrder.
     */
    public static class MultipleChoiceModel implements Parcelable {
        public String ruleValue;
        public boolean isChecked;
        public String externalCode;
        public String internalCode;
        public int sortOrder;

        public MultipleChoiceModel(String ruleValue, MultiValueRuleHolder.Codes codes, boolean isChecked) {
            this.ruleValue = ruleValue;
            this.externalCode = codes.externalCode;
            this.internalCode = codes.internalCode;
            this.sortOrder = codes.sortOrder;
            this.isChecked = isChecked;
        }

        protected MultipleChoiceModel(final Parcel in) {
            this.ruleValue = in.readString();
            this.isChecked = in.readByte() != 0;
            this.externalCode = in.readString();
            this.internalCode = in.readString();
            this.sortOrder = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.ruleValue);
            dest.writeByte(this.isChecked ? (byte) 1 : 0);
            dest.writeString(this.externalCode);
            dest.writeString(this.internalCode);
            dest.writeInt(this.sortOrder);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MultipleChoiceModel> CREATOR = new Creator<MultipleChoiceModel>() {
            @Override
            public MultipleChoiceModel createFromParcel(final Parcel in) {
                return new MultipleChoiceModel(in);
            }

            @Override
            public MultipleChoiceModel[] newArray(final int size) {
                return new MultipleChoiceModel[size];
            }
        };
    }

    /**
     * Orders models by ascending sortOrder.
     */
    public static class MultipleChoiceComparator implements Comparator<MultipleChoiceModel> {
        @Override
        public int compare(MultipleChoiceModel o1, MultipleChoiceModel o2) {
            return o1.sortOrder - o2.sortOrder;
        }
    }

}
