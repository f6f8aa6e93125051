/*
 * Shows an outlet's journal as two swipeable tabs, documents first and templates second, under the
 * outlet name, with a status filter control and an action bar cash-payment item. The activity
 * keeps both fragments in fields and drives them directly. onResume reloads both lists, while the
 * filter dialog's cancel and the action bar's clean-filter update the filter indicator and then
 * reload the documents list. The outlet id from the starting intent goes to both fragments and to
 * the payment screen.
 */
package com.solroren.sw.SWE.visit.journal;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.SWE.actionbarV5.menu.AbsMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IOnMenuClickListener;
import com.solroren.sw.SWE.actionbarV5.menu.MenuItem;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.AbsSmartFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.dialogs.OrderExecutionFilterDialog;
import com.solroren.sw.SWE.payment.OrderPaymentFragment;
import com.solroren.sw.SWE.payment.PaymentActivity;
import com.solroren.sw.SWE.visit.journal.fragments.JournalDocumentsFragmentOld;
import com.solroren.sw.SWE.visit.journal.fragments.JournalTemplatesFragmentOld;

@Deprecated
public class JournalDocumentsActivity extends BaseActionBarFrAct {
    /**
     * This is the key of the only menu item, and the click listener reads the same value back from
     * the clicked view's tag.
     */
    private static final int ACTION_BOTTOM_OUTLET_CASH_PAYMENT_IDX = 0;

    /**
     * Placeholders only; onCreateAct overwrites all three from the intent extras.
     */
    private long mOutletId = -1;
    private long mRouteId = -1;
    private String mOlName = "";

    private JournalDocumentsFragmentOld mDocumentsFrag;
    private JournalTemplatesFragmentOld mTemplatesFrag;
    private TextView mOlNameView = null;
    private TextView mStatusFilter = null;
    private IFilterAdapter mFilterAdapter;

    @Override
    protected void onResume() {
        // Both fragment fields must already be set by onCreateAct, or these calls throw
        // NullPointerException.
        mDocumentsFrag.populateOrderList();
        mTemplatesFrag.refreshList();
        super.onResume();
    }

    @Override
    protected void onCreateAct(Bundle savedInstanceState) {
        setContentView(R.layout.act_journal_documents);

        // The intent must carry extras, because getExtras returns null otherwise and the next line
        // throws. A missing long key reads as 0, and a missing name reads as null.
        Bundle setData = this.getIntent().getExtras();

        mOutletId = setData.getLong("OUTLET_ID");
        mOlName = setData.getString("OUTLET_NAME");
        mRouteId = setData.getLong("visitRouteId");

        mOlNameView = (TextView) findViewById(R.id.act_journal_document_text_view_new);
        mOlNameView.setText(mOlName);

        PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.act_journal_document_tab_indicator);
        tabStrip.setTabIndicatorColor(Color.parseColor("#0026BE"));

