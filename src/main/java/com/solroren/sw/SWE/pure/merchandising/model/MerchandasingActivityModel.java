/*
 * Drives the merchandising page of a visit: it builds a list holder and a filter holder for the
 * visit's outlet, routes filter changes to the list, the action bar and the required-evaluation
 * controller, and refuses to leave the page while evaluations or photos are still required.
 * initVisitModel must run before postInflatingInit and onInitActionBar, because both use the
 * holders it creates. onFilterChange also needs the action bar handler and the sub-header views
 * that those two later steps set up. Each filter change, and each enforcement update pushed back
 * by the controller, recomputes the enforcement for the current facing place and applies it to
 * both holders.
 */
package com.solroren.sw.SWE.pure.merchandising.model;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.activity_model.activities.NewVisitPhotoActivity;
import com.solroren.sw.SWE.activity_model.activities.OutletTasksActivity;
import com.solroren.sw.SWE.binders.Reports;
import com.solroren.sw.SWE.content.ContentListActivity;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUplFiltering;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.dialogs.UplFilterDialog;
import com.solroren.sw.SWE.enums.EReportActivity;
import com.solroren.sw.SWE.other_model.UplFiltersRowModel;
import com.solroren.sw.SWE.pure.merchandising.controller.action_bar.ActionBarHandler;
import com.solroren.sw.SWE.pure.merchandising.controller.enforcement.RequiredEvalPhotoController;
import com.solroren.sw.SWE.pure.merchandising.controller.enforcement.RequiredStandartParams;
import com.solroren.sw.SWE.pure.merchandising.controller.filter.MerchandisingFilterHolder;
import com.solroren.sw.SWE.pure.merchandising.controller.list.MerchandisingListHolder;
import com.solroren.sw.SWE.pure.merchandising.dialog.MerchImageDialog;
import com.solroren.sw.SWE.pure.merchandising.facing_places_photo.MerchPhotosGaleryActivity;
import com.solroren.sw.SWE.pure.merchandising.general.MerchandisingConstants;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.general.interfaces.OnCleanFilterListener;
import com.solroren.sw.SWE.pure.merchandising.general.interfaces.OnEnforcementChangeListener;
import com.solroren.sw.SWE.pure.merchandising.general.interfaces.OnFilterChangeListener;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchResultsData;
import com.solroren.sw.SWE.report.ReportActivity;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.core.customization.FieldsNameCustomizer;
import com.solroren.sw.general.report.ReportEnvironmentCallback;
import com.solroren.sw.general.report.ReportEnvironmentHelper;

import java.util.ArrayList;
import java.util.HashSet;

