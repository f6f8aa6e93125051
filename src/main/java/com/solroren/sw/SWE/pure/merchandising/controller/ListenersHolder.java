/*
 * Builds the item click and long-click listeners for a merchandising list, choosing an
 * implementation by TargetType. General rows open an evaluation dialog or menu. Pos and Products
 * rows open an object-evaluations dialog and, when the filter is on products, a product info
 * fragment. Each listener wraps the clicked parent and position in a ListAdapterEntries to read
 * the row. The shared MerchandisingFilterState and the mEnableClicking flag are read when an item
 * is clicked, not when the listeners are created.
 */
package com.solroren.sw.SWE.pure.merchandising.controller;

import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.pure.merchandising.controller.evaluation.EvaluationHandler;
import com.solroren.sw.SWE.pure.merchandising.controller.evaluation.EvaluationMenuHandler;
import com.solroren.sw.SWE.pure.merchandising.dialog.ObjectEvaluations.EUObjectEvaluationsDialog;
import com.solroren.sw.SWE.pure.merchandising.general.ObjectType;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.model.GeneralListEntry;
import com.solroren.sw.SWE.pure.merchandising.model.MerchandisingFilterState;
import com.solroren.sw.SWE.pure.merchandising.model.ProductsPosListEntry;

public class ListenersHolder {

    /**
     * Subclasses fill mClickListener and mLongClickListener in initListeners, which the base
     * constructor calls before any subclass constructor body runs.
     */
    public abstract static class BaseListeners{

        /**
         * Kept by reference, so the listeners see later changes to the filter's facing place,
         * standard and object type.
         */
        protected final MerchandisingFilterState mFilterRef;

        /**
         * Checked inside the listeners at each click, so changing it after the listeners are
         * attached still takes effect.
         */
        protected boolean mEnableClicking = true;

        protected AdapterView.OnItemClickListener mClickListener;
        protected AdapterView.OnItemLongClickListener mLongClickListener;

        public BaseListeners(TargetType type, MerchandisingFilterState filterRef){
            mFilterRef = filterRef;
            initListeners(type);
        }


        public AdapterView.OnItemClickListener getClickListener() {
            return mClickListener;
        }

        public AdapterView.OnItemLongClickListener getLongClickListener() {
            return mLongClickListener;
        }

        protected abstract void initListeners(TargetType type);
    }

    private BaseListeners mBaseListeners;

    public ListenersHolder(TargetType type, MerchandisingFilterState filterRef){

        // Only General, Pos and Products are handled; for any other or null type mBaseListeners
        // stays null, and the getters and setClickingEnabled below would throw
        // NullPointerException.
        if(type == TargetType.General)
            mBaseListeners = new GeneralListeners(type, filterRef);
        else if(type == TargetType.Pos || type == TargetType.Products)
            mBaseListeners = new ProdPosListeners(type, filterRef);
    }

    public AdapterView.OnItemClickListener getClickListener(){
        return mBaseListeners.getClickListener();
    }

    public AdapterView.OnItemLongClickListener getLongClickListener() {
        return mBaseListeners.getLongClickListener();
    }

    public void setClickingEnabled(boolean enabled){
        // Writes the flag on the shared listener set; both General listeners and the Pos/Products
        // click listener consult it, but the Pos/Products long-click listener does not.
        mBaseListeners.mEnableClicking = enabled;
    }

    public static final class ProdPosListeners extends BaseListeners {

        public ProdPosListeners(TargetType type, MerchandisingFilterState filterRef) {
            super(type, filterRef);
        }

        @Override
        protected void initListeners(final TargetType type) {
            mClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    if (mEnableClicking) {
                        // Hands the dialog a cursor positioned at the clicked row rather than the
                        // row itself, together with the facing place id and standard read from the
                        // filter at click time.
                        ListAdapterEntries<ProductsPosListEntry> adapterEntries = new ListAdapterEntries<ProductsPosListEntry>(parent, position);
                        EUObjectEvaluationsDialog.show(parent.getContext(), 0L, 0L, type, mFilterRef.getFacingPlace().getId(), mFilterRef.getFacingPlaceStandard(), adapterEntries);
                    }
                }
            };

            mLongClickListener = new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    boolean handled = false;
                    // Only product lists react to a long press; for Pos lists or a null filter
                    // this returns false, so the event is reported as not consumed.
                    if (mFilterRef != null && mFilterRef.getObjectType().equals(ObjectType.Products)) {
                        ListAdapterEntries<ProductsPosListEntry> adapterEntries = new ListAdapterEntries<ProductsPosListEntry>(parent, position);
                        // The row's object id string must parse as an int, or Integer.parseInt
                        // throws NumberFormatException.
                        ProductInfoFragment fragment = ProductInfoFragment.getInstance(Integer.parseInt(adapterEntries.getCurrent().getObjectId()), -1, null);
                        // The list's context must be a FragmentActivity, or this cast throws
                        // ClassCastException.
                        fragment.show(((FragmentActivity) (parent.getContext())).getSupportFragmentManager(), ProductInfoFragment.class.getSimpleName());
                        handled = true;
                    }
                    return handled;
                }
            };
        }
    }

    public static final class GeneralListeners extends BaseListeners {

        public GeneralListeners(TargetType type, MerchandisingFilterState filterRef) {
            super(type, filterRef);
        }

        @Override
        protected void initListeners(final TargetType type) {
            mClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    if (mEnableClicking) {
                        // Each getCurrent call fetches the row at the clicked position again from
                        // the adapter; all six fields come from that one row.
                        ListAdapterEntries<GeneralListEntry> adapterEntries = new ListAdapterEntries<GeneralListEntry>(parent, position);
                        EvaluationHandler.showEvaluationDialog(parent.getContext(),
                                adapterEntries.getCurrent().getFP_Id(),
                                adapterEntries.getCurrent().getMS_Id(),
                                adapterEntries.getCurrent().getId(),
                                adapterEntries.getCurrent().getLabel(),
                                adapterEntries.getCurrent().getResultValue(),
                                adapterEntries.getCurrent().getDataType());
                    }
                }


            };

            mLongClickListener = new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    boolean handled = false;
                    // Unlike the Pos/Products long click, this one is gated by mEnableClicking and
                    // returns false while clicking is disabled.
                    if (mEnableClicking) {
                        ListAdapterEntries<GeneralListEntry> adapterEntries = new ListAdapterEntries<GeneralListEntry>(parent, position);

                        // Passes TargetType.General directly, which matches the type argument
                        // because the holder creates GeneralListeners only for General.
                        EvaluationMenuHandler.showMenu(parent.getContext(), adapterEntries.getCurrent().getFP_Id(),
                                adapterEntries.getCurrent().getMS_Id(),
                                adapterEntries.getCurrent().getId(),
                                adapterEntries.getCurrent().getResultValue(),
                                TargetType.General);
                        handled = true;
                    }
                    return handled;
                }
            };
        }
    }

}
