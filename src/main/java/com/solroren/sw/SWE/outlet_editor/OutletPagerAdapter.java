/*
 * Supplies the outlet editor's pages. It builds a list of titles and fragment classes, adding the
 * custom fields page only when custom fields exist and the photo page only when image editing is
 * allowed or stored image rows exist. Each page except the photo page gets the shared Outlet and
 * mode flags and is stored in registeredFragments by index, which the activity uses for validation
 * and saving. The photo page gets this adapter as its save helper, and its calls to
 * saveOutletChanges save each ready registered page.
 */
package com.solroren.sw.SWE.outlet_editor;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.outlet_editor.characteristics.CharacteristicsFragment;
import com.solroren.sw.SWE.outlet_editor.customfields.CustomFieldsFragment;
import com.solroren.sw.SWE.outlet_editor.db.Outlet;
import com.solroren.sw.SWE.outlet_editor.general.GeneralFragment;
import com.solroren.sw.SWE.outlet_editor.general.PageModel;
import com.solroren.sw.SWE.outlet_editor.route.RoutesFragment;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.module.content.db.DbContent;

import java.util.ArrayList;

public class OutletPagerAdapter extends FragmentPagerAdapter implements ContentFragment.OutletChangesSaveHelper {

    /**
     * The tag uses FragmentPagerAdapter's simple name, not this class's.
     */
    private final static String TAG = FragmentPagerAdapter.class.getSimpleName();
    /**
     * Keyed by page index and holds every non-photo page. getItem fills it, and instantiateItem
     * replaces entries with the instance the FragmentManager actually attaches, such as a restored
     * one.
     */
    private SparseArray<BaseEditOutletFragment> registeredFragments = new SparseArray<>();

    private Outlet mOutlet;
    private boolean mIsCreate;
    private boolean mIsStartedFromSupervisor;

    private ArrayList<PageModel> mAllPages = new ArrayList<>();
    /**
     * -1 means there is no photo page; otherwise it is the last index.
     */
    private int mContentFragmentIndex = -1;

    public OutletPagerAdapter(FragmentManager fm, Context context, Outlet outlet, boolean isCreate, boolean isStartedFromSupervisor) {
        super(fm);
        mOutlet = outlet;
        mIsCreate = isCreate;
        mIsStartedFromSupervisor = isStartedFromSupervisor;

        mAllPages.add(new PageModel(context.getString(R.string.label_outlet_general_caption), GeneralFragment.class));
        mAllPages.add(new PageModel(context.getString(R.string.label_outlet_contacts_caption), ContactFragment.class));
        mAllPages.add(new PageModel(context.getString(R.string.label_outlet_contacts_group_contract), ContractFragment.class));
        mAllPages.add(new PageModel(context.getString(R.string.label_route_title), RoutesFragment.class));
        if (DbOutletCustFields.hasCustomFields()) {
            mAllPages.add(new PageModel(context.getString(R.string.label_outlet_menu_outlet_cust_fields), CustomFieldsFragment.class));
        }
        mAllPages.add(new PageModel(context.getString(R.string.label_outlet_requisites_caption), RequisitesFragment.class));
        mAllPages.add(new PageModel(context.getString(R.string.label_outlet_characteristics), CharacteristicsFragment.class));
        // The photo page also appears read-only when content rows exist but editing is not
        // allowed.
        if (isImagesEditingAllowed()
                || DbContent.hasCdbContentRows(String.valueOf(mOutlet.getOutletId()), ContentTypes.OutletImages.getValue())
        ) {
            mAllPages.add(new PageModel(context.getString(R.string.label_outlet_menu_outlet_photos), ContentFragment.class));
            mContentFragmentIndex = mAllPages.size() - 1;
        }
        // Calls getItem for each index up front, so the registry holds every non-photo page before
        // any page is shown.
        initFragments();
    }

    private void initFragments() {
        for (int i = 0; i < mAllPages.size(); i++) {
            getItem(i);
        }
    }

    @Override
    public Fragment getItem(int index) {
        Fragment fragment = null;
        try {
            // The photo page gets its editing flag, is not registered, and receives this adapter
            // as its save helper.
            if (index == mContentFragmentIndex) {
                boolean isEditEnabled = isImagesEditingAllowed();
                fragment = ContentFragment.getInstance(
                        new EntityArg(String.valueOf(mOutlet.getOutletId()), ContentTypes.OutletImages.getValue()),
                        isEditEnabled,
                        ""
                );
                ((ContentFragment)fragment).setOutletChangesSaveHelper(this);
            } else {
                // Other pages are created through their no-argument constructor; any failure is
                // logged and null is returned.
                fragment = mAllPages.get(index).mFragmentClass.newInstance();
                ((BaseEditOutletFragment)fragment).setOutlet(mOutlet, mIsCreate, mIsStartedFromSupervisor);
                registeredFragments.put(index, (BaseEditOutletFragment)fragment);
            }
        } catch(Exception e) {
            Log.e(TAG, "Failed to instantiate fragment " + e.getMessage());
        }

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // When the FragmentManager already holds a fragment for this position, super returns it
        // instead of calling getItem, so the registry entry is refreshed to that instance.
        Object item = super.instantiateItem(container, position);
        if (item instanceof BaseEditOutletFragment) {
            registeredFragments.put(position, (BaseEditOutletFragment) item);
        }
        return item;
    }

    private boolean isImagesEditingAllowed() {
        // Needs bit 2 of the edit mode and the PHOTO_FOR_OUTLET preference; for example, mode 4
        // gives false whatever the preference is.
        return (DbOutlet.getOutletEditMode(mOutlet.getOutletId()) & 2) > 0
                && UserPrefs.getObj().PHOTO_FOR_OUTLET.get();
    }

    @Override
    public CharSequence getPageTitle(int index) {
        return mAllPages.get(index).mTitle;
    }

    @Override
    public int getCount() {
        return mAllPages.size();
    }

    public SparseArray<BaseEditOutletFragment> getRegisteredFragments() {
        return registeredFragments;
    }

    @Override
    public void saveOutletChanges() {
        BaseEditOutletFragment currentPage;
        // Unlike the activity's save path, nothing is validated here; it only saves pages that
        // report they are ready.
        for (int i = 0; i < registeredFragments.size(); i++) {
            currentPage = registeredFragments.get(i);
            if (currentPage.isReadyToSave()) {
                currentPage.saveData();
            }
        }
    }
}
