/*
 * Adapts price-cut rows into list rows, each with an item name, a UPL badge, a price-type
 * selector, a comment icon and three calculator buttons for the input price, output price and
 * sales-out quantity. A value of -1 in a model means the field is unset. Row binding reads
 * edit-mode and obligation preferences to decide which buttons show, what they display and whether
 * they look editable. Clicks go through onClick, which reports to the host listener, copies the
 * clicked model into mCurrentModel and records the selected row and field. The host later calls
 * the VerifyChanges methods with the entered value, which compare it against that copy. Item ids
 * are collected in a changed list that drives row colouring.
 */
package com.solroren.sw.SWE.visit.navigation.price_cut;

import static com.solroren.sw.core.numpad.NumPad.NumPadSelectedData.SelectedField.PRICE_CUT_INPUT_PRICE_SELECTED;
import static com.solroren.sw.core.numpad.NumPad.NumPadSelectedData.SelectedField.PRICE_CUT_OUTPUT_PRICE_SELECTED;
import static com.solroren.sw.core.numpad.NumPad.NumPadSelectedData.SelectedField.PRICE_CUT_SAL_OUT_QTY_SELECTED;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.TextViewCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.price_cut.PriceCutModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.price_cut.PriceTypeMultiLevelDialogFragment.OnTypeChangedListener;
import com.solroren.sw.SWE.widgets.ImageDetailPopup;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.NumPad.NumPadSelectedData;
import com.solroren.sw.core.numpad.TouchDelegateComposite;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.photo_slider.GlideApp;
import com.solroren.sw.module.content.photo_slider.glide.EntityId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Implements both the row click listener and the price-type dialog callback, so every clickable
 * view in a row and the dialog report back to this adapter.
 */
public class PriceCutListAdapter extends EntityListAdapter<PriceCutModel> implements OnClickListener, OnTypeChangedListener {

    /**
     * These four codes are compared against both the edit-mode preferences and the obligation
     * preferences, in allowEdit and isPriceCutObligated.
     */
    public static final int ALLOW_EDIT_ALL = 0;
    public static final int ALLOW_EDIT_CONCURRENT = 1;
    public static final int ALLOW_EDIT_OWN = 2;
    public static final int DEFAULT_VALUE = -1;
    public static final int DENY_EDIT_ALL = 3;

    /**
     * Receives row selection, comment, price-type and details events; onClick checks it for null
     * before calling it.
     */
    private OnItemActionListener mListener;

    private Context mContext;
    /**
     * Fixed at construction; when false, no click listener is attached to the calculator buttons
     * or the comment icon, and the price-type dialog gets no callback.
     */
    private boolean mEditEnabled;
    private boolean mShowMiniatures;
    /**
     * Holds the item id of the highlighted row; the initial "-1" matches no row unless an item id
     * is literally "-1".
     */
    private String mSelection = "-1";
    /**
     * Remembers which calculator field (input price, output price or sales-out quantity) is
     * selected and for which item id, so the highlight survives row recycling.
     */
    private NumPadSelectedData<String> mSelectedViewWithId = new NumPadSelectedData<>();

    /**
     * Ids of items whose values were entered or changed; a row whose id is in this list gets the
     * changed colour unless it is also the selected row.
     */
    private ArrayList<String> mChangedItemIndexList = new ArrayList<>();

    /**
     * Copy of the last clicked model, taken before editing, which the VerifyChanges methods use as
     * the baseline.
     */
    private PriceCutModel mCurrentModel;

    /**
     * Outlet ids passed to UPL.getUPLPriceCutHilightPentagon when each row's badge is chosen.
     */
    private final HashSet<Integer> mUplOLIdFilter = new HashSet<>();
    private AlertDialog popup = null;
    /**
     * Name and id of the product whose image popup is open; reset to "" and null when the popup is
     * dismissed.
     */
    private String mImageDialogProductName = "";
    private String mImageDialogProductId;

    public interface OnItemActionListener {
        void onItemSelected(View v, int position);
        void onChangedComment(int position);
        void onPriceCutTypeSelected(String priceTypeName, Integer priceTypeId);
        void onDetailsClick(int position);
    }

    private static class ViewHolder {
        /**
         * Position this holder was last bound to, passed as the click tag to the calculator
         * buttons.
         */
        int mPosition;

        LinearLayout mFullListItem;
        TextView mPriceTypeNameLabel;
        TextView mItemNameTextView;
        ImageView mUplImageView;

