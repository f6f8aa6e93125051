/*
 * Shows a selectable list of sale plans and, for the chosen plan, its item rows within a date
 * range that the user can narrow. init registers two cursor loaders but starts only the plan-name
 * loader. When its cursor arrives, mOnSwapCursorListener selects the first plan and runs
 * OnSelectPlanName. That command stores the plan's id, types, date limits and measure flags in
 * model fields, then reloads the item list through updateProductList. The date commands clamp the
 * range to the plan's limits and reload the list. mSuppressorsCount lets any step hold off these
 * reloads until it finishes.
 */
package com.solroren.sw.SWE.activity_model;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.AbsSmartMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IOnMenuClickListener;
import com.solroren.sw.SWE.actionbarV5.menu.MenuItem;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.AbsSmartFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.binders.UPL;
import com.solroren.sw.SWE.core.AbsModel;
import com.solroren.sw.SWE.db.cursor.BooleanField;
import com.solroren.sw.SWE.db.cursor.DoubleField;
import com.solroren.sw.SWE.db.units.RefBooks.SalePlans.DbSalePlanInfo;
import com.solroren.sw.SWE.db.units.RefBooks.SalePlans.DbSalePlanTypes;
import com.solroren.sw.SWE.dialogs.FullInfoDialog;
import com.solroren.sw.SWE.dialogs.SalePlansFullInfoDialogModel;
import com.solroren.sw.SWE.enums.ESalePlanType;
import com.solroren.sw.SWE.enums.EUplObjectType;
import com.solroren.sw.SWE.utils.CursorParametersHolderEx;
import com.solroren.sw.corelib.db.utils.JulianDay;

