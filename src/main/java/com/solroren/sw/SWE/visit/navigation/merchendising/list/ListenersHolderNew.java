/*
 * Supplies the click and long-click listeners for a merchandising evaluation list and keeps enough
 * state to reopen or close the dialogs they start. The constructor picks a BaseListeners subclass
 * from the target type in the shared ListStateHolder; a tap stores the tapped position in that
 * holder and opens a dialog, and an ActiveDismissListener calls resetPosValues when such a dialog
 * closes. restoreActiveItem replays a stored position through the same listeners, while
 * dismissDialogs closes everything without triggering that reset, so the stored positions survive
 * for restoreActiveItem.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.list;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.pure.merchandising.controller.ListAdapterEntries;
import com.solroren.sw.SWE.pure.merchandising.general.ObjectType;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.model.GeneralListEntry;
import com.solroren.sw.SWE.pure.merchandising.model.ProductsPosListEntry;
import com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.EUObjectEvaluationsDialogNew;
import com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.handler.EvaluationHandlerNew;
import com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.handler.EvaluationMenuHandlerNew;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.ListStateHolder;
import com.solroren.sw.supervisor.widget.datetimepicker.date.DatePickerDialog;

/**
 * Class for listeners holder, that response for handling list's user interaction
 */
public class ListenersHolderNew {
    /**
     * Order matters: index 0 tags the product info fragment, 1 the object evaluations dialog and 2
     * the date picker, and dismissDialogs searches all three.
     */
    public static final String[] FRG_DIALOG_TAGS = new String[]{
            ProductInfoFragment.class.getSimpleName(),
            EUObjectEvaluationsDialogNew.class.getSimpleName(),
            DatePickerDialog.class.getSimpleName()
    };

    private BaseListeners mBaseListeners;

    /**
     * General gets GeneralListeners; Pos and Products share ProdPosListeners, with target types
     * compared through getId.
     */
    public ListenersHolderNew(final ListStateHolder filterRef) {
        if (filterRef.mTargetType.getId() == TargetType.General.getId())
            mBaseListeners = new GeneralListeners(filterRef);
        else if (filterRef.mTargetType.getId() == TargetType.Pos.getId() || filterRef.mTargetType.getId() == TargetType.Products.getId())
            mBaseListeners = new ProdPosListeners(filterRef);
    }

    public AdapterView.OnItemClickListener getClickListener() {
        return mBaseListeners.getClickListener();
    }

    public AdapterView.OnItemLongClickListener getLongClickListener() {
        return mBaseListeners.getLongClickListener();
    }

    /**
     * When false, clicks in both subclasses and General long clicks are ignored; the ProdPos long
     * click checks the object type instead of this flag.
     */
    public void setClickingEnabled(boolean enableState) {
        mBaseListeners.mEnableClicking = enableState;
    }

    /**
     * A stored long-click position wins over a click position, and either one is replayed by
     * calling the listener directly with a freshly built row view; an empty adapter replays
     * nothing.
     */
    public void restoreActiveItem(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int pos = mBaseListeners.mFilterRef.mLongClickActiveItemPos;

        if (adapter.getCount() > 0) {
            if (pos != AdapterView.INVALID_POSITION)
                mBaseListeners.getLongClickListener().onItemLongClick(listView,
                        adapter.getView(pos, null, null), pos, adapter.getItemId(pos));
            else if (mBaseListeners.mFilterRef.mClickActiveItemPos != AdapterView.INVALID_POSITION) {
                pos = mBaseListeners.mFilterRef.mClickActiveItemPos;
                mBaseListeners.getClickListener().onItemClick(listView,
                        adapter.getView(pos, null, null), pos, adapter.getItemId(pos));
            }
        }
    }

    public void dismissDialogs(FragmentManager frgMan) {
        // Disabled first so the dismissals below do not reach resetPosValues, leaving the state
        // holder's positions as they were.
        mBaseListeners.mOnDismissListener.setEnabled(false);

        // Only GeneralListeners set mDialog; fragment dialogs are found by tag below.
        if (mBaseListeners.mDialog != null) {
            mBaseListeners.mDialog.dismiss();
            mBaseListeners.mDialog = null;
        }

        for (String tag : FRG_DIALOG_TAGS) {
            Fragment frg = frgMan.findFragmentByTag(tag);
            // The cast assumes any fragment found under these tags is a DialogFragment.
            if (frg != null)
                ((DialogFragment) frg).dismiss();
        }
    }

    /**
     * Shared base holding the state holder, the enable flag, the current AlertDialog and one
     * dismiss listener reused by every dialog these listeners open.
     */
    public static abstract class BaseListeners {
        protected final ListStateHolder mFilterRef;
        protected boolean mEnableClicking = true;
        public AlertDialog mDialog;
        public ActiveDismissListener mOnDismissListener;

        protected AdapterView.OnItemClickListener mClickListener;
        protected AdapterView.OnItemLongClickListener mLongClickListener;