        CalcButton mPriceInitCalcBtn;
        CalcButton mPriceOutCalcBtn;
        CalcButton mSalOutQtyCalcBtn;

        ImageView mCommentIcon;
        LinearLayout mPriceTypeLayout;
        TextView mPriceTypeName;
        ImageView mDropdownSelector;
        ImageView mOpenDetails;

        View cvImage;
        ImageView ivProductImage;
    }

    /**
     * Editing is disabled when DbOrdering reports paid or printed orders. Miniatures are shown
     * only when the preference is on, the list is non-empty and its first model has objectType 1;
     * the rest of the list is not checked.
     */
    public PriceCutListAdapter(Context context, long outletId, List<PriceCutModel> list, OnItemActionListener listener) {
        super(context, list);
        this.mContext = context;
        this.mListener = listener;
        this.mEditEnabled = !DbOrdering.isExistsPaidOrPrintedOrders();

        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(outletId, true));
        mShowMiniatures = UserPrefs.getObj().DISPLAY_PRODUCT_MINIATURES.get()
                && !list.isEmpty() && list.get(0).objectType == 1;
    }

    /**
     * Inflates a row, caches its child views in a ViewHolder stored as the view tag, and widens
     * the touch areas of the three calculator buttons.
     */
    @Override
    protected View newView(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder();

        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_price_cut_row_new, null);

        holder.mFullListItem = (LinearLayout) view.findViewById(R.id.full_item_price_cut);
        holder.mPriceTypeNameLabel = (TextView) view.findViewById(R.id.item_price_cut_row_type_label);
        holder.mUplImageView = (ImageView) view.findViewById(R.id.item_price_cut_row_upl_image);
        holder.mItemNameTextView = (TextView) view.findViewById(R.id.item_price_cut_row_item_name);

        holder.mPriceInitCalcBtn = (CalcButton) view.findViewById(R.id.item_price_cut_row_price_init_layout);
        holder.mPriceOutCalcBtn = (CalcButton) view.findViewById(R.id.item_price_cut_row_price_out_layout);
        holder.mSalOutQtyCalcBtn = (CalcButton) view.findViewById(R.id.item_price_cut_row_salout_qty_layout);

        holder.mPriceTypeLayout = (LinearLayout) view.findViewById(R.id.item_price_cut_price_type_layout);
        holder.mCommentIcon = (ImageView) view.findViewById(R.id.item_price_cut_row_item_comment_icon);
        holder.mPriceTypeName = (TextView) view.findViewById(R.id.item_price_cut_row_type);
        holder.mDropdownSelector = (ImageView) view.findViewById(R.id.dropdown_selector);
        holder.mOpenDetails  = (ImageView) view.findViewById(R.id.row_frg_distribution_details);
        holder.ivProductImage = view.findViewById(R.id.iv_image);
        holder.cvImage = view.findViewById(R.id.cv_image);

        // Deferred with post so the delegates are built after the current pass, once the row and
        // its buttons have been measured; all three buttons share one composite because a view
        // holds only one TouchDelegate.
        view.post(() -> {
            TouchDelegateComposite composite = new TouchDelegateComposite(view);
            composite.setTouchDelegate(holder.mPriceInitCalcBtn, view);
            composite.setTouchDelegate(holder.mPriceOutCalcBtn, view);
            composite.setTouchDelegate(holder.mSalOutQtyCalcBtn, view);
            view.setTouchDelegate(composite);
        });

        view.setTag(holder);

        return view;
    }

    /**
     * Binds the model at position into a recycled row. Background priority is selected, then
     * changed, then white. Each calculator shows its value, or an empty or zero text when unset,
     * with a drawable that shows whether it is editable and required.
     */
    @Override
    protected void bindView(View view, int position) {
        final Drawable uplImage;

        final ViewHolder holder = (ViewHolder) view.getTag();
        final PriceCutModel model = mCollection.get(position);

        // Any field that already holds a value (not -1) marks the item as changed, so loaded data
        // is coloured the same as data entered in this session.
        if (model.priceInit != -1 || model.priceOut != -1 || model.salOutQty != -1) {
            addChangedModelToList(model.itemId);
        }

        if (model.itemId.equals(mSelection)) {
            holder.mFullListItem.setBackgroundColor(mContext.getResources().getColor(R.color._color_selected_item));
            holder.mPriceTypeLayout.setBackgroundColor(mContext.getResources().getColor(R.color._color_selected_item));
        } else if (mChangedItemIndexList.contains(model.itemId)) {
            holder.mFullListItem.setBackgroundColor(mContext.getResources().getColor(R.color._color_changed_item));
            holder.mPriceTypeLayout.setBackgroundColor(mContext.getResources().getColor(R.color._color_changed_item));
        } else {
            holder.mFullListItem.setBackgroundColor(mContext.getResources().getColor(R.color._color_white));
            holder.mPriceTypeLayout.setBackgroundColor(mContext.getResources().getColor(R.color._color_white));
        }

        // The position tags on the comment icon and price-type layout are how onClick finds the
        // model for a clicked view.
        holder.mPosition = position;
        holder.mCommentIcon.setTag(position);
        holder.mPriceTypeLayout.setTag(position);

        uplImage = UPL.getUPLPriceCutHilightPentagon(model.itemId, false, mUplOLIdFilter);
        holder.mItemNameTextView.setText(model.itemName);
        if (holder.mPriceTypeNameLabel != null) {
            holder.mPriceTypeNameLabel.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_price_cut_price_type, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        }
        if(!TextUtils.isEmpty(model.priceTypeName)){
            holder.mPriceTypeName.setText(model.priceTypeName);
        } else {
            holder.mPriceTypeName.setText(R.string.label_price_cut_price_type_empty);
        }


        holder.mCommentIcon.setImageResource(TextUtils.isEmpty(model.comment) ? R.drawable._ic_comment_new
                : R.drawable._ic_comment_view);

        holder.mUplImageView.setImageDrawable(uplImage);
        holder.mUplImageView.setVisibility(uplImage == null ? View.GONE : View.VISIBLE);
        // Provisional; the enabled state is set again below from mEditEnabled and whether a price
        // is greater than zero.
        holder.mPriceTypeLayout.setEnabled(model.priceInit!= -1 || model.priceOut != -1 );

        /*store edit mode for specific values*/
        int editModePI = Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get();
        int editModePO = Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get();
        int editModeSQ = Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get();

        int obligationParameterPI = Preferences.getObj().I_PRICE_CUT_INPUT_PRICE_OBLIGATED.get();
        int obligationParameterPO = Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE_OBLIGATED.get();
        int obligationParameterSQ = Preferences.getObj().I_PRICE_CUT_SALES_VOLUME_OBLIGATED.get();

        // Each field has its own edit mode, checked against whether the row is a competitor
        // (concurrent) item.
        boolean allowToEditPI = allowEdit(editModePI, model.isConcurent);
        boolean allowToEditPO = allowEdit(editModePO, model.isConcurent);
        boolean allowToEditSQ = allowEdit(editModeSQ, model.isConcurent);


        boolean isPriceCutPIObligated = isPriceCutObligated(obligationParameterPI, model.isConcurent);
        boolean isPriceCutPOObligated = isPriceCutObligated(obligationParameterPO, model.isConcurent);
        boolean isPriceCutSQObligated = isPriceCutObligated(obligationParameterSQ, model.isConcurent);


        // Values are formatted with Locale.ENGLISH so the decimal separator is always a dot. For
        // example, 12.5 becomes "12.50". A quantity of 3 becomes "3.000" for a weight product and
        // "3" otherwise.
        String priceInit = String.format(Locale.ENGLISH,"%.2f", model.priceInit);
        String priceOut = String.format(Locale.ENGLISH,"%.2f", model.priceOut);
        String salOutQty = String.format(Locale.ENGLISH,model.isProductWeight ? "%.3f" : "%.0f", model.salOutQty);

        // An unset input price shows empty when it is required, so the user sees it must be
        // filled; otherwise it shows "0.00".
        if (model.priceInit == -1) {
            priceInit = isPriceCutPIObligated ? "" : String.format(Locale.ENGLISH,"%.2f", 0.0);
        }

        if (model.priceOut == -1) {
            priceOut = isPriceCutPOObligated ? "" : String.format(Locale.ENGLISH,"%.2f", 0.0);
        }

        if (model.salOutQty == -1) {
            salOutQty = isPriceCutSQObligated ? "" : String.format(Locale.ENGLISH,model.isProductWeight ? "%.3f" : "%.0f", 0.0);
        }
        //check control type
        holder.mPriceInitCalcBtn.setBackgroundResource(allowToEditPI && mEditEnabled ?
                (isPriceCutPIObligated ? R.drawable._ic_edit_calc_n : R.drawable._ic_edit_calc_o) :
                R.drawable._ic_edit_calc_disabled);
        holder.mPriceOutCalcBtn.setBackgroundResource(allowToEditPO && mEditEnabled ?
                (isPriceCutPOObligated ? R.drawable._ic_edit_calc_n : R.drawable._ic_edit_calc_o) :
                R.drawable._ic_edit_calc_disabled);
        holder.mSalOutQtyCalcBtn.setBackgroundResource(allowToEditSQ && mEditEnabled ?
                (isPriceCutSQObligated ? R.drawable._ic_edit_calc_n : R.drawable._ic_edit_calc_o) :
                R.drawable._ic_edit_calc_disabled);

        //set data, position tag and click listener
        initTextView(holder.mPriceInitCalcBtn, priceInit, this, holder.mPosition);
        initTextView(holder.mPriceOutCalcBtn, priceOut, this, holder.mPosition);
        initTextView(holder.mSalOutQtyCalcBtn, salOutQty, this, holder.mPosition);

        // hide fields that can't be edited at all
        if (Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get() == DENY_EDIT_ALL) {
            holder.mPriceInitCalcBtn.setVisibility(View.GONE);
        } else {
            initTextView(holder.mPriceInitCalcBtn, this, holder.mPosition);
        }
        if (Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get() == DENY_EDIT_ALL) {
            holder.mPriceOutCalcBtn.setVisibility(View.GONE);
        } else {
            initTextView(holder.mPriceOutCalcBtn, this, holder.mPosition);
        }
        if (Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get() == DENY_EDIT_ALL) {
            holder.mSalOutQtyCalcBtn.setVisibility(View.GONE);
        } else {
            initTextView(holder.mSalOutQtyCalcBtn, this, holder.mPosition);
        }

        // The price type can be chosen only once either price is above zero; unset (-1) and zero
        // both count as no price.
        boolean isPrice = model.priceInit > 0.0f || model.priceOut > 0.0f;
        holder.mCommentIcon.setEnabled(mEditEnabled);
        holder.mCommentIcon.setOnClickListener(mEditEnabled ? this : null);
        // This overrides the setEnabled above, adding the mEditEnabled condition and using > 0
        // instead of != -1.
        holder.mPriceTypeLayout.setEnabled(mEditEnabled && isPrice);
        holder.mPriceTypeLayout.setOnClickListener(mEditEnabled && isPrice ? this : null);
        // Only objectType 1 rows get a details button. INVISIBLE rather than GONE keeps the row
        // layout aligned.
        if (model.objectType == 1) {
            holder.mOpenDetails.setTag(position);
            holder.mOpenDetails.setOnClickListener(this);
            holder.mOpenDetails.setVisibility(View.VISIBLE);
        } else {
            holder.mOpenDetails.setOnClickListener(null);
            holder.mOpenDetails.setVisibility(View.INVISIBLE);
        }
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(holder.mItemNameTextView,
                model.hasContent ? R.drawable._ic_attachment : 0, 0, 0, 0);
        holder.mPriceTypeName.setTextColor(isPrice ?
                mContext.getResources().getColor(R.color.c__text_color_950) :
                mContext.getResources().getColor(R.color.c__text_color_600));
        if (!isPrice) holder.mPriceTypeName.setText(R.string.label_price_cut_price_type_empty);

        // Only the row whose item id matches the stored selection gets a highlighted calculator;
        // its other two are reset so a recycled view does not keep an old highlight.
        if (mSelectedViewWithId.checkId(model.itemId)) {
            if( mSelectedViewWithId.checkField(PRICE_CUT_INPUT_PRICE_SELECTED) ){
                holder.mPriceInitCalcBtn.setSelected();
                holder.mPriceOutCalcBtn.resetSelection();
                holder.mSalOutQtyCalcBtn.resetSelection();
            } else if (mSelectedViewWithId.checkField(PRICE_CUT_OUTPUT_PRICE_SELECTED)){
                holder.mPriceOutCalcBtn.setSelected();
                holder.mPriceInitCalcBtn.resetSelection();
                holder.mSalOutQtyCalcBtn.resetSelection();
            } else if ( mSelectedViewWithId.checkField(PRICE_CUT_SAL_OUT_QTY_SELECTED)){
                holder.mSalOutQtyCalcBtn.setSelected();
                holder.mPriceInitCalcBtn.resetSelection();
                holder.mPriceOutCalcBtn.resetSelection();
            }

        } else {
            holder.mPriceInitCalcBtn.resetSelection();
            holder.mSalOutQtyCalcBtn.resetSelection();
            holder.mPriceOutCalcBtn.resetSelection();
        }

        // The image is requested by product id and content type through the app's Glide module,
        // with the placeholder used both while loading and on error; the image is tagged with the
        // position for onClick.
        if (mShowMiniatures) {
            holder.cvImage.setVisibility(View.VISIBLE);
            GlideApp.with(view.getContext())
                    .load((new EntityId(model.itemId, ContentTypes.Products.getValue())))
                    .placeholder(R.drawable.ic_image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .error(R.drawable.ic_image_placeholder)
                    .into(holder.ivProductImage);
            holder.ivProductImage.setTag(position);
            holder.ivProductImage.setOnClickListener(this);
        } else {
            holder.cvImage.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int i) {
        // Every row reports -1, so the list has no stable ids.
        return -1;
    }
    /**
     * The first block runs only with a listener: it reports the click, copies the model as the
     * change baseline, highlights the row and, for a calculator button, takes that field's edit
     * mode. The second switch handles the price-type layout and comment icon whether or not a
     * listener is set.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // Every clickable view in a row carries its position as an Integer tag, which this
            // cast relies on.
            mListener.onItemSelected(v, (Integer) v.getTag());
            //register changed
            Integer position = (Integer) v.getTag();
            PriceCutModel model = getItem(position);
            mCurrentModel = model.copy();

            // Starts at 0, which equals ALLOW_EDIT_ALL. For views other than the three
            // calculators, allowEdit below therefore passes and the selection is stored with
            // NOTHING_SELECTED.
            int maxLiveLength = 0;
            NumPadSelectedData.SelectedField field = NumPadSelectedData.SelectedField.NOTHING_SELECTED;

            if (position != null) {
                setSelection(model.itemId);
            }

            switch ( v.getId() ){
                case R.id.item_price_cut_row_price_init_layout:
                    // The field's edit-mode preference is stored here and passed to allowEdit
                    // below.
                    maxLiveLength = Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get();
                    field = PRICE_CUT_INPUT_PRICE_SELECTED;
                    break;
                case R.id.item_price_cut_row_price_out_layout:
                    maxLiveLength = Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get();
                    field = PRICE_CUT_OUTPUT_PRICE_SELECTED;
                    break;
                case R.id.item_price_cut_row_salout_qty_layout:
                    maxLiveLength = Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get();
                    field = PRICE_CUT_SAL_OUT_QTY_SELECTED;
                    break;
                case R.id.row_frg_distribution_details:
                    mListener.onDetailsClick(position);
                    break;
                case R.id.iv_image:
                    showImageDialog(
                            v.getContext(),
                            model.itemName,
                            model.itemId
                    );
                    break;
            }
            /*select the field only if its edit mode allows editing*/
            if (allowEdit(maxLiveLength, model.isConcurent)  ) {
                mSelectedViewWithId.setSelection(field, model.itemId);
                // Attaches the shared selection object to the clicked view under a dedicated tag
                // key, where code reading that key can find the selected field and item.
                v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
                notifyDataSetChanged();
            }

        }

        switch (v.getId()) {

            // Opens the price-type picker seeded with the row's current type id. The callback is
            // attached only when editing is allowed, so a picker shown in read-only mode reports
            // nothing back.
            case R.id.item_price_cut_price_type_layout:
                int position = (Integer) v.getTag();
                PriceTypeMultiLevelDialogFragment dialog = PriceTypeMultiLevelDialogFragment
                        .getInstance(position, getItem(position).priceTypeId);
                dialog.setOnItemPriceTypeListener(mEditEnabled ? this : null);
                dialog.show(PriceCutFragment.fragment, "dialog");
                break;
            case R.id.item_price_cut_row_item_comment_icon:
                if (mListener != null)
                    mListener.onChangedComment((Integer) v.getTag());
                break;
        }
    }

    /**
     * Shows the product image popup again for a stored product id, such as the one from
     * getImageDialogProductId; does nothing when the id is null or empty.
     */
    public void setupVisibleImageDialog(Context context, String name, String productId) {
        if (!TextUtils.isEmpty(productId)) {
            showImageDialog(
                    context,
                    name,
                    productId
            );
        }
    }

    public String getImageDialogProductName() {
        return mImageDialogProductName;
    }

    public String getImageDialogProductId() {
        return mImageDialogProductId;
    }


    /**
     * Dismisses any popup already open so only one is shown. It then records the product so the
     * getters report what is open; the dismiss listener clears those values.
     */
    private void showImageDialog(Context context, String name, String productId) {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
        mImageDialogProductName = name;
        mImageDialogProductId = productId;
        ImageDetailPopup imDetailPopup = new ImageDetailPopup();
        popup = imDetailPopup.getPopup(context, name, productId, ContentTypes.Products.getValue());
        popup.setOnDismissListener(dialog -> {
            mImageDialogProductName = "";
            mImageDialogProductId = null;
        });
    }

    public String getSelection() {
        return mSelection;
    }

    /**
     * Re-binds all rows so the old and new selected rows repaint.
     */
    public void setSelection(String selection) {
        this.mSelection = selection;
        notifyDataSetChanged();
    }

    public ArrayList<String> getChangedItemIndexList() {
        return mChangedItemIndexList;
    }

    /**
     * Keeps the given list itself as the changed-id set, so later additions go into the caller's
     * list.
     */
    public void setChangedItemIndexList(ArrayList<String> list) {
        this.mChangedItemIndexList = list;
    }

    /**
     * Must follow an onClick, since mCurrentModel is null until then. An unset baseline counts as
     * 0, so entering 0 in an empty field does not mark the item changed, but 0 to 5.5 does.
     */
    public void priceInitVerifyChanges(double result) {
        double value = mCurrentModel.priceInit;
        if (value == -1) {
            value = 0f;
        }
        if (value != result) {
            addChangedModelToList(mCurrentModel.itemId);
        }
    }

    public void priceOutVerifyChanges(double result) {
        double value = mCurrentModel.priceOut;
        if (value == -1) {
            value = 0f;
        }
        if (value != result) {
            addChangedModelToList(mCurrentModel.itemId);
        }
    }

    public void salOutVerifyChanges(double result) {
        double value = mCurrentModel.salOutQty;
        if (value == -1) {
            value = 0f;
        }
        if (value != result) {
            addChangedModelToList(mCurrentModel.itemId);
        }
    }

    /**
     * Guards against duplicates so each item id appears once however often it is marked.
     */
    private void addChangedModelToList(String changedItemId) {
        if (!this.mChangedItemIndexList.contains(changedItemId)) {
            this.mChangedItemIndexList.add(changedItemId);
        }
    }

    /**
     * Sets tag and listener through the matching two-argument overload, then the text.
     */
    private void initTextView(TextView textView, String value, OnClickListener listener, int position) {
        initTextView(textView, listener, position);
        textView.setText(value);
    }

    private void initTextView(CalcButton calcView, String value, OnClickListener listener, int position) {
        initTextView(calcView, listener, position);
        calcView.setText(value);
    }

    /**
     * The position tag is what onClick reads. No listener is attached when editing is disabled, so
     * the view ignores taps.
     */
    private void initTextView(TextView textView, OnClickListener listener, int position) {
        textView.setTag(position);
        textView.setOnClickListener(!mEditEnabled ? null : listener);
    }

    private void initTextView(CalcButton calcView, OnClickListener listener, int position) {
        calcView.setTag(position);
        calcView.setOnClickListener(!mEditEnabled ? null : listener);
    }

    /**
     * Forwards the picked type from the dialog to the host listener.
     */
    @Override
    public void onChangedPriceType(String name, Integer id) {
        if (mListener != null)
            mListener.onPriceCutTypeSelected(name, id);
    }

    /**
     * Mode 0 allows every row, 1 only competitor rows, 2 only own rows, and 3 none. Values above 3
     * also allow, while DEFAULT_VALUE (-1) and other negatives deny. For example, mode 2 with
     * isConcurent true returns false.
     */
    public boolean allowEdit(int maxLength, boolean isConcurent) {
        return (maxLength == ALLOW_EDIT_CONCURRENT && isConcurent)
                || (maxLength == ALLOW_EDIT_OWN && !isConcurent)
                || (maxLength == ALLOW_EDIT_ALL)
                || maxLength > DENY_EDIT_ALL;
    }

    /**
     * Uses the same codes as allowEdit: 0 makes the field required for every row, 1 only for
     * competitor rows, 2 only for own rows. Any other value, including 3 and values above it,
     * makes it optional.
     */
    public boolean isPriceCutObligated(int parametrValue, boolean isCompetitorSku) {

        return  (parametrValue == ALLOW_EDIT_ALL)
                || (parametrValue == ALLOW_EDIT_CONCURRENT && isCompetitorSku)
                || (parametrValue == ALLOW_EDIT_OWN && !isCompetitorSku);


    }
}
