/*
 * Shows the details of one product during a visit: mModel is read through DbOrderDetail.getProduct
 * and copied into the text views, the UPL indicator and list, the optional manufacture date and
 * the estimate quantities. Each edit (picking or clearing a date, entering an estimate on the
 * numpad) writes to the database first, then refresh() reloads mModel and reruns initValues, so
 * the screen shows stored values. getInstance calls init to set the ids. onCreate restores them
 * from the saved bundle and reloads the model. onCreateView binds the views before filling them.
 * Only the ids and DetailState are saved; the model is always reread.
 */
package com.solroren.sw.SWE.visit.navigation.distribution;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.core.ordering.ConsumerUnitInfo;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.binders.UPL;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.content.ContentActivity;
import com.solroren.sw.SWE.content.ContentTypes;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.DbOrderDetail;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.OrderProductModel;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbConsumerUnits;
import com.solroren.sw.SWE.visit.order.db.DbEstimateOrder;
import com.solroren.sw.SWE.visit.order_total.db.DBProductsOrdered;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.db.utils.JulianDay;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.supervisor.widget.datetimepicker.date.DatePickerDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DistributionDetailsFragment extends ToolbarFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener
{

    public static final String ARG_STATE = "ARG_STATE";
    public static final String ARG_PRODUCT_ID = "ARG_PRODUCT_ID";
    public static final String ARG_VISIT_ID = "ARG_VISIT_ID";
    public static final String ARG_FACING_MODE_ID = "ARG_FACING_MODE_ID";
    public static final String ARG_OUTLET_ID = "ARG_OUTLET_ID";
    public static final String DIALOG_TAG_DATE_PICKER = "dialog_tag_date_picker";


    //region Value
    private TextView mTextViewProductName;
    private TextView mTextViewProductCode;
    private TextView mTextViewBarcode;
    private TextView mTextViewProductCategory;
    private TextView mTextViewProductGroup;
    private TextView mTextViewProductType;
    private TextView mTextViewProductWeight;
    private TextView mTextViewProductVolume;
    private TextView mTextViewPackageQty;
    private TextView mTextViewRecommendedPrice;
    private TextView mTextViewQuantQty;
    private TextView mTextViewLocalMix;
    private Button mButtonContent;
    private Button mButtonManufactureDate;
    private View mInformationDataArea;
    /**
     * Holds whether the information area is expanded. It is replaced by the parcel restored in
     * onCreate, so the expansion survives recreation.
     */
    private DetailState mDetailState = new DetailState();
    private int mProductId;
    private long mVisitId;
    private long mOutletId;
    private View mDetailsContainer;
    private View mEmptyView;
    private LinearLayout mUplList;
    private ImageView mImageViewUPL;
    //endregion
    private boolean mIsCreated = false;
    /**
     * Created on first use and reused for later openings.
     */
    private DatePickerDialog mDatePickerDialog;
    private OrderProductModel mModel;
    /**
     * Read once in onCreate. When false, the manufacture date button is never bound and stays
     * null, so every use of it sits behind this flag.
     */
    private boolean mUseResidueLimit;

    // estimate
    private TextView mTextViewEstimate;
    private View mEstimateArea;
    private TextView mTextViewPrevEstimate;
    private View mPrevEstimateArea;

    private final HashSet<Integer> mUplOLIdFilter = new HashSet<>(); //outlet ids for UPL filtering

    /**
     * The ids are not put into fragment arguments. After recreation they come only from the bundle
     * written in onSaveInstanceState.
     */
    public static DistributionDetailsFragment getInstance(final int productId, final long visitId, final long outletId)
    {
        DistributionDetailsFragment frg = new DistributionDetailsFragment();
        frg.init(productId, visitId, outletId);
        return frg;
    }

    public void init(final int productId, final long visitId, final long outletId)
    {
        mProductId = productId;
        mVisitId = visitId;
        mOutletId = outletId;
        // The model is loaded here and again in onCreate, so it is available before the fragment
        // is attached.
        mModel = DbOrderDetail.getProduct(mProductId, -1L, mVisitId);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        mUseResidueLimit = Preferences.getObj().getUseResidueLimit();
        mShowCommonMenuToolbar = false;

        // On recreation the saved ids replace whatever init set, and the model below is loaded
        // with them.
        if(savedInstanceState != null)
        {
            mProductId = savedInstanceState.getInt(ARG_PRODUCT_ID);
            mVisitId = savedInstanceState.getLong(ARG_VISIT_ID);
            mOutletId = savedInstanceState.getLong(ARG_OUTLET_ID);
            mDetailState = savedInstanceState.getParcelable(ARG_STATE);
        }

        // The filter must be filled before initValues passes it to the UPL indicator lookup.
        // Because it is a set, repeated ids collapse.
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(mOutletId));
        mModel = DbOrderDetail.getProduct(mProductId, -1L, mVisitId);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState)
    {
        mFragmentToolbar.setTitle(R.string.label_order_destribution_detail_title);

        Configuration conf = getResources().getConfiguration();
        // True only in landscape on large or xlarge screens, because the size constants are
        // ordered. There the toolbar is hidden.
        boolean isLandOnTablet = conf.orientation == Configuration.ORIENTATION_LANDSCAPE
                && (conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        mFragmentToolbar.setVisibility(isLandOnTablet ? View.GONE : View.VISIBLE);

        // Inflated without a parent, so root layout params from the XML are ignored. The view is
        // attached to the container at the end of this method.
        View view = inflater.inflate(R.layout.frg_distribution_datail, null);
        mInformationDataArea = view.findViewById(R.id.frg_distribution_detail_information_data_area);

        mImageViewUPL = (ImageView) view.findViewById(R.id.frg_distribution_detail_upl_indicator);
        mUplList = (LinearLayout) view.findViewById(R.id.frg_distribution_detail_upl_list);
        // Without the residue limit, the whole date container is hidden and no date listeners are
        // set, so the date cases in onClick cannot fire.
        if (mUseResidueLimit)
        {
            mButtonManufactureDate = (Button) view.findViewById(R.id.frg_distribution_detail_manufacture_date);
            mButtonManufactureDate.setOnClickListener(this);
            view.findViewById(R.id.frg_distribution_detail_manufacture_date_clear).setOnClickListener(this);
        } else
        {
            LinearLayout manufactureDateContainer = (LinearLayout) view.findViewById(R.id.frg_distribution_detail_manufacture_date_container);
            manufactureDateContainer.setVisibility(View.GONE);
        }

        View informationChevron = view.findViewById(R.id.frg_distribution_detail_information_chevron);
        informationChevron.setOnClickListener(this);
        // The chevron and the area are set from the saved state so an expanded section stays
        // expanded after rotation.
        informationChevron.setBackgroundResource(mDetailState.getInformationAreaVisible()
                ? R.drawable._chevron_up : R.drawable._chevron_down);
        mInformationDataArea.setVisibility(mDetailState.getInformationAreaVisible()
                ? View.VISIBLE : View.GONE);

        // Views must be bound before initValues writes to them.
        initDataViews(view);
        initValues();

        container.addView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mIsCreated = true;
        // A date picker restored by the FragmentManager under this tag is given this instance as
        // its listener again, so a date picked after rotation reaches onDateSet.
        final Fragment fragment = getFragmentManager()
                .findFragmentByTag(DIALOG_TAG_DATE_PICKER);
        if (fragment != null)
            ((DatePickerDialog) fragment).setOnDateSetListener(this);
    }

    /**
     * Builds one HTML line per consumer unit in map order, such as "name: qty<br>". The last
     * "<br>" is four characters long and is cut off. For units Box 12 and Block 6 the text becomes
     * "Box: 12<br>Block: 6". An empty map leaves the view blank.
     */
    private void fillPackageQtyDetails(TextView textView)
    {
        String text = "";
        LinkedHashMap<Integer, ConsumerUnitInfo> consumerUnits = DbConsumerUnits.getConsumerUnits(mModel.mProductId, false);
        for (Map.Entry<Integer, ConsumerUnitInfo> entry : consumerUnits.entrySet())
        {
            String str = entry.getValue().getName() + ": " + entry.getValue().getBasicUnitQty();
            str += "<br>";
            text += str;
        }
        if (text.length() > 0)
            text = text.substring(0, text.length() - 4);
        textView.setText(Html.fromHtml(text));
    }

    private void initDataViews(View view)
    {
        // A null view leaves every field unbound.
        if (view != null)
        {
            mTextViewProductName = (TextView) view.findViewById(R.id.frg_distribution_detail_product_name);
            mTextViewProductCode = (TextView) view.findViewById(R.id.frg_distribution_detail_product_code);
            mTextViewBarcode = (TextView) view.findViewById(R.id.frg_distribution_detail_barcode);
            mTextViewProductCategory = (TextView) view.findViewById(R.id.frg_distribution_detail_product_category);
            mTextViewProductGroup = (TextView) view.findViewById(R.id.frg_distribution_detail_product_group);
            mTextViewProductType = (TextView) view.findViewById(R.id.frg_distribution_detail_product_type);
            mTextViewProductWeight = (TextView) view.findViewById(R.id.frg_distribution_detail_product_weight);
            mTextViewProductVolume = (TextView) view.findViewById(R.id.frg_distribution_detail_product_volume);
            mTextViewPackageQty = (TextView) view.findViewById(R.id.frg_distribution_detail_package_qty);
            mTextViewRecommendedPrice = (TextView) view.findViewById(R.id.frg_distribution_detail_recommended_price);
            mTextViewQuantQty = (TextView) view.findViewById(R.id.frg_distribution_detail_quant_qty);
            mTextViewLocalMix = (TextView) view.findViewById(R.id.frg_distribution_detail_local_mix);
            mEmptyView = view.findViewById(R.id.frg_distribution_detail_empty);
            mDetailsContainer = view.findViewById(R.id.frg_distribution_detail_data);
            mButtonContent = (Button) view.findViewById(R.id.btn_visit_details_copy);

            mEstimateArea = view.findViewById(R.id.frg_distribution_detail_estimate_area);
            mTextViewEstimate = (TextView) view.findViewById(R.id.frg_distribution_detail_estimate);

            mPrevEstimateArea = view.findViewById(R.id.frg_distribution_detail_previous_estimate_area);
            mTextViewPrevEstimate = (TextView) view.findViewById(R.id.frg_distribution_detail_previous_estimate);
        }
    }

    /**
     * Requires initDataViews to have run. With no model, only the empty view is shown.
     */
    public void initValues()
    {

        if (mModel != null)
        {
            mDetailsContainer.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mTextViewProductName.setText(mModel.mProductName);

            // Locale.ENGLISH forces '.' as the separator, and "0.000" gives at least one integer
            // digit and exactly three decimals: 0.5 becomes "0.500", and the unit label is
            // appended.
            DecimalFormat decimalFormatter = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.ENGLISH));

            mTextViewProductCode.setText(mModel.mProductCode);
            mTextViewBarcode.setText(mModel.mBarcode);
            mTextViewProductCategory.setText(mModel.mCategoryName);
            mTextViewProductGroup.setText(mModel.mGroupName);
            mTextViewProductType.setText(mModel.mTypeName);
            mTextViewProductWeight.setText(decimalFormatter.format(mModel.mUnitWeight) + getString(R.string.label_sale_plans_full_info_weight_unit));
            mTextViewProductVolume.setText(decimalFormatter.format(mModel.mProductVolume) + getString(R.string.label_volume_dal));
            fillPackageQtyDetails(mTextViewPackageQty);
            // Two decimals with DecimalFormat's default half-even rounding: 12.5 shows as "12.50".
            DecimalFormat priceFormatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
            mTextViewRecommendedPrice.setText(priceFormatter.format(mModel.mRecommendedProductPrice));
            mTextViewQuantQty.setText(mModel.mQuant);
            mTextViewLocalMix.setText(Html.fromHtml(mModel.mMixContent));
            mButtonContent.setOnClickListener(this);

            // A null drawable means the product has no UPL highlight for this outlet's filter. The
            // image is hidden and no list rows are built.
            Drawable uplImage = UPL.getUPLProdsHilightPentagon(mProductId, Preferences.getObj().B_SHOW_UPL_ORDER_COLUMN.get(), mUplOLIdFilter);
            mImageViewUPL.setImageDrawable(uplImage);
            mImageViewUPL.setVisibility(uplImage == null ? View.GONE : View.VISIBLE);
            // Old rows are cleared first, so each refresh rebuilds the list instead of appending
            // to it.
            mUplList.removeAllViews();
            if(uplImage != null)
            {
                List<UplLastSoldDetails.UPLDescription> uplDescrList = UplLastSoldDetails.getUplDescriptionList(mProductId, mOutletId, 1, false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                for (UplLastSoldDetails.UPLDescription uplDescr : uplDescrList)
                {
                    mUplList.addView(uplLastSoldDetailsTextView(params, uplDescr.uplName, R.drawable.icon_priority_lists, uplDescr.uplHighlightColor));
                }
            }

            if (mUseResidueLimit)
            {
                // A null date shows an empty button. Otherwise the Julian day is converted to a
                // Date and shown with abbreviated weekday and month plus the year.
                if (mModel.mManufactureDate == null)
                {
                    mButtonManufactureDate.setText("");
                } else
                {
                    Date date = JulianDay.julianDayToDate(mModel.mManufactureDate);
                    int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH;
                    mButtonManufactureDate.setText(DateUtils.formatDateTime(getActivity(), date.getTime(), flags));
                }
            }


            mButtonContent.setVisibility(mModel.mHasContent ? View.VISIBLE : View.GONE);

            // estimate order
            if(Preferences.getObj().getEnabledEstimateOrder() && Preferences.getObj().B_SHOW_PREVIOUS_ORDER.get())
            {
                mEstimateArea.setVisibility(View.VISIBLE);
                // The last argument is true whenever the current basic unit quantity is not
                // exactly 1.
                String fullQtyString = FormatterUtility.updateFormat(mModel.mProductIsWeight,
                        mModel.mEstimateQty, mModel.mBasicUnitQtyCurr, !(mModel.mBasicUnitQtyCurr == 1));
                mTextViewEstimate.setText(fullQtyString);
                mEstimateArea.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        showEstimateCalc();
                    }
                });

                // When this preference is off, the previous estimate area's visibility is not
                // changed here and keeps its current state.
                if (Preferences.getObj().getCalcShowEstimateOrder())
                {
                    mPrevEstimateArea.setVisibility(View.VISIBLE);
                    String prevFullQtyString = FormatterUtility.updateFormat(mModel.mProductIsWeight, Double.valueOf(ProductCache.getRecentEstimate(mModel.mProductId)).doubleValue(), mModel.mBasicUnitQtyCurr, !(mModel.mBasicUnitQtyCurr == 1));
                    mTextViewPrevEstimate.setText(prevFullQtyString);
                }
            } else
            {
                mEstimateArea.setVisibility(View.GONE);
                mPrevEstimateArea.setVisibility(View.GONE);
            }


        } else
        {
            mDetailsContainer.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a list row with the icon drawn before the text. mutate() gives this row its own
     * drawable state, so the MULTIPLY tint does not spread to other uses of the same resource.
     */
    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams params, String text, int drawableResId, int color)
    {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(params);
        textView.setText(text);
        Drawable drawable = getResources().getDrawable(drawableResId);
        if (drawable != null)
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        return textView;
    }

    /**
     * The model is not saved, because onCreate reloads it from the database using these ids.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_PRODUCT_ID, mProductId);
        outState.putLong(ARG_VISIT_ID, mVisitId);
        outState.putLong(ARG_OUTLET_ID, mOutletId);
        outState.putParcelable(ARG_STATE, mDetailState);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_visit_details_copy:
            {
                openContent();
                break;
            }
            case R.id.frg_distribution_detail_information_chevron:
            {
                // The toggle returns the new visibility. Storing it in mDetailState keeps it for
                // onSaveInstanceState.
                boolean isVisible = toggleVisibility(v, mInformationDataArea);
                mDetailState.setInformationAreaVisible(isVisible);

                break;
            }
            case (R.id.frg_distribution_detail_manufacture_date):
            {
                // The picker always opens on today's date, not on the stored manufacture date.
                showDatePickerDialog(Calendar.getInstance());
                break;
            }
            case (R.id.frg_distribution_detail_manufacture_date_clear):
            {
                // The date is removed from the database first. refresh then rereads the model, so
                // the button shows empty.
                DBProductsOrdered.removeManufactureDate(mVisitId, Integer.toString(mProductId));
                refresh();
                break;
            }
            default:

        }
    }

    private void openContent()
    {
        Intent intent = new Intent(getActivity(), ContentActivity.class);
        intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID", Integer.toString(mProductId));
        intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID", ContentTypes.Products.getValue());
        startActivity(intent);
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth)
    {
        Calendar calendar = Calendar.getInstance();
        // monthOfYear is zero-based, matching Calendar.MONTH, which showDatePickerDialog passed
        // in. The time is set to 00:00:00 before converting to a Julian day.
        calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

        DBProductsOrdered.saveManufactureDate(mVisitId, Integer.toString(mProductId),
                JulianDay.dateToJulianDay(calendar));
        refresh();

    }

    /**
     * Every edit path ends here, so the views always reflect what the database now holds.
     */
    private void refresh()
    {
        mModel = DbOrderDetail.getProduct(mProductId, -1L, mVisitId);
        initValues();
    }

    private void showDatePickerDialog(Calendar calendar)
    {
        if (mDatePickerDialog == null)
            mDatePickerDialog = new DatePickerDialog();

        mDatePickerDialog.initialize(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // Shown under the tag that onActivityCreated looks up to reattach the listener.
        mDatePickerDialog.show(getFragmentManager(), DIALOG_TAG_DATE_PICKER);
    }

    /**
     * A VISIBLE area becomes GONE with a down chevron and the method returns false. Any other
     * state is made VISIBLE with an up chevron and the method returns true.
     */
    private boolean toggleVisibility(View view, View destArea)
    {
        boolean isVisible = false;
        if (destArea.getVisibility() == View.VISIBLE)
        {
            view.setBackgroundResource(R.drawable._chevron_down);
            destArea.setVisibility(View.GONE);
        } else
        {
            view.setBackgroundResource(R.drawable._chevron_up);
            destArea.setVisibility(View.VISIBLE);
            isVisible = true;
        }
        return isVisible;
    }

    private void showEstimateCalc()
    {
        // The numpad starts from the displayed estimate text, and input passes through
        // Regx10dot3Filter.
        final NumPad numPad = new NumPad(getToolbarActivity(), 2);
        numPad.setInput(mTextViewEstimate.getText().toString());
        numPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
        numPad.setOnDoneListener(new NumPad.OnDoneListener()
        {
            @Override
            public void onDone(String input)
            {
                // Input is passed through truncateToMaxPossible using the product's weight flag
                // and unit quantity. The result is stored as the product's estimate, and refresh
                // redisplays it.
                double lastQty = FormatterUtility.truncateToMaxPossible(input, mModel.mProductIsWeight, mModel.mBasicUnitQtyCurr, !(mModel.mBasicUnitQtyCurr == 1));
                DbEstimateOrder.set(String.valueOf(mModel.mProductId), String.valueOf(lastQty));
                refresh();
            }
        });
        numPad.show(mTextViewEstimate);
    }

    /**
     * Returns the live state object, so changes made by the caller affect what this fragment
     * saves.
     */
    public DetailState getListState()
    {
        return mDetailState;
    }
}
