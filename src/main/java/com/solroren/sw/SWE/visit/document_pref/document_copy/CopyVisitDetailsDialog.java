/*
 * Dialog in which the user picks one earlier document of an outlet and chooses which parts of it
 * (distribution, order, facing) to copy into the current order. getInstance puts the outlet id,
 * order number and distribution flag into the fragment arguments, and onCreate reads them back.
 * onCreateView builds the document list adapter and the checkbox area. Each selection change from
 * the adapter re-evaluates which checkboxes CopyDocumentHelper allows. Pressing copy hands the
 * selected document and the checked parts to the target fragment when it implements
 * OnCopyDocumentClickListener, then closes the dialog.
 */
package com.solroren.sw.SWE.visit.document_pref.document_copy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.CopyDocumentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.firebase.FirebaseHelper;

public class CopyVisitDetailsDialog extends DialogFragment
        implements CopyDocumentListAdapter.CallBack
{
    private CopyDocumentListAdapter mAdapter;
    private static final String OUTLET_ID = "outlet_id";
    private static final String ORDER_NO = "order_no";
    private static final String DISTRIBUTION_ENABLE = "DISTRIBUTION_ENABLE";

    private long mOutletId;
    private long mOrderNo;
    /**
     * When false, the distribution and facing options stay disabled whatever the helper allows.
     */
    private boolean mDistributionEnable;
    private CheckboxesArea chk_area;

    /**
     * The values go into the arguments bundle, which Android keeps when the fragment is recreated,
     * rather than into fields.
     */
    public static CopyVisitDetailsDialog getInstance(long panel_OLCard, long order_no, boolean distributionEnable)
    {
        CopyVisitDetailsDialog dialog = new CopyVisitDetailsDialog();
        Bundle args = new Bundle();
        args.putLong(OUTLET_ID, panel_OLCard);
        args.putLong(ORDER_NO, order_no);
        args.putBoolean(DISTRIBUTION_ENABLE, distributionEnable);
        dialog.setArguments(args);
        return dialog;
    }

    // implemented by the target fragment
    public interface OnCopyDocumentClickListener
    {
        void onCopyDocumentClick(Context context,
                                 CopyDocumentModel document,
                                 boolean isFacing,
                                 boolean isDistribution,
                                 boolean isOrder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style._AlertDialogThemeRounded);
        Bundle args = getArguments();

        mOutletId = args.getLong(OUTLET_ID);
        mOrderNo = args.getLong(ORDER_NO);
        mDistributionEnable = args.getBoolean(DISTRIBUTION_ENABLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The title feature is requested on the dialog window as well as through the style set in
        // onCreate.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.frg_copy_visit_details, container, false);
        init(rootView);
        return rootView;
    }

    private void init(View rootView)
    {
        ListView listView = (ListView)rootView.findViewById(R.id.fa_copy_visit_list_view);
        // The adapter loads the outlet's documents when it is constructed, so mOutletId must
        // already be read in onCreate.
        mAdapter = new CopyDocumentListAdapter(getActivity(), mOutletId);
        mAdapter.setCallBack(this);
        listView.setAdapter(mAdapter);
        initCheckboxesArea(rootView);
    }

    /**
     * The flags from the adapter are not used; each option is recomputed from the selected
     * document and the current order. For example, with mDistributionEnable false and an orderSum
     * of 0, all three options and the copy button end up disabled.
     */
    @Override
    public void notifyChecked(boolean isOrderAllowed, boolean isDistributionAllowed, boolean isFacingAllowed)
    {
        CopyDocumentModel checkedElement = mAdapter.getCheckedElement();
        if (checkedElement != null)
            chk_area.setMaxPossibleAllowing(mDistributionEnable && CopyDocumentHelper.allowCopyDistribution(checkedElement.olCardId, mOrderNo),
                                            checkedElement.orderSum > 0 && CopyDocumentHelper.allowCopyOrder(checkedElement.id, mOrderNo),
                                            mDistributionEnable && CopyDocumentHelper.allowCopyFacing(checkedElement.olCardId, mOrderNo));
        else
            chk_area.setEnabled(false);
    }

    private void initCheckboxesArea(View rootView)
    {
        chk_area = new CheckboxesArea(rootView);
        // With no selected document the click does nothing. With one selected, the dialog is
        // dismissed even when the target fragment does not implement the listener, in which case
        // nothing is copied and no event is logged.
        chk_area.setOnCopyListener(v -> {
            CopyDocumentModel checkedElement = mAdapter.getCheckedElement();

            if (checkedElement != null)
            {
                if (getTargetFragment() instanceof OnCopyDocumentClickListener)
                {
                    ((OnCopyDocumentClickListener)getTargetFragment()).onCopyDocumentClick(getContext(), checkedElement,
                            chk_area.isCheckedFacing(),
                            chk_area.isCheckedDistribution(),
                            chk_area.isCheckedOrder());

                    // The analytics event is logged only after the target fragment has received
                    // the copy request.
                    FirebaseHelper.logSimpleEvent(getContext(), getClass().getSimpleName(), "order_copy");
                }

                dismiss();
            }
        });
    }

    /**
     * Groups the copy button with the three checkboxes and the clickable areas that toggle them.
     */
    private static final class CheckboxesArea
    {
        private View owner;
        private Button btn_copy;
        private CheckBox chb_distr, chb_order, chb_facing;
        private View area_chb_distr, area_chb_order, area_chb_facing;

        CheckboxesArea(View rootView)
        {
            owner = rootView;
            init();
        }

        private void init()
        {
            btn_copy = owner.findViewById(R.id.btn_visit_details_copy);
            chb_distr = owner.findViewById(R.id.fa_copy_visit_checkbox_distribution);
            chb_order = owner.findViewById(R.id.fa_copy_visit_checkbox_order);
            chb_facing = owner.findViewById(R.id.fa_copy_visit_checkbox_facing);

            area_chb_distr = owner.findViewById(R.id.fa_copy_visit_distribution_area);

            // Tapping the area toggles its checkbox; since setEnabled also turns the area off, a
            // disabled view does not run this listener, so a disabled option cannot be toggled
            // here.
            area_chb_distr.setOnClickListener(view -> {
                chb_distr.setChecked(!chb_distr.isChecked());
                enableCopyButton();
            });

            area_chb_order = owner.findViewById(R.id.fa_copy_visit_order_area);

            area_chb_order.setOnClickListener(view -> {
                chb_order.setChecked(!chb_order.isChecked());
                enableCopyButton();
            });

            area_chb_facing = owner.findViewById(R.id.fa_copy_visit_facing_area);

            area_chb_facing.setOnClickListener(view -> {
                chb_facing.setChecked(!chb_facing.isChecked());
                enableCopyButton();
            });

            // Everything starts disabled until a document is selected in the list.
            setEnabled(false);
        }

        private void enableCopyButton()
        {
            // Copy is possible while at least one part is checked.
            btn_copy.setEnabled(chb_distr.isChecked() || chb_order.isChecked() || chb_facing.isChecked());
        }

        void setOnCopyListener(View.OnClickListener listener)
        {
            btn_copy.setOnClickListener(listener);
        }

        void setEnabled(boolean enable)
        {
            btn_copy.setEnabled(enable);
            chb_distr.setEnabled(enable);
            chb_order.setEnabled(enable);
            chb_facing.setEnabled(enable);

            area_chb_distr.setEnabled(enable);
            area_chb_order.setEnabled(enable);
            area_chb_facing.setEnabled(enable);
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
         * Each allowed option is enabled and pre-checked, and each disallowed one is disabled and
         * unchecked, so no part stays checked from an earlier selection. For example, if
         * distribution and facing are allowed but order is not, two boxes are checked and the copy
         * button is enabled.
         */
        void setMaxPossibleAllowing(boolean isDistributionAllowed, boolean isOrderAllowed, boolean isFacingAllowed)
        {
            chb_distr.setEnabled(isDistributionAllowed);
            chb_order.setEnabled(isOrderAllowed);
            chb_facing.setEnabled(isFacingAllowed);

            chb_distr.setChecked(isDistributionAllowed);
            chb_order.setChecked(isOrderAllowed);
            chb_facing.setChecked(isFacingAllowed);

            area_chb_distr.setEnabled(isDistributionAllowed);
            area_chb_order.setEnabled(isOrderAllowed);
            area_chb_facing.setEnabled(isFacingAllowed);

            btn_copy.setEnabled(isDistributionAllowed || isOrderAllowed || isFacingAllowed);
        }
    }
}
