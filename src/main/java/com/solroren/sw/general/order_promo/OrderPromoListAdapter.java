/*
 * Shows an order's promos and their bonus products in one RecyclerView, with record type 0 drawn
 * as a promo row and any other type as a bonus product row. Every user change is written straight
 * to DbOrderPromo, and then refresh() runs the caller's refresh callback, which is posted when the
 * RecyclerView is in the middle of a layout pass. mActivePromos, reloaded after each apply or
 * unapply, decides which promos can be ticked and which count as applied. mCallbacksLocked is held
 * during binding so that the listeners ignore the setChecked and setText calls the bind makes
 * itself. One shared NumPad edits activation counts, and its lifecycle callback records whether it
 * is open, so tapping another row while it is open first saves the previous promo's value.
 */
package com.solroren.sw.general.order_promo;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.promo.PromoModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.compat.widgets.SmartOnClickListener;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.StringUtils;
import com.solroren.sw.general.order_promo.db.DbOrderPromo;

import java.util.List;
import java.util.Map;

public class OrderPromoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final Context mContext;
    private final long mOrderNo;
    private final PromoCallback mInfoClickListener;
    private final Runnable mRefreshListCallback;

    private List<PromoModel> mCollection;

    /**
     * Filled from DbOrderPromo.getApplicablePromos in the constructor and after each apply or
     * unapply; a promo id missing from the map makes that row's checkbox disabled and forced off.
     */
    private Map<Long, Boolean> mActivePromos;                   // stores applicable promos and whether they are applied

    /**
     * Read once when the adapter is built; in auto mode the promo checkbox is disabled, a tick can
     * never be removed, and applied rows get their own background colour.
     */
    private final boolean mIsAutoMode = DbOrderPromo.isPromoModeAuto();

    /**
     * Set by the info button; the brand-coloured selector bar shows on this promo only while
     * mEnableSelectedItem is also true.
     */
    private long mSelectedPromo;                                      // stores current promo-id
    private boolean mEnableSelectedItem = false;

    private final InputMethodManager mIMM;                      // keyboard focus

    private NumPad mNumPad;
    /**
     * Promo whose count the open NumPad is editing; the done listener and the row-switch save both
     * read it, and closeCalc resets it to 0.
     */
    private long mNumPadSelectedPromo;
    /**
     * True from the NumPad's onCreate until its onDismiss, meaning a keypad is on screen.
     */
    private boolean mNumPadLocked = false;

    // using this flag we do not process callbacks on binding
    private volatile boolean mCallbacksLocked;

    private View mRootContainer;

    /**
     * One to nine digits only, so no sign or empty value; the largest, 999999999, still fits in an
     * int.
     */
    private final static String REGEX_COUNT = "^\\d{1,9}$";

    private RecyclerView mRecyclerView;

    @Override
    public int getItemViewType(int position) {
        // The view type is the model's record type, and onCreateViewHolder maps 0 to the promo
        // layout and every other value to the product layout.
        return mCollection.get(position).mRecordType;
    }

    /**
     * RecyclerView throws if it is notified while computing layout, so in that case the
     * notification is posted; with no RecyclerView set, the list is swapped but nothing is
     * notified.
     */
    public void setItems(List<PromoModel> items) {
        mCollection = items;
        if (mRecyclerView != null) {
            if (!mRecyclerView.isComputingLayout()) {
                notifyDataSetChanged();
            } else {
                mRecyclerView.post(() -> notifyDataSetChanged());
            }
        }
    }

    /**
     * Receives the promo id when a promo row's info button is tapped.
     */
    interface PromoCallback {
        void onClick(long promoId);
    }

    class PromoViewHolder extends RecyclerView.ViewHolder {

        private final TextView mPromoName;
        private final TextView mPeriod;
        private final TextView mPromoMechanic;
        private final TextView mActCountLabel;
        private final ImageView mInfoButton;
        private final CheckBox mItemCheckBox;
        private final View mItemSelector;
        private final CalcButton mActCountCalcButton;
        private final ConstraintLayout mRootLayout;

        public PromoViewHolder(View container) {
            super(container);
            mPromoName = container.findViewById(R.id.item_order_promo_row_name);
            mPeriod = container.findViewById(R.id.item_order_promo_row_period);
            mPromoMechanic = container.findViewById(R.id.item_order_promo_row_mechanic);
            mActCountLabel = container.findViewById(R.id.item_order_promo_row_act_cnt_label);
            mInfoButton = container.findViewById(R.id.item_order_promo_row_info);
            mItemCheckBox = container.findViewById(R.id.item_order_promo_row_check);
            mItemSelector = container.findViewById(R.id.item_order_promo_row_item_selector);
            mActCountCalcButton = container.findViewById(R.id.item_order_promo_row_act_cnt);
            mRootLayout = container.findViewById(R.id.item_order_promo_row_layout);
        }
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {

        private final TextView mProductName;
        public EditText mProductQty;
        private final CheckBox mItemCheckBox;
        private ConstraintLayout mRootLayout;

        public ProductViewHolder(View container) {
            super(container);
            mProductName = container.findViewById(R.id.item_order_promo_row_name);
            mProductQty = container.findViewById(R.id.item_warehouse_row_qty);
            mItemCheckBox = container.findViewById(R.id.item_order_promo_row_check);
            mRootLayout = container.findViewById(R.id.item_order_promo_row_layout);
        }
    }

    /**
     * Applicable promos are loaded here because the first bindViewPromo reads mActivePromos right
     * away.
     */
    public OrderPromoListAdapter(Context context, List<PromoModel> collection, long orderNo,
                                 PromoCallback infoClick, long selectedPromo, Runnable refreshCallback, View rootView) {
        super();

        mContext = context;
        mOrderNo = orderNo;
        mCollection = collection;
        mInfoClickListener = infoClick;
        mRefreshListCallback = refreshCallback;
        mSelectedPromo = selectedPromo;

        mRootContainer = rootView;

        // Used to force the soft keyboard up when a quantity field gains focus and to hide it on
        // Done.
        mIMM = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        updatePromos();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == 0) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_order_promo_list_row, parent, false);
            vh = new PromoViewHolder(v);
        } else {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_order_promo_bonus_product_row, parent, false);
            vh = new ProductViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Binding calls setChecked and setText on views that already have listeners attached, so
        // the flag stops those listeners from writing to the database or triggering a refresh.
        mCallbacksLocked = true;

        PromoModel model = mCollection.get(position);

        if (model.mRecordType == 0) {
            bindViewPromo((PromoViewHolder) holder, model);
        } else {
            bindViewProduct((ProductViewHolder) holder, model);
        }

        mCallbacksLocked = false;
    }

    @Override
    public int getItemCount() {
        return mCollection.size();
    }


    private void bindViewProduct(ProductViewHolder holder, PromoModel model) {
        holder.mProductName.setText(model.mProductName);

        // INVISIBLE rather than GONE keeps the row's layout the same whether or not the product is
        // selected.
        if (model.mSelected) {
            holder.mProductQty.setVisibility(View.VISIBLE);
            holder.mProductQty.setText(Integer.toString(model.mQuantity));
        } else {
            holder.mProductQty.setVisibility(View.INVISIBLE);
        }
        // Quantity can be typed only when the model allows bonus editing and the product is
        // selected.
        holder.mProductQty.setEnabled(model.mEditBonusQuantity && model.mSelected);

        // Work is posted so it runs after the focus change finishes; the cursor goes to the end of
        // the text and the keyboard is forced open.
        holder.mProductQty.setOnFocusChangeListener((v, hasFocus) -> {
            if (mCallbacksLocked || !hasFocus) return;
            v.post(() -> {
                final EditText edit = ((EditText) v);
                edit.setSelection(edit.getText().length());
                mIMM.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
            });
        });

        // Only the IME Done action is handled; any other action returns false and is left to the
        // default handling.
        holder.mProductQty.setOnEditorActionListener((v, actionId, event) -> {
            if (mCallbacksLocked || actionId != EditorInfo.IME_ACTION_DONE) return false;
            mIMM.hideSoftInputFromWindow(v.getWindowToken(), 0);
            ((EditText) v).clearFocus();
            // Starts from the stored quantity, so empty or non-numeric text writes the old value
            // back instead of failing.
            int qty = model.mQuantity;
            try {
                qty = Integer.parseInt(v.getText().toString());
            } catch (NumberFormatException ignored) { }

            // With mMaxAvailQty 10, typing 12 shows a snackbar and writes nothing, while typing 8
            // stores 8; refresh runs in both cases.
            if (qty > model.mMaxAvailQty) {
                String message;
                // mUseMaxBonusProductQty picks the message: one names only the available maximum,
                // the other names the maximum and mAllQty.
                if (model.mUseMaxBonusProductQty) {
                    message = mContext.getString(R.string.label_promo_bonus_product_qty_max_amount_available,
                            model.mMaxAvailQty);
                } else {
                    message = mContext.getString(R.string.label_promo_bonus_product_qty_limit_exceeded,
                            model.mMaxAvailQty, model.mAllQty);
                }
                showError(v, message);
            } else {
                DbOrderPromo.productSelectionChange(mOrderNo, model.mPromoId, model.mProduct_Id, model.mSelected, qty);
            }
            refresh();
            return true;
        });

        holder.mItemCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mCallbacksLocked) return;
            boolean checked = buttonView.isChecked();
            buttonView.setChecked(checked);
            // With a stored quantity of 15 and a maximum of 10, checking writes 10; unchecking, or
            // a quantity within the limit, passes null as the quantity.
            if (checked && model.mQuantity > model.mMaxAvailQty) {
                DbOrderPromo.productSelectionChange(mOrderNo, model.mPromoId, model.mProduct_Id, checked,
                        model.mMaxAvailQty);
            } else {
                DbOrderPromo.productSelectionChange(mOrderNo, model.mPromoId, model.mProduct_Id, checked, null);
            }
            refresh();
        });
        // The listener is set before setChecked, so mCallbacksLocked is what keeps this
        // programmatic check from writing to the database.
        holder.mItemCheckBox.setEnabled(!model.mDisabled);
        holder.mItemCheckBox.setChecked(model.mSelected);


    }

    private void bindViewPromo(PromoViewHolder holder, PromoModel model) {
        holder.mPromoName.setText(model.mPromoName);
        holder.mPeriod.setText(model.mDateFrom + " - " + model.mDateTo);
        // The preference chooses between the promo comment, parsed as HTML and shortened, and the
        // plain mechanic text.
        CharSequence text = Preferences.getObj().B_USE_INBEV_PROMO.get() ?
                ellipsizeHtmlText(model.mPromoComment) : model.mPromoMechanic;
        holder.mPromoMechanic.setText(text);

        holder.mItemSelector.setBackgroundColor(mContext.getResources().getColor(R.color._color_brand, null));
        holder.mItemSelector.setVisibility(mEnableSelectedItem && mSelectedPromo == model.mPromoId ? View.VISIBLE : View.INVISIBLE);
        // Records the tapped promo and rebinds every row so that the selector bar moves to it.
        holder.mInfoButton.setOnClickListener(view -> {
            if (mCallbacksLocked) return;
            mSelectedPromo = model.mPromoId;
            mInfoClickListener.onClick(model.mPromoId);
            notifyDataSetChanged();
        });

        // A promo that cannot be applied is always forced back off. For one that can, auto mode or
        // a new tick keeps it checked and applies it if not yet applied, using the interactive
        // bonus variant when mBonusProductSelect is set. An untick in manual mode removes an
        // applied promo. Only an actual apply or unapply reloads mActivePromos and refreshes.
        holder.mItemCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mCallbacksLocked) return;
            boolean existsActive = mActivePromos.containsKey(model.mPromoId);
            boolean applied = existsActive && mActivePromos.get(model.mPromoId);
            if (existsActive) {
                if (mIsAutoMode || buttonView.isChecked()) {
                    buttonView.setChecked(true);
                    if (!applied) {
                        if (model.mBonusProductSelect)
                            DbOrderPromo.applyInteractiveBonusPromo(mOrderNo, model.mPromoId);
                        else
                            DbOrderPromo.applyPromo(mOrderNo, model.mPromoId);
                        updatePromos();
                        refresh();
                    }
                } else {
                    buttonView.setChecked(false);
                    if (applied) {
                        DbOrderPromo.unapplyPromo(mOrderNo, model.mPromoId);
                        updatePromos();
                        refresh();
                    }
                }
            } else {
                buttonView.setChecked(false);
            }
        });


        // The background is the unchecked colour when the promo is not applied; an applied promo
        // gets the executed colour in auto mode or the selected colour in manual mode.
        boolean existsActive = mActivePromos.containsKey(model.mPromoId);
        boolean applied = existsActive && mActivePromos.get(model.mPromoId);
        int backColor;
        if (!applied) backColor = R.color._color_content_unchecked;
        else backColor = mIsAutoMode ? R.color.svm_task_executed : R.color._color_selected_item;
        holder.mRootLayout.setBackgroundColor(mContext.getResources().getColor(backColor, null));

        holder.mItemCheckBox.setChecked(existsActive && applied);
        // Only applicable promos in manual mode that are not auto-apply can be toggled by the
        // user.
        holder.mItemCheckBox.setEnabled(existsActive && !mIsAutoMode && !model.mAutoApply);
        // The count button works only while the promo is applied, and its tag carries the model
        // for mSmartOnClickListener.
        if (model.mInputActivationCount) {
            holder.mActCountLabel.setVisibility(View.VISIBLE);
            holder.mActCountCalcButton.setVisibility(View.VISIBLE);
            holder.mActCountCalcButton.setText(String.valueOf(model.mActivationCount));
            holder.mActCountCalcButton.setEnabled(applied);
            holder.mActCountCalcButton.setOnClickListener(mSmartOnClickListener);
            holder.mActCountCalcButton.setTag(model);
        } else {
            holder.mActCountLabel.setVisibility(View.GONE);
            holder.mActCountCalcButton.setVisibility(View.GONE);
            // The tag is cleared so a recycled holder does not keep another promo's model.
            holder.mActCountCalcButton.setTag(null);
        }
    }

    /**
     * Null-tolerant conversion comes first, then legacy HTML parsing; the result goes to
     * StringUtils.ellipsize with a limit of 100 and a "..." suffix.
     */
    private static CharSequence ellipsizeHtmlText(String text) {
        return StringUtils.ellipsize(HtmlCompat.fromHtml(StringUtils.toString(text),
                HtmlCompat.FROM_HTML_MODE_LEGACY), 100, "...");
    }

    /**
     * Must run after every apply or unapply, otherwise the checkbox states and colours come from
     * stale data.
     */
    private void updatePromos() {
        mActivePromos = DbOrderPromo.getApplicablePromos(mOrderNo);
    }

    /**
     * The snackbar is attached to the root view with centred, brand-coloured text.
     */
    private void showError(View v, String msg) {
        Snackbar snackbar = Snackbar.make(v.getRootView(), msg, Snackbar.LENGTH_LONG);
        TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
        text.setTextColor(mContext.getResources().getColor(R.color._color_brand, null));
        text.setGravity(Gravity.CENTER);
        snackbar.show();
    }

    /**
     * Does nothing until setRecyclerView has been called.
     */
    private void refresh() {
        if (mRecyclerView != null) {
            if (!mRecyclerView.isComputingLayout()) {
                mRefreshListCallback.run();
            } else {
                mRecyclerView.post(mRefreshListCallback);
            }
        }
    }

    private final SmartOnClickListener mSmartOnClickListener = new SmartOnClickListener(300) {
        @Override
        public void smartOnClick(View view) {
            // The model comes from the tag set in bindViewPromo, which is null for rows without
            // count input.
            PromoModel model = (PromoModel) view.getTag();
            showActivationCountCalc(model, view);
        }
    };

    private void showActivationCountCalc(final PromoModel model, final View v) {

        // Tapping the promo that is already being edited leaves the open keypad as it is.
        if (mNumPadLocked && mNumPadSelectedPromo == model.mPromoId) return;

        NumPad np;
        // A new NumPad is built only when none is showing, and its lifecycle callback sets
        // mNumPadLocked once it is created.
        if (!mNumPadLocked) {
            np = new NumPad.Builder()
                    .context(mContext)
                    .title(mContext.getString(R.string.label_promo_activations))
                    .lifeCycleCallback(mNumPadCallback)
                    .inputType(1)
                    .setCanBeNegative(false)
                    .build();
            mNumPad = np;
        } else {
            // it means that numpad is already shown and some new record was tapped
            // first, write the value of previous record
            DbOrderPromo.setPromoActivationCount(mOrderNo, mNumPadSelectedPromo, mNumPad.getInput());
            refresh();

            np = mNumPad;

            np.clearInput();
        }

        mNumPad.setModel(model);
        mNumPadSelectedPromo = model.mPromoId;

        np.setInput(String.valueOf(model.mActivationCount));

        // Reads mNumPadSelectedPromo when Done fires rather than capturing the model, so after a
        // row switch the value goes to the promo now being edited.
        np.setOnDoneListener(value -> {
            DbOrderPromo.setPromoActivationCount(mOrderNo, mNumPadSelectedPromo, value);
            refresh();
        });

        np.setFilters(new InputFilter[]{
                new InputFilter.RegxFilter(REGEX_COUNT, "#") });

        np.showInParent(mRootContainer, v);
    }

    /**
     * Tracks whether the keypad is on screen, which showActivationCountCalc uses to choose between
     * building a new NumPad and reusing the open one.
     */
    private final NumPad.LifeCycleCallback mNumPadCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadLocked = false;
        }
    };

    /**
     * Returns true only when an open keypad was dismissed, and false when none was showing.
     */
    public boolean closeCalc() {
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
            mNumPadSelectedPromo = 0;
            return true;
        }
        return false;
    }

    /**
     * Takes effect on the next bind, since the list is not notified here.
     */
    public void setSelectedEnable(boolean b){
        mEnableSelectedItem = b;
    }

    /**
     * Returns the promo last chosen with the info button, or the id passed to the constructor.
     */
    public long getSelectedItem(){
        return mSelectedPromo;
    }

}
