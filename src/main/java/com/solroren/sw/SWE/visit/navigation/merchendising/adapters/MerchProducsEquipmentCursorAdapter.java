/*
 * Binds a list of product entries to inflated rows, showing or hiding the plan quantity, facing
 * and price columns from a bit mask given to setParam, and handing each row's name, values and
 * evaluation editors to the entry's initControls. Entries report through the
 * OnSelectEditTextListeners callbacks which edit field took focus. The adapter keeps that field
 * with its position, unit id, evaluation item and object id, passes them into every later bind,
 * and uses them in saveLastChangedValues to write a changed value. setObjectType rebuilds an
 * outlet-based id filter that is also passed to each entry. createView must run before
 * requestFocus, because it obtains the input method manager used there.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.ObjectType;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.ProductsPosListEntry;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchResultsData;
import com.solroren.sw.corelib.compat.widgets.EditTextWithBackListener;
import com.solroren.sw.general.adapters.CursorAdapterAbs;

import java.util.HashSet;
import java.util.List;

public class MerchProducsEquipmentCursorAdapter extends CursorAdapterAbs<ProductsPosListEntry>
        implements ProductsPosListEntry.OnSelectEditTextListeners
{
    /**
     * Last-focus state: set together by onEditTextSelected and cleared together by
     * onResetSelectedValues; -1 and null mean no field is selected.
     */
    private EditTextWithBackListener mLastFocusedEdit = null;
    private int mLastFocusedEditPosition = -1;
    private int mLastFocusedEditEuId = -1;
    private ProductsPosListEntry.EvaluationItem mLastSelectedEvaluationItem;
    private String mLastSelectedObjectId;
    private TargetType mTargetType;
    private final long mOutletId;
    /**
     * Column flags derived in setParam from the parameter bits and read on every bind.
     */
    private boolean mShowProd = false;
    private boolean mShowFac = false;
    private boolean mShowPrice = false;

    private ObjectType mObjectType = ObjectType.Unknown;
    private OnEvaluationClickListeners mOnEvaluationClickListeners;
    /**
     * Stays null until setObjectType picks a type whose UPL filter type is not -1; it is passed
     * as-is, possibly null, to initControls.
     */
    private HashSet<Integer> mUplOLIdFilter;
    /**
     * Assigned in createView; requestFocus reads it.
     */
    private InputMethodManager mInputMethodManager;

    public MerchProducsEquipmentCursorAdapter(TargetType targetType,
                                              long outletId,
                                              OnEvaluationClickListeners onEvaluationClickListeners,
                                              List<ProductsPosListEntry> data,
                                              Context ctx)
    {
        super(ctx, data);
        mTargetType = targetType;
        mOutletId = outletId;
        mOnEvaluationClickListeners = onEvaluationClickListeners;
    }

    public int getLastFocusedEditPosition()
    {
        return mLastFocusedEditPosition;
    }

    public EditTextWithBackListener getLastFocusedEdit()
    {
        return mLastFocusedEdit;
    }

    @Override
    protected View bindView(View view, int position)
    {
        TextView itemName = view.findViewById(R.id.merch_list_item_name);
        TextView planProdLabel = view.findViewById(R.id.merch_list_item_prod_plan_label);
        TextView planFaceLabel = view.findViewById(R.id.merch_list_item_face_plan_label);
        TextView planPriceLabel = view.findViewById(R.id.merch_list_item_price_plan_label);
        TextView planProdValue = view.findViewById(R.id.merch_list_item_prod_plan_value);
        TextView planFaceValue = view.findViewById(R.id.merch_list_item_face_plan_value);
        TextView planPriceValue = view.findViewById(R.id.merch_list_item_price_plan_value);
        ImageView uplImage = view.findViewById(R.id.merch_list_item_upl_image);

        // Label and value of each column toggle together, so a hidden column leaves no empty
        // caption.
        planProdLabel.setVisibility(mShowProd ? View.VISIBLE : View.GONE);
        planProdValue.setVisibility(mShowProd ? View.VISIBLE : View.GONE);
        planFaceLabel.setVisibility(mShowFac ? View.VISIBLE : View.GONE);
        planFaceValue.setVisibility(mShowFac ? View.VISIBLE : View.GONE);
        planPriceLabel.setVisibility(mShowPrice ? View.VISIBLE : View.GONE);
        planPriceValue.setVisibility(mShowPrice ? View.VISIBLE : View.GONE);

        ViewGroup evaluationParent = view.findViewById(R.id.merch_list_item_evaluations);
        ProductsPosListEntry entry = getItem(position);
        // The entry gets this adapter as its focus listener along with the stored focus state, so
        // a rebound row can see which field was last edited.
        entry.initControls(itemName, planProdValue, planFaceValue, planPriceValue, evaluationParent, uplImage, mObjectType, mUplOLIdFilter,
                           mTargetType, mOnEvaluationClickListeners, position, this,
                           mLastFocusedEdit, mLastFocusedEditPosition, mLastFocusedEditEuId, mLastSelectedObjectId);
        return view;
    }

    @Override
    public void setParam(int param)
    {
        super.setParam(param);
        // On a Pos target all three columns stay hidden whatever the mask holds.
        boolean isKpnTarget = mTargetType.equals(TargetType.Pos);
        // Bits 1, 2 and 4 select quantity, facings and price; for example param 5 (binary 101) on
        // a non-Pos target shows quantity and price and hides facings.
        mShowProd = isPlannedEvaluationShow(1) && !isKpnTarget;
        mShowFac = isPlannedEvaluationShow(2) && !isKpnTarget;
        mShowPrice = isPlannedEvaluationShow(4) && !isKpnTarget;
    }

    private boolean isPlannedEvaluationShow(int i)
    {
        // Bit test: with param 6, bit 2 gives 6 & 2 = 2 > 0, so it is shown, and bit 1 gives 0, so
        // it is hidden.
        return (i & getParam()) > 0;
    }

    private void initUpl()
    {
        // Use upl to filter data
        if (-1 != mObjectType.getUPLFilterObjectType())
        {
            // Prepare upl map to filter on refresh
            mUplOLIdFilter = new HashSet<>();
            // The set holds the ids returned for this adapter's outlet; when the filter type is -1
            // the field keeps the set it already held.
            mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(mOutletId));
        }
    }

    @Override
    protected View createView(int viewType, ViewGroup parent)
    {
        // Runs for each inflated row and refreshes the manager that requestFocus depends on.
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        return LayoutInflater.from(mContext).inflate(R.layout.merch_products_list_item, parent, false);
    }

    public void setObjectType(ObjectType objectType)
    {
        // The same type again skips initUpl, so the outlet map is not reloaded.
        if(!mObjectType.equals(objectType))
        {
            mObjectType = objectType;

            initUpl();
        }
    }

    public ObjectType getObjectType()
    {
        return mObjectType;
    }

    @Override
    public void onEditTextSelected(EditTextWithBackListener view, int position, int euId, String objectId, ProductsPosListEntry.EvaluationItem eval)
    {
        // All five values are stored together; saveLastChangedValues relies on the evaluation item
        // being present whenever the edit field is.
        mLastFocusedEdit = view;
        mLastFocusedEditPosition = position;
        mLastFocusedEditEuId = euId;
        mLastSelectedEvaluationItem = eval;
        mLastSelectedObjectId = objectId;
    }

    @Override
    public void onResetSelectedValues()
    {
        mLastFocusedEdit = null;
        mLastFocusedEditPosition = -1;
        mLastFocusedEditEuId = -1;
        mLastSelectedEvaluationItem = null;
        mLastSelectedObjectId = null;
    }

    @Override
    public void requestFocus(EditTextWithBackListener ev, int length)
    {
        if (ev != null)
        {
            ev.requestFocus();
            // Places the caret at the given offset; passing the text length puts it at the end.
            ev.setSelection(length);
            // The keyboard is requested only while the input method manager reports itself active.
            if(mInputMethodManager.isActive())
            {
                mInputMethodManager.showSoftInput(ev, 0);
            }
        }
    }

    @Override
    public void clearFocus()
    {
        if (mLastFocusedEdit != null)
        {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mLastFocusedEdit.getWindowToken(), 0);
            mLastFocusedEdit.clearFocus();
            // Turning off focusability stops the field from taking focus again by touch until
            // something enables it.
            mLastFocusedEdit.setFocusable(false);
            mLastFocusedEdit.setFocusableInTouchMode(false);
            // Only the field reference is dropped; position, unit id, evaluation item and object
            // id keep their values.
            mLastFocusedEdit = null;
        }
    }

    public void saveLastChangedValues()
    {
        if (mLastFocusedEdit != null)
        {
            // Looks up the row by the stored position, so the list must not have shifted since the
            // field was selected.
            ProductsPosListEntry entry = getItem(mLastFocusedEditPosition);
            String newValue = mLastFocusedEdit.getText().toString();
            // Writes only when the text differs from the item's stored value: value "3" with text
            // "3" writes nothing, text "5" saves "5" for the item's unit id.
            if (!mLastSelectedEvaluationItem.value.equals(newValue))
            {
                MerchResultsData.setResultValueNoRefresh(entry.getFP_Id(), entry.getMS_Id(),
                        mLastSelectedEvaluationItem.eu_id, newValue, mTargetType, entry.getObject_id());
            }
        }
    }

    /**
     * Callbacks the owner supplies; the adapter passes them unchanged to each entry on bind.
     */
    public interface OnEvaluationClickListeners
    {
        void onPosProdEvaluationClick(int fpPosition, int evalIndex);

        void onPosProdEvaluationLongClick(int fpPosition, int evalIndex);

        void refreshData();
    }
}
