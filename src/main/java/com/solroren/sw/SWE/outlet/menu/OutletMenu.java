/*
 * Builds the outlet action menu as a column or two of clickable TextViews, each tagged with an
 * ITEM_ id, and opens a screen for the chosen action before closing the enclosing
 * OutletMenuDialog. onCreate reads the outlet id, route id and visit flags from the arguments
 * bundle that OutletMenuDialog shares with its children, and loads the outlet's info once.
 * onCreateView builds a scrollable layout, either one column or two side by side, then calls
 * initItems to add items according to user permissions, preferences and the outlet's edit mode.
 * initItems, getContainer and addItem share mUseLeft, which initItems flips after items so that in
 * the two-column layout they alternate columns. onClick switches on the clicked view's id, builds
 * the matching intent or dialog, and then always calls dismiss.
 */
package com.solroren.sw.SWE.outlet.menu;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.activity_model.activities.OutletPhotoActivity;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.SWE.db.units.DbMobileModuleUser;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.dialogs.OutletGpsListenerDialog;
import com.solroren.sw.SWE.dictionary.outlet.visits_list.VisitsListActivity;
import com.solroren.sw.SWE.directory.debts.DebtsListActivity;
import com.solroren.sw.SWE.directory.outlets.db.OutletListModel;
import com.solroren.sw.SWE.maps.GMapsActivity;
import com.solroren.sw.SWE.maps.OLCollection;
import com.solroren.sw.SWE.outlet.menu.db.DbOutletMenu;
import com.solroren.sw.SWE.outlet_editor.CustomFieldsActivity;
import com.solroren.sw.SWE.outlet_editor.NewOutletPagerActivity;
import com.solroren.sw.SWE.payment.InvoicesListActivity;
import com.solroren.sw.SWE.payment.PaymentsListActivity;
import com.solroren.sw.SWE.visit.alt_classification.AltClassificationActivityOld;
import com.solroren.sw.SWE.visit.equipment.EquipmentActivityModel;
import com.solroren.sw.SWE.visit.journal.JournalDocumentsActivity;
import com.solroren.sw.SWE.widget.OnDataChangeListener;

public class OutletMenu extends Fragment implements View.OnClickListener
{
    public static final String TAG = OutletMenu.class.getSimpleName();

    /**
     * View ids given to the menu items in addItem; onClick switches on them, so each value must
     * stay distinct.
     */
    private final static int ITEM_NEW = 100;
    private final static int ITEM_VIEW = 101;
    private final static int ITEM_EDIT = 102;
    private final static int ITEM_GPS = 103;
    private final static int ITEM_ALT_CLASSIFICATION = 104;
    private final static int ITEM_CUSTOM_FIELDS = 105;
    private final static int ITEM_POS = 106;
    private final static int ITEM_DEBTS = 107;
    private final static int ITEM_PAYMENTS = 108;
    private final static int ITEM_DOCUMENTS = 109;
    private final static int ITEM_MAP = 110;
    private final static int ITEM_PHOTOS = 111;
    private final static int ITEM_INVOICES = 112;
    private final static int ITEM_OUTLET_PHOTOS = 113;

