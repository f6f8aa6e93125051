/*
 * Holds one evaluation row of a merchandising standard and binds it to the views of a list row.
 * EntryFromCursorFactory builds an entry from the cursor's current row through init, and
 * initControls then styles the label, value, target and three-state button from the entry's
 * required flag, data type and values. Entries are written only by init; the getters read the
 * stored values back.
 */
package com.solroren.sw.SWE.pure.merchandising.model;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.pure.merchandising.general.EvaluationType;
import com.solroren.sw.corelib.utils.cursorhelper.IEntityFromCursorFactory;
import com.solroren.sw.SWE.widget.ThreeStateButton;

public class GeneralListEntry
{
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

    private EvaluationType mDatatype;
    private String mResultValue;
    /**
     * Text shown in the value view for every type but Boolean, which shows a button state derived
     * from mResultValue instead.
     */
    private String mResultValueDisplayText;
    private int mId; // Eu_ID
    private String mLabel; // ShortName OR Param Name
    private String mFP_Id; // FacingPlace Id
    private int mMS_Id; // Merchandising Standard Id
    private boolean mRequired = false;
    /**
     * Null when the row's ShowTargetValue column is 0; initControls then hides the target view.
     */
    private String mTargetValue; // target value of the plan

    public static class EntryFromCursorFactory implements IEntityFromCursorFactory
    {
        @Override
        public Object create(Cursor cursor)
        {
            GeneralListEntry entry = new GeneralListEntry();
            // Columns are looked up by name on the current row; Required and ShowTargetValue count
            // as true for any non-zero value, and a DataType id outside 0 to 6 becomes
            // EvaluationType.Unknown.
            entry.init(cursor.getString(cursor.getColumnIndex("FP_Id")),
                    cursor.getInt(cursor.getColumnIndex("MS_ID")),
                    cursor.getInt(cursor.getColumnIndex("Eu_Id")),
                    cursor.getString(cursor.getColumnIndex("ShortName")),
                    cursor.getString(cursor.getColumnIndex("ResultValue")),
                    cursor.getString(cursor.getColumnIndex("ResultValueDisplayText")),
                    EvaluationType.fromId(cursor.getInt(cursor.getColumnIndex("DataType"))),
                    cursor.getInt(cursor.getColumnIndex("Required")) != 0,
                    cursor.getInt(cursor.getColumnIndex("ShowTargetValue")) != 0 ?
                            cursor.getString(cursor.getColumnIndex("TargetValue")) : null);
            return entry;
        }
    }

    /**
     * Stores the values as given, with no checks; a null targetValue later hides the target view.
     */
    public void init(String FP_Id, int MS_ID, int id, String label, String resultValue, String resultValueDisplayText, EvaluationType datatype, boolean required, String targetValue)
    {
        this.mFP_Id = FP_Id;
        this.mMS_Id = MS_ID;
        this.mId = id;
        this.mLabel = label;
        this.mResultValue = resultValue;
        this.mResultValueDisplayText = resultValueDisplayText;
        this.mDatatype = datatype;
        this.mRequired = required;
        this.mTargetValue = targetValue;
    }

    public void initControls(View contentContainer, TextView label, TextView value, TextView targetValue, ThreeStateButton checkBox)
    {
        label.setText(mLabel);
        // Required rows get red text in all three views and a bold value; other rows use dark gray
        // for the label and target and black for the value.
        if (this.isRequired())
        {
            label.setTextColor(Color.RED);
            value.setTextColor(Color.RED);
            value.setTypeface(null, Typeface.BOLD);
            targetValue.setTextColor(Color.RED);
        }
        else
        {
            label.setTextColor(SalesWorksApplication.getContext().getResources().getColor(R.color.dark_gray));
            value.setTextColor(Color.BLACK);
            targetValue.setTextColor(SalesWorksApplication.getContext().getResources().getColor(R.color.dark_gray));
        }

        //add target value
        if (mTargetValue != null)
        {
            targetValue.setVisibility(View.VISIBLE);
            targetValue.setText(mTargetValue);
        }
        else
        {
            targetValue.setVisibility(View.GONE);
        }

        if (this.getDataType() == EvaluationType.Boolean)
        {
            checkBox.setVisibility(View.VISIBLE);
            // The tag links the button back to this entry, so code that receives the button can
            // reach the row's data.
            checkBox.setTag(this);
            // state: 0 - not set, 1 - result other than "0", 2 - result "0"
            checkBox.setState(!TextUtils.isEmpty(this.getResultValue()) ? (this.getResultValue().equals("0")) ? 2 : 1 : 0);
        }
        else
        {
            checkBox.setVisibility(View.GONE);
            // Only non-Boolean rows set the value text; Boolean rows leave whatever text the view
            // already holds.
            value.setText(this.mResultValueDisplayText);
        }

        // Date and Spinner rows get the dropdown selector background; all other types, Boolean
        // included, get the plain row selector.
        contentContainer.setBackgroundResource((this.mDatatype == EvaluationType.Date || this.mDatatype == EvaluationType.Spinner) ? R.drawable.c__dropdown_selector : R.drawable.c__row_selector);
    }
}
