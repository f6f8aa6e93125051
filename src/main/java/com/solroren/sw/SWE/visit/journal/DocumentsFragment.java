/*
 * Shows an outlet's journal documents and, outside a visit, its document templates. A spinner
 * title switches one child fragment in a frame that sits outside the scroll container. onCreate
 * takes the outlet and route ids from the activity intent, from fragment arguments, or from saved
 * state. changeFragment maps the chosen label's resource id to either a JournalDocumentsFragment
 * (my or other documents) or a JournalTemplatesFragment, and it shows or hides the filter button
 * and sets the drawer lock to match. Document children report filter changes back through a weakly
 * held listener, which updates the filter icon and the base class's custom filter state.
 */
package com.solroren.sw.SWE.visit.journal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.payment.OrderPaymentFragment;
import com.solroren.sw.SWE.payment.PaymentActivity;
import com.solroren.sw.SWE.visit.journal.documents.JournalDocumentsFragment;
import com.solroren.sw.SWE.visit.journal.templates.JournalTemplatesFragment;
import com.solroren.sw.SWE.visit.visit_pref.VisitPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.general.outlets.BaseOutletInfoFragment;

import java.lang.ref.WeakReference;

public class DocumentsFragment extends BaseOutletInfoFragment {
    private SpinnerDropDownAdapter mAdapter;
    private TextView label;
    private ImageView mFilterButton;

    /**
     * Tag under which the templates child is committed; getJournalTemplatesVisitPrefs looks the
     * child up by this tag.
     */
    private static final String FRG_TAG_JOURNAL_TEMPLATES = JournalTemplatesFragment.class.getName();
    private long mOutletId = -1;
    private long mRouteId;