    private long mOutletId;
    private long mRouteId;
    private boolean mIsVisitLocked;
    private boolean mIsVisitMenu;
    /**
     * Column for the next item in the two-column layout; getContainer ignores it once
     * mMainContainer is set.
     */
    private boolean mUseLeft;
    /**
     * Set only in the two-column landscape layout, together with mRightContainer.
     */
    private LinearLayout mLeftContainer;
    private LinearLayout mRightContainer;
    /**
     * Set only in the single-column layout; a non-null value makes getContainer always return it.
     */
    private LinearLayout mMainContainer;
    /**
     * Loaded once in onCreate; read for name, coordinates and status in onClick and for
     * mHasOutletGpsData in initItems.
     */
    private DbOutletMenu.OutletInfo mOutletInfo;
    /**
     * Holds the GPS dialog while it is open; its change callback clears it.
     */
    private OutletGpsListenerDialog mOutletGpsListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null; OutletMenuDialog passes its own bundle, so the same key
        // constants apply.
        mIsVisitMenu = getArguments().getBoolean(OutletMenuDialog.IS_VISIT_MENU_KEY);
        mOutletId = getArguments().getLong(OutletMenuDialog.OUTLET_ID_KEY);
        mRouteId = getArguments().getLong(OutletMenuDialog.ROUTE_ID_KEY);
        mOutletInfo = DbOutletMenu.getOutletInfo(mOutletId);
        mIsVisitLocked = getArguments().getBoolean(OutletMenuDialog.IS_VISIT_LOCKED_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The items sit in a ScrollView so a long list stays reachable on small screens.
        ScrollView rootView = new ScrollView(getActivity());
        rootView.setPadding(0, 5, 0, 0);

        LinearLayout mainContainer = new LinearLayout(getActivity());
        rootView.addView(mainContainer);

        // Two columns only in landscape outside the visit menu; in the visit case the dialog
        // already places this fragment beside OutletVisitMenu, so a single column is used.
        if (!mIsVisitMenu && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            mainContainer.setOrientation(LinearLayout.HORIZONTAL);
            mLeftContainer = new LinearLayout(getActivity());
            mLeftContainer.setOrientation(LinearLayout.VERTICAL);
            mRightContainer = new LinearLayout(getActivity());
            mRightContainer.setOrientation(LinearLayout.VERTICAL);

            // Weight 1 on both columns splits the width equally.
            LinearLayout.LayoutParams param =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1);

            mainContainer.addView(mLeftContainer, param);
            mainContainer.addView(mRightContainer, param);
        }
        else
        {
            mainContainer.setOrientation(LinearLayout.VERTICAL);
            // Storing the single container here is what makes getContainer ignore mUseLeft.
            mMainContainer = mainContainer;
        }