public class MerchandasingActivityModel extends AbsVisitModel implements
        OnFilterChangeListener, OnEnforcementChangeListener {

    private MerchandisingListHolder mListHolder;
    private MerchandisingFilterHolder mFilterHolder;
    private TextView m_tvSubHeader;
    private TextView m_tvSubHeaderAdditional;
    private ActionBarHandler mActionBarHandler;

    /**
     * Starts as General, is replaced in initVisitModel by the launching intent's value when extras
     * exist, and then follows the filter's target type so onFilterChange can tell a target switch
     * from an ordinary refresh.
     */
    private TargetType mMerchType = TargetType.General;
    /**
     * Registered with Reports on entry with direction 1, and unregistered and set to null in
     * releaseCursorCollections.
     */
    private ReportEnvironmentCallback mReportCallback = new ReportsCallback();

    private RequiredEvalPhotoController mRequiredControllerHolder = new RequiredEvalPhotoController();
    private MerchStandartsImgDataProxy mStandartsDataProxy;

    @Override
    public int getLayoutId() {
        return R.layout.fa_merchandising;
    }

    /**
     * The report callback is registered only when direction is 1. onViewHide skips unregistering
     * for that same value, so the registration survives a move in that direction.
     */
    @Override
    public boolean onViewShow(int direction) {
        if (direction == 1) {
            Reports.registerCallback(mReportCallback);
        }
        if (mListHolder != null) {
            mListHolder.requestListFocus();
        }

        SalesWorksTracker.getInstance().activityStart("Visit:MerchandasingActivityModel");

        return true;
    }

    /**
     * Builds the required parameters from the current filter's facing place type, facing place,
     * target type and standard. Leaving is blocked while any evaluation is unchecked or a start or
     * end photo is still required. Returning false keeps the page shown. When blocked with a
     * message id of 0 or less, the move is still refused but no dialog appears and the filter is
     * not switched.
     */
    @Override
    public boolean onViewHide(int direction) {
        MerchandisingFilterState mfs = mFilterHolder.getFilter();
        RequiredStandartParams requiredParams = mRequiredControllerHolder.getRequiredStandartParams(
                mfs.getFacingPlaceType(), mfs.getFacingPlace(), mfs.getTargetType(), mfs.getFacingPlaceStandard()
        );
        boolean block = requiredParams.enforcement.hasNotCheckEvaluations
                || requiredParams.enforcement.mRequiredPhotoInfo.mStartRequired
                || requiredParams.enforcement.mRequiredPhotoInfo.mEndRequired;
        boolean canMove = !block;
        // Unregisters only when the move is allowed and the direction is not 1. A refused move
        // keeps reports available on this page.
        if (direction != 1 && canMove)
            Reports.unregisterCallback(mReportCallback);

        if (block && requiredParams.enforcement.getMoveMessageId() > 0) {
            MessageDialog warningDialog = new MessageDialog(getHostActivity(), 3000, requiredParams.enforcement.getMoveMessageId());
            warningDialog.setTitle(R.string.label_login_error_attention);
            warningDialog.show();
            // Moves the filter to the item named in the required parameters so the user lands on
            // what still needs work.
            mFilterHolder.enforceFilterSwitch(requiredParams);
        }
        return canMove;
    }

    // is invoked on view inflating, contains control initialization.
    @Override
    public void postInflatingInit(View view) {
        initControls(view);
    }

    @Override
    public boolean useBinding() {
        return false;
    }

    /**
     * The argument must be a MerchandisingFilterState, otherwise the cast throws. Enforcement here
     * depends only on the facing place type and place, unlike onViewHide, which also passes the
     * target type and standard. A changed target type rebuilds the list and its header. Any other
     * change only refreshes the list.
     */
    @Override
    public void onFilterChange(Object filterInfo) {
        MerchandisingFilterState filter = (MerchandisingFilterState) filterInfo;
        RequiredStandartParams.Enforcement enforcementParams = mRequiredControllerHolder.getFPEnforcement(
                filter.getFacingPlaceType(), filter.getFacingPlace()
        );
        mActionBarHandler.calcBtnsState(enforcementParams, filter, mStandartsDataProxy);
        if (!mMerchType.equals(filter.getTargetType())) {
            mMerchType = filter.getTargetType();
            m_tvSubHeader.setText(Html.fromHtml(getHostActivity().getString(mFilterHolder.getHeaderResId())));
            mListHolder.reinitListData(filter, enforcementParams);
        } else {
            mListHolder.refreshData(filter);
        }
        // Applied after the list has been rebuilt or refreshed, so the new enforcement acts on the
        // current rows.
        enforce(enforcementParams);
        final int id = mFilterHolder.getHeaderAdditionalResId();
        // A resource id of 0 or less clears the text instead of being resolved.
        m_tvSubHeaderAdditional.setText(id > 0 ? getHostActivity().getString(id) : "");
        getActionBar().updatePagesSize();
    }

    /**
     * The parameter is ignored. Enforcement is recomputed from the filter holder's current facing
     * place.
     */
    @Override
    public void onEnforcementChange(Object param) {
        MerchandisingFilterState filter = mFilterHolder.getFilter();
        RequiredStandartParams.Enforcement enforcement = mRequiredControllerHolder.getFPEnforcement(
                filter.getFacingPlaceType(), filter.getFacingPlace()
        );
        enforce(enforcement);
    }

    /**
     * super.initVisitModel must come first because getHostActivity and mVisit are used right after
     * it. A missing target-type extra keeps the current id, so the default General is kept.
     */
    @Override
    public void initVisitModel(FragmentActivity hostActivity) {
        super.initVisitModel(hostActivity);
        Bundle extras = getHostActivity().getIntent().getExtras();
        if (extras != null) {
            mMerchType = TargetType.fromId(extras.getInt(MerchandisingConstants.Keys.KEY_MERCH_TARGET_TYPE, mMerchType.getId()));
        }
        mListHolder = new MerchandisingListHolder(mVisit.getOutletId());
        mFilterHolder = new MerchandisingFilterHolder(mVisit.getOutletId(), getHostActivity(), mMerchType);
        mStandartsDataProxy = new MerchStandartsImgDataProxy(getHostActivity());
        populateUserNotifications();
        // The controller is initialised before this model subscribes to its enforcement changes.
        mRequiredControllerHolder.init();
        mRequiredControllerHolder.setOnEnforcementChangeListener(this);
    }

    /**
     * The filter holder is released before the base class tears down the visit model.
     */
    @Override
    public void destroy() {
        mFilterHolder.destroy();
        super.destroy();
    }

    /**
     * Needs mListHolder from initVisitModel. The list holder receives search and sort events
     * directly, and the filter holder reports its UI changes to the action bar handler.
     */
    @Override
    public void onInitActionBar() {
        getActionBar().setCapture(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_merchandising_title));
        mActionBarHandler = new ActionBarHandler(getHostActivity(), getActionBar());
        mActionBarHandler.setOnSearchTextListener(mListHolder);
        mActionBarHandler.setOnSortChangeListener(mListHolder);
        mActionBarHandler.setOnClickListener(mOnActionBarClickListener);
        mActionBarHandler.setOnCleanFilterListener(new OnCleanFilterListener() {
            @Override
            public void onCleanFilter() {
                // Clearing the filters does not go through onFilterChange, so the list is
                // refreshed explicitly.
                mFilterHolder.cleanFilters();
                mListHolder.refreshData();
            }
        });
        mFilterHolder.setUiCallbackListener(mActionBarHandler);
    }

    /**
     * Shows a 3000 notice when MerchResultsData reports hibernated data, once for each call of
     * initVisitModel.
     */
    private void populateUserNotifications() {
        if (MerchResultsData.hasHiberData()) {
            MessageDialog dialog = new MessageDialog(getHostActivity(), 3000,
                    R.string.msg_merchandising_data_restored);
            dialog.show();
        }
    }

    /**
     * A null holder is skipped and the other one still gets the enforcement.
     */
    private void enforce(RequiredStandartParams.Enforcement enforcementParams) {
        if (mFilterHolder != null)
            mFilterHolder.enforceEnabling(enforcementParams);
        if (mListHolder != null)
            mListHolder.enforce(enforcementParams);
    }

    /**
     * The list fragment is initialised with the current filter before the spinners are set up. The
     * sub-headers are then filled the same way as in onFilterChange.
     */
    private void initControls(View view) {
        mListHolder.initListFragment(getHostActivity(), mFilterHolder.getFilter());
        mFilterHolder.initSpinners(view);
        mFilterHolder.setOnFilterChangeListener(this);
        mFilterHolder.setUPLFilterOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUPLFilterDialog();
            }
        });
        m_tvSubHeader = (TextView) view.findViewById(R.id.merchandising_list_sub_header);
        m_tvSubHeader.setText(Html.fromHtml(getHostActivity().getString(mFilterHolder.getHeaderResId())));
        m_tvSubHeaderAdditional = (TextView) view.findViewById(R.id.merchandising_list_sub_header_additional);
        final int id = mFilterHolder.getHeaderAdditionalResId();
        m_tvSubHeaderAdditional.setText(id > 0 ? getHostActivity().getString(id) : "");
    }

    /**
     * Rows are looked up for the visit's outlet, the UPL object type of the current filter's
     * object type, and the merchandising transaction. A null or empty result shows a 10000 notice
     * instead of the dialog.
     */
    private void showUPLFilterDialog() {
        ArrayList<UplFiltersRowModel> filterArray = DbUplFiltering.getUplFilter(mVisit.getOutletId(),
                mFilterHolder.getFilter().getObjectType().getUPLFilterObjectType(), eTransactions.eMerchandising);
        if (filterArray != null && filterArray.size() != 0) {
            new UplFilterDialog(getHostActivity(), filterArray,
                    mFilterHolder.getFilter().getObjectType().getUPLFilterObjectType(),
                    new UplFilterDialog.IOnApplyFilter() {
                        @Override
                        public void onApplyFilter(boolean isApply, ArrayList<UplFiltersRowModel> arrayList) {
                            // The list is reloaded only on apply, but the filter UI is updated
                            // after both apply and reset.
                            if (isApply) //Product filter was changed -> reload filter from db and update list
                                mListHolder.refreshData();
                            mFilterHolder.updateFilterUI();//Apply or Reset product filter was clicked->update UI controls
                        }
                    }).show();
        } else
            new MessageDialog(getHostActivity(), 10000, R.string.msg_upl_filter_empty).show();
    }

    /**
     * After this runs mReportCallback is null, so a later onViewShow with direction 1 would
     * register null.
     */
    @Override
    protected void releaseCursorCollections() {
        Reports.unregisterCallback(mReportCallback);
        mReportCallback = null;
    }

    /**
     * Dispatches on the clicked view's Integer tag, 0 to 6. A null tag throws when it is unboxed.
     * Any other value opens nothing, but the action bar's back handling still runs.
     */
    private View.OnClickListener mOnActionBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch ((Integer) (v.getTag())) {
                case 0: // report
                    getHostActivity().startActivity(new Intent(getHostActivity(), ReportActivity.class));
                    break;
                case 1: { // facing place photo gallery
                    Intent intent = new Intent(v.getContext(), MerchPhotosGaleryActivity.class);
                    // The gallery receives the facing place id, the outlet card id and the outlet
                    // id.
                    intent.putExtra(MerchandisingConstants.Keys.KEY_MERCH_PLACING, mFilterHolder.getFilter().getFacingPlace().getId());
                    intent.putExtra("olCardId", mVisit.getOlCardId());
                    intent.putExtra("visitOutletId", mVisit.getOutletId());
                    getHostActivity().startActivity(intent);
                    break;
                }
                case 2: { // facing place image
                    String fp_id = mFilterHolder.getFilter().getFacingPlace().getId();
                    // setFacingPlace stores an empty string in place of null, so empty ids pass
                    // this check and reach the proxy lookup.
                    if (fp_id != null) {
                        final MerchStandartsImgDataProxy.MerchStandartObject mso = mStandartsDataProxy.getMerchFpImg(fp_id);
                        if (mso != null) {
                            final MerchImageDialog dialog = MerchImageDialog.newInstance(mso);
                            dialog.show(getHostActivity().getSupportFragmentManager(), MerchImageDialog.class.getName());
                        }
                    }
                    break;
                }
                case 3: { // merchandising standard image
                    // The standard can be EMPTY_STANDARD (-1). The dialog opens only when the
                    // proxy returns an image object.
                    int ms_id = mFilterHolder.getFilter().getFacingPlaceStandard();
                    final MerchStandartsImgDataProxy.MerchStandartObject mso = mStandartsDataProxy.getMerchStandartsImg(ms_id);
                    if (mso != null) {
                        final MerchImageDialog dialog = MerchImageDialog.newInstance(mso);
                        dialog.show(getHostActivity().getSupportFragmentManager(), MerchImageDialog.class.getName());
                    }
                    break;
                }
                case 4: { // visit photo
                    Intent intent = new Intent(getHostActivity(), NewVisitPhotoActivity.class);
                    intent.putExtra("olCardId", mVisit.getOlCardId());
                    getHostActivity().startActivity(intent);
                    break;
                }
                case 5: { // outlet tasks
                    Intent intent = new Intent(getHostActivity(), OutletTasksActivity.class);
                    intent.putExtra("visitOutletId", mVisit.getOutletId());
                    getHostActivity().startActivity(intent);
                    break;
                }
                case 6: { // content list
                    Intent intent = new Intent(getHostActivity(), ContentListActivity.class);
                    final MerchandisingFilterState fs = mFilterHolder.getFilter();
                    intent.putExtra("ContentListActivity.FP_TAG", fs.getFacingPlace().getId());
                    // The standard and the outlet id are sent as strings, not as numbers.
                    intent.putExtra("ContentListActivity.FP_STANDARD_TAG", String.valueOf(fs.getFacingPlaceStandard()));
                    intent.putExtra("ContentListActivity.OL_ID_TAG", String.valueOf(mVisit.getOutletId()));
                    getHostActivity().startActivity(intent);
                    break;
                }
            }
            // Runs after every branch, including tags that matched no case.
            getActionBar().onBackPressed();
        }
    };

    /**
     * Fills the report environment from the current visit and marks the merchandising activity as
     * a place to show reports.
     */
    private class ReportsCallback implements ReportEnvironmentCallback {
        @Override
        public void getReportEnvironment(ContentValues environment,
                                         HashSet<EReportActivity> displayOnActivities) {
            ReportEnvironmentHelper.fillEnvironment(environment, mVisit);
            displayOnActivities.add(EReportActivity.act_Merchandising);
        }
    }

}
