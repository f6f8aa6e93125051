/*
 * Dialog for copying data from an earlier document of an outlet into the current order. The list
 * adapter supplies the last checked entry, and notifyChecked uses it to decide which of the
 * distribution, order and facing checkboxes can be used. The copy button then runs the matching
 * copies. Each option needs a preference to be on, a matching transaction and database checks on
 * source and destination. Distribution and facing are copied from the entry's visit number by one
 * command picked by eMode. The order is copied from the entry's order number.
 */
package com.solroren.sw.SWE.visit.document_pref.dialog;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;
import com.solroren.sw.SWE.biz.visit.VisitDetailsChecker;
import com.solroren.sw.SWE.biz.visit.VisitDetailsChecker.CleanCopiedOutOfPayformSqlCommandSource;
import com.solroren.sw.SWE.biz.visit.VisitDetailsChecker.CopyDistributionOrFacingSqlCommandSource;
import com.solroren.sw.SWE.biz.visit.VisitDetailsChecker.CopyOrderSC;
import com.solroren.sw.SWE.biz.visit.VisitDetailsChecker.eMode;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.visit.document_pref.dialog.data.VisitEntryStructure;
import com.solroren.sw.SWE.visit.transactions.eTransactions;


/**
 * Copy Visit Details dialog.
 */
@Deprecated
@SuppressLint("ValidFragment")
public class CopyVisitDetailsDialog extends DialogFragment {

    /**
     * The outlet feeds both the header name query and the document list adapter.
     */
    private final long mOutletId;
    /**
     * This is used only as the toVisit argument of copyOrder.
     */
    private final long mVisitId;
    /**
     * This is the destination order number for every copy, clean-up and allow check.
     */
    private final long mOrderNo;
    /**
     * The current transaction decides whether the allow checks permit distribution, facing or
     * order copies.
     */
    private final eTransactions mCurrentTrans;

    /**
     * This holds the most recent distribution or facing copy command, replaced on each copy call.
     */
    private VisitDetailsChecker.CopyDistributionOrFacingSqlCommandSource mSourceCommand;
    /**
     * The adapter provides getLastChecked, the source entry for notifyChecked and the copy click.
     */
    private ExpandableDocumentListAdapter mAdapter;
    private CheckboxesArea chk_area; 
    
    private OnStopCallBack mOnStopCallBack;
    
    public CopyVisitDetailsDialog(
                long visitId, 
                long outletId, 
                long orderNo, 
                eTransactions currentTrans, 
                OnStopCallBack onStopCallBack) 
    {   
        super();
        mVisitId = visitId;
        mOutletId = outletId;
        mOrderNo = orderNo;
        mCurrentTrans = currentTrans;
        mOnStopCallBack = onStopCallBack;
    }

    public static interface OnStopCallBack{
        public void onStop();
    }

    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is dropped before the inflated view becomes the dialog content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View me = inflater.inflate(R.layout.fa_copy_visit_details, container, false);
        
        init(me);
        