        // initItems must run after the containers above exist, because getContainer reads them.
        initItems();
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View view)
    {
        // Ids are the ITEM_ constants assigned in addItem; an id with no case still reaches
        // dismiss below.
        switch (view.getId())
        {
            case ITEM_NEW:
                // New outlet: passes -1L where the other entries pass mOutletId.
                getActivity().startActivity(NewOutletPagerActivity.createIntent(getActivity(), -1L, false));
                break;
            // View and edit open the same pager; initItems only adds ITEM_EDIT, giving it the view
            // icon and label when the outlet isn't editable.
            case ITEM_VIEW:
            case ITEM_EDIT:
                getActivity().startActivity(NewOutletPagerActivity.createIntent(getActivity(), mOutletId, false));
                break;
            case ITEM_GPS:
                // On data change the callback saves the edited coordinates and drops the reference
                // to the dialog.
                mOutletGpsListener = OutletGpsListenerDialog.newInstance(mOutletId, false,
                        new com.solroren.sw.corelib.compat.widgets.OnDataChangeListener()
                {
                    @Override
                    public void onDataChange(Object issuer, Object info)
                    {
                        DbOutletCoordinates.saveEditData();
                        mOutletGpsListener = null;
                    }
                }, null);
                // Shown on the activity's fragment manager, not this fragment's, so it isn't a
                // child of the menu dialog that dismiss() closes right after.
                mOutletGpsListener.show(getActivity().getSupportFragmentManager(), "activity_comment");
                break;
            case ITEM_ALT_CLASSIFICATION:
                Intent startClassificationIntent = new Intent(getActivity(), AltClassificationActivityOld.class);
                startClassificationIntent.putExtra("visitOutletId", mOutletId);
                getActivity().startActivity(startClassificationIntent);
                break;
            case ITEM_CUSTOM_FIELDS:
                CustomFieldsActivity.start(getActivity(), mOutletId,
                        DbOutlet.getOutletEditMode(mOutletId), false);
                break;
            case ITEM_POS:
                EquipmentActivityModel.start(getActivity(), mOutletId,
                        DbOutlet.getOutletEditMode(mOutletId));
                break;
            case ITEM_DEBTS:
                Intent debtListIntent = new Intent(getActivity(), DebtsListActivity.class);
                debtListIntent.putExtra("ID_KEY", mOutletId);
                debtListIntent.putExtra("STARTED_FROM_OUTLET_MENU_KEY", true);
                getActivity().startActivity(debtListIntent);
                break;
            case ITEM_PAYMENTS:
                Intent paymentListIntent = new Intent(getActivity(), PaymentsListActivity.class);
                paymentListIntent.putExtra("PaymentsListActivity.OL_ID", mOutletId);
                paymentListIntent.putExtra("PaymentsListActivity.OL_NAME", mOutletInfo.mName);
                getActivity().startActivity(paymentListIntent);
                break;
            case ITEM_DOCUMENTS:
                Intent journalDocument = new Intent(getActivity(), JournalDocumentsActivity.class);
                journalDocument.putExtra("OUTLET_ID", mOutletId);
                journalDocument.putExtra("OUTLET_NAME", mOutletInfo.mName);
                journalDocument.putExtra("visitRouteId", mRouteId);
                getActivity().startActivity(journalDocument);
                break;
            case ITEM_MAP:
                // The map receives a one-outlet collection built from mOutletInfo, the visit-lock
                // flag and the route id.
                OutletListModel outletInfo = new OutletListModel();
                outletInfo.outletId = mOutletInfo.mOutletId;
                outletInfo.outletDisplayName = mOutletInfo.mName;
                outletInfo.outletLatitude = mOutletInfo.mLatitude;
                outletInfo.outletLongitude = mOutletInfo.mLongitude;
                outletInfo.visitsLocked = mIsVisitLocked;
                outletInfo.status = mOutletInfo.mStatus;

                Intent mapIntent = new Intent(getActivity(), GMapsActivity.class);
                mapIntent.putExtra("OUTLET_LIST", new OLCollection(outletInfo, mRouteId));
                getActivity().startActivity(mapIntent);
                break;
            case ITEM_PHOTOS:
                Intent intent = new Intent(getActivity(), VisitsListActivity.class);
                intent.putExtra("Ol_Id", mOutletId);
                intent.putExtra("OlName", mOutletInfo.mName);
                getActivity().startActivity(intent);
                break;
            case ITEM_INVOICES:
                Intent invoicesIntent = new Intent(getActivity(), InvoicesListActivity.class);
                invoicesIntent.putExtra("BUNDLE_OUTLET_ID", mOutletId);
                getActivity().startActivity(invoicesIntent);
                break;
            case ITEM_OUTLET_PHOTOS:
                Intent outletPhotoIntent = new Intent(getActivity(), OutletPhotoActivity.class);
                // This screen receives the outlet id as a String, unlike the long extras used by
                // the other entries.
                outletPhotoIntent.putExtra("INTENT_TAG_OUTLET_ID", Long.toString(mOutletId));
                getActivity().startActivity(outletPhotoIntent);
                break;
        }

        // Every click closes the parent dialog, whatever action was started.
        dismiss();
    }

    /**
     * Assumes this fragment is a child of OutletMenuDialog, as the dialog adds it; any other
     * parent throws ClassCastException.
     */
    private void dismiss()
    {
        ((OutletMenuDialog) getParentFragment()).dismiss();
    }

    /**
     * Item order is fixed here; in two columns the first item goes left and each later one follows
     * the current mUseLeft.
     */
    private void initItems()
    {
        mUseLeft = true;

        // Only a value of exactly 1 adds the new-outlet item.
        if (DbMobileModuleUser.getAllowEditOutlet() == 1)
        {
            addItem(getContainer(), ITEM_NEW, R.drawable.ic_menu_cntxt_outlet_new, R.string.label_outlet_menu_outlet_new);
        }

        // This flip is unconditional, so if the item above was skipped the next item still goes to
        // the right column.
        mUseLeft = !mUseLeft;

        // Example: mode 3 with GPS on and no stored coordinates is editable; mode 3 with
        // coordinates gets the view label and a disabled photos item.
        int outletEditStage = DbOutlet.getOutletEditMode(mOutletId);
        // Edit mode 0 is read-only; mode 3 allows editing only while GPS is on and no coordinates are stored
        boolean outletEditable = outletEditStage != 0 &&
                (outletEditStage != 3 ||
                        (Preferences.getObj().getUseGPS() && !DbOutletCoordinates.hasCoordinates(mOutletId)));

        // With B_MARS_MODE set, neither the edit nor the view item is added.
        if (!Preferences.getObj().B_MARS_MODE.get())
        {
            if (outletEditable)
            {
                addItem(getContainer(), ITEM_EDIT, R.drawable.ic_menu_cntxt_outlet_edit,
                        R.string.label_outlet_menu_outlet_edit);
            } else
            {
                addItem(getContainer(), ITEM_EDIT, R.drawable.ic_menu_cntxt_outlet_review,
                        R.string.label_outlet_menu_outlet_view);
            }
        }

        mUseLeft = !mUseLeft;

        // The outlet photos item is always added but is disabled when the outlet isn't editable.
        addItem(getContainer(),  ITEM_OUTLET_PHOTOS,
                R.drawable.ic_outlet_photos,
                R.string.label_outlet_menu_outlet_photos,
                outletEditable);

        mUseLeft = !mUseLeft;

        // Same edit-mode rule as outletEditable, except that GPS use is required in every mode,
        // not only in mode 3.
        if (Preferences.getObj().getUseGPS() &&
                outletEditStage != 0 &&
                (outletEditStage != 3 ||
                        !DbOutletCoordinates.hasCoordinates(mOutletId)))
        {
            addItem(getContainer(), ITEM_GPS, R.drawable.ic_menu_cntxt_outlet_coordinates,
                    R.string.label_outlet_menu_gps);
            // Conditional items flip the column only when they are added, so skipped ones don't
            // break the alternation.
            mUseLeft = !mUseLeft;
        }
        if (UserPrefs.getObj().SHOW_ADDITIONAL_OUTLET_CLASSIFICATION.get())
        {
            addItem(getContainer(), ITEM_ALT_CLASSIFICATION, R.drawable.ic_menu_cntxt_activity_altclas,
                    R.string.label_outlet_menu_alt_classification);
            mUseLeft = !mUseLeft;
        }

        if (DbOutletCustFields.hasCustomFields())
        {
            addItem(getContainer(), ITEM_CUSTOM_FIELDS, R.drawable.ic_menu_cntxt_outlet_cust_fields,
                    R.string.label_outlet_menu_outlet_cust_fields);
            mUseLeft = !mUseLeft;
        }
        // Equipment is hidden only when the classification type is 2 and changes are applied;
        // otherwise it is shown.
        if (Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() != 2 ||
                !Preferences.getObj().B_APPLY_POS_CHANGES.get())
        {
            addItem(getContainer(), ITEM_POS, R.drawable._ic_equipment_header,
                    R.string.label_outlet_menu_equipment);
            mUseLeft = !mUseLeft;
        }

        // The remaining items are always added; only the map item can be disabled, when the outlet
        // has no GPS data.
        addItem(getContainer(), ITEM_DEBTS, R.drawable.ic_menu_cntxt_activity_debts,
                R.string.label_outlet_menu_debts);
        mUseLeft = !mUseLeft;
        addItem(getContainer(), ITEM_PAYMENTS, R.drawable.ic_menu_cntxt_payments,
                R.string.label_outlet_menu_payments);
        mUseLeft = !mUseLeft;
        addItem(getContainer(), ITEM_DOCUMENTS, R.drawable.ic_menu_cntxt_documents,
                R.string.label_outlet_menu_documents);
        mUseLeft = !mUseLeft;
        addItem(getContainer(), ITEM_PHOTOS, R.drawable.ic_visit_photos,
                R.string.label_outlet_menu_visit_photos);
        mUseLeft = !mUseLeft;
        addItem(getContainer(), ITEM_MAP, R.drawable.ic_menu_cntxt_outlet_position,
                R.string.label_outlet_menu_show_on_map, mOutletInfo.mHasOutletGpsData);
        mUseLeft = !mUseLeft;
        addItem(getContainer(), ITEM_INVOICES, R.drawable.ic_menu_cntxt_invoices,
                R.string.label_outlet_menu_invoices);
        mUseLeft = !mUseLeft;
    }

    // In the two-column layout items alternate between the left and right columns
    private LinearLayout getContainer()
    {
        return mMainContainer != null ? mMainContainer : mUseLeft ? mLeftContainer : mRightContainer;
    }

    /**
     * The id set here is what onClick switches on; setEnabled(false) keeps the item visible but
     * stops taps reaching onClick.
     */
    private void addItem(LinearLayout itemsContainer, int itemId, int icon, int label, boolean enabled)
    {
        TextView item = new TextView(getActivity());
        item.setId(itemId);
        item.setEnabled(enabled);
        item.setOnClickListener(this);
        item.setText(label);
        item.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        item.setCompoundDrawablePadding(10);
        item.setPadding(10, 0, 0, 0);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setBackgroundResource(R.drawable.spiner_widget_white);
        item.setTextColor(Color.BLACK);
        // Minimum height comes from a dimension resource, so items match the size of other
        // property widgets.
        item.setMinHeight(getResources().getDimensionPixelSize(R.dimen.base_property_widget_height));
        itemsContainer.addView(item);
    }

    /**
     * Shorthand for an enabled item.
     */
    private void addItem(LinearLayout itemsContainer, int itemId, int icon, int label)
    {
        addItem(itemsContainer, itemId, icon, label, true);
    }
}
