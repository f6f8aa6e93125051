/*
 * Lists the saved document templates of one outlet and lets the user rename or delete a template,
 * or start a visit from it. The outlet id, route id, order number and an outlet-details flag come
 * in through the arguments built by getInstance and are read in onCreate. initList builds the
 * adapter on its first call and only reloads rows from DbDocumentTemplates after that, and it runs
 * on every resume, when the fragment becomes visible, after a rename dialog asks for a refresh and
 * after a delete. The indices of expanded rows are held in one list shared with the adapter and
 * kept in the saved state together with any pending VisitPrefs. Starting from a template checks
 * outlet coordinates and mock location first, then hands over to VisitPrefs with this fragment as
 * its StartVisitHelper.
 */
package com.solroren.sw.SWE.visit.journal.templates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.SWE.journal.JournalTemplateModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.visit.journal.db.DbDocumentTemplates;
import com.solroren.sw.SWE.visit.journal.dialog.DocumentTemplatesSaveDialog;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.visit_pref.StartVisitHelper;
import com.solroren.sw.SWE.visit.visit_pref.VisitPrefs;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.login.db.DbUnfinishedData;

import java.util.ArrayList;
import java.util.List;

public class JournalTemplatesFragment extends ToolbarFragment implements DocumentTemplatesSaveDialog.IRefreshListCallback, StartVisitHelper  {

    private Context mContext;
    private VisitPrefs mVisitPrefs;
    public static final String BUNDLE_OUTLET_ID_KEY = "BUNDLE_OUTLET_ID_KEY";
    public static final String BUNDLE_ROUTE_ID_KEY = "BUNDLE_ROUTE_ID_KEY";
    public static final String BUNDLE_ORDER_NO_KEY = "BUNDLE_ORDER_NO_KEY";
    public static final String BUNDLE_OPENED_DETAIL = "BUNDLE_OPENED_DETAIL";
    public static final String BUNDLE_IS_FROM_OUTLET_DETAILS = "BUNDLE_IS_FROM_OUTLET_DETAILS";
    /**
     * Both -1 values mean that no route or order is given; the shorter getInstance overloads pass
     * EMPTY_ORDER_NO.
     */
    public static final long EMPTY_ROUTE_ID = -1L;
    public static final long EMPTY_ORDER_NO = -1L;

    private JournalTemplatesAdapter mAdapter;
    private ListViewEmpty mList;
    private List<JournalTemplateModel> mJournalTemplateList;
    private ArrayList<Integer> mOpenedDetail = new ArrayList<>();
    private boolean mIsFromOutletDetails;
    private long mOutletId;
    private long mRouteId;
    private long mOrderNo;


    /**
     * Overloads that omit the order number use EMPTY_ORDER_NO, and the two-argument form also sets
     * documentFromOutlet to false.
     */
    public static JournalTemplatesFragment getInstance(long outletId, long routeId,boolean documentFromOutlet) {
        return getInstance(outletId, routeId, EMPTY_ORDER_NO, documentFromOutlet);
    }
    public static JournalTemplatesFragment getInstance(long outletId, long routeId) {
        return getInstance(outletId, routeId, EMPTY_ORDER_NO, false);
    }