        return me;
    }
    
    /**
     * The document list is built first, then the outlet header, then the checkbox area, which
     * starts fully disabled.
     */
    private void init(View me) {
        ExpandableListView epView = (ExpandableListView) me.findViewById(R.id.id_documents_expandable);
        epView.setGroupIndicator(null);

        mAdapter = new ExpandableDocumentListAdapter(this, mOutletId);
        epView.setAdapter(mAdapter);
        
        initHeaderData(me);
        
        initCheckboxesArea(me);
    }
    
    
    /**
     * This shows the outlet's OLName from the first row of the outlet query. The cursor is closed
     * even when there is no row or no name view.
     */
    private void initHeaderData(View me){
        TextView legalName = (TextView) me.findViewById(R.id.fa_copy_visit_outlet_name);
        Cursor c = MainDbProvider.query(DbOutlet.getOutlet(mOutletId));
        if (legalName != null && c.moveToFirst()) {
                legalName.setText(c.getString(c.getColumnIndex("OLName")));
        }
        c.close();
    }
    
    /**
     * Each flag is the kind of copy the caller asks about, combined with the matching allow check
     * before the checkbox state is set. For example, with checked_order true but an entry whose
     * orderSum is 0, allow_o is false, so the order checkbox is disabled and unchecked.
     */
    public void notifyChecked(boolean checked_order, boolean checked_distribution , boolean checked_facing){
        // здесь мы определяем доступность чекбоксов (не путать с включением в дизейблинге), 
        // определяя следующее: что удалось скопировать в каждом конкретном выбранном ордере.
        // Например, если выбран ордер с только дистрибьюцией - то выбрать то, что будет рекомендовано (ордер, или фейсинг) - нельзя.
        
        boolean allow_d;
        boolean allow_o;
        boolean allow_f;
        
        // With no checked entry, every checkbox, label, row and the copy button are disabled.
        VisitEntryStructure checkedItem = mAdapter.getLastChecked();
        
        if (checkedItem != null){
            // Distribution and facing are read from the entry's visit number, but the order is
            // read from its order number.
            allow_d = checked_distribution && allowCopyDistrinbution( checkedItem.idVisitNumber, /* to */ mOrderNo);
            allow_o =  checked_order && checkedItem.orderSum > 0 && allowCopyOrder(checkedItem.idNumber, /* to */ mOrderNo);
            allow_f = checked_facing && allowCopyFacing( checkedItem.idVisitNumber, /* to */ mOrderNo);
            chk_area.setMaxPossibleAllowing( allow_d, allow_o, allow_f );
        }else {
            chk_area.setEnabled(false);
        }
    }
    
    private void initCheckboxesArea(View me){

        chk_area = new CheckboxesArea(me);
        chk_area.setOnCopyListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The allow checks are run again at click time, so a copy is never run just
                // because a checkbox was left checked. If no entry is checked, the click does
                // nothing and the dialog stays open.
                VisitEntryStructure checkedItem = mAdapter.getLastChecked();
                if (checkedItem != null)
                {
                    boolean copy_facing = 
                            allowCopyFacing( /* from */checkedItem.idVisitNumber, /* to */ mOrderNo )
                            &&
                            chk_area.isCheckedFacing()
                            ;
                    boolean copy_distribution = 
                            allowCopyDistrinbution(/* from */ checkedItem.idVisitNumber, /* to */ mOrderNo)
                            &&
                            chk_area.isCheckedDistribution()
                            ; 
                    
                    // Both flags give eBoth, and one flag gives eDistribution or eFacing. eElse
                    // means no distribution or facing copy is run.
                    VisitDetailsChecker.eMode what = eMode.eElse;
                    
                    if(copy_facing && copy_distribution){
                        what = eMode.eBoth;
                    }else if(copy_distribution){
                        what = eMode.eDistribution;
                    }else if(copy_facing){
                        what = eMode.eFacing;
                    }else{
                        what = eMode.eElse;
                    }
                    
                    if( what != eMode.eElse)
                    {
                        copy(/* from */checkedItem.idVisitNumber, /* to */ mOrderNo, what);
                        cleanOutOfPayformData(mOrderNo);
                    }
                    
                    // The order copy is decided on its own, after any distribution or facing copy
                    // has already been written to the destination order. It needs a positive
                    // source orderSum, allowCopyOrder and the order checkbox.
                    boolean copy_order = checkedItem.orderSum > 0
                            &&
                            allowCopyOrder(/* from */ checkedItem.idNumber, /* to */ mOrderNo)
                            ;
                    
                    if( copy_order && chk_area.isCheckedOrder() ){
                        copyOrder( mVisitId , mOutletId , /* from */ checkedItem.idNumber,  /* to */ mOrderNo ) ;
                    }
                    
                    // The dialog closes after every click with a checked entry, even when nothing
                    // was copied.
                    dismiss();
                }
            }
        });
    }

    
    /**
     * This builds the copy command for the chosen mode, runs it, then cleans the out-of-payform
     * data of mOrderNo.
     */
    private void copy(long fromVisitId, long toOrderNo, eMode what){
        Log.i("Copy " + what.toString(), "from visit "+ String.valueOf(fromVisitId) +" to order " + String.valueOf(toOrderNo));
        
        mSourceCommand = new CopyDistributionOrFacingSqlCommandSource(fromVisitId, toOrderNo, what);
        mSourceCommand.execute();
        
        cleanOutOfPayformData(mOrderNo);
    }

    /**
     * This runs the clean-up command for copied out-of-payform data on the given destination
     * order.
     */
    private void cleanOutOfPayformData(long destinationOrderNo) {
        CleanCopiedOutOfPayformSqlCommandSource sql = new CleanCopiedOutOfPayformSqlCommandSource(destinationOrderNo);
        sql.execute();
    }

    /**
     * The recommended-order parameters and product cache are set up for the destination order, and
     * a fake distribution is made. Then the order lines are copied with CopyOrderSC and discount
     * usage is refreshed.
     */
    private void copyOrder(
            long toVisit,
            long toOutlet,
            long fromOrderNo, 
            long toOrderNo) 
    {
        OrderRecommendedParamHolder.init(toOrderNo);
        ProductCache.init(toOrderNo, true);
        OrderRecommendedEngine.makeFakeDistribution();
        final CopyOrderSC sqlQueryBlock = new CopyOrderSC();
        sqlQueryBlock.init(fromOrderNo, toOrderNo);

        sqlQueryBlock.execute();
        // When pricing is on, the same CopyOrderSC object is set up again with the pricing action
        // stock block for the destination order and run a second time.
        if (Preferences.getObj().B_PRICING_ENABLED.get()) {
            sqlQueryBlock.initPricingActionProductsStockSQLBlock(toOrderNo);
            sqlQueryBlock.execute();
        }
        // makes discount usages counted
        DbPromotionDiscounts.refreshDiscountUsage();
    }
    
    //checks------------------------------------------------------------
    private boolean allowCopyDistrinbution(long sourceVisitId, long destinationOrderNo){
        // All four must hold: the copy-distribution preference is on, the transaction is neither
        // eOrdering nor eOrderingEdit, the source visit and destination order have the same
        // distribution mode, and the destination has no checked distribution or facing yet. Any
        // failing condition hides the option.
        boolean order_or_edited = mCurrentTrans == eTransactions.eOrdering || mCurrentTrans == eTransactions.eOrderingEdit;
        
        return
                Preferences.getObj().getCopyDistribution()
                &&
                !order_or_edited
                &&
                VisitDetailsChecker.isDistributionModeEquals(sourceVisitId, destinationOrderNo)    
                &&
                ! VisitDetailsChecker.isCheckedDistributionOrFacing(destinationOrderNo)    
                ;
    }
    /**
     * The rules match the distribution check, including the copy-distribution preference. Two more
     * conditions apply: I_INSTALLED_COL_SHOW must be on, and the facing modes (not the
     * distribution modes) must be equal.
     */
    private boolean allowCopyFacing(long sourceVisitId, long destinationOrderNo){
        boolean order_or_edited = mCurrentTrans == eTransactions.eOrdering || mCurrentTrans == eTransactions.eOrderingEdit;
        
        return
                Preferences.getObj().getCopyDistribution()
                &&
                Preferences.getObj().I_INSTALLED_COL_SHOW.get()

                &&
                !order_or_edited
                &&
                VisitDetailsChecker.isFacingModeEquals(sourceVisitId, destinationOrderNo)    
                &&
                ! VisitDetailsChecker.isCheckedDistributionOrFacing(destinationOrderNo)
                ;
    }
    /**
     * Unlike the distribution and facing checks, this rejects only eOrderingEdit, so eOrdering is
     * allowed. It also requires the copy-document preference and a destination with nothing
     * ordered. Callers check the positive orderSum separately.
     */
    private boolean allowCopyOrder(long sourceOrderNo, long destinationOrderNo){
        return
                Preferences.getObj().getCopyDocument()
                &&
                mCurrentTrans != eTransactions.eOrderingEdit 
                && 
                !VisitDetailsChecker.isSomethingOrdered(destinationOrderNo)
                ;
    }
    //------------------------------------------------------------------
    
    private final static class CheckboxesArea{
        /**
         * This is the dialog root view, where every widget of the area is looked up.
         */
        private View owner;
        private Button btn_copy;
        private CheckBox chb_distr;
        private CheckBox chb_facing;
        private CheckBox chb_order;
        
        /**
         * These are row views around each checkbox. Clicking a row toggles its checkbox.
         */
        private View area_chb_distr;
        private View area_chb_facing;
        private View area_chb_order;

        /**
         * These labels are enabled and disabled together with their checkboxes.
         */
        private View v_chk_label_order;
        private View v_chk_label_distribution;
        private View v_chk_label_facing;
        
        
        CheckboxesArea(View parent){
            this.owner = parent;
            init();
        }
        
        /**
         * The area finds the button, checkboxes, rows and labels, wires each row to toggle its
         * checkbox and update the button, and starts with everything disabled.
         */
        private void init(){
            btn_copy = (Button) owner.findViewById(R.id.btn_visit_details_copy);

            chb_distr = (CheckBox) owner.findViewById(R.id.fa_copy_visit_checkbox_distribution);
            chb_order = (CheckBox) owner.findViewById(R.id.fa_copy_visit_checkbox_order);
            chb_facing = (CheckBox) owner.findViewById(R.id.fa_copy_visit_checkbox_facing);
            
            area_chb_distr = owner.findViewById(R.id.fa_copy_visit_distribution_area);
            area_chb_distr.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v)
                {
                    // Toggling from the row is followed by recomputing the copy button, so the
                    // button follows the current selection.
                    chb_distr.setChecked( ! chb_distr.isChecked());
                    enableCopyButton();
                }
            });
            
            area_chb_order = owner.findViewById(R.id.fa_copy_visit_order_area);
            area_chb_order.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v)
                {
                    chb_order.setChecked( ! chb_order.isChecked());
                    enableCopyButton();
                }
            });
            
            area_chb_facing = owner.findViewById(R.id.fa_copy_visit_facing_area);
            area_chb_facing.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v)
                {
                    chb_facing.setChecked( ! chb_facing.isChecked());
                    enableCopyButton();
                }
            });
            
            v_chk_label_order = owner.findViewById(R.id.fa_copy_visit_label_order);
            v_chk_label_distribution = owner.findViewById(R.id.fa_copy_visit_label_distribution);
            v_chk_label_facing = owner.findViewById(R.id.fa_copy_visit_label_facing);
            
            // The area stays disabled until setEnabled or setMaxPossibleAllowing is called.
            setEnabled(false);
        }
        
        
            /**
             * The copy button is enabled while at least one of the three checkboxes is checked.
             * Unchecking the last one disables it.
             */
            private void enableCopyButton(){
                btn_copy.setEnabled( 
                        chb_distr.isChecked() 
                        ||
                        chb_order.isChecked()
                        ||
                        chb_facing.isChecked()
                        );
            }
        
        void setOnCopyListener(View.OnClickListener l){
            btn_copy.setOnClickListener(l);
        }
        
        /**
         * This sets one enabled state for the button and for all checkboxes, rows and labels,
         * without changing checked states.
         */
        void setEnabled(boolean enabled)
        {
            btn_copy.setEnabled(enabled);

            chb_distr.setEnabled(enabled);
            chb_order.setEnabled(enabled);
            chb_facing.setEnabled(enabled);

            area_chb_distr.setEnabled(enabled);
            area_chb_order.setEnabled(enabled);
            area_chb_facing.setEnabled(enabled);
            
            v_chk_label_order.setEnabled(enabled);
            v_chk_label_distribution.setEnabled(enabled);
            v_chk_label_facing.setEnabled(enabled);
        }
        
        boolean isCheckedDistribution(){return chb_distr.isChecked();}
        boolean isCheckedOrder(){return chb_order.isChecked();}
        boolean isCheckedFacing(){return chb_facing.isChecked();}
        
        /**
         * Each allowed option is enabled and pre-checked, and each disallowed one is disabled and
         * unchecked, along with its label and row. For example, (true, false, false) leaves only
         * distribution checked, and the button is enabled.
         */
        void setMaxPossibleAllowing(boolean bDistribution, boolean bOrder, boolean bFacing){
            chb_distr.setEnabled(bDistribution);
            chb_order.setEnabled(bOrder);
            chb_facing.setEnabled(bFacing);
            
            chb_distr.setChecked(bDistribution);
            chb_order.setChecked(bOrder);
            chb_facing.setChecked(bFacing);
            
            v_chk_label_distribution.setEnabled(bDistribution);
            v_chk_label_order.setEnabled(bOrder);
            v_chk_label_facing.setEnabled(bFacing);
            
            area_chb_distr.setEnabled(bDistribution);
            area_chb_order.setEnabled(bOrder);
            area_chb_facing.setEnabled(bFacing);
            
            // The button is enabled only if at least one option is allowed, matching
            // enableCopyButton because allowed options start checked.
            btn_copy.setEnabled(bDistribution || bOrder || bFacing);
        }
       
    }


 
    
}
