/*
 * A dialog that shows an outlet's previous documents, lets the user pick one, and lets them choose
 * which parts (order, distribution, facing) to copy into the current order. getInstance stores the
 * arguments, and onCreate reads them. onCreateView builds the list adapter and the checkbox area.
 * The adapter calls notifyChecked on every selection change, which enables and pre-checks only the
 * parts CopyDocumentHelper allows. The copy button hands the selected model and checkbox states to
 * the target fragment when it implements OnCopyDocumentClickListener, then closes the dialog.
 */
package com.solroren.sw.SWE.visit.document_pref.redesign.document_copy;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.document_pref.redesign.document_copy.db.CopyDocumentModel;

public class CopyVisitDetailsDialog extends DialogFragment
                                                implements CopyDocumentListAdapter.CallBack {
    private static final String ORDER_NO = "order_no";
    private static final String OUTLET_ID = "outlet_id";
    private static final String DISTRIBUTION_ENABLE = "DISTRIBUTION_ENABLE";

    private CheckboxesArea chk_area;
    private CopyDocumentListAdapter mAdapter;
    private long mOutletId;
    private long mOrderNo;
    private boolean mDistributionEnable;

    /**
     * The values travel in the arguments Bundle, which the fragment framework keeps when it
     * recreates the fragment.
     */
    public static CopyVisitDetailsDialog getInstance(long outletId, long orderNo, boolean distributionEnable) {
        CopyVisitDetailsDialog newInstance = new CopyVisitDetailsDialog();
        Bundle bundle = new Bundle();
        bundle.putLong(OUTLET_ID, outletId);
        bundle.putLong(ORDER_NO, orderNo);
        bundle.putBoolean(DISTRIBUTION_ENABLE, distributionEnable);
        newInstance.setArguments(bundle);

        return newInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are read in onCreate, before onCreateView builds the adapter from mOutletId.
        mOutletId = getArguments().getLong(OUTLET_ID);
        mOrderNo = getArguments().getLong(ORDER_NO);
        mDistributionEnable = getArguments().getBoolean(DISTRIBUTION_ENABLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the dialog's title bar. Window features must be requested before the dialog's
        // content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View me = inflater.inflate(R.layout.frg_copy_visit_details, container, false);

        init(me);

        return me;
    }

    /**
     * chk_area is created after the adapter is attached. notifyChecked only runs from a row click,
     * and by then init has finished.
     */
    private void init(View me) {
        ListView epView = (ListView) me.findViewById(R.id.fa_copy_visit_list_view);

        mAdapter = new CopyDocumentListAdapter(getActivity(), mOutletId);
        mAdapter.setCallBack(this);
        epView.setAdapter(mAdapter);
        initCheckboxesArea(me);
    }

    @Override
    public void notifyChecked(boolean checked_order, boolean checked_distribution, boolean checked_facing) {
        CopyDocumentModel checkedItem = mAdapter.getCheckedElement();

        if(checkedItem != null) {
            // Distribution and facing are checked against the row's olCardId, while the order
            // check uses its id. The order also needs a positive sum, so an orderSum of 0 leaves
            // the order checkbox disabled and unchecked.
            boolean allowD = mDistributionEnable && CopyDocumentHelper.allowCopyDistribution(checkedItem.olCardId, mOrderNo);
            boolean allowO = checkedItem.orderSum > 0 && CopyDocumentHelper.allowCopyOrder(checkedItem.id, mOrderNo);
            boolean allowF = mDistributionEnable && CopyDocumentHelper.allowCopyFacing(checkedItem.olCardId, mOrderNo);
            chk_area.setMaxPossibleAllowing(allowD, allowO, allowF);
        }
        else {
            // Disables every control but leaves the checkboxes' checked states as they were.
            chk_area.setEnabled(false);
        }
    }

    public interface OnCopyDocumentClickListener {
        /**
         * The parameter order is facing, distribution, order, which differs from the order used by
         * notifyChecked.
         */
        void onCopyDocumentClick(CopyDocumentModel selectedView, boolean is_checked_facing,
                                 boolean is_checked_distribution, boolean is_checked_order);
    }

    private void initCheckboxesArea(View me)
    {
        chk_area = new CheckboxesArea(me);
        chk_area.setOnCopyListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CopyDocumentModel checkedItem = mAdapter.getCheckedElement();
                // Without a selected row the button does nothing and the dialog stays open.
                if (checkedItem != null) {
                    // If the target fragment does not implement the listener, the dialog still
                    // closes without copying anything.
                    if (getTargetFragment() instanceof OnCopyDocumentClickListener) {
                        ((OnCopyDocumentClickListener) getTargetFragment()).onCopyDocumentClick(checkedItem,
                                                                                                chk_area.isCheckedFacing(),
                                                                                                chk_area.isCheckedDistribution(),
                                                                                                chk_area.isCheckedOrder());
                    }
                    dismiss();
                }
            }
        });
    }

    /**
     * Groups the three part checkboxes, their clickable rows and the copy button, and keeps the
     * button's enabled state in step with the checkboxes.
     */
    private final static class CheckboxesArea
    {
        private View owner;
        private CheckBox chb_order, chb_distr, chb_facing;
        private Button btn_copy;
        private View area_chb_order, area_chb_distr, area_chb_facing;

        CheckboxesArea(View parent)
        {
            owner = parent;
            init();
        }

        private void init()
        {
            btn_copy = (Button) owner.findViewById(R.id.btn_visit_details_copy);
            chb_distr = (CheckBox) owner.findViewById(R.id.fa_copy_visit_checkbox_distribution);
            chb_order = (CheckBox) owner.findViewById(R.id.fa_copy_visit_checkbox_order);
            chb_facing = (CheckBox) owner.findViewById(R.id.fa_copy_visit_checkbox_facing);
            area_chb_distr = owner.findViewById(R.id.fa_copy_visit_distribution_area);
            // Clicking the whole row toggles its checkbox. A disabled row receives no clicks, so
            // the row's enabled state is what prevents toggling a part that is not allowed.
            area_chb_distr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chb_distr.setChecked( !chb_distr.isChecked());
                    enableCopyButton();
                }
            });
            area_chb_order = owner.findViewById(R.id.fa_copy_visit_order_area);
            area_chb_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chb_order.setChecked( !chb_order.isChecked());
                    enableCopyButton();
                }
            });
            area_chb_facing = owner.findViewById(R.id.fa_copy_visit_facing_area);
            area_chb_facing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chb_facing.setChecked( !chb_facing.isChecked());
                    enableCopyButton();
                }
            });
            // Everything starts disabled until a document is selected.
            setEnabled(false);
        }

        private void enableCopyButton() {
            // The copy button is enabled only while at least one part is checked.
            btn_copy.setEnabled(chb_distr.isChecked() || chb_order.isChecked() || chb_facing.isChecked());
        }

        void setOnCopyListener(View.OnClickListener onClickListener)
        {
            btn_copy.setOnClickListener(onClickListener);
        }

        void setEnabled(boolean enabled)
        {
            btn_copy.setEnabled(enabled);
            chb_distr.setEnabled(enabled);
            chb_order.setEnabled(enabled);
            chb_facing.setEnabled(enabled);

            area_chb_distr.setEnabled(enabled);
            area_chb_order.setEnabled(enabled);
            area_chb_facing.setEnabled(enabled);
        }

        boolean isCheckedDistribution()
        {
            return chb_distr.isChecked();
        }
        boolean isCheckedOrder()
        {
            return chb_order.isChecked();
        }
        boolean isCheckedFacing()
        {
            return chb_facing.isChecked();
        }

        /**
         * Each part is enabled and pre-checked exactly when it is allowed. For example, (true,
         * false, true) checks distribution and facing, leaves the order disabled, and enables the
         * copy button.
         */
        void setMaxPossibleAllowing(boolean bDistribution, boolean bOrder, boolean bFacing)
        {
            chb_distr.setEnabled(bDistribution);
            chb_order.setEnabled(bOrder);
            chb_facing.setEnabled(bFacing);

            chb_distr.setChecked(bDistribution);
            chb_order.setChecked(bOrder);
            chb_facing.setChecked(bFacing);

            area_chb_distr.setEnabled(bDistribution);
            area_chb_order.setEnabled(bOrder);
            area_chb_facing.setEnabled(bFacing);

            btn_copy.setEnabled(bDistribution || bOrder || bFacing);
        }
    }
}