    public static JournalTemplatesFragment getInstance(long outletId, long routeId, long orderNo,boolean documentFromOutlet) {
        final JournalTemplatesFragment instance = new JournalTemplatesFragment();
        final Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_OUTLET_ID_KEY, outletId);
        bundle.putLong(BUNDLE_ROUTE_ID_KEY, routeId);
        bundle.putLong(BUNDLE_ORDER_NO_KEY, orderNo);
        bundle.putBoolean(BUNDLE_IS_FROM_OUTLET_DETAILS, documentFromOutlet);
        instance.setArguments(bundle);
        return instance;

    }

    @Override
    public boolean canOpenFilter() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        mOutletId = arguments.getLong(BUNDLE_OUTLET_ID_KEY);
        mRouteId = arguments.getLong(BUNDLE_ROUTE_ID_KEY);
        mOrderNo = arguments.getLong(BUNDLE_ORDER_NO_KEY);

        mIsFromOutletDetails = arguments.getBoolean(BUNDLE_IS_FROM_OUTLET_DETAILS);
        // Only opening from outlet details changes the toolbar mode; otherwise it keeps the
        // default of ToolbarFragment.
        if(mIsFromOutletDetails){
            mToolbarUseMode = 1;
        }
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
        // After recreation, the expanded rows are restored and, when the saved flag is true,
        // VisitPrefs is rebuilt from the bundle and bound to this fragment again, which also sets
        // mContext.
        if (savedInstanceState != null) {
            mOpenedDetail = savedInstanceState.getIntegerArrayList(BUNDLE_OPENED_DETAIL);
            boolean isVisitPrefsSaved = savedInstanceState.getBoolean("BUNDLE_IS_VISIT_PREFS_SAVED", false);
            if (isVisitPrefsSaved) {
                mContext = getToolbarActivity();
                mVisitPrefs = new VisitPrefs(getToolbarActivity(), savedInstanceState);
                mVisitPrefs.setStartVisitHelper(this);
            }
        }
        Logger.log(Event.OrderTotalJournalTemplates, Activity.Create);

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.OrderTotalJournalTemplates, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mFragmentToolbar.setTitle(R.string.label_document_templates_templates);
        mShowCommonMenuToolbar = false;
        mList = new ListViewEmpty(getToolbarActivity());
        // A rename dialog still shown after recreation would keep a listener to the old fragment,
        // so the new one registers itself to get the refresh after a save.
        DocumentTemplatesSaveDialog dialog = (DocumentTemplatesSaveDialog) getFragmentManager().findFragmentByTag(DocumentTemplatesSaveDialog.TAG);
        if(dialog != null){
            dialog.setOnRefreshListener(this);
        }
       container.addView(mList);

    }

    @Override
    public void refreshList() {
        initList();
    }

    @Override
    public void onResume() {
        super.onResume();
        initList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshing whenever the fragment becomes visible reloads templates that were changed
        // while another page was shown.
        if(isVisibleToUser)
            refreshList();
    }

    private void initList() {
        // The first call builds the adapter around the shared mOpenedDetail list and attaches it
        // to mList, which onCreateView must already have created.
        if (mJournalTemplateList == null) {
            mJournalTemplateList = DbDocumentTemplates.getTemplatesList(mOutletId);
            mAdapter = new JournalTemplatesAdapter(getActivity(), mJournalTemplateList, mOpenedDetail, mIsFromOutletDetails);
            mAdapter.setOnMenuItemClickListener((item, selectedItem) -> {
                switch (item.getItemId()) {
                    case JournalTemplatesAdapter.TEMPLATE_MENU_CREATE_BY_TEMPLATE:
                        // Only offered when opened from outlet details, since the adapter adds
                        // this item only then.
                        startVisitActivity(selectedItem.mTemplateId);
                        return true;

                    case JournalTemplatesAdapter.TEMPLATE_MENU_EDIT_NAME:
                        // Renaming goes through DocumentTemplatesSaveDialog with this fragment as
                        // its refresh listener, so the list reloads after the name is saved.
                        DocumentTemplatesSaveDialog editNameDialog = DocumentTemplatesSaveDialog.getDialog(mOrderNo, selectedItem.mTemplateId, selectedItem.mTemplateName);
                        editNameDialog.setOnRefreshListener(this);
                        editNameDialog.show(getFragmentManager(), DocumentTemplatesSaveDialog.TAG);
                        return true;

                    case JournalTemplatesAdapter.TEMPLATE_MENU_DELETE:
                        final String templateId = selectedItem.mTemplateId;
                        deleteTemplate(templateId);
                        return true;
                }
                return false;
            });
            mList.setAdapter(mAdapter);
        } else {
            // Later calls keep the adapter, its menu listener and the expanded rows, and only swap
            // in freshly queried templates.
            mAdapter.setItems(DbDocumentTemplates.getTemplatesList(mOutletId));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mAdapter != null) {
            // Expanded rows come from the adapter once it exists, else from the restored list.
            outState.putIntegerArrayList(BUNDLE_OPENED_DETAIL, mAdapter.getOpenedDetail());
        } else {
            outState.putIntegerArrayList(BUNDLE_OPENED_DETAIL, mOpenedDetail);
        }
        if (mVisitPrefs != null) {
            mVisitPrefs.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_document_templates_templates;
    }

    private void startVisitActivity(String templateId) {
        // A visit is refused when the outlet has no stored coordinates while GPS is in use and
        // coordinates are enforced (a nonzero value); otherwise a failing mock-location check
        // shows its own dialog.
        if (!DbOutletCoordinates.hasCoordinates(mOutletId)
                && UserPrefs.getObj().USE_GPS.get()
                && (UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() != 0)) {
            showCantStartVisitDialog();

        } else if (!MockLocationDialog.canStartVisit()) {
            MockLocationDialog.showMockLocationDialog(this);

        } else {
            MockLocationDialog.removeDialog(getActivity());
            // The chosen template id is stored in the shared preferences before VisitPrefs starts,
            // because only the outlet, route, unfinished-visit flag and mode are passed to its
            // constructor.
            Preferences.getObj().S_DOCUMENT_TEMPLETE_ID.set(templateId);

            mVisitPrefs = new VisitPrefs(mOutletId, mRouteId, DbUnfinishedData.hasUnfinishedVisit(), 1, getToolbarActivity());
            // The fragment is registered as the StartVisitHelper, so the startVisitActivity() and
            // cleanVisitPrefs() implementations below are what VisitPrefs has to call back.
            mVisitPrefs.setStartVisitHelper(this);
            mVisitPrefs.checkPrefsAndStart();
        }
    }

    private void showCantStartVisitDialog() {
        new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.label_kfu_vis_coord_no_outlet_coordinates)
                .create()
                .show();
    }

    private void deleteTemplate(String templateId) {
        // The template is deleted only when the positive button is pressed, and the list is then
        // reloaded from the database; cancel just closes the dialog.
        new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRoundedRedPositive)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.document_templates_comfirm_delte_template)
                .setPositiveButton(R.string.label_delete, (dialog, which) -> {
                    DbDocumentTemplates.deleteTemplate(templateId);
                    refreshList();
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.label_cancel, null)
                .show();
    }

    public VisitPrefs getVisitPrefs() {
        return mVisitPrefs;
    }

    @Override
    public void startVisitActivity() {
        Context context = mContext;
        // mContext is set only when VisitPrefs is restored in onCreate, so in a normal run the
        // activity is used.
        if (context == null) {
            context = getActivity();
        }
        Intent intent = new Intent(context, TargetActivity.class);
        // The extras repeat the route, the outlet and the visit mode 1 given to VisitPrefs, and
        // the unfinished-visit flag is checked again at this moment.
        intent.putExtra("KEY_DOCUMENT_INSIDE_VISIT", DbUnfinishedData.hasUnfinishedVisit());
        intent.putExtra("KEY_ROUTE_ID", mRouteId);
        intent.putExtra("KEY_OUTLET_ID", mOutletId);
        intent.putExtra("KEY_VISIT_MODE", 1);
        context.startActivity(intent);
    }

    @Override
    public void cleanVisitPrefs() {
        // Once cleared, onSaveInstanceState stops saving visit state, so onCreate does not rebuild
        // VisitPrefs after a later recreation.
        mVisitPrefs = null;
    }
}
