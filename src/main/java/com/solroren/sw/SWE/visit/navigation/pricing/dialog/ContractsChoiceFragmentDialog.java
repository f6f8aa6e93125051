/*
 * Lets the user switch the outlet's current pricing contract from a list. Its data comes either
 * from initDialog before showing or, for each field still null in onCreate, from the target
 * fragment, which must be a PricingFragment. onCreate builds one display model per entry by
 * reading contracts by index from PricingContracts. onCreateView lists them with the current
 * contract highlighted. A tap sets that index as current, reports it to the dismiss callback and
 * cancels the dialog.
 */
package com.solroren.sw.SWE.visit.navigation.pricing.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.pricing.PROutletContractInfo;
import com.solroren.sw.SWE.biz.pricing.PricingContracts;
import com.solroren.sw.SWE.visit.navigation.pricing.PricingFragment;

import java.util.ArrayList;
import java.util.List;

public class ContractsChoiceFragmentDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = ContractsChoiceFragmentDialog.class.getSimpleName();
    private ArrayList<ContractsModel> mContracts;

    /**
     * Only its size is used: it decides how many contract indexes, starting at 0, are read from
     * mPrContracts.
     */
    private List<Integer> mContractsList;
    private PROutletContractInfo mCurrPRContractInfo;
    private PricingContracts mPrContracts;
    private ContractsAdapter mAdapter;
    private DismissCallback mOnDismissCallback;


    public interface DismissCallback {
        void onDialogDismiss(int position);
    }

    /**
     * Created here so that onCreate appends to an empty list.
     */
    public ContractsChoiceFragmentDialog() {
        mContracts = new ArrayList<>();
    }

    /**
     * Optional; it must be called before the dialog is shown, and onCreate fills any argument left
     * null from the target fragment.
     */
    public void initDialog(List<Integer> lst, PricingContracts pc, DismissCallback dc, PROutletContractInfo ci){
        mOnDismissCallback = dc;
        mContractsList = lst;
        mPrContracts = pc;
        mCurrPRContractInfo = ci;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE,R.style._AlertDialogThemeRounded);
        // Not cancelable, so the dialog closes only through a row tap.
        setCancelable(false);

        // The cast fails unless the target is a PricingFragment; the reference is dereferenced
        // only for fields initDialog left null.
        PricingFragment targetFragment = (PricingFragment) getTargetFragment();
        mOnDismissCallback = (mOnDismissCallback != null) ? mOnDismissCallback : targetFragment.getDissmisCalback();
        mContractsList = (mContractsList != null) ? mContractsList : targetFragment.getContractList();
        mPrContracts = (mPrContracts != null) ? mPrContracts : targetFragment.getPrContracts();
        mCurrPRContractInfo = (mCurrPRContractInfo != null) ? mCurrPRContractInfo : targetFragment.getCurrentContractInfo();


        // With a list of three entries, contracts 0, 1 and 2 are read in order, so list position
        // equals contract index.
        for(int i = 0; i < mContractsList.size(); i++)
        {
            PROutletContractInfo contract = mPrContracts.getCurrentContract(i);
            // The state label is resolved from the string resource id the contract returns.
            ContractsModel model = new ContractsModel(contract.m_strName, getActivity().getString(contract.GetStateStrId()), contract.m_nPrctId);
            mContracts.add(model);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_contracts_choice_dialog, null);
        final ListView listView = view.findViewById(R.id.frg_contracts_choice_dialog_list);
        // Resource 0 is passed because ContractsAdapter.getView inflates its own row layout.
        mAdapter = new ContractsAdapter(getActivity(), 0, mContracts, mCurrPRContractInfo.m_nPrctId);

        setDismissCallback(mOnDismissCallback);
        listView.setSelector(R.drawable.c__row_selector);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContractsModel model = mAdapter.getItem(position);
        // Works because the onCreate loop keeps list position equal to contract index.
        mPrContracts.setCurrentContract(position);
        mOnDismissCallback.onDialogDismiss(position);
        // The callback runs first, while the dialog is still showing.
        getDialog().cancel();
    }

    public void setDismissCallback(DismissCallback callback) {
        mOnDismissCallback = callback;
    }
}
