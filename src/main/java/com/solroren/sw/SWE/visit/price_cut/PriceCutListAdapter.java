/*
 * Binds price-cut rows from a database-backed collection into list rows showing an item name, an
 * optional highlight image, three editable values (input price, output price, sold quantity), a
 * price type and a comment. Each value's text view and button store the row position as their tag.
 * Shared click listeners read that tag, fetch the row's model and, if the preference edit mode
 * allows it for own or concurrent items, open the calculator through CalculatorHelper. A long
 * press on a product row opens its product info dialog. A comment edit is saved through DbPriceCut
 * and then the list is refreshed through the callback.
 */
package com.solroren.sw.SWE.visit.price_cut;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.binders.UPL;
import com.solroren.sw.SWE.calculator.CalculatorConsts;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.dialogs.EditDialog;
import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.enums.EUplObjectType;
import com.solroren.sw.SWE.upl.UPLHilightProvider;
import com.solroren.sw.SWE.visit.price_cut.db.DbPriceCut;
import com.solroren.sw.SWE.visit.price_cut.db.PriceCutModel;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

import java.util.Locale;

@Deprecated
public class PriceCutListAdapter extends DbCollectionAdapter<PriceCutModel> {

    /**
     * Edit-mode values compared with preference values in allowEdit; DENY_EDIT_ALL matches none of
     * its branches, and in bindView it hides the field and its button.
     */
    public static final int DENY_EDIT_ALL = 3;
    public static final int ALLOW_EDIT_ALL = 0;
    public static final int ALLOW_EDIT_CONCURENT = 1;
    public static final int ALLOW_EDIT_OWN = 2;