        public BaseListeners(final ListStateHolder filterRef) {
            mFilterRef = filterRef;
            // initListeners runs before mOnDismissListener is assigned; this works because the
            // anonymous listeners read that field only when a row is tapped.
            initListeners();
            mOnDismissListener = new ActiveDismissListener(mFilterRef);
        }

        public AdapterView.OnItemClickListener getClickListener() {
            return mClickListener;
        }

        public AdapterView.OnItemLongClickListener getLongClickListener() {
            return mLongClickListener;
        }

        protected abstract void initListeners();
    }

    public static class GeneralListeners extends BaseListeners {
        public GeneralListeners(ListStateHolder filterRef) {
            super(filterRef);
        }

        protected void initListeners() {
            mClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parentListView, View v, int position, long id) {
                    if (mEnableClicking) {
                        // The position is saved before the dialog opens so restoreActiveItem can
                        // open it again for the same row.
                        mFilterRef.mClickActiveItemPos = position;

                        ListAdapterEntries<GeneralListEntry> entries = new ListAdapterEntries<>(parentListView, position);

                        // For Date entries this returns null, so mDialog becomes null and the date
                        // picker is closed through its tag instead.
                        mDialog = EvaluationHandlerNew.showEvaluationDialog(parentListView.getContext(),
                                entries.getCurrent().getFP_Id(),
                                entries.getCurrent().getMS_Id(),
                                entries.getCurrent().getId(),
                                entries.getCurrent().getLabel(),
                                entries.getCurrent().getResultValue(),
                                entries.getCurrent().getDataType(),
                                mOnDismissListener);
                    }
                }
            };

            mLongClickListener = new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parentListView, View v, int position, long id) {
                    if (mEnableClicking) {
                        mFilterRef.mLongClickActiveItemPos = position;
                        ListAdapterEntries<GeneralListEntry> entries = new ListAdapterEntries<>(parentListView, position);

                        // showMenu returns null for an empty result, yet the press is still
                        // consumed by returning true.
                        mDialog = EvaluationMenuHandlerNew.showMenu(parentListView.getContext(),
                                entries.getCurrent().getFP_Id(),
                                entries.getCurrent().getMS_Id(),
                                entries.getCurrent().getId(),
                                entries.getCurrent().getResultValue(),
                                TargetType.General,
                                mOnDismissListener);
                        return true;
                    }
                    return false;
                }
            };
        }
    }

    public static final class ProdPosListeners extends BaseListeners {
        public ProdPosListeners(final ListStateHolder filterRef) {
            super(filterRef);
        }

        protected void initListeners() {
            mClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parentListView, View v, int position, long id) {
                    if (mEnableClicking) {
                        mFilterRef.mClickActiveItemPos = position;

                        ListAdapterEntries<ProductsPosListEntry> entries = new ListAdapterEntries<>(parentListView, position);
                        // The dialog gets the whole state holder and the entries wrapper rather
                        // than single ids.
                        EUObjectEvaluationsDialogNew frg = EUObjectEvaluationsDialogNew.getInstance(mFilterRef, entries);
                        frg.setOnDismissListener(mOnDismissListener);
                        // Requires the list's context to be an AppCompatActivity.
                        frg.show(((AppCompatActivity) parentListView.getContext()).getSupportFragmentManager(), FRG_DIALOG_TAGS[1]);
                    }
                }
            };

            mLongClickListener = new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parentListView, View v, int position, long id) {
                    // A long press opens product info only when the object type is Products; for
                    // Pos lists it returns false and the press is not consumed.
                    if (mFilterRef != null && mFilterRef.getObjectType().equals(ObjectType.Products)) {
                        mFilterRef.mLongClickActiveItemPos = position;
                        ListAdapterEntries<ProductsPosListEntry> entries = new ListAdapterEntries<>(parentListView, position);

                        ProductInfoFragment infoFragment =
                                ProductInfoFragment.getInstance(Integer.valueOf(entries.getCurrent().getObjectId()),
                                        -1, null);
                        infoFragment.setOnDismissListener(mOnDismissListener);
                        infoFragment.show(((androidx.fragment.app.FragmentActivity) parentListView.getContext())
                                .getSupportFragmentManager(), FRG_DIALOG_TAGS[0]);
                        return true;
                    }
                    return false;
                }
            };
        }
    }

    /*
     *   Dismiss listener, that resets active item state
     */
    public static class ActiveDismissListener implements DialogInterface.OnDismissListener {
        /**
         * Starts enabled; in this code only dismissDialogs turns it off.
         */
        private boolean mEnabled;
        private ListStateHolder mFilterRef;

        public ActiveDismissListener(final ListStateHolder filterRef) {
            mFilterRef = filterRef;
            setEnabled(true);
        }

        public void setEnabled(boolean enabled) {
            mEnabled = enabled;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // One instance is shared by every dialog from a BaseListeners, so any of them closing
            // while enabled calls resetPosValues.
            if (mEnabled)
                mFilterRef.resetPosValues();
        }
    }
}
