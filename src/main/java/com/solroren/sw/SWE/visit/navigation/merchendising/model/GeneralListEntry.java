/*
 * Holds one merchandising checklist row read from a database cursor and binds it to that row's
 * views. The constructor reads the columns of the cursor's current row and passes them to init,
 * which callers can also use to set every field without a cursor. initControls then colours the
 * views by the required flag and shows or hides the target value. It also picks how the result is
 * shown from the data type: a three-state checkbox, a dropdown-style text, or the label alone.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.widgets.ThreeStateCheckBox;
import com.solroren.sw.corelib.general.EvaluationType;

public class GeneralListEntry
{
    private String mFP_Id;
    private int mMS_Id;
    private int mId;
    private String mLabel;
    private EvaluationType mDatatype;
    private boolean mRequired = false;
    private String mResultValue;
    private String mResultValueDisplayText;
    private String mTargetValue;

    public GeneralListEntry(Cursor cursor)
    {
        // Columns are looked up by name, so the cursor must already be positioned on a row that
        // contains every column read here.
        String fpId = cursor.getString(cursor.getColumnIndex("FP_Id"));
        int msId = cursor.getInt(cursor.getColumnIndex("MS_ID"));
        int euId = cursor.getInt(cursor.getColumnIndex("Eu_Id"));
        String shortName = cursor.getString(cursor.getColumnIndex("ShortName"));
        String resultValue = cursor.getString(cursor.getColumnIndex("ResultValue"));
        String resultValueDisplayText =
                cursor.getString(cursor.getColumnIndex("ResultValueDisplayText"));
        // The integer DataType is mapped through EvaluationType.fromId, and initControls branches
        // on the resulting value.
        EvaluationType dataType = EvaluationType.fromId(cursor.getInt(cursor.getColumnIndex("DataType")));
        // Any nonzero integer counts as true, so a stored 2 marks the entry as required just as 1
        // does.
        boolean required = cursor.getInt(cursor.getColumnIndex("Required")) != 0;
        boolean showTargetValue = cursor.getInt(cursor.getColumnIndex("ShowTargetValue")) != 0;
        // TargetValue is read only when ShowTargetValue is nonzero; otherwise it stays null and
        // initControls hides the target view.
        String targetValue = showTargetValue
                ? cursor.getString(cursor.getColumnIndex("TargetValue"))
                : null;

        init(fpId, msId, euId, shortName, resultValue, resultValueDisplayText, dataType, required, targetValue);
    }

    public String getFP_Id()
    {
        return mFP_Id;
    }

    public int getMS_Id()
    {
        return mMS_Id;
    }

    public String getLabel()
    {
        return mLabel;
    }

    public String getResultValue()
    {
        return mResultValue;
    }

    public String getTargetValue()
    {
        return mTargetValue;
    }

    /**
     * The id returned here comes from the Eu_Id column, passed through init as eu_id.
     */
    public int getId()
    {
        return mId;
    }

    public EvaluationType getDataType()
    {
        return mDatatype;
    }

    public boolean isRequired()
    {
        return mRequired;
    }

    /**
     * Overwrites every field, so calling it again fully re-initialises the entry.
     */
    public void init(String fp_id, int ms_id, int eu_id, String label, String resValue, String resValueDisplayText, EvaluationType datatype, boolean required, String targetValue)
    {
        mFP_Id = fp_id;
        mMS_Id = ms_id;
        mId = eu_id;
        mLabel = label;
        mResultValue = resValue;
        mResultValueDisplayText = resValueDisplayText;
        mDatatype = datatype;
        mRequired = required;
        mTargetValue = targetValue;
    }

    /**
     * Target visibility, value-text visibility and row background are set in every branch, so a
     * view bound earlier to another entry gets these three re-set.
     */
    public void initControls(View rowControll, TextView valueText,
                             TextView targetValue, ThreeStateCheckBox entryCheckBox)
    {

        entryCheckBox.setText(mLabel);
        entryCheckBox.getLabel().setMinLines(1);

        // Required entries use red for the label, value and target, with bold value text; other
        // entries use dark gray for the label and target and black for the value.
        if (isRequired()){
            valueText.setTextColor(Color.RED);
            valueText.setTypeface(null, Typeface.BOLD);
            targetValue.setTextColor(Color.RED);
            entryCheckBox.setTextColor(Color.RED);
        } else {
            entryCheckBox.setTextColor(SalesWorksApplication.getContext().getResources().getColor(R.color.dark_gray));
            valueText.setTextColor(Color.BLACK);
            targetValue.setTextColor(SalesWorksApplication.getContext().getResources().getColor(R.color.dark_gray));
        }

        // A null or empty target hides the view with GONE, so it takes no layout space.
        if (!TextUtils.isEmpty(mTargetValue)) {
            targetValue.setVisibility(View.VISIBLE);
            targetValue.setText(mTargetValue);
        } else {
            targetValue.setVisibility(View.GONE);
        }

        // For Boolean entries the checkbox alone shows the value, and the tag lets a checkbox
        // listener get back to this entry.
        if (mDatatype == EvaluationType.Boolean) {
            valueText.setVisibility(View.GONE);
            entryCheckBox.setTag(this);
            // Maps the stored text to a checkbox state: null or empty gives 0, "0" gives 2, and
            // any other text, for example "1", gives 1.
            int defCB = TextUtils.isEmpty(mResultValue) ? 0 : (!mResultValue.equals("0") ? 1 : 2);
            entryCheckBox.setState(defCB);
            rowControll.setBackgroundResource(R.color.transparent);
        }
        else if (mDatatype == EvaluationType.Date || mDatatype == EvaluationType.Spinner) {
            valueText.setText(mResultValueDisplayText);
            valueText.setVisibility(View.VISIBLE);
            // The padding is saved and restored because setting a background drawable can replace
            // the view's padding with the drawable's own padding.
            final int paddingLeft = rowControll.getPaddingLeft();
            final int paddingTop = rowControll.getPaddingTop();
            final int paddingRight = rowControll.getPaddingRight();
            final int paddingBottom = rowControll.getPaddingBottom();
            rowControll.setBackgroundResource(R.drawable.c__dropdown_selector);
            rowControll.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        else {
            valueText.setVisibility(View.GONE);
            rowControll.setBackgroundResource(R.color.transparent);
        }
    }
}
