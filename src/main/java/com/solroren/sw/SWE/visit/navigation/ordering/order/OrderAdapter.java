/*
 * Binds each product of an order list to a row view. A row shows the name, the ordered and
 * recommended quantities, prices, stock, indicators, the distribution value, a window of
 * past-visit figures and, optionally, a per-product report in a WebView. Rows come from an
 * OrderListDataProvider; positions that are not loaded yet are drawn as progress bars, and the
 * provider reports reloads and busy state back through the listener returned by
 * getOnDataSetEventsListener. Clicks on the quantity, distribution, details and image views go
 * through onClick, which records the current and previous product, highlights the row and hands
 * quantity and distribution entry to an OnNumPadListener. In multi-select mode the checkboxes fill
 * a set of product ids, and a counter of selected products whose distribution must be entered
 * first decides whether quantity entry stays enabled.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OrderProductListModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.VisitsDatesModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.visit.navigation.ordering.IRefreshListener;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.OrderListDataProvider;
import com.solroren.sw.SWE.widgets.ImageDetailPopup;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.numpad.TouchDelegateComposite;
import com.solroren.sw.corelib.compat.report.JSIDbConnection;
import com.solroren.sw.corelib.compat.widgets.SmartOnClickListener;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.order_promo.PromoPriceChooserAdapter;
import com.solroren.sw.general.order_promo.ValueChooserView;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.photo_slider.GlideApp;
import com.solroren.sw.module.content.photo_slider.glide.EntityId;
import com.solroren.sw.module.reports.JSIDateTimePicker;
import com.solroren.sw.module.reports.JSIDocumentBuilder;
import com.solroren.sw.module.reports.JSIMaterialDateTimePicker;
import com.solroren.sw.module.reports.JSReportDataProvider;
import com.solroren.sw.module.reports.ReportAssistant;
import com.solroren.sw.module.reports.ReportWebViewClient;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;
import com.solroren.sw.supervisor.distribution.widget.WidgetStateEnum;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * List adapter for order rows. It has two view types, a product row and a progress
 * placeholder for unloaded positions. It also handles row clicks and multi-select checkboxes.
 */
public class OrderAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{

    /**
     * Value of the discount-display preference for which only the discounted price is shown, with
     * no struck-through base price. Any other value shows both prices when they differ.
     */
    private static final int DISCOUNT_TYPE_DISCOUNT_IN_PRICE            = 1;

    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState, so that the multi-select
     * mode and the chosen product ids survive recreation of the host.
     */
    private static final String KEY_MULTI_SELECT_ENABLED                = "key_multi_select";
    private static final String KEY_SELECTED_ITEMS                      = "key_selected_items";

    /**
     * Opaque ARGB colour used for product names that already have an ordered quantity, and for the
     * quantity button when a recommendation exists but nothing is ordered yet.
     */
    private static final int COLOR_ROSY = 0xFFFF4242;

    /**
     * The wrapper list that hosts this adapter. Its context inflates rows and resolves colours,
     * and the data-set listener uses it to keep the scroll position and to attach or detach the
     * adapter.
     */
    private final ListViewEmpty mListView;

    private final boolean mShowStock;
    private boolean mShowDistribution;
    private boolean mShowOrdering;
    private boolean mShowLastSalOut;
    private boolean mShowEstimate;
    private boolean mShowSale;
    /**
     * Chooses which code precedes the product name when the PLU preference is off: 1 means barcode
     * (only if the barcode preference is also on), 2 means HLCode, and any other value falls back
     * to productCode when that preference is on.
     */
    private int mShowValue;
    private boolean mShowPLUCode;
    private boolean mShowMiniatures;
    /**
     * Visit dates whose timeStamp values are the keys looked up in the map built by parseVisits.
     * mNavigatedDatePosition is the index of the first date shown in a row's visit cells.
     */
    private List<VisitsDatesModel> mVisitsDate;
    private int mNavigatedDatePosition;

    /**
     * Product ids, not list positions, chosen in multi-select mode. Keeping ids means a selection
     * stays attached to the same products when the provider reloads or reorders rows.
     */
    private TreeSet<Integer> mSelectedProducts = new TreeSet<>();

    /**
     * Outlet ids from the UPL outlet map of this outlet, filled once in the constructor and passed
     * to UPL when each row's UPL indicator is drawn.
     */
    private final HashSet<Integer> mUplOLIdFilter = new HashSet<Integer>();
    private IRefreshListener mRefreshListener;

    private final boolean mShowRecommendedHint;
    /**
     * When true, rows show checkboxes instead of the details button, and the quantity and
     * distribution controls respond only for selected products.
     */
    private boolean mIsMultiselectEnabled;

    private boolean mIsDistributionEnable;
    private boolean mIsDiscountEnable;
    private final CaptureModeEnum mDistributionCaptureMode;

    /**
     * List position of the selected row. It is reported to the refresh listener and shifted by
     * onDataSetChanged when rows are inserted or removed above it.
     */
    private int mSelectedPosition = 0;

    private OnFilterExpressionError mOnFilterExprListener;
    private OnNumPadListener mOnNumPadListener;
    private OnDetailsClickListener mOnDetailsClickListener;
    private OnItemSelectedListener mOnItemSelectedListener;
    private final OrderListDataProvider mOrderListDataProvider;

    /**
     * Remembers which product's order or distribution field was last opened in the calculator, so
     * that bindView can redraw that highlight on recycled rows.
     */
    private NumPad.NumPadSelectedData<Integer> mSelectedViewWithId = new NumPad.NumPadSelectedData<>();

    /**
     * Number of selected products whose ordering is locked (see isOrderingLocked). While it is
     * above zero, multi-select rows keep their quantity buttons disabled. Every path that clears
     * mSelectedProducts resets it to zero.
     */
    private int mOrderingLockCount = 0;
    /**
     * One-shot flag set by setRefreshRecommendedValue. The next row bound with the recommendation
     * hint visible copies its ordered quantity into recommendedQty and clears the flag.
     */
    private boolean mRefreshRecommendedValue = false;
    /**
     * Capture mode id of the current distribution. parseVisits compares it with STOCK to decide
     * whether the first visit record gets a sale value.
     */
    private int mCurrentDistributionModeId = -1;

    /**
     * Product ids painted with the changed-item colour. bindView adds every product that has an
     * ordered quantity or an entered distribution, and clicks and price checks add more.
     */
    private Set<Integer> mChangedItemIndexList = new HashSet<>();

    /**
     * Copies of the product clicked last and the one clicked before it. priceVerifyOnChanges
     * compares either one with the newly entered value.
     */
    private OrderProductListModel mCurrentModel;
    private OrderProductListModel mPreviousModel;
    private String mNewPriceValue;

    /**
     * Product id (not a position) of the highlighted row. It is compared with item.productId in
     * bindView, and -1 means no row is highlighted.
     */
    private int mSelection = -1;
    private long mOLId;

    /**
     * Id of the custom client-card report, or -1 when that preference is off. The per-row WebView
     * is shown only when it is above -1.
     */
    private int mClientCardReportId = -1;
    private boolean mDisplayPromoExternalCode = false;

    private int mClientCardDataHeight = 0;
    private final boolean mIsTooltipContainerEmpty;
    /**
     * Created lazily and shared by all row WebViews, so every client-card page talks to the same
     * document builder.
     */
    private JSIDocumentBuilder mDocumentBuilder;

    /**
     * Path of the prepared client-card report file. It is prepared again whenever it is null or
     * the file no longer exists.
     */
    private String mReportPath;
    /**
     * Environment values passed to the report assistant and the WebView client. They are created
     * in initClientCardInfoWebWiew, which newView calls before any bindView that needs them.
     */
    private ContentValues mEnvValues;

    /**
     * The image popup currently open, if any. onClick dismisses it before handling any other
     * click.
     */
    private AlertDialog popup = null;