    /**
     * Passed to CalculatorHelper at construction and to DbPriceCut when a comment is saved.
     */
    private final long mOutletId;
    /**
     * Shared by every value text view and button; the position comes from the tag set in
     * initTextView or initButton, so it reflects the row's latest bind.
     */
    private View.OnLongClickListener mItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final int position = (Integer) v.getTag();
            PriceCutModel itemModel = getItem(position);
            // Non-product rows do nothing here; showPriceCutDialog checks the type again through
            // fromInt before opening anything.
            if (itemModel.objectType == EUplObjectType.eUplObjectTypeProducts.getValue()) {
                showPriceCutDialog(itemModel);
            }
            // Returns true even for non-product rows, so the long press always counts as handled.
            return true;
        }
    };
    private GT_SWCalculator.IRefreshListCallback mRefreshCallback;
    /**
     * Built once per adapter; in the code shown it is only asked to show the calculator for an
     * element constant and a row position.
     */
    private final CalculatorHelper mCalculatorHelper;

    public PriceCutListAdapter(Context context, Cursor cursor, long outletId, GT_SWCalculator.IRefreshListCallback refreshCallback, boolean isNewVisit) {
        super(context, cursor);
        mOutletId = outletId;
        mRefreshCallback = refreshCallback;
        // Requires the context to be a support FragmentActivity; any other context fails with a
        // ClassCastException here.
        mCalculatorHelper = new CalculatorHelper((FragmentActivity) mContext, outletId, this, mRefreshCallback, isNewVisit);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        final ViewHolder viewHolder = new ViewHolder();
        final View priceCutRow = LayoutInflater.from(mContext).inflate(R.layout.item_price_cut_row_old, null);
        viewHolder.mUplImageView = (ImageView) priceCutRow.findViewById(R.id.item_price_cut_row_upl_image);
        viewHolder.mItemNameTextView = (TextView) priceCutRow.findViewById(R.id.item_price_cut_row_item_name);
        viewHolder.mPriceInitTextView = (TextView) priceCutRow.findViewById(R.id.item_price_cut_row_price_init);
        viewHolder.mPriceOutTextView = (TextView) priceCutRow.findViewById(R.id.item_price_cut_row_price_out);
        viewHolder.mSalOutQtyTextView = (TextView) priceCutRow.findViewById(R.id.item_price_cut_row_salout_qty);
        viewHolder.mInputPriceButton = (Button) priceCutRow.findViewById(R.id.item_price_cut_row_input_price);
        viewHolder.mOutputPriceButton = (Button) priceCutRow.findViewById(R.id.item_price_cut_row_output_price);
        viewHolder.mSaloutButton = (Button) priceCutRow.findViewById(R.id.item_price_cut_row_salout);
        viewHolder.mPriceTypeLayout = (LinearLayout) priceCutRow.findViewById(R.id.item_price_cut_row_price_type_layout);
        viewHolder.mPriceTypeNameTextView = (TextView) priceCutRow.findViewById(R.id.item_price_cut_row_price_type);
        viewHolder.mCommentLayout = (LinearLayout) priceCutRow.findViewById(R.id.item_price_cut_row_comment_layout);
        viewHolder.mCommentTextView = (TextView) priceCutRow.findViewById(R.id.item_price_cut_row_comment);
        // The holder travels with the row so bindView can reuse these lookups instead of searching
        // the views again.
        priceCutRow.setTag(viewHolder);
        return priceCutRow;
    }

    @Override
    protected void bindView(final View view, final int position) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        final PriceCutModel cutItemModel = mCollection.getItem(position);
        // Recycled rows get a new position on each bind; the listeners read it at click time, so
        // they act on the item now shown.
        viewHolder.mPosition = position;

        //UPL
        UPLHilightProvider.UPLHilightItem uplHiliteItem = UPL.getUPLHilightItem(cutItemModel.itemId, cutItemModel.uplId);
        Drawable uplDrawable = null;
        if (uplHiliteItem != null) {
            uplDrawable = UPL.getUPLDrawable(uplHiliteItem.foreColor, uplHiliteItem.backColor);
        }
        viewHolder.mUplImageView.setImageDrawable(uplDrawable);
        // Hiding the image when there is no highlight stops a recycled row from showing the
        // previous item's drawable.
        viewHolder.mUplImageView.setVisibility(uplDrawable == null ? View.GONE : View.VISIBLE);

        //Item name
        viewHolder.mItemNameTextView.setText(cutItemModel.itemName);

        // Obligation modes are read on every bind and only matter when a value is -1 (not
        // entered).
        final int priceInitGotClicks = Preferences.getObj().I_PRICE_CUT_INPUT_PRICE_OBLIGATED.get();
        final int priceOutGotClicks = Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE_OBLIGATED.get();
        final int priceQtyGotClicks = Preferences.getObj().I_PRICE_CUT_SALES_VOLUME_OBLIGATED.get();
        String priceInitOnView = String.format(Locale.ENGLISH, "%.2f", cutItemModel.priceInit);
        String priceOutOnView = String.format(Locale.ENGLISH, "%.2f", cutItemModel.priceOut);
        // Weight products show three decimals and others show none; for example, 1.25 shows as
        // "1.250" for a weight product and "1" otherwise.
        String volumeOnView = String.format(Locale.ENGLISH, cutItemModel.isProductWeight ? "%.3f" : "%.0f", cutItemModel.salOutQty);
        // -1 marks a missing value: an obligated field shows empty text, otherwise "0.00". For
        // example, with mode 1 and a non-concurrent item, isPriceCutObligated returns false, so
        // the row shows "0.00".
        if (cutItemModel.priceInit == -1) {
            if (isPriceCutObligated(priceInitGotClicks, cutItemModel.isConcurent)) {
                priceInitOnView = "";
            } else {
                priceInitOnView = String.format(Locale.ENGLISH, "%.2f", 0D);
            }
        }
        if (cutItemModel.priceOut == -1) {
            if (isPriceCutObligated(priceOutGotClicks, cutItemModel.isConcurent)) {
                priceOutOnView = "";
            } else {
                priceOutOnView = String.format(Locale.ENGLISH, "%.2f", 0D);
            }
        }
        if (cutItemModel.salOutQty == -1) {
            if (isPriceCutObligated(priceQtyGotClicks, cutItemModel.isConcurent)) {
                volumeOnView = "";
            } else {
                volumeOnView = String.format(Locale.ENGLISH, cutItemModel.isProductWeight ? "%.3f" : "%.0f", 0D);
            }
        }
        //Price initial
        initTextView(viewHolder.mPriceInitTextView, priceInitOnView, mInputPriceClickListener, viewHolder.mPosition);

        //Price output
        initTextView(viewHolder.mPriceOutTextView, priceOutOnView, mOutputPriceClickListener, viewHolder.mPosition);

        //Sales output quantity
        initTextView(viewHolder.mSalOutQtyTextView, volumeOnView, mSalOutClickListener, viewHolder.mPosition);

        //if input price disabled
        if (Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get() == DENY_EDIT_ALL) {
            // Both the value and its button are hidden, so the field can't be opened from this
            // row.
            viewHolder.mPriceInitTextView.setVisibility(View.GONE);
            viewHolder.mInputPriceButton.setVisibility(View.GONE);
        } else {
            // The button gets the same listener and position tag as the value text, so tapping
            // either one opens the same calculator element.
            initButton(viewHolder.mInputPriceButton, mInputPriceClickListener, viewHolder.mPosition);
        }

        //if output price disabled
        if (Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get() == DENY_EDIT_ALL) {
            viewHolder.mPriceOutTextView.setVisibility(View.GONE);
            viewHolder.mOutputPriceButton.setVisibility(View.GONE);
        } else {
            initButton(viewHolder.mOutputPriceButton, mOutputPriceClickListener, viewHolder.mPosition);
        }

        //if sales output quantity disabled
        if (Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get() == DENY_EDIT_ALL) {
            viewHolder.mSalOutQtyTextView.setVisibility(View.GONE);
            viewHolder.mSaloutButton.setVisibility(View.GONE);
        } else {
            initButton(viewHolder.mSaloutButton, mSalOutClickListener, viewHolder.mPosition);
        }

        //Price type name
        final PriceCutModel priceCutModel = cutItemModel;
        // Unlike the value fields, the price type opens the calculator without an allowEdit check.
        viewHolder.mPriceTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_PRICE_CUT_TYPE, viewHolder.mPosition, null);
            }
        });
        viewHolder.mPriceTypeNameTextView.setText(cutItemModel.priceTypeName);

        //Comment
        viewHolder.mCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the model captured during this bind, not a fresh lookup by position.
                showEvaluationDialogEdit(priceCutModel);
            }
        });
        viewHolder.mCommentTextView.setText(cutItemModel.comment);
    }

    /**
     * Sets the text, the position tag and both listeners in one place, so a text view and its
     * button behave the same way.
     */
    private void initTextView(TextView textView, String text, View.OnClickListener clickListener, int tag) {
        textView.setText(text);
        textView.setTag(tag);
        textView.setOnClickListener(clickListener);
        textView.setOnLongClickListener(mItemLongClickListener);
    }

    private void initButton(Button button, View.OnClickListener clickListener, int tag) {
        button.setTag(tag);
        button.setOnClickListener(clickListener);
        button.setOnLongClickListener(mItemLongClickListener);
    }

    private View.OnClickListener mInputPriceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must be an Integer set by initTextView or initButton, or the cast fails.
            final int position = (Integer) v.getTag();
            final PriceCutModel model = getItem(position);
            // Permission comes from the input-price preference and the row's concurrent flag; when
            // it is denied, the click does nothing.
            final boolean priceCanBeChanged = allowEdit(Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get(), model.isConcurent);
            if (priceCanBeChanged) {
                mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_INPUT_PRICE, position, null);
            }
        }
    };
    private View.OnClickListener mOutputPriceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = (Integer) v.getTag();
            final PriceCutModel model = getItem(position);
            // Same flow as the input price listener, but checked against the output-price edit
            // mode.
            final boolean priceCanBeChanged = allowEdit(Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get(), model.isConcurent);
            if (priceCanBeChanged) {
                mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_OUTPUT_PRICE, position, null);
            }
        }
    };
    private View.OnClickListener mSalOutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = (Integer) v.getTag();
            final PriceCutModel model = getItem(position);
            // Same flow again, gated by the sales-volume edit mode.
            final boolean priceCanBeChanged = allowEdit(Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get(), model.isConcurent);
            if (priceCanBeChanged) {
                mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_SALOUT, position, null);
            }
        }
    };

    /**
     * A null row is ignored, and only product rows open a dialog. itemId is a string parsed as an
     * int, so a non-numeric id throws a NumberFormatException.
     */
    public void showPriceCutDialog(PriceCutModel rowModel) {
        if (rowModel != null) {
            final int uplObjectId = rowModel.objectType;
            if (EUplObjectType.fromInt(uplObjectId) == EUplObjectType.eUplObjectTypeProducts) {
                showProductDialog(Integer.parseInt(rowModel.itemId));
            }
        }
    }

    private void showProductDialog(int itemId) {
        ProductInfoFragment dialog = ProductInfoFragment.getInstance(itemId, -1, null);
        String tag = ProductInfoFragment.class.getSimpleName();
        // The dialog is shown through the androidx fragment manager and tagged with the fragment's
        // simple class name.
        dialog.show(((androidx.fragment.app.FragmentActivity) mContext).getSupportFragmentManager(), tag);
    }

    /**
     * Caches the row's child views and the position of its latest bind.
     */
    private static class ViewHolder {

        ImageView mUplImageView;
        TextView mItemNameTextView;
        TextView mPriceInitTextView;
        TextView mPriceOutTextView;
        TextView mSalOutQtyTextView;
        Button mInputPriceButton;
        Button mOutputPriceButton;
        Button mSaloutButton;
        LinearLayout mPriceTypeLayout;
        TextView mPriceTypeNameTextView;
        LinearLayout mCommentLayout;
        TextView mCommentTextView;

        int mPosition;
    }

    /**
     * Opens a multi-line text editor without suggestions, prefilled with the current comment and
     * titled with the item name. On accept it writes the row's bound prices, quantity and price
     * type together with the new comment, then refreshes the list.
     */
    public void showEvaluationDialogEdit(final PriceCutModel rowModel) {

        String editText = rowModel.comment;

        final EditDialog editDialog = new EditDialog(mContext);
        EditDialog.EditTextParams editTextParams = new EditDialog.EditTextParams(false, 500, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT, null);
        editDialog.setOnAcceptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before saving, and the list refresh runs only after the
                // database write.
                editDialog.dismiss();
                DbPriceCut.priceCutItemChanged(mOutletId, rowModel.itemId, rowModel.priceInit, rowModel.priceOut, rowModel.salOutQty, rowModel.priceTypeId, (String) editDialog.getValue());
                mRefreshCallback.refreshList();
            }
        });

        editDialog.show(rowModel.itemName, editText, editTextParams);
    }

    /**
     * Whether the price cut field may be edited for the item
     *
     * @param editMode     one of ALLOW_EDIT_ALL, ALLOW_EDIT_CONCURENT, ALLOW_EDIT_OWN and DENY_EDIT_ALL
     * @param isConcurrent cut item is concurrent rate or not
     */
    public boolean allowEdit(int editMode, boolean isConcurrent) {
        // && binds tighter than ||. For example, mode 1 with a concurrent item gives true, mode 2
        // with a concurrent item gives false, mode 0 always gives true, and mode 3 always gives
        // false.
        return editMode == ALLOW_EDIT_CONCURENT && isConcurrent
            || editMode == ALLOW_EDIT_OWN && !isConcurrent
            || editMode == ALLOW_EDIT_ALL;
    }

    /**
     * Whether the price cut field is obligated to be entered
     *
     * @param obligationMode 0 for all items, 1 for concurrent items, 2 for own items
     * @param isConcurrent   cut item is concurrent rate or not
     */
    public boolean isPriceCutObligated(int obligationMode, boolean isConcurrent) {
        // Uses the same numbering as the ALLOW constants; any mode other than 0, 1 or 2 (such as
        // 3) gives false, so that field is never treated as obligated.
        boolean result = false;
        if (obligationMode == 0) {
            result = true;
        } else if (obligationMode == 1) {
            if (isConcurrent) {
                result = true;
            }
        } else if (obligationMode == 2) {
            if (!isConcurrent) {
                result = true;
            }
        }
        return result;
    }
}