    private String mOlName = "";
    /**
     * Created once per fragment instance and handed to every documents child. Its weak reference
     * lets children call back without keeping this fragment reachable.
     */
    private UpdateFiltersIndicators mUpdateFiltersIndicatorsListener = new UpdateFiltersIndicators(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowNavigationBack = true;
        mShowCommonMenuToolbar = true;

        // On first creation, intent extras take priority, but only if they hold an outlet id;
        // otherwise the arguments are read. On recreation, the values written in
        // onSaveInstanceState are used. A missing route key reads as 0.
        if (savedInstanceState == null) {
            Bundle intentExtras = getToolbarActivity().getIntent().getExtras();

            if (intentExtras != null && intentExtras.containsKey("BUNDLE_OUTLET_ID")) {
                mOutletId = intentExtras.getLong("BUNDLE_OUTLET_ID");
                mRouteId = intentExtras.getLong("BUNDLE_ROUTE_ID");
            } else {
                Bundle argument = getArguments();
                mOutletId = argument.getLong("BUNDLE_OUTLET_ID");
                mRouteId = argument.getLong("BUNDLE_ROUTE_ID");
            }
        } else {
            mOutletId = savedInstanceState.getLong("BUNDLE_OUTLET_ID");
            mRouteId = savedInstanceState.getLong("BUNDLE_ROUTE_ID");
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout parent, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        // The spinner title goes inside the scroll container, while the frame for child fragments
        // is added straight to parent.
        mScrollContainer.addView(getDocumentPrefTitleView());

        // This frame is not part of the scrolling container
        FrameLayout fl = new FrameLayout(getToolbarActivity());
        // Every child transaction targets this id, so it must be set before changeFragment runs.
        fl.setId(R.id.frg_documents_frame_layout);
        parent.addView(fl);

        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        // Adds a payment action; onMenuItemClick turns it into a PaymentActivity launch for this
        // outlet.
        menu.add(0, R.id.frg_documents_payment, 0, R.string.label_cash_payment).setIcon(R.drawable.ic_document_pay_actionbar);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("BUNDLE_OUTLET_ID", mOutletId);
        outState.putLong("BUNDLE_ROUTE_ID", mRouteId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.frg_documents_payment: {
                Intent intent = PaymentActivity.createIntent(getToolbarActivity(), OrderPaymentFragment.class);
                intent.putExtra("PaymentFragment.OUTLET_ID", mOutletId);
                startActivity(intent);
                break;
            }
            default: {
                return super.onMenuItemClick(item);
            }
        }
        return true;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible marks each child visible again and logs the open event; when hidden,
        // nothing is done.
        if (isVisibleToUser) {
            refreshChildFragments();
            Logger.log(Event.OrderFormOLInfoDocuments, Activity.Open);
        }
    }

    /**
     * Null entries in the child list are skipped.
     */
    public void refreshChildFragments() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.setUserVisibleHint(true);
            }
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_settings_documents;
    }

    private View getDocumentPrefTitleView() {
        View view = LayoutInflater.from(getToolbarActivity()).inflate(R.layout.documents_fr_title, null);

        Spinner spinner = (Spinner) view.findViewById(R.id.documents_frg_title_spinner);
        label = (TextView) view.findViewById(R.id.documents_frg_title_label);

        // Started from a visit, only the two document labels are offered, so the templates view
        // cannot be reached.
        Integer[] labels = mIsStartedFromVisit
                ? new Integer[]{R.string.label_outlet_my_documents, R.string.label_outlet_other_documents}
                : new Integer[]{R.string.label_outlet_my_documents, R.string.label_outlet_other_documents,
                R.string.label_document_templates_templates};

        mAdapter = new SpinnerDropDownAdapter(getToolbarActivity(), labels);

        spinner.setAdapter(mAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Fires for the spinner's initial selection too, so position 0, my documents, is
                // normally the first child shown.
                changeFragment(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Tapping the label opens the spinner's dropdown.
        label.setOnClickListener(v -> spinner.performClick());

        mFilterButton = (ImageView) view.findViewById(R.id.documents_frg_filter);
        mFilterButton.setOnClickListener(v -> getToolbarActivity().openFilterPanel());
        return view;
    }

    public VisitPrefs getJournalTemplatesVisitPrefs() {
        // Returns null unless a templates child is attached under its tag.
        if (getChildFragmentManager().findFragmentByTag(FRG_TAG_JOURNAL_TEMPLATES) != null)
            return ((JournalTemplatesFragment) getChildFragmentManager().
                    findFragmentByTag(FRG_TAG_JOURNAL_TEMPLATES)).getVisitPrefs();
        return null;
    }

    private void changeFragment(int position) {
        // The adapter's item ids are the label string resource ids, so the switch compares
        // resource ids, not positions. For example, position 2 gives
        // label_document_templates_templates.
        int id = (int) mAdapter.getItemId(position);
        switch (id) {
            case R.string.label_outlet_my_documents:
                showDocumentsFragment(true);
                break;
            case R.string.label_outlet_other_documents:
                showDocumentsFragment(false);
                break;
            case R.string.label_document_templates_templates:
                if (mFilterButton != null){
                    mFilterButton.setVisibility(View.GONE);
                }
                // A new templates instance is built each time, unlike the document children, which
                // are reused by tag.
                Fragment journalTemplatesFragment = JournalTemplatesFragment.getInstance(mOutletId, mRouteId, true);
                getChildFragmentManager().beginTransaction().replace(R.id.frg_documents_frame_layout,
                        journalTemplatesFragment, FRG_TAG_JOURNAL_TEMPLATES).commitAllowingStateLoss();
                // The drawer lock is changed only while this fragment is visible to the user, so a
                // hidden tab does not alter the activity drawer.
                if (getUserVisibleHint())
                    getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                            Gravity.RIGHT);
                break;
        }
        // The label always shows the chosen entry's text, whatever the case above did.
        label.setText((Integer) mAdapter.getItem(position));
    }

    private void showDocumentsFragment(boolean showMy) {
        if (mFilterButton != null){
            mFilterButton.setVisibility(View.VISIBLE);
        }
        // The tag appends "true" or "false", so my documents and other documents each keep their
        // own instance, and a found instance is reused.
        JournalDocumentsFragment frg =
                (JournalDocumentsFragment) getChildFragmentManager().findFragmentByTag(
                        JournalDocumentsFragment.class.getName() + String.valueOf(showMy));

        if (frg == null) {
            frg = JournalDocumentsFragment.getInstants(mOutletId, showMy, mIsStartedFromVisit);
        }

        // Set on reused instances as well as new ones, so filter updates always reach this
        // fragment.
        frg.setUpdateFiltersIndicatorsListener(mUpdateFiltersIndicatorsListener);

        getChildFragmentManager().beginTransaction().replace(R.id.frg_documents_frame_layout,
                frg,
                JournalDocumentsFragment.class.getName() + String.valueOf(showMy))
                .commitAllowingStateLoss();

        // Filtering applies to documents, so the drawer is unlocked here but locked closed on the
        // templates view.
        if (getUserVisibleHint())
            getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public boolean canOpenFilter() {
        // Delegates to the current child, which is assumed to be a ToolbarFragment; with no child,
        // the base class decides.
        ToolbarFragment frg =
                (ToolbarFragment) getChildFragmentManager().findFragmentById(R.id.frg_documents_frame_layout);
        if (frg == null)
            return super.canOpenFilter();
        return frg.canOpenFilter();
    }

    /**
     * Entries are string resource ids, which serve as both the item and its id. The collapsed view
     * is drawn in white text, and dropdown rows use the platform's list item layout.
     */
    private class SpinnerDropDownAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private int mTextColor;
        private Integer[] mLabels;

        public SpinnerDropDownAdapter(Context context, Integer[] labels) {
            mLayoutInflater = LayoutInflater.from(context);
            mTextColor = context.getResources().getColor(R.color._color_white);
            mLabels = labels;
        }

        @Override
        public int getCount() {
            return mLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return mLabels[position];
        }

        @Override
        public long getItemId(int position) {
            return mLabels[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call; convertView is not reused.
            View view = mLayoutInflater.inflate(android.R.layout.simple_spinner_item, null);
            TextView textView = (TextView) view;
            textView.setText((Integer) getItem(position));
            textView.setTextColor(mTextColor);
            return textView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View view = mLayoutInflater.inflate(android.R.layout.simple_list_item_1, null);
            TextView textView = (TextView) view;
            textView.setText((Integer) getItem(position));
            return textView;
        }
    }

    /**
     * Static and weakly referenced so that children holding it do not keep this fragment alive; if
     * the fragment has been collected, updates are dropped.
     */
    private static class UpdateFiltersIndicators implements JournalDocumentsFragment.IUpdateFiltersIndicatorsListener {
        private WeakReference<DocumentsFragment> weekFrg;

        private UpdateFiltersIndicators(DocumentsFragment documentsFragment) {
            weekFrg = new WeakReference<>(documentsFragment);
        }

        @Override
        public void updateFilterIndicator(boolean hasFilter) {
            DocumentsFragment frg = weekFrg.get();
            if (frg != null) {
                frg.setCustomFilterState(hasFilter);
                frg.updateFilterIcon(hasFilter);
            }
        }
    }

    public void updateFilterIcon(boolean hasFilter) {
        // Called with true, the button shows the "on" filter icon; with false, the plain icon.
        // Nothing happens if the title view has not been built yet.
        int filterIcon = hasFilter ? R.drawable.icon_filter_on : R.drawable.icon_filter;
        if (mFilterButton != null) {
            mFilterButton.setImageDrawable(getContext().getResources().getDrawable(filterIcon));
        }
    }
}