import gueei.binding.Command;
import gueei.binding.Observable;
import gueei.binding.collections.CursorCollection;
import gueei.binding.cursor.IRowModelFactory;
import gueei.binding.cursor.IntegerField;
import gueei.binding.cursor.RowModel;
import gueei.binding.cursor.StringField;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.IntegerObservable;
import gueei.binding.observables.StringObservable;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SalePlansActivityModel extends AbsModel {

    /**
     * Each row maps one plan-name cursor row by column name, including its date limits in Julian
     * days and the flags saying which measures the plan tracks.
     */
    public static class SpinnerSalePlansRowModel extends RowModel {
        public final StringField FieldId = new StringField("SalePlan_id");
        public final StringField FieldValue = new StringField("SalePlanShortName");
        public final DoubleField FiledDateFrom = new DoubleField("SalePlanDateFrom");
        public final DoubleField FiledDateTo = new DoubleField("SalePlanDateTo");
        public final IntegerField FieldPlanPeriodType = new IntegerField("SalePlanPeriod");

        public final IntegerField FieldPlanType = new IntegerField("SalePlanType");

        public final BooleanField IsByMoney = new BooleanField("SalePlanByMoney");
        public final BooleanField IsByPackage = new BooleanField("SalePlanByPackage");
        public final BooleanField IsByVolume = new BooleanField("SalePlanByVolume");
        public final BooleanField IsByWeight = new BooleanField("SalePlanByWeight");

        @Override
        public long getId(int arg0) {
            // The row id is the hash of the id string, so two different ids can give the same
            // value.
            return FieldId.get().hashCode();
        }
    }

    /**
     * SalePlansRowModel is an inner class and needs an enclosing instance, so this factory creates
     * it with this model as the outer object.
     */
    public class SalePlansRowModelFactory implements IRowModelFactory<SalePlansRowModel> {

        @Override
        public SalePlansRowModel createInstance() {
            return new SalePlansRowModel();
        }
    }

    /*
     * Row model for the list of items of the selected sale plan
     */
    public class SalePlansRowModel extends RowModel {
        public final StringField FieldId = new StringField("_id");
        public final StringField FieldUnitPlanning = new StringField("iName");
        public final DoubleField FieldPackageValue = new DoubleField("Packages");
        public final DoubleField FieldVolumeValue = new DoubleField("Volume");
        public final DoubleField FieldWeightValue = new DoubleField("Weight");
        public final DoubleField FieldMoneyValue = new DoubleField("Money");
        public final IntegerField ItemId = new IntegerField("Item_id");
        public StringObservable FieldPackage;
        public StringObservable FieldVolume;
        public StringObservable FieldWeight;
        public StringObservable FieldMoney;

        /**
         * These visibilities are read from the model's current flags once, when the row object is
         * constructed. Later flag changes do not reach rows that already exist.
         */
        public final IntegerObservable PackageVisible = new IntegerObservable(mPackageVisible);
        public final IntegerObservable VolumeVisible = new IntegerObservable(mVolumeVisible);
        public final IntegerObservable WeightVisible = new IntegerObservable(mWeightVisible);
        public final IntegerObservable MoneyVisible = new IntegerObservable(mMoneyVisible);

        public Observable<Drawable> ImageUPLDrawable = new Observable<Drawable>(Drawable.class);

        @Override
        public long getId(int arg0) {
            return FieldId.get().hashCode();
        }

        @Override
        public void onInitialize() {
            super.onInitialize();

            // Locale.ENGLISH fixes the decimal point whatever the device locale, so 12.5 becomes
            // "12.500".
            FieldPackage = new StringObservable(String.format(Locale.ENGLISH, "%.3f", FieldPackageValue.get()));
            FieldVolume = new StringObservable(String.format(Locale.ENGLISH, "%.3f", FieldVolumeValue.get()));
            FieldWeight = new StringObservable(String.format(Locale.ENGLISH, "%.3f", FieldWeightValue.get()));
            FieldMoney = new StringObservable(String.format(Locale.ENGLISH, "%.3f", FieldMoneyValue.get()));

            Drawable drawable = null;
            // The highlight image is looked up only for the by-products and by-product-type plan
            // kinds; for any other kind, or when no drawable is found, ImageUPLDrawable stays
            // unset.
            if (mCurrentPlaneType == ESalePlanType.typeByProducts) {
                drawable = UPL.getUPLSPHilight(ItemId.get(), EUplObjectType.eUplObjectTypeProducts);
            }
            if (mCurrentPlaneType == ESalePlanType.typeByProductType) {
                drawable = UPL.getUPLSPHilight(ItemId.get(), EUplObjectType.eUplObjectTypeProductType);
            }

            if (drawable != null) {
                ImageUPLDrawable.set(drawable);
            }
        }
    }

    /**
     * SrcSpinnerPlanName is filled by the plan-name loader and SrcListSalesPlan by the item
     * loader; both are assigned null in releaseCursorCollections.
     */
    public CursorCollection<SpinnerSalePlansRowModel> SrcSpinnerPlanName = new CursorCollection<>(SpinnerSalePlansRowModel.class);
    public CursorCollection<SalePlansRowModel> SrcListSalesPlan =
            new CursorCollection<>(SalePlansRowModel.class, new SalePlansRowModelFactory());

    public final BooleanObservable EnabledSpinnerSalePlan = new BooleanObservable(false);

    public final Observable<Calendar> DateFrom = new Observable<>(Calendar.class);
    public final Observable<Calendar> DateTo = new Observable<>(Calendar.class);

    public final StringObservable FieldPackageTotal = new StringObservable();
    public final StringObservable FieldVolumeTotal = new StringObservable();
    public final StringObservable FieldWeightTotal = new StringObservable();
    public final StringObservable FieldMoneyTotal = new StringObservable();

    public final IntegerObservable Visibility = new IntegerObservable(View.VISIBLE);
    public final IntegerObservable ProgressState = new IntegerObservable(View.GONE);

    public final IntegerObservable SelectedItemPlanTypePosition = new IntegerObservable(0);
    public final Observable<SpinnerSalePlansRowModel> SelectedItemPlanType =
            new Observable<>(SpinnerSalePlansRowModel.class);

    public final Command OnSelectPlanName = new Command() {
        @Override
        public void Invoke(View v, Object... arg) {
            // SelectedItemPlanType is set by the spinner binding or by mOnSwapCursorListener;
            // while it is null the command does nothing.
            SpinnerSalePlansRowModel cursorSalePlansRowModel = SelectedItemPlanType.get();
            if (cursorSalePlansRowModel != null) {
                updateInfoField(cursorSalePlansRowModel.FieldValue.get());
                // The counter stays above zero while the fields below are reassigned, so any
                // updateProductList reached in the meantime is skipped. The single reload happens
                // after enableButtonReaction.
                disableButtonReaction();
                mPlanId = cursorSalePlansRowModel.FieldId.get();
                mCurrentPlaneType = ESalePlanType.fromInt(cursorSalePlansRowModel.FieldPlanType.get());
                mCurrentPlanePeriodType = cursorSalePlansRowModel.FieldPlanPeriodType.get();
                // The Julian day is converted to a date and truncated to midnight. That value also
                // becomes the earliest start allowed for this plan.
                mDateFrom.setTime(JulianDay.julianDayToDate(cursorSalePlansRowModel.FiledDateFrom.get()));
                clearTimeInfo(mDateFrom);
                mMinPossibleCurrentPlanDateFrom.setTime(mDateFrom.getTime());

                mDateTo.setTime(JulianDay.julianDayToDate(cursorSalePlansRowModel.FiledDateTo.get()));
                clearTimeInfo(mDateTo);
                mMaxPossibleCurrentPlanDateTo.setTime(mDateTo.getTime());

                // DateFrom and DateTo now hold the very Calendar objects mDateFrom and mDateTo,
                // which the date commands read directly.
                DateFrom.set(mDateFrom);
                DateTo.set(mDateTo);

                // These flags must be set before updateProductList, so that rows built from the
                // reloaded cursor pick up the plan's measure visibility.
                mMoneyVisible = cursorSalePlansRowModel.IsByMoney.get() == true ? View.VISIBLE : View.GONE;
                mPackageVisible = cursorSalePlansRowModel.IsByPackage.get() == true ? View.VISIBLE : View.GONE;
                mVolumeVisible = cursorSalePlansRowModel.IsByVolume.get() == true ? View.VISIBLE : View.GONE;
                mWeightVisible = cursorSalePlansRowModel.IsByWeight.get() == true ? View.VISIBLE : View.GONE;

                enableButtonReaction();
                updateProductList();
            }
        }
    };

    /**
     * The index of the info item, used both as its key in the menu and as the tag read back on
     * click.
     */
    private static final int ACTION_INFO_IDX = 0;

    public final Command OnDateFromSet = new Command() {
        @Override
        public void Invoke(View v, Object... arg) {
            disableButtonReaction();
            // Clamps the start into the range from the plan's earliest start to the current end.
            // For a plan spanning day 10 to day 40 with the end at day 30, picking day 5 gives day
            // 10 and picking day 35 gives day 30.
            Date correctedDate = mDateFrom.getTime();
            if (mDateFrom.before(mMinPossibleCurrentPlanDateFrom)) {
                correctedDate = mMinPossibleCurrentPlanDateFrom.getTime();
            } else if (mDateFrom.after(mDateTo)) {
                correctedDate = mDateTo.getTime();
            }

            // The corrected value is written back into the same Calendar and republished, so the
            // view shows the clamped date.
            mDateFrom.setTime(correctedDate);
            DateFrom.set(mDateFrom);

            enableButtonReaction();
            updateProductList();
        }
    };

    public final Command OnDateToSet = new Command() {
        @Override
        public void Invoke(View v, Object... arg) {
            disableButtonReaction();
            // Clamps the end into the range from the current start to the plan's latest end. With
            // the start at day 15 and a limit of day 40, day 12 becomes day 15 and day 45 becomes
            // day 40.
            Date correctedDate = mDateTo.getTime();
            if (mDateTo.before(mDateFrom)) {
                correctedDate = mDateFrom.getTime();
            } else if (mDateTo.after(mMaxPossibleCurrentPlanDateTo)) {
                correctedDate = mMaxPossibleCurrentPlanDateTo.getTime();
            }

            mDateTo.setTime(correctedDate);
            DateTo.set(mDateTo);

            enableButtonReaction();
            updateProductList();
        }
    };

    /**
     * Built in initFilterAdapter and returned to the action bar from getFilterAdapter.
     */
    private IFilterAdapter mFilterAdapter = null;

    /**
     * Loader ids come from getFreeCursorLoaderId in init and are used to tell the two cursors
     * apart in mOnSwapCursorListener.
     */
    private int mListPlansCursorId;
    private int mSpinnerPlansCursorId;

    /**
     * Registered on both holders, but it acts only on the plan-name cursor; swaps of the item
     * cursor are ignored here.
     */
    private final CursorParametersHolderEx.IOnSwapCursorListener mOnSwapCursorListener =
            new CursorParametersHolderEx.IOnSwapCursorListener() {
        @Override
        public void onSwapCursor(int id, Cursor cursor) {
            // With no rows, the spinner, the filter indicator and the info menu item are all
            // disabled. With rows, the first plan is selected automatically, which starts the
            // first item-list load.
            if (id == mSpinnerPlansCursorId && cursor != null) {
                final boolean hasRows = cursor.getCount() > 0;
                EnabledSpinnerSalePlan.set(hasRows);
                // set filter indicator and buttons according cursor
                getActionBar().setFilterIndicatorState(hasRows);
                getActionBar().getMenuItemView(ACTION_INFO_IDX).setEnabled(hasRows);

                if (hasRows) {
                    SelectedItemPlanType.set(SrcSpinnerPlanName.getItem(0));
                    OnSelectPlanName.InvokeCommand(null, (Object) null);
                }
            }
        }
    };

    /**
     * The measure columns stay hidden until a plan sets these flags to VISIBLE.
     */
    private int mMoneyVisible = View.GONE;
    private int mPackageVisible = View.GONE;
    private int mVolumeVisible = View.GONE;
    private int mWeightVisible = View.GONE;
    /**
     * A nesting counter: each disableButtonReaction raises it and each enableButtonReaction lowers
     * it. Reloads run only at zero, so every disable needs a matching enable or reloads stay
     * blocked.
     */
    private int mSuppressorsCount = 0;

    /**
     * A placeholder id meaning no plan is selected yet; showInfo refuses to open while mPlanId
     * still equals it.
     */
    private static final String EMPTY_PLAN_ID = "empty";
    private String mPlanId = EMPTY_PLAN_ID;
    private ESalePlanType mCurrentPlaneType = null;
    /**
     * Stays -1 until a plan is selected.
     */
    private int mCurrentPlanePeriodType = -1;

    /**
     * Queries every plan with all the columns SpinnerSalePlansRowModel reads by name.
     */
    private final CursorParametersHolderEx mCursorParamHolderPlanNames =
            new CursorParametersHolderEx(getHostActivity(), SrcSpinnerPlanName,
                    DbSalePlanTypes.getUriPlanTypes(),new String[]{
                    "SalePlan_id",
                    "SalePlanShortName",
                    "SalePlanDateFrom",
                    "SalePlanDateTo",
                    "SalePlanType",
                    "SalePlanPeriod",
                    "SalePlanByMoney",
                    "SalePlanByPackage",
                    "SalePlanByVolume",
                    "SalePlanByWeight"
            }, null, null, null);

    /**
     * Created with no URI; updateProductList sets one for the selected plan and date range before
     * each restart of this loader.
     */
    private final CursorParametersHolderEx mCursorParamHolderPlans =
            new CursorParametersHolderEx(getHostActivity(), SrcListSalesPlan,
                    null, new String[] {
                    "_id",
                    "Item_id",
                    "iName",
                    "Packages",
                    "Volume",
                    "Weight",
                    "Money"
            }, null, null, null);

    private TextView mInfoField;

    private FullInfoDialog mInfoDialog;

    private final Calendar mDateFrom = Calendar.getInstance();
    private final Calendar mDateTo = Calendar.getInstance();

    /**
     * The selected plan's own date limits, truncated to midnight; the date commands never let the
     * range go past them.
     */
    private final Calendar mMinPossibleCurrentPlanDateFrom = Calendar.getInstance();
    private final Calendar mMaxPossibleCurrentPlanDateTo = Calendar.getInstance();

    @Override
    public int getLayoutId() {
        return R.layout.act_sale_plans;
    }

    @Override
    public void init(FragmentActivity v) {
        super.init(v);

        // The item-list holder is registered but not started. Its first load comes from
        // OnSelectPlanName, once the plan-name cursor has supplied a plan.
        mListPlansCursorId = getFreeCursorLoaderId();
        getCursorLoader().addCursorParametersHolder(mListPlansCursorId, mCursorParamHolderPlans);
        mCursorParamHolderPlans.registerOnSwapCursorListener(mOnSwapCursorListener);

        mSpinnerPlansCursorId = getFreeCursorLoaderId();
        getCursorLoader().addCursorParametersHolder(mSpinnerPlansCursorId, mCursorParamHolderPlanNames);
        mCursorParamHolderPlanNames.registerOnSwapCursorListener(mOnSwapCursorListener);

        // Only the plan-name query starts here; everything else follows from its cursor swap.
        getCursorLoader().restartLoader(mSpinnerPlansCursorId);
    }

    @Override
    public void onInitActionBar() {
        // Must run before initActionBar, because getFilterAdapter returns mFilterAdapter and would
        // otherwise give the action bar null.
        initFilterAdapter();
        getActionBar().initActionBar(new AbsActionBarAdapter() {
            @Override
            public IMenuAdapter getMenuAdapter() {
                return new AbsSmartMenuAdapter(getActionBar()) {

                    @Override
                    public SparseArray<MenuItem> getMenuItems() {
                        final SparseArray<MenuItem> items = new SparseArray<>();
                        items.put(ACTION_INFO_IDX,
                                new MenuItem(R.string.label_price_cut_information, R.drawable.ic_information_2));
                        return items;
                    }

                    @Override
                    public IOnMenuClickListener getMenuItemClickListener() {
                        return new IOnMenuClickListener() {
                            @Override
                            public boolean onMenuItemClick(View itemView) {
                                // The menu item's tag carries its index from getMenuItems. Every
                                // click returns true, even one that matches no case.
                                final int clickedItemIdx = (Integer) itemView.getTag();
                                switch (clickedItemIdx) {
                                    case ACTION_INFO_IDX:
                                        showInfo();
                                        break;
                                }
                                return true;
                            }
                        };
                    }
                };
            }

            @Override
            public IFilterAdapter getFilterAdapter() {
                return mFilterAdapter;
            }
        });
    }

    private void initFilterAdapter() {
        mFilterAdapter = new AbsSmartFilterAdapter(getActionBar()) {
            @Override
            public void cleanFilter() {
                // Clearing the filter re-applies the selected plan, which resets both dates to the
                // plan's full range and reloads the list.
                OnSelectPlanName.Invoke(null, (Object)null);
            }
        };
    }

    private void showInfo() {
        // Opens nothing until a plan is chosen, and never opens a second dialog while one is still
        // showing.
        if (!mPlanId.equals(EMPTY_PLAN_ID) && (mInfoDialog == null || !mInfoDialog.isShowing())) {
            // The dialog model gets the current range together with the plan's limits and measure
            // flags, so it can show the same plan state as this screen.
            SalePlansFullInfoDialogModel model = new SalePlansFullInfoDialogModel(getHostActivity(),
                    mPlanId, mCurrentPlaneType.getValue(), mCurrentPlanePeriodType, DateFrom.get(), DateTo.get(),
                    mMinPossibleCurrentPlanDateFrom, mMaxPossibleCurrentPlanDateTo, mMoneyVisible,
                    mPackageVisible, mVolumeVisible, mWeightVisible);

            mInfoDialog = new FullInfoDialog(getHostActivity(),
                                        R.layout.dialog_sale_plans_full_info, model);
            mInfoDialog.show();
        }
    }

    @Override
    protected void releaseCursorCollections() {
        // Each collection is detached from its cursor before the reference is dropped.
        SrcSpinnerPlanName.setCursor(null);
        SrcSpinnerPlanName = null;

        SrcListSalesPlan.setCursor(null);
        SrcListSalesPlan = null;
    }

    private void updateProductList() {
        // Does nothing while any caller holds mSuppressorsCount above zero.
        if (isButtonReactionEnabled()) {
            // The item query URI encodes the plan id, the start and end dates, the period type and
            // the plan type value, so changing any of them means calling this again.
            mCursorParamHolderPlans.setUri(DbSalePlanInfo.getUriPlanInfoByDate(
                    mPlanId, mDateFrom.getTime(), mDateTo.getTime(),
                    mCurrentPlanePeriodType, mCurrentPlaneType.getValue()));
            getCursorLoader().restartLoader(mListPlansCursorId);
        }
    }

    private void updateInfoField(String salePlanName) {
        // The view is looked up on first use and cached for later calls.
        if (mInfoField == null) {
            mInfoField = (TextView) getHostActivity().findViewById(R.id.sale_plans_info_field);
        }
        // Html.fromHtml renders the label followed by the plan name in bold.
        mInfoField.setText(Html.fromHtml(String.format("%s <b>%s</b>",
                getHostActivity().getString(R.string.label_sale_plans_name),
                salePlanName)));
    }

    private void disableButtonReaction() {
        mSuppressorsCount++;
    }

    private void enableButtonReaction() {
        mSuppressorsCount--;
    }

    private boolean isButtonReactionEnabled() {
        return mSuppressorsCount == 0;
    }

    /**
     * Zeroing the time of day makes the before and after checks in the date commands compare whole
     * days only, so an end at midnight equals the plan's limit and is not clamped.
     */
    private void clearTimeInfo(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