    private Context mContext;

    /**
     * Name and id of the product whose image dialog is open. They are reset to an empty name and
     * -1 when the dialog is dismissed, so a host can reopen the dialog after recreation through
     * setupVisibleImageDialog.
     */
    private String mImageDialogProductName = "";
    private int mImageDialogProductId = -1;

    /**
     * When false, the quantity button and the distribution control of every row are disabled,
     * whatever the multi-select state is.
     */
    private boolean isEditDocumentEnabled;

    /**
     * Reopens the image dialog for a saved product. Ids of zero or below are taken as no open
     * dialog and are ignored.
     */
    public void setupVisibleImageDialog(Context context, String productName, int productId) {

        if (productId > 0) {
            showImageDialog(context, productName, productId);
        }
    }

    public String getImageDialogProductName() {
        return mImageDialogProductName;
    }

    public int getImageDialogProductId() {
        return mImageDialogProductId;
    }

    /**
     * Stores the product before building the popup so that the getters report it while the dialog
     * is open. The dismiss listener clears both values again.
     */
    private void showImageDialog(Context context, String productName, int productId) {

        mImageDialogProductName = productName;
        mImageDialogProductId = productId;

        final ImageDetailPopup imageDetailPopup = new ImageDetailPopup();

        popup = imageDetailPopup.getPopup(context, productName, String.valueOf(productId), ContentTypes.Products.getValue());

        popup.setOnDismissListener(dialogInterface -> {
            mImageDialogProductName = "";
            mImageDialogProductId = -1;
        });

    }

    /**
     * Called when the data provider reports an error in the filter expression. The adapter only
     * relays it.
     */
    public interface OnFilterExpressionError {
        public void onFilterExpressionError();
    }

    /**
     * Receives the position of a row whose details button was clicked. onClick calls it without a
     * null check, so it must be set before details can be opened.
     */
    public interface OnDetailsClickListener {
        public void onDetailsClick(int position);
    }

    /**
     * Notified after every checkbox change in multi-select mode, so the host can refresh counts or
     * actions.
     */
    public interface OnItemSelectedListener {
        public void onItemSelected();
    }

    /**
     * Host callbacks for value entry. Both calc callbacks receive the clicked view, and
     * onChangeDistribution receives the new standard value of a toggled presence or absence
     * widget.
     */
    public static interface OnNumPadListener {
        public void onChangeDistribution(OrderProductListModel product, String distributionValue, int position);

        public void onShowDistributionCalc(View v, OrderProductListModel product, int position);

        public void onShowOrderCalc(View v, OrderProductListModel product, int position);
    }

    /**
     * Reads most display preferences once here, so a later preference change shows only in a new
     * adapter. The full-name, price-per-piece, barcode and similar flags are still read at each
     * bind.
     */
    public OrderAdapter(long olId, ListViewEmpty listView, boolean isDiscountEnable, boolean isDistributionEnable, int currentDistributionModeId,
                        IRefreshListener refreshListener, int visitsPosition, List<VisitsDatesModel> visitsDate, boolean isTooltipContainerEmpty,
                        OrderListDataProvider orderListDataProvider, OnFilterExpressionError onFilterExprListener, boolean isEditDocumentEnabled, Context context)
    {
        mListView = listView;
        mOrderListDataProvider = orderListDataProvider;
        mIsDiscountEnable = isDiscountEnable;

        mShowStock = Preferences.getObj().B_STOCK_COLUMN_VIEW.get();
        mShowDistribution = Preferences.getObj().B_SHOW_LAST_DISTRIBUTION.get();
        mShowOrdering = Preferences.getObj().B_SHOW_LAST_ORDERING.get();
        mShowLastSalOut = Preferences.getObj().B_SHOW_LAST_SAL_OUT.get();
        mShowEstimate = (boolean) UserPrefs.getObj().ENABLE_ESTIMATE_ORDER.get();
        mShowValue = Preferences.getObj().I_SHOW_VALUE_ON_ASSORTMENT_LIST.get();
        mShowSale = Preferences.getObj().B_SHOW_LAST_SOLD_QUANTITY.get();
        mShowPLUCode = (boolean) UserPrefs.getObj().B_SHOW_PRODUCT_CODE_PLU.get();
        mShowMiniatures = (boolean) UserPrefs.getObj().DISPLAY_PRODUCT_MINIATURES.get();

        mRefreshListener = refreshListener;

        mIsDistributionEnable = isDistributionEnable;
        // The capture mode is fixed for this adapter; it picks both the distribution widget style
        // in ItemHolder and the behaviour of distributionClick.
        mDistributionCaptureMode = CaptureModeEnum.getModeById(currentDistributionModeId);

        mShowRecommendedHint = Preferences.getObj().B_SHOW_RECOMMENDED_ORDER_HINT.get();

        mOLId = olId;
        // Loads the UPL outlet mapping for this outlet once, so drawing a row does not query it
        // again.
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(olId));
        mNavigatedDatePosition = visitsPosition;
        mVisitsDate = visitsDate;
        mCurrentDistributionModeId = currentDistributionModeId;
        mIsTooltipContainerEmpty = isTooltipContainerEmpty;
        mOnFilterExprListener = onFilterExprListener;
        this.isEditDocumentEnabled = isEditDocumentEnabled;

        // The report id is looked up only when custom client cards are enabled; otherwise it stays
        // -1 and rows hide the WebView.
        if (Preferences.getObj().B_SHOW_CUSTOM_CLIENT_CARD.get())
            mClientCardReportId = DbOrdering.getClientCardReportId();

        mDisplayPromoExternalCode = (boolean) UserPrefs.getObj().DISPLAY_PROMO_EXTERNAL_CODE.get();

