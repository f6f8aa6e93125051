/*
 * A multiple-choice questionnaire field. Tapping its label opens a dialog whose checkboxes edit
 * mMultipleChoiceList in place, and pressing OK reports a change through the ActionListener.
 * getValue builds the answer from the checked items, while setValue only changes the label text. A
 * hint, when set, is shown in a tappable container; tapping it replaces the selection with the
 * items named in the hint and also reports a change. setItemSource and setValueChangedListener
 * must be called before the user taps the label, the hint or the content indicator, since those
 * handlers use the list and the listener directly.
 */
package com.solroren.sw.general.questionnaire.widgets.multiple_choice_input_widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.general.questionnaire.widgets.ActionListener;
import com.solroren.sw.general.questionnaire.widgets.QuestionnaireWidget;

import java.util.ArrayList;
import java.util.Comparator;

public class MultipleChoiceInputWidget extends QuestionnaireWidget implements View.OnClickListener {

    private TextView mInputLabel;
    protected ActionListener mActionListener;
    private Context mContext;
    protected ArrayList<MultipleChoiceModel> mMultipleChoiceList;
    private String mHintValue;

    private final ImageView mHintIcon;
    private final TextView mHintLabel;
    private final View mHintContainer;

    public MultipleChoiceInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_questionnaire_multiple_choice_widget);

        mContext = context;

        mInputLabel = (TextView) findViewById(R.id.widget_multiple_choice);
        mHintIcon = (ImageView) findViewById(R.id.input_preresponce_icon);
        mHintLabel = (TextView) findViewById(R.id.widget_hint_text);
        mHintContainer = findViewById(R.id.widget_hint_container);

        mInputLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // A new ListView and adapter are built on each tap over the same list, so toggles
                // in the dialog change the widget's models at once. OK only notifies, and closing
                // the dialog any other way keeps the toggles without a notification.
                ListView list = new ListView(mContext);
                MultipleChoiceDialogListAdapter adapter = new MultipleChoiceDialogListAdapter(mContext, 0, mMultipleChoiceList);

                list.setAdapter(adapter);

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getCaption()).setView(list).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActionListener.onValueChanged();
                    }
                });

                AlertDialog dialog = builder.create();
                // Touching outside does not dismiss the dialog, which has only an OK button.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

        if (!TextUtils.isEmpty(mInputLabel.getText())) {
            mMultipleChoiceList = parseListFromString(mInputLabel.getText().toString());
        }

        mContentIndicator.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                mActionListener.onLaunchContent();
            }
        });

        mHintIcon.setOnClickListener(this);
        mHintLabel.setOnClickListener(this);
    }

    public void setItemSource(ArrayList<MultipleChoiceModel> itemSource) {
        mMultipleChoiceList = itemSource;
    }

    @Override
    public Object getValue() {
        return getStringValueFromMultipleChoice();
    }

    @Override
    public void setValue(Object value) {
        updateInputValueText((String) value);
    }

    @Override
    public void setHint(Object valHint) {
        // A null hint hides the container. Any other object is shown as its String.valueOf text
        // and kept in mHintValue for placeDefault.
        if (valHint == null) {
            mHintContainer.setVisibility(View.GONE);
        } else {
            mHintContainer.setVisibility(View.VISIBLE);
            mHintValue = String.valueOf(valHint);
            mHintLabel.setText(mHintValue);
        }
    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    /**
     * For each ";"-separated token, marks the first model whose ruleValue equals it. Models
     * already checked stay checked, so "a;b" adds a and b to the current selection.
     */
    private ArrayList<MultipleChoiceModel> parseListFromString(String value) {
        for (String v : value.split(";")) {
            for (int i = 0; i < mMultipleChoiceList.size(); i++) {
                if (v.equals(mMultipleChoiceList.get(i).ruleValue)) {
                    mMultipleChoiceList.get(i).isChecked = true;
                    break;
                }
            }
        }
        return mMultipleChoiceList;
    }

    /**
     * Clears every check first, then checks each model whose ruleValue equals any token,
     * duplicates included; for a hint "b;c" only b and c end up checked. Tokens are compared
     * against ruleValue, not externalCode.
     */
    private ArrayList<MultipleChoiceModel> parseListFromExtCodeString(String value) {
        for (MultipleChoiceModel item : mMultipleChoiceList) {
            item.isChecked = false;
        }
        for (String v : value.split(";")) {
            for (int i = 0; i < mMultipleChoiceList.size(); i++) {
                mMultipleChoiceList.get(i).isChecked |= v.equals(mMultipleChoiceList.get(i).ruleValue);
            }
        }
        return mMultipleChoiceList;
    }

    protected void updateInputValueText(String newStrValue) {
        mInputLabel.setText(newStrValue);
    }

    /**
     * Concatenates the checked ruleValues in list order, each followed by ";". With a and c
     * checked the result is "a;c;", and with none checked it is "".
     */
    private String getStringValueFromMultipleChoice() {
        String value = "";
        for (MultipleChoiceModel item : mMultipleChoiceList) {
            if (item.isChecked) {
                value += item.ruleValue + ";";
            }
        }
        return value;
    }

    @Override
    public void onClick(View v) {
        // The hint text and the hint icon both apply the hint; other ids are ignored.
        switch (v.getId()) {
            case R.id.widget_hint_text:
                placeDefault();
                break;
            case R.id.input_preresponce_icon:
                placeDefault();
                break;
        }
    }

    private void placeDefault() {
        parseListFromExtCodeString(mHintValue);
        mActionListener.onValueChanged();
    }

    /**
     * Orders models by ruleValue with String.compareTo, which is case-sensitive and compares
     * UTF-16 code units.
     */
    public static class MultipleChoiceComparator implements Comparator<MultipleChoiceModel> {
        @Override
        public int compare(MultipleChoiceModel s, MultipleChoiceModel t) {
            return s.ruleValue.compareTo(t.ruleValue);
        }
    }

    public static class MultipleChoiceModel implements Parcelable {

        public String ruleValue;
        public boolean isChecked;
        public String externalCode;

        public MultipleChoiceModel(String value, String externalCode, boolean isChecked) {
            this.ruleValue = value;
            this.externalCode = externalCode;
            this.isChecked = isChecked;
        }

        /**
         * Reads fields in the exact order writeToParcel writes them: ruleValue, isChecked as one
         * byte, then externalCode. Changing one order without the other corrupts the unparcelled
         * model.
         */
        protected MultipleChoiceModel(Parcel in) {
            ruleValue = in.readString();
            isChecked = in.readByte() != 0;
            externalCode = in.readString();
        }

        public static final Creator<MultipleChoiceModel> CREATOR = new Creator<MultipleChoiceModel>() {
            @Override
            public MultipleChoiceModel createFromParcel(Parcel in) {
                return new MultipleChoiceModel(in);
            }

            @Override
            public MultipleChoiceModel[] newArray(int size) {
                return new MultipleChoiceModel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(ruleValue);
            dest.writeByte((byte) (isChecked ? 1 : 0));
            dest.writeString(externalCode);
        }
    }
}