        // The fragments are held in fields so the filter and refresh calls reach the same
        // instances the pager shows; after recreation the pager's restored fragments are reused.
        Fragment restoredTemplates = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.act_journal_document_view_pager + ":1");
        // The tags follow FragmentPagerAdapter's naming of pager id plus item id, which by default
        // is the position, so position 0 must stay documents and 1 templates to match getItem.
        Fragment restoredDocuments = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.act_journal_document_view_pager + ":0");
        // A newly built fragment receives the outlet id through its constructor, and the templates
        // fragment also receives the route id.
        mTemplatesFrag = restoredTemplates != null ? (JournalTemplatesFragmentOld) restoredTemplates
                : new JournalTemplatesFragmentOld(mOutletId, mRouteId);
        mDocumentsFrag = restoredDocuments != null ? (JournalDocumentsFragmentOld) restoredDocuments
                : new JournalDocumentsFragmentOld(mOutletId);

        ViewPager mViewPager = (ViewPager) findViewById(R.id.act_journal_document_view_pager);
        FragmentPagerAdapter pager = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int pos) {
                return pos == 0 ? mDocumentsFrag : mTemplatesFrag;
            }

            @Override
            public int getCount() {
                // The count of two must agree with getItem, the page titles and the restore tags
                // above.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                if (position == 0) {
                    return getResources().getText(R.string.label_journal_documents);
                } else {
                    return getResources().getText(R.string.label_document_templates_templates);
                }
            }
        };

        mViewPager.setAdapter(pager);

        mStatusFilter = (TextView) findViewById(R.id.act_journal_document_status_filter_new);
        mStatusFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOrderExecutionFilterDialog();
            }
        });

    }


    private final IMenuAdapter mMenuAdapter = new AbsMenuAdapter() {

        @Override
        public SparseArray<MenuItem> getMenuItems() {
            SparseArray<MenuItem> menuItems = new SparseArray<MenuItem>();
            menuItems.put(ACTION_BOTTOM_OUTLET_CASH_PAYMENT_IDX, new MenuItem(R.string.label_cash_payment, R.drawable.ic_document_pay_actionbar));
            return menuItems;
        }

        @Override
        public IOnMenuClickListener getMenuItemClickListener() {
            return new IOnMenuClickListener() {
                @Override
                public boolean onMenuItemClick(View view) {
                    // The clicked view's tag must be an Integer, or this cast fails.
                    final int index = (Integer) view.getTag();
                    switch (index) {
                        case ACTION_BOTTOM_OUTLET_CASH_PAYMENT_IDX:
                            Intent intent = PaymentActivity.createIntent(JournalDocumentsActivity.this, OrderPaymentFragment.class);
                            // The payment screen gets the outlet id but not the route id.
                            intent.putExtra("PaymentFragment.OUTLET_ID", mOutletId);
                            startActivity(intent);
                            return true;
                    }
                    // Any other index is still reported as handled.
                    return true;
                }
            };
        }

    };


    @Override
    public void onInitActionBar() {
        // The filter adapter is built before initActionBar, so getFilterAdapter never returns a
        // null field.
        initFilterAdapter();
        getSWActionBar().initActionBar(new AbsActionBarAdapter() {
            @Override
            public IMenuAdapter getMenuAdapter() {
                return mMenuAdapter;
            }

            @Override
            public IFilterAdapter getFilterAdapter() {
                return mFilterAdapter;
            }
        });
    }

    private void initFilterAdapter() {
        mFilterAdapter = new AbsSmartFilterAdapter(getSWActionBar()) {
            @Override
            public void cleanFilter() {
                mDocumentsFrag.cleanFilter();
                updateFilterIndicator();
                mDocumentsFrag.populateOrderList();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back always finishes this activity directly.
        this.finish();
    }

    private void showOrderExecutionFilterDialog() {
        // The dialog receives the documents fragment's filter holder, and only cancelling it
        // refreshes the indicator and the list here.
        OrderExecutionFilterDialog filterDialog = new OrderExecutionFilterDialog(this, mDocumentsFrag.getFilterHolder());
        filterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                updateFilterIndicator();
                mDocumentsFrag.populateOrderList();
            }
        });
        filterDialog.show();
    }

    private void updateFilterIndicator() {
        int indicatorDrawable;
        // The filter counts as active when ordersOnly is set or executionAll is cleared; for
        // example, ordersOnly false with executionAll true gives the plain icon and an inactive
        // action bar indicator.
        boolean isEnabled = mDocumentsFrag.getFilterHolder().ordersOnly || !mDocumentsFrag.getFilterHolder().executionAll;
        if (isEnabled) {
            indicatorDrawable = R.drawable.ic_order_status_filter_enable;
        } else {
            indicatorDrawable = R.drawable.ic_order_status_filter;
        }
        Drawable drawable = getResources().getDrawable(indicatorDrawable);
        // The icon is drawn to the right of the filter text.
        mStatusFilter.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        getSWActionBar().setFilterIndicatorState(isEnabled);
    }
}