        mContext = context;
    }

    /**
     * Two view types let the ListView recycle product rows and progress bars separately: type 0 is
     * a loaded row and type 1 a placeholder.
     */
    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    /**
     * Calls getItem, so asking for the type of a position can start loading it through the
     * provider.
     */
    @Override
    public int getItemViewType(int position)
    {
        return getItem(position) == null ? 1 : 0;
    }

    @Override
    public int getCount()
    {
        return mOrderListDataProvider.getCount();
    }

    @Override
    public Object getItem(int position)
    {
        return mOrderListDataProvider.getItem(position);
    }

    /**
     * Returns the cached item or null without asking the provider to load it. Selection helpers
     * use it so that walking all rows does not load them.
     */
    public Object getItemNoLoad(int position)
    {
        return mOrderListDataProvider.getItemNoLoad(position);
    }


    /**
     * Row ids are product ids, and 0 for a position that is not loaded yet.
     */
    @Override
    public long getItemId(int position)
    {
        OrderProductListModel item = (OrderProductListModel) getItem(position);
        return item != null ? item.productId : 0;
    }

    /**
     * Returns a ProgressBar for an unloaded position and a bound product row otherwise. A recycled
     * ProgressBar is never bound as a product row: a new row is inflated instead.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View result = null;
        OrderProductListModel orderProductListModel = (OrderProductListModel) getItem(position);
        if(orderProductListModel == null)
        {
            result = convertView instanceof ProgressBar ? convertView : new ProgressBar(mListView.getContext());
        }
        else
        {
            if(convertView == null || convertView instanceof ProgressBar)
            {
                    convertView = newView();
            }
            bindView(convertView, position, orderProductListModel);
            result = convertView;
        }
        return result;
    }

    /**
     * Inflates one product row and fills a ViewHolder that bindView later reads from the tag.
     * Settings that do not depend on the product, such as name wrapping, the bottom container and
     * the client-card WebView, are applied here once per row.
     */
    private View newView() {
        View order_item = LayoutInflater.from(mListView.getContext()).inflate(R.layout.item_frg_order_row, null);

        ViewHolder holder = new ViewHolder();
        holder.productName = (TextView) order_item.findViewById(R.id.item_frg_order_row_product_name);
        // When the full-name preference is on, the name is kept to one line and ends with an
        // ellipsis; otherwise it wraps over several lines.
        if (Preferences.getObj().B_SHOW_FULL_PRODUCT_NAME.get()){
            holder.productName.setSingleLine(true);
            holder.productName.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            holder.productName.setSingleLine(false);
            holder.productName.setEllipsize(null);
        }
        holder.mFullListItem = order_item.findViewById(R.id.full_item_order);
        holder.recommendedOrderValue = (TextView) order_item.findViewById(R.id.item_frg_order_row_recommended_order_value);
        holder.orderValueCalcBtn = (CalcButton) order_item.findViewById(R.id.item_frg_order_row_order_value_click);
        holder.hasAnalogsHolder = (ImageView) order_item.findViewById(R.id.item_frg_order_row_has_analogs_holder);
        holder.discountValue = (TextView) order_item.findViewById(R.id.item_frg_order_row_discount_value);
        holder.piecePrice = (TextView) order_item.findViewById(R.id.item_frg_order_row_piece_price);
        holder.realPriceValue = (TextView) order_item.findViewById(R.id.item_frg_order_row_real_price_value);
        holder.priceValue = (TextView) order_item.findViewById(R.id.item_frg_order_row_price_value);
        holder.mPriceContainer = order_item.findViewById(R.id.item_frg_order_row_price_container);
        holder.stockValue = (TextView) order_item.findViewById(R.id.item_frg_order_row_stock_value);
        holder.contentIndicator = order_item.findViewById(R.id.item_frg_order_row_content_indicator);
        holder.uplIndicator = order_item.findViewById(R.id.item_frg_order_row_upl_indicator);
        holder.lastSoldIndicator = order_item.findViewById(R.id.item_frg_order_row_last_sold_indicator);
        holder.distribution = new ItemHolder(order_item, mDistributionCaptureMode, R.id.item_frg_order_row_dist_holder,
                R.id.item_frg_order_row_distribution_value, R.id.item_frg_order_row_dist);
        holder.multiSelect = (CheckBox) order_item.findViewById(R.id.item_frg_order_row_multiselect);
        holder.visitsDataRow = (LinearLayout) order_item.findViewById(R.id.item_frg_order_visits_data_row);
        holder.visitDataLabel = (TextView) order_item.findViewById(R.id.item_frg_order_visit_data_label);
        holder.clientCardDataContainer = (LinearLayout) order_item.findViewById(R.id.item_frg_order_client_card_data_container);
        holder.clientCardData = (WebView) order_item.findViewById(R.id.item_frg_order_client_card_data);
        holder.bottomContainer = order_item.findViewById(R.id.item_frg_order_row_bottom_container);
        holder.openDetails = (ImageView) order_item.findViewById(R.id.row_frg_order_details);
        holder.lastItemSpacer = order_item.findViewById(R.id.item_frg_order_visits_last_item_spacer);
        holder.ivProductImage = order_item.findViewById(R.id.iv_image);
        holder.cvImage = order_item.findViewById(R.id.cv_image);
        holder.mPromoPriceChooser = order_item.findViewById(R.id.item_frg_order_row_promo_price_chooser);

        if (Preferences.getObj().B_SHOW_PREVIOUS_ORDER.get())
            holder.bottomContainer.setVisibility(View.VISIBLE);
        else
            holder.bottomContainer.setVisibility(View.GONE);

        // The WebView is configured only when the client-card report exists, which also creates
        // mEnvValues before updateClientCardInfo first uses it.
        if(Preferences.getObj().B_SHOW_CUSTOM_CLIENT_CARD.get() && mClientCardReportId > -1)
        {
            holder.clientCardDataContainer.setVisibility(View.VISIBLE);
            initClientCardInfoWebWiew(holder.clientCardData);
        }
        else
        {
            holder.clientCardDataContainer.setVisibility(View.GONE);
        }

        // The number of visit cells comes from a resource integer. Cells are children 1 to N of
        // the visits row, so child 0 is not used as a cell. With a count of 3, children 1, 2 and 3
        // fill array slots 0, 1 and 2.
        holder.visitsDataViews = new TextView[order_item.getResources().getInteger(R.integer.visits_column_count)];
        for(int i = 1; i <= holder.visitsDataViews.length; i++)
            holder.visitsDataViews[i - 1] = (TextView) holder.visitsDataRow.getChildAt(i);

        holder.mPromoPriceChooser.display(Preferences.getObj().B_USE_INBEV_PROMO.get());

        // Touch delegates are set up in a posted task because the child bounds they enlarge are
        // known only after layout. They widen the tap area of the quantity button, the
        // distribution holder and the checkbox to the row container.
        View orderListItemContainer = order_item.findViewById(R.id.order_list_item_container);
        orderListItemContainer.post(() -> {
            TouchDelegateComposite composite = new TouchDelegateComposite(orderListItemContainer);
            composite.setTouchDelegate(holder.orderValueCalcBtn, orderListItemContainer);
            composite.setTouchDelegate(holder.distribution.holder, orderListItemContainer);
            composite.setTouchDelegate(holder.multiSelect, orderListItemContainer);
            orderListItemContainer.setTouchDelegate(composite);
        });

        order_item.setTag(holder);

        return order_item;
    }

    /**
     * True when the provider already holds the item, checked without starting a load.
     */
    boolean isItemLoaded(int position)
    {
        return getItemNoLoad(position) != null;
    }

    /**
     * Fills a recycled or new row for one product. It sets the background state, the multi-select
     * controls, the coloured name with an optional code, quantities, prices, indicators,
     * distribution, visit cells, client card, calculator highlight, thumbnail and promo chooser.
     * All views are set on every call, because a recycled row still holds the previous product's
     * values.
     */
    private void bindView(View order_item, int position, OrderProductListModel item) {

        String isEmptyData = order_item.getResources().getString(R.string.line);
        String productCode = "";
        boolean isSelectedToMassOrder = mSelectedProducts.contains(item.productId);

        ViewHolder holder = (ViewHolder) order_item.getTag();
        View orderListItemContainer = order_item.findViewById(R.id.order_list_item_container);
        // Also posted, so that it runs after the delegate created in newView. The checkbox's
        // enlarged tap area is active only in multi-select mode.
        orderListItemContainer.post(() -> {
            TouchDelegateComposite composite = (TouchDelegateComposite) orderListItemContainer.getTouchDelegate();
            if (composite != null) {
                composite.setEnabled(holder.multiSelect, mIsMultiselectEnabled);
            }
        });

        // The distribution string "-1" counts as no value entered, so a row joins the changed set
        // only with an ordered quantity or a real distribution.
        if (item.orderedQty > 0 || (mIsDistributionEnable && !item.distribution.equals("-1")))
            mChangedItemIndexList.add(item.productId);

        // The highlighted product takes priority over the changed colour, and white is set
        // otherwise so a recycled row loses its old colour.
        if (mSelection == item.productId) {
            holder.mFullListItem.setBackgroundColor(mListView.getContext().getResources().getColor(R.color._color_selected_item));
            holder.visitsDataRow.setBackgroundColor(mListView.getContext().getResources().getColor(R.color._color_selected_item));
        } else if (mChangedItemIndexList.contains(item.productId)) {
            holder.mFullListItem.setBackgroundColor(mListView.getContext().getResources().getColor(R.color._color_changed_item));
            holder.visitsDataRow.setBackgroundColor(mListView.getContext().getResources().getColor(R.color._color_changed_item));
        }
        else {
            holder.mFullListItem.setBackgroundColor(mListView.getContext().getResources().getColor(R.color._color_white));
            holder.visitsDataRow.setBackgroundColor(mListView.getContext().getResources().getColor(R.color._color_white));
        }

        if (mIsMultiselectEnabled) {
            holder.multiSelect.setVisibility(View.VISIBLE);
            holder.openDetails.setVisibility(View.INVISIBLE);
        } else {
            holder.multiSelect.setVisibility(View.INVISIBLE);
            holder.openDetails.setVisibility(View.VISIBLE);
        }

        // The listener is removed before setChecked, so filling the checkbox from
        // mSelectedProducts does not run onCheckedChanged and change the selection or lock count.
        holder.multiSelect.setOnCheckedChangeListener(null);
        // The position stored in the tag is how onCheckedChanged finds the product.
        holder.multiSelect.setTag(position);

        if (mIsMultiselectEnabled)
            holder.multiSelect.setChecked(isSelectedToMassOrder);

        holder.multiSelect.setOnCheckedChangeListener(this);

        holder.hasAnalogsHolder.setVisibility(item.mAnalogState != -1 ? View.VISIBLE : View.GONE);

        // Picks at most one code to show before the name: PLU first, then the choice in
        // mShowValue, then the plain product code preference.
        if (mShowPLUCode)
            productCode = item.codePLU;
        else if (mShowValue == 1) {
            if (Preferences.getObj().SHOW_BARCODE.get())
                productCode = item.barcode;
        } else if (mShowValue == 2) {
            productCode = item.HLCode;
        } else if (Preferences.getObj().B_SHOW_PRODUCT_CODE.get()) {
            productCode = item.productCode;
        }

        // Only the last row shows the spacer, as INVISIBLE so that it takes up space; other rows
        // remove it with GONE.
        if ((position + 1) == getCount()) {
            holder.lastItemSpacer.setVisibility(View.INVISIBLE);
        } else {
            holder.lastItemSpacer.setVisibility(View.GONE);
        }

        SpannableStringBuilder productNameBuilder = new SpannableStringBuilder();

        Resources resources = mListView.getContext().getResources();

        ForegroundColorSpan greenSpan;

        // Name colour: green for promo products when promo external codes are shown, COLOR_ROSY
        // for products with an ordered quantity, and the normal text colour otherwise. For
        // example, a promo product with an ordered quantity shows green when the flag is on.
        if (mDisplayPromoExternalCode && item.promoActivities_Id > 0)
            greenSpan = new ForegroundColorSpan(resources.getColor(R.color._color_green));
        else {
            if (item.orderedQty > 0)
                greenSpan = new ForegroundColorSpan(COLOR_ROSY);
            else
                greenSpan = new ForegroundColorSpan(resources.getColor(R.color.c__text_color_950));
        }

        productNameBuilder.append(((!TextUtils.isEmpty(productCode)) ? productCode + " " : "") + item.productName, greenSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A non-empty extra parameter is added after the name in its own colour span.
        String elfaParam = item.getElfaParam();
        if (elfaParam.length() > 0) {
            greenSpan = new ForegroundColorSpan(resources.getColor(R.color._color_tasks_active));
            productNameBuilder.append(elfaParam, greenSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.productName.setText(productNameBuilder);

        // The unit label is the basic unit name when consumerUnitId is 0 and that name is not
        // empty, and the consumer unit short name otherwise. The same rule is used for the
        // recommendation text.
        holder.orderValueCalcBtn.setText(String.format("%s %s", FormatterUtility.updateFormat(item.productIsWeight, item.orderedQty, item.basicUnitQtyCurr, item.basicUnitQtyCurr==1, Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get()),
                        item.consumerUnitId == 0 && !TextUtils.isEmpty(item.basicUnitName)?item.basicUnitName:item.consumerUnitShortName));
        holder.orderValueCalcBtn.setOnClickListener(mSmartOnClickListener);
        holder.openDetails.setOnClickListener(this);
        holder.openDetails.setTag(position);
        holder.orderValueCalcBtn.setTag(position);

        // In single mode the quantity button is disabled while a required distribution has not
        // been entered. In multi-select mode it is enabled only for a selected product, and only
        // while no selected product is locked that way. Editing must also be allowed for the
        // document.
        boolean onlyInputDist = item.distributionNecessary && (TextUtils.isEmpty(item.distribution) || item.distribution.equals("-1"));
        boolean enable = mIsMultiselectEnabled ? (isSelectedToMassOrder && mOrderingLockCount == 0) : !onlyInputDist;

        holder.orderValueCalcBtn.setEnabled(isEditDocumentEnabled && enable);

        holder.recommendedOrderValue.setVisibility(mShowRecommendedHint ? View.VISIBLE : View.GONE);
        // When the hint is shown, a product with nothing ordered but a positive recommendation
        // gets a bold COLOR_ROSY quantity button, and other rows go back to the normal colour and
        // weight.
        if (mShowRecommendedHint) {
            // Copies the ordered quantity into the recommendation for the first row bound after
            // setRefreshRecommendedValue, then clears the flag.
            if (mRefreshRecommendedValue) {
                item.recommendedQty = item.orderedQty;
                mRefreshRecommendedValue = false;
            }
            holder.recommendedOrderValue.setText(String.format("%s %s", FormatterUtility.updateFormat(item.productIsWeight, item.recommendedQty, item.basicUnitQtyCurr, item.basicUnitQtyCurr==1, Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get())
                    , item.consumerUnitId == 0 && !TextUtils.isEmpty(item.basicUnitName)?item.basicUnitName:item.consumerUnitShortName));
            if (item.orderedQty == 0.0 && item.recommendedQty > 0) {
                holder.orderValueCalcBtn.setTextColor(COLOR_ROSY);
                holder.orderValueCalcBtn.setTypeface(holder.orderValueCalcBtn.getTypeface(), Typeface.BOLD);
            } else {
                holder.orderValueCalcBtn.setTextColor(mListView.getContext().getResources().getColorStateList(R.color.c__text_color_950));
                holder.orderValueCalcBtn.setTypeface(holder.orderValueCalcBtn.getTypeface(), Typeface.NORMAL);
            }
        }

        double piecePriceValue = 0;

        // With discounts on, equal prices or the in-price discount type show only the discounted
        // price, without strike-through. Otherwise the base price is struck through and the
        // discounted price appears beside it. The discount column appears only when distribution
        // is off.
        if (mIsDiscountEnable) {
            holder.realPriceValue.setVisibility(View.VISIBLE);
            if (Preferences.getObj().I_DISPLAY_DISCOUNT_TYPE_IN_ORDER.get() == DISCOUNT_TYPE_DISCOUNT_IN_PRICE
                    || item.productPrice.equals(item.productPriceDiscount)) {
                holder.realPriceValue.setText(item.productPriceDiscount);
                holder.realPriceValue.setPaintFlags(holder.realPriceValue.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.priceValue.setVisibility(View.GONE);
            } else {
                holder.realPriceValue.setText(item.productPrice);
                holder.realPriceValue.setPaintFlags(holder.realPriceValue.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.priceValue.setVisibility(View.VISIBLE);
                holder.priceValue.setText(item.productPriceDiscount);
            }
            if (!mIsDistributionEnable) {
                holder.discountValue.setVisibility(View.VISIBLE);
                holder.discountValue.setText(item.discount);
            } else
                holder.discountValue.setVisibility(View.GONE);

            // The price per piece divides the price string by the package quantity. For example, a
            // discounted "12.00" with 6 pieces per package gives 2.00.
            if (Preferences.getObj().I_DISPLAY_THE_PRICE_PER_PIECE.get() == 1)
                piecePriceValue = Double.parseDouble(item.productPriceDiscount) / item.mProductPackageQty;
        } else {
            holder.discountValue.setVisibility(View.GONE);
            holder.realPriceValue.setVisibility(View.GONE);
            holder.priceValue.setText(item.productPrice);

            if (Preferences.getObj().I_DISPLAY_THE_PRICE_PER_PIECE.get() == 1)
                piecePriceValue = Double.parseDouble(item.productPrice) / item.mProductPackageQty;
        }

        if (Preferences.getObj().I_DISPLAY_THE_PRICE_PER_PIECE.get() == 1) {
            holder.piecePrice.setVisibility(View.VISIBLE);
            // Locale.ENGLISH keeps a dot as the decimal separator, so 2 prints as "2.00" whatever
            // the device locale.
            NumberFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
            holder.piecePrice.setText(df.format(piecePriceValue));
        } else
            holder.piecePrice.setVisibility(View.GONE);

        if (mShowStock) {
            holder.stockValue.setVisibility(View.VISIBLE);
            holder.stockValue.setText(FormatterUtility.updateFormat(item.productIsWeight, item.productStockValue, item.basicUnitQtyCurr, item.basicUnitQtyCurr==1, Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get()));
        } else
            holder.stockValue.setVisibility(View.GONE);

        holder.contentIndicator.setVisibility(item.hasContent ? View.VISIBLE : View.INVISIBLE);

        // The UPL drawable may be null. In that case the indicator is removed, so rows without UPL
        // data keep no empty slot.
        Drawable uplProdsHilightDoubleTriangle = UPL.getUPLProdsHilightPentagon(item.productId, Preferences.getObj().B_SHOW_UPL_ORDER_COLUMN.get(), mUplOLIdFilter);
        holder.uplIndicator.setImageDrawable(uplProdsHilightDoubleTriangle);
        holder.uplIndicator.setVisibility(uplProdsHilightDoubleTriangle == null ? View.GONE : View.VISIBLE);
        holder.lastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(item.lastSold));

        holder.lastSoldIndicator.setVisibility(item.lastSold > 0 ? View.VISIBLE : View.INVISIBLE);

        // What the distribution widget shows: in STOCK mode, an entered value is formatted as a
        // quantity. If no value is entered and both the recommended-order formula check and
        // preference are true, item.O is shown. In any other case the raw distribution string is
        // shown.
        if (mIsDistributionEnable) {
            holder.distribution.setVisibility(View.VISIBLE);

            String dist_val;
            if (mDistributionCaptureMode == CaptureModeEnum.STOCK
                    && !item.distribution.equals("-1"))
                dist_val = FormatterUtility.updateFormat(item.productIsWeight, Double.valueOf(item.distribution), item.basicUnitQtyCurr, item.basicUnitQtyCurr==1, Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get());
            else if (mDistributionCaptureMode == CaptureModeEnum.STOCK
                    && item.distribution.equals("-1")
                    && OrderRecommendedParamHolder.isEcobaltFormula()
                    && Preferences.getObj().B_NEED_RECOMMEND_ORDER.get())
                dist_val = String.valueOf(item.O);
            else
                dist_val = item.distribution;

            holder.distribution.update(dist_val);
            holder.distribution.setTag(position);
            holder.distribution.edit.setTag(position);
            // In multi-select mode only selected rows get a click listener and are enabled. In
            // single mode every row is clickable, provided editing is allowed.
            holder.distribution.setOnClickListener(mIsMultiselectEnabled? (isSelectedToMassOrder ? mSmartOnClickListener : null) : mSmartOnClickListener);
            holder.distribution.setEnabled(isEditDocumentEnabled && (!mIsMultiselectEnabled || isSelectedToMassOrder));
        } else
            holder.distribution.setVisibility(View.GONE);

        // mAnalogState indexes ANALOG_STATE, so only values from 0 to 3 are valid when it is not
        // -1.
        if (item.mAnalogState != -1)
            holder.hasAnalogsHolder.setBackgroundResource(ANALOG_STATE[item.mAnalogState]);

        // Fills the visit cells from the parsed visit data. Dates past the end of mVisitsDate
        // leave a cell blank, and a date with no record shows the "line" placeholder string.
        if (Preferences.getObj().B_SHOW_PREVIOUS_ORDER.get()) {
            holder.visitDataLabel.setText(createVisitDataLabel(order_item.getResources()));
            int i = 0;
            int count = holder.visitsDataViews.length;
            Map<String, String> visitsMap = parseVisits(item.visitsData);
            // Fills cells starting at the navigated date until dates run out, and clears the
            // rest. For example, position 2 with 3 cells and 4 dates fills cells 0 and 1.
            for (int j = mNavigatedDatePosition; j < mNavigatedDatePosition + count; j++) {
                if (j <= mVisitsDate.size() - 1) {
                    String val = visitsMap.get(mVisitsDate.get(j).timeStamp);
                    if (val != null) {
                        holder.visitsDataViews[i].setText(val);
                    } else {
                        holder.visitsDataViews[i].setText(isEmptyData);
                    }
                } else {
                    holder.visitsDataViews[i].setText("");
                }
                i++;
            }
        }

        // Loads or keeps this product's client-card page in the row WebView.
        if(Preferences.getObj().B_SHOW_CUSTOM_CLIENT_CARD.get() && mClientCardReportId > -1){
            updateClientCardInfo(item.productId, holder.clientCardData);
        }

        // Restores the calculator highlight on the field stored by markSelectedCalc, and only for
        // the product it names. Every other row has both highlights cleared.
        if (mSelectedViewWithId.checkId(item.productId)) {
            if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.ORDER_SELECTED)) {
                holder.orderValueCalcBtn.setSelected();
                holder.distribution.edit.resetSelection();
            } else if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.DISTRIBUTION_SELECTED)) {
                holder.distribution.edit.setSelected();
                holder.orderValueCalcBtn.resetSelection();
            }
        } else {
            holder.orderValueCalcBtn.resetSelection();
            holder.distribution.edit.resetSelection();
        }

        // Thumbnails are loaded by product id as product content through Glide, with a placeholder
        // both while loading and on error. A tap opens the image dialog through onClick.
        if (mShowMiniatures) {

            holder.cvImage.setVisibility(View.VISIBLE);

            GlideApp.with(order_item.getContext())
                    .load(new EntityId(String.valueOf(item.productId), ContentTypes.Products.getValue()))
                    .placeholder(R.drawable.ic_image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .error(R.drawable.ic_image_placeholder)
                    .into(holder.ivProductImage);

            holder.ivProductImage.setTag(position);
            holder.ivProductImage.setOnClickListener(this);
        } else {
            holder.cvImage.setVisibility(View.GONE);
        }

        // Runs last, so when the promo chooser is on it can hide the price container that was set
        // earlier.
        initPromoPriceChooser(holder, item, position);
    }

    /**
     * Configures a row WebView for report pages. It enables JavaScript and file access, exposes
     * the connection, date picker, data provider and shared document builder objects under the
     * names given, and sets a report client that reads mEnvValues. The list view's context must be
     * a ToolbarActivity.
     */
    void initClientCardInfoWebWiew(WebView webView)
    {
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setAllowFileAccess(true);
        webView.clearCache(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setInitialScale(1);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // The user agent string is replaced by the device language code, so report pages can read
        // the language from it.
        webView.getSettings().setUserAgentString(Locale.getDefault().getLanguage());
        webView.setWebChromeClient(new WebChromeClient());

        webView.addJavascriptInterface(new JSIDbConnection(), "ConnectionProxy");
        webView.addJavascriptInterface(new JSIDateTimePicker(mContext, webView), "DateTimePicker");
        webView.addJavascriptInterface(new JSIMaterialDateTimePicker(mContext, webView), "MaterialDateTimePicker");
        webView.addJavascriptInterface(new JSReportDataProvider(mListView.getContext()), "DataProvider");
        if (mDocumentBuilder == null)
            mDocumentBuilder = new JSIDocumentBuilder((ToolbarActivity) mListView.getContext());
        webView.addJavascriptInterface(mDocumentBuilder, "DocumentBuilder");

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (Commons.hasKitKat()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (mEnvValues == null)
            mEnvValues = new ContentValues();
        webView.setWebViewClient(new ReportWebViewClient((Activity) mListView.getContext(), mEnvValues));

    }

    /**
     * Builds a file URL for the report with the outlet and product ids as query parameters. For
     * example, outlet 5 and product 42 add "?Ol_Id=5&Product_Id=42". The page is reloaded only
     * when the URL differs, so rebinding the same product keeps it.
     */
    void updateClientCardInfo(int productId, WebView webView)
    {
        if(mReportPath == null || !new File(mReportPath).exists())
        {
            mReportPath = initReportResource(mClientCardReportId, mEnvValues);
        }

        String urlWithParams = "file://" + mReportPath + "?Ol_Id=" + mOLId + "&Product_Id=" + productId;

        String currentUrl = webView.getUrl();
        if(!urlWithParams.equals(currentUrl))
        {
            webView.loadUrl(urlWithParams);
        }
    }

    /**
     * Stores the report id and language in the environment values, then asks ReportAssistant to
     * prepare the report. It returns the report location on success and an empty path otherwise.
     */
    private String initReportResource(int reportId, ContentValues envValues) {
        envValues.put(REPORT_ID_VARIABLE, reportId);
        envValues.put(LOCAL_VARIABLE, Locale.getDefault().getLanguage());
        ReportAssistant assistant = new ReportAssistant(1);
        return assistant.prepareReport(reportId, envValues) ? assistant.getReportLocation() : "";
    }

    /**
     * Moves the window of visit dates shown in every row to start at the given index, then rebinds
     * the visible rows.
     */
    public void moveVisits(int visitDataPosition)
    {
        mNavigatedDatePosition = visitDataPosition;
        notifyDataSetChanged();
    }

    /**
     * Builds the column header from the same flags and in the same order that parseVisits uses for
     * each value, joined by slashes.
     */
    private String createVisitDataLabel(Resources resources)
    {
        StringBuilder result = new StringBuilder();

        if(mShowDistribution)
            result.append(resources.getString(R.string.label_order_detail_customer_card_distribution_short));

        if(mShowOrdering)
            result.append("/").append(resources.getString(R.string.label_order_detail_customer_card_ordered_short));

        if(mShowEstimate)
            result.append("/").append(resources.getString(R.string.label_order_detail_customer_card_estimate_short));

        if(mShowLastSalOut)
            result.append("/").append(resources.getString(R.string.label_order_detail_customer_card_shipment_short));

        if(mShowSale)
            result.append("/").append(resources.getString(R.string.label_order_detail_customer_card_sale_short));

        return result.toString();
    }

    /**
     * Turns the visit string into a map from timestamp to a display string. Records are separated
     * by "|" and fields by ",": 0 is the timestamp key, 1 the capture mode id, 2 distribution, 3
     * ordered, 4 estimate and 5 shipment. "no_data" gives an empty map.
     */
    private Map<String, String> parseVisits(String visitsStr)
    {
        Map<String, String> result = new HashMap<>();
        if(!visitsStr.equals("no_data"))
        {
            String[] values = visitsStr.split("\\|");

            // These keep the previous record's mode and distribution for the sale formula.
            int prevCaptureModeId = 0;
            String prevDistribution = null;

            for (int i = 0; i < values.length; i++)
            {

                String visitsString = values[i];
                String[] value = visitsString.split("\\,");

                StringBuilder resultValue = new StringBuilder();

                if (mShowDistribution)
                    resultValue.append(value[2]);

                if(mShowOrdering)
                    resultValue.append("/").append(value[3]);

                if(mShowEstimate)
                    resultValue.append("/").append(value[4]);

                if(mShowLastSalOut)
                    resultValue.append("/").append(value[5]);

                // For example, a previous STOCK record with distribution 10 followed by a STOCK
                // record with distribution 8 and shipment 5 gives 8 + 5 - 10 = "3.0". If either
                // record is not STOCK, the sale shows "-".
                if(mShowSale)
                {
                    int captureModeId = Integer.parseInt(value[1]);
                    String distribution = value[2];
                    String lastSalOut = value[5];

                    // добавляем в строку значение продаж (только при режиме STOCK): для первой записи 0,
                    // для остальных sale = Distr + SalOut - PrevDistr
                    String saleValue = "-";

                    if(i == 0) { //Проверка первого элемента

                        if(captureModeId == CaptureModeEnum.STOCK.getId() && mCurrentDistributionModeId == CaptureModeEnum.STOCK.getId()) {

                            Float currSalesStockValue = Float.parseFloat(distribution);
                            Float previousSalesStockValue = Float.parseFloat(lastSalOut);

                            saleValue = 0 + "";
                        }
                    } else {
                        if (captureModeId == CaptureModeEnum.STOCK.getId()) {
                            if(prevCaptureModeId == CaptureModeEnum.STOCK.getId()) {
                                saleValue = Float.parseFloat(distribution) + Float.parseFloat(lastSalOut) - (prevDistribution == null ? 0 : Float.parseFloat(prevDistribution)) + "";
                            }
                        }
                    }

                    // Updated for every record, including those whose sale is "-", so each sale is
                    // taken only against the record just before it.
                    prevCaptureModeId = Integer.parseInt(value[1]);
                    prevDistribution = value[2];
                    resultValue.append("/").append(saleValue);
                }

                // A later record with the same timestamp replaces the earlier one in the map.
                result.put(value[0], resultValue.toString());
            }

        }
        return result;
    }

    /**
     * Views of one product row, found once in newView and stored as the row's tag, so that
     * bindView does not search the layout again.
     */
    private static class ViewHolder
    {
        public TextView productName;
        public TextView recommendedOrderValue;
        public CalcButton orderValueCalcBtn;
        public ImageView hasAnalogsHolder;
        public TextView discountValue;
        public TextView piecePrice;
        public TextView realPriceValue;
        public TextView priceValue;
        public ViewGroup mPriceContainer;
        public TextView stockValue;
        public ImageView contentIndicator;
        public ImageView uplIndicator;
        public ImageView lastSoldIndicator;
        public CheckBox multiSelect;
        public ImageView openDetails;
        public ItemHolder distribution;
        public LinearLayout visitsDataRow;
        public TextView[] visitsDataViews;
        public TextView visitDataLabel;
        public LinearLayout clientCardDataContainer;
        public WebView clientCardData;
        LinearLayout mFullListItem;
        public View lastItemSpacer;
        public ImageView ivProductImage;
        public View cvImage;
        public ValueChooserView mPromoPriceChooser;
        public LinearLayout bottomContainer;
    }

    /**
     * A product is locked for ordering when distribution is required and still empty or "-1". Such
     * a product must get a distribution before its quantity can be entered.
     */
    private boolean isOrderingLocked(OrderProductListModel product) {
        return product != null && product.distributionNecessary && (TextUtils.isEmpty(product.distribution) || product.distribution.equals("-1"));
    }

    /**
     * Adds or removes the product of the checkbox's tagged position and adjusts the lock count the
     * same way, so the count matches the locked products in the set. It rebinds after every call,
     * even for other button types.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if(buttonView instanceof CheckBox)
        {
            int position = (Integer) buttonView.getTag();
            OrderProductListModel orderProduct = (OrderProductListModel) getItem(position);

            if(isChecked)
            {
                mSelectedProducts.add(orderProduct.productId);
                if (isOrderingLocked(orderProduct))
                    mOrderingLockCount++;
            }
            else
            {
                mSelectedProducts.remove(orderProduct.productId);
                if (isOrderingLocked(orderProduct))
                    mOrderingLockCount--;
            }

            if (mOnItemSelectedListener != null)
                mOnItemSelectedListener.onItemSelected();
        }

        notifyDataSetChanged();
    }

    public int getSelection() {
        return mSelection;
    }

    /**
     * Takes a product id. Rebinding repaints the old and the new highlighted rows.
     */
    public void setSelection(int mSelection) {
        this.mSelection = mSelection;
        notifyDataSetChanged();
    }

    public Set<Integer> getChangedItemIndexList() {
        return mChangedItemIndexList;
    }

    /**
     * Replaces the set by reference, so the caller and the adapter then share and change the same
     * set.
     */
    public void setChangedItemIndexList(Set<Integer> changedItemIndexList) {
        mChangedItemIndexList = changedItemIndexList;
    }

    /**
     * Clears the changed set and the highlight without rebinding; the rows change colour at the
     * next redraw.
     */
    public void clearSelectedData() {
        mChangedItemIndexList.clear();
        mSelection = -1;
    }


    /**
     * Reports the new position to the refresh listener before rebinding.
     */
    public void setSelectedPosition(int selectedPosition)
    {
        mSelectedPosition = selectedPosition;
        if(mRefreshListener != null)
            mRefreshListener.onPositionChange(mSelectedPosition);
        notifyDataSetChanged();
    }

    public void changeDistributionVisibility(boolean isDistributionEnable)
    {
        mIsDistributionEnable = isDistributionEnable;
        notifyDataSetChanged();
    }

    /**
     * Turning multi-select off drops all chosen products and resets the lock count. Turning it on
     * keeps any earlier selection.
     */
    public void setMultiselectEnabled(boolean flag)
    {
        mIsMultiselectEnabled = flag;
        if (!flag)
        {
            mSelectedProducts.clear();
            mOrderingLockCount = 0;
        }
        notifyDataSetChanged();
    }

    /**
     * Does not rebind; the new price layout appears when rows are next drawn.
     */
    public void setIsDiscountEnable(boolean isDiscountEnable)
    {
        mIsDiscountEnable = isDiscountEnable;
    }

    public boolean isMultiselectEnabled()
    {
        return mIsMultiselectEnabled;
    }

    public int getSelectedProductCount()
    {
        return mSelectedProducts.size();
    }

    /**
     * Returns the live set, so changes made by the caller affect the checkboxes and counts.
     */
    public TreeSet<Integer> getSelectedProducts() { return mSelectedProducts; }

    /**
     * Returns copies of the selected products in list order, taken from loaded items only. A
     * selected product whose row is not loaded is left out, so the list can be shorter than the
     * selected count.
     */
    public ArrayList<OrderProductListModel> getSelectedProductList()
    {
        ArrayList<OrderProductListModel> selectedProducts = new ArrayList<>(mSelectedProducts.size());
        int count = getCount();
        for(int index = 0; index < count; index++)
        {
            OrderProductListModel product = (OrderProductListModel)getItemNoLoad(index);
            if(product != null && mSelectedProducts.contains(product.productId))
                selectedProducts.add(product.copy());
        }
        return selectedProducts;
    }

    /**
     * Selects or clears all products. It returns 0 on success, 1 when more than 500 rows exist and
     * -1 when the provider's multi-select data is not ready; in both of the last two cases the
     * selection is kept. Clearing always succeeds, and rows are rebound only on success.
     */
    public int selectProducts(boolean is_all)
    {
        final int OK = 0;
        int result = OK;
        if(!is_all) // unchecked
        {
            mSelectedProducts.clear();
            mOrderingLockCount = 0;
        }
        else if(getCount() > 500) // all but more then 500
        {
            result = 1;
        }
        else if(!mOrderListDataProvider.isMultiSelectDataReady()) // data not ready
        {
            result = -1;
        }
        else
        {
            // Rebuilds the selection from loaded items and counts again how many of them are
            // locked, so the lock count starts from zero.
            mSelectedProducts.clear();
            mOrderingLockCount = 0;
            int count = getCount();
            for(int index = 0; index < count; index++)
            {
                OrderProductListModel product = (OrderProductListModel)getItemNoLoad(index);
                if(product != null)
                {
                    mSelectedProducts.add(product.productId);
                    if (isOrderingLocked(product))
                        mOrderingLockCount++;
                }
            }

        }
        if(result == OK)
            notifyDataSetChanged();
        return result;
    }

    /**
     * Handles taps on the quantity button, distribution views, details button and thumbnail, each
     * of which carries its row position in the tag. It first closes any image popup, moves the
     * current model to the previous one, highlights the product, runs the view-specific action and
     * then updates the selected position.
     */
    @Override
    public void onClick(final View v) {

        if (popup != null) {
            popup.dismiss();
            popup = null;
        }

        final int position = (Integer) v.getTag();

        final OrderProductListModel item = (OrderProductListModel) getItem(position);

        if (mCurrentModel != null)
            mPreviousModel = mCurrentModel.copy();
        mCurrentModel = item.copy();
        setSelection(item.productId);

        switch (v.getId()) {
            // Has no break on purpose: a tap on the distribution widget marks the product as
            // changed and then takes the same path as taps on its holder and value.
            case R.id.item_frg_order_row_dist:
                addChangedModelToList(item.productId);
            case R.id.item_frg_order_row_dist_holder:
            case R.id.item_frg_order_row_distribution_value:
                distributionClick(v, item, position);
                break;
            case R.id.item_frg_order_row_order_value_click:
                if (mOnNumPadListener != null) {
                    mOnNumPadListener.onShowOrderCalc(v, item, position);
                    // The calculator highlight is stored only when a numpad listener exists, after
                    // the host has opened the order calculator.
                    if (item != null)
                        markSelectedCalc(v, item.productId, false);
                }
                break;
            case R.id.row_frg_order_details:
                mOnDetailsClickListener.onDetailsClick(position);
                break;
            case R.id.iv_image:
                showImageDialog(v.getContext(), item.productName, item.productId);
                break;
        }

        setSelectedPosition(position);

        // With the promo-price preference on, every click writes the contract terms and promo
        // price of the clicked product for the current order number.
        if(Preferences.getObj().B_USE_INBEV_PROMO.get()) {
            DbOrdering.updateContractTerms(mOrderListDataProvider.getOrderNo(), item.productId, item.priceMode);

            DbOrdering.setPromoPrice(mOrderListDataProvider.getOrderNo(), item.productId, mCurrentModel.priceMode);
        }
    }

    /**
     * Wraps onClick for the quantity button and the distribution holder. SmartOnClickListener
     * decides which clicks reach smartOnClick, and the synchronized block locks this listener
     * object while onClick runs.
     */
    private SmartOnClickListener mSmartOnClickListener = new SmartOnClickListener(100) {
        @Override
        public void smartOnClick(View v)
        {
            synchronized (this)
            {
                OrderAdapter.this.onClick(v);
            }
        }
    };

    /**
     * Compares the newly entered value with the ordered quantity of the current or the previous
     * clicked product and marks that product as changed when they differ. For example, an ordered
     * 2.0 and a new "3" mark it. The chosen model must exist and the value must parse as a number.
     */
    private void priceVerifyOnChanges(boolean isCalcCurrentPrice) {
        if (isCalcCurrentPrice) {
            if (mCurrentModel.orderedQty != Double.valueOf(mNewPriceValue))
                addChangedModelToList(mCurrentModel.productId);
        } else {
            if (mPreviousModel.orderedQty != Double.valueOf(mNewPriceValue))
                addChangedModelToList(mPreviousModel.productId);
        }
    }

    /**
     * Products are added only once, since the set already ignores duplicates.
     */
    private void addChangedModelToList(int productId) {
        if (!mChangedItemIndexList.contains(productId))
            mChangedItemIndexList.add(productId);
    }

    /**
     * Must follow at least one onClick, and two clicks when isCalcCurrentPrice is false, because
     * the compared model is set only by clicks.
     */
    public void sendNewPriceValue(String newPrice, boolean isCalcCurrentPrice) {
        mNewPriceValue = newPrice;
        priceVerifyOnChanges(isCalcCurrentPrice);
    }

    public void setOnDetailsClickListener(OnDetailsClickListener onDetailsClickListener)
    {
        mOnDetailsClickListener = onDetailsClickListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    public void setOnNumPadListener(OnNumPadListener numPadListener)
    {
        mOnNumPadListener = numPadListener;
    }

    /**
     * With the promo-price preference on, the normal price container is hidden (its space is kept)
     * and a new chooser adapter is filled with the contract, base, promo and sale prices. The
     * current price mode is preselected.
     */
    private void initPromoPriceChooser(ViewHolder aHolder, OrderProductListModel aModel, int aPosition)
    {
        if(Preferences.getObj().B_USE_INBEV_PROMO.get()) {

            aHolder.mPriceContainer.setVisibility(View.INVISIBLE);

            PromoPriceChooserAdapter aAdapter = new PromoPriceChooserAdapter();

            aHolder.mPromoPriceChooser.setAdapter(aAdapter);

            Resources res = aHolder.mPromoPriceChooser.getResources();

            // With no contract discount the title is plain; otherwise the discount is inserted
            // into the percent title.
            aAdapter.setAdditionalTitle(aModel.getContractTermDiscount() == null ? res.getString(R.string.promo_price_chooser_additional)
                    : res.getString(R.string.promo_price_chooser_additional_percent, aModel.getContractTermDiscount()));

            aAdapter.setAdditionalValue(aModel.getContractTermPrice());
            aAdapter.setBasePriceValue(Double.valueOf(aModel.productPrice));
            aAdapter.setPromoPriceValue(aModel.getPromoPrice());
            aAdapter.setSalePriceValue(aModel.getSalePrice());
            aAdapter.setSelectedItemPosition(aModel.priceMode);

            // Choosing a price mode stores it in the model and the order, highlights the product
            // and asks the refresh listener to reload this row's position.
            aAdapter.setOnItemClickListener((aView, aMode, aTitle, aPrice) -> {
                aModel.priceMode = aMode;

                DbOrdering.updateContractTerms(mOrderListDataProvider.getOrderNo(), aModel.productId, aModel.priceMode);
                DbOrdering.setPromoPrice(mOrderListDataProvider.getOrderNo(), aModel.productId, aMode);

                setSelection(aModel.productId);
                mRefreshListener.onRefreshList(aPosition);
            });
        }
    }

    /**
     * STOCK mode opens the host's distribution calculator and stores the calculator highlight.
     * Presence and absence modes toggle the widget in place and pass its next standard value to
     * the host. Any other mode does nothing.
     */
    private void distributionClick(View v, OrderProductListModel item, int position)
    {
        switch (mDistributionCaptureMode)
        {
            case STOCK:
                if (mOnNumPadListener != null)
                {
                    mOnNumPadListener.onShowDistributionCalc(v, item, position);
                    if (item != null)
                        markSelectedCalc(v, item.productId, true);
                }
                break;
            case PRESENCE:
            case ABSENCE:
                // findViewById also checks the clicked view itself, so this finds the widget
                // whether the tap landed on it or on a view that contains it.
                CaptureModeWidget dist = v.findViewById(R.id.item_frg_order_row_dist);
                WidgetStateEnum nextMode = dist.toggle(mDistributionCaptureMode);
                String dist_val = nextMode.getStandardValue();

                if (mOnNumPadListener != null)
                    mOnNumPadListener.onChangeDistribution(item, dist_val, position);
                break;
        }
    }

    /**
     * Records which field of which product the calculator is editing, and puts the same data on
     * the clicked view's tag so the calculator can read it from there.
     */
    private void markSelectedCalc(View v, int itemId, boolean dist)
    {
        mSelectedViewWithId.setSelection(dist ? NumPad.NumPadSelectedData.SelectedField.DISTRIBUTION_SELECTED
                        : NumPad.NumPadSelectedData.SelectedField.ORDER_SELECTED,
                itemId);
        v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
    }

    /**
     * Saves the multi-select flag and the chosen product ids.
     */
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean(KEY_MULTI_SELECT_ENABLED, mIsMultiselectEnabled);
        outState.putSerializable(KEY_SELECTED_ITEMS, mSelectedProducts);
    }

    /**
     * Replaces the selection with the saved set and rebinds. The bundle must come from
     * onSaveInstanceState, because the set is read back as a TreeSet.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        mIsMultiselectEnabled = savedInstanceState.getBoolean(KEY_MULTI_SELECT_ENABLED, false);
        mSelectedProducts = (TreeSet<Integer>) savedInstanceState.getSerializable(KEY_SELECTED_ITEMS);
        notifyDataSetChanged();
    }

    /**
     * See mRefreshRecommendedValue: only the next row bound with the hint shown is affected.
     */
    public void setRefreshRecommendedValue() {
        mRefreshRecommendedValue = true;
    }

    public OrderListDataProvider.OnDataSetEventsListener getOnDataSetEventsListener()
    {
        return mOnDataSetEventsListener;
    }

    /**
     * Provider callbacks that keep the list in step with reloads: they restore the selection or
     * scroll position, show progress while loading and attach or detach this adapter.
     */
    private final OrderListDataProvider.OnDataSetEventsListener mOnDataSetEventsListener = new OrderListDataProvider.OnDataSetEventsListener()
    {
        // With an explicit selection the list jumps to that row. Otherwise the visible rows stay
        // in place when rows are inserted above them. For example, first visible row 10 with top
        // offset -20 and delta 3 puts row 13 at offset -20. A zero delta with no selection only
        // rebinds.
        @Override
        public void onDataSetChanged(Integer selection, int deltaPosition)
        {
            int firstVisiblePos = 0;
            int listPos = 0;
            // The first visible row and its offset from the list's top padding are read before the
            // data changes, because they are what must be kept.
            if(deltaPosition != 0)
            {
                firstVisiblePos = mListView.getFirstVisiblePosition();
                View item = mListView.getListView().getChildAt(0);
                if(item != null)
                {
                    listPos = item.getTop() - mListView.getListView().getPaddingTop();
                }
            }

            if(selection != null)
            {
                mSelectedPosition = selection;
            }
            else
            {
                mSelectedPosition += deltaPosition;
            }

            notifyDataSetChanged();

            // The listener is told only when the position really moved.
            if(mRefreshListener != null && (selection != null || deltaPosition != 0))
                mRefreshListener.onPositionChange(mSelectedPosition);

            if (selection != null)
                mListView.setSelection(selection.intValue());
            else if(deltaPosition != 0)
            {
                mListView.getListView().setSelectionFromTop(firstVisiblePos + deltaPosition, listPos);
            }
        }

        // While loading, the list shows progress and, if asked to, drops the adapter. When loading
        // ends, the adapter is attached again, but only if another adapter is set.
        @Override
        public void onStateChanged(boolean isWait, boolean isClearAdapter)
        {
            mListView.setProggresState(isWait);
            if (isWait && isClearAdapter)
                mListView.setAdapter(null);
            else if (!isWait && OrderAdapter.this != mListView.getAdapter())
                mListView.setAdapter(OrderAdapter.this);
        }

        @Override
        public void onFilterExpressionError() {
            if (mOnFilterExprListener != null)
                mOnFilterExprListener.onFilterExpressionError();
        }
    };

    /**
     * Keys under which initReportResource puts the report id and language into the report
     * environment.
     */
    private static final String REPORT_ID_VARIABLE                      = "ReportId";
    private static final String LOCAL_VARIABLE                          = "Local";

    /**
     * Icons indexed by mAnalogState, one entry for each of states 0 to 3.
     */
    private static final int[] ANALOG_STATE = {  R.drawable._ic_without_analogs,        //0
                                                 R.drawable._ic_full_analogs,           //1
                                                 R.drawable._ic_simple_analogs,         //2
                                                 R.drawable._ic_full_part_analogs       //3
    };

    public boolean isEditDocumentEnabled() {
        return isEditDocumentEnabled;
    }

    /**
     * Does not rebind; the enabled state of the controls changes when rows are next drawn.
     */
    public void setEditDocumentEnabled(boolean isEditDocumentEnabled) {
        this.isEditDocumentEnabled = isEditDocumentEnabled;
    }

}
