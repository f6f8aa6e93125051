/*
 * Builds the item click and long-click listeners for a merchandising evaluation list, choosing the
 * general set or the Pos/Products set by the target type held in a ListStateHolder. The listeners
 * write tapped positions into that holder, read the row's entry through ListAdapterEntries, and
 * open an evaluation dialog, an evaluation menu or a product info fragment. Dismissing those
 * resets the holder's positions through ActiveDismissListener. restoreActiveItem replays a stored
 * tap from those positions, and dismissDialogs closes open dialogs with that reset switched off.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.list;

import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.visit.navigation.merchendising.evaluation.EvaluationHandler;
import com.solroren.sw.SWE.visit.navigation.merchendising.evaluation.EvaluationMenuHandler;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.ListStateHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.ObjectType;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.GeneralListEntry;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.ProductsPosListEntry;
import com.solroren.sw.corelib.general.EvaluationType;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;

public class ListenersHolder {

    /**
     * Tags that dismissDialogs searches the fragment manager for; index 0 is also the tag the
     * product info fragment is shown with.
     */
    public static final String[] FRG_DIALOG_TAGS = {
            "ProductInfoFragment",
            DatePickerDialog.class.getSimpleName()
    };

    private BaseListeners mBaseListeners = null;

    public abstract static class BaseListeners {
        protected final ListStateHolder mFilterRef;

        protected AdapterView.OnItemClickListener mClickListener;
        protected AdapterView.OnItemLongClickListener mLongClickListener;
        /**
         * When false, both click listeners and the general long-click listener do nothing; the
         * Pos/Products long-click listener ignores this flag.
         */
        protected boolean mEnableClicking = true;
        /**
         * Only the general listeners assign this; dismissDialogs dismisses it and clears it.
         */
        public AlertDialog mDialog;
        public ActiveDismissListener mOnDismissListener;
        public MerchandisingListHolder.OnAnswerChosenListener mOnAnswerChosenListener;

        public BaseListeners(@NonNull ListStateHolder filterHolder, MerchandisingListHolder.OnAnswerChosenListener onAnswerChosenListener){
            mFilterRef = filterHolder;
            // initListeners runs from this constructor, before the subclass constructor finishes.
            // The lambdas it builds read mOnDismissListener and mOnAnswerChosenListener only when
            // they are invoked, so assigning those afterwards is enough.
            initListeners();
            mOnDismissListener = new ActiveDismissListener(filterHolder);
            mOnAnswerChosenListener = onAnswerChosenListener;
        }

        protected abstract void initListeners();

        public AdapterView.OnItemClickListener getClickListener(){return mClickListener;}

        public AdapterView.OnItemLongClickListener getLongClickListener(){return mLongClickListener;}
    }

    public static final class ProdPosListeners extends BaseListeners{

        public ProdPosListeners(@NonNull ListStateHolder filterHolder, MerchandisingListHolder.OnAnswerChosenListener onAnswerChosenListener) {
            super(filterHolder, onAnswerChosenListener);
        }

        @Override
        protected void initListeners() {
            // A dialog opens only when an evaluation index inside the row was recorded, as
            // MerchandisingListHolder.onPosProdEvaluationClick does before calling this; a plain
            // row tap only records the row position. Only Spinner and Date evaluations open a
            // dialog, and the dialog returned here is not stored in mDialog.
            super.mClickListener = ( parent, view, position, id) -> {
                if(mEnableClicking) {
                    mFilterRef.mClickActiveItemPos = position;

                    ListAdapterEntries<ProductsPosListEntry> entries = new ListAdapterEntries<>(parent, position);

                    ProductsPosListEntry currentEntry = entries.getCurrent();
                    if(-1 != mFilterRef.mClickActiveEvaluationItemPos) {
                        ProductsPosListEntry.EvaluationItem item = currentEntry.getEvaluations().get(mFilterRef.mClickActiveEvaluationItemPos);
                        EvaluationType evaluationType = EvaluationType.fromId(item.dataType);
                        if (evaluationType == EvaluationType.Spinner || evaluationType == EvaluationType.Date) {
                            EvaluationHandler.showEvaluationDialog(
                                    view.getContext(),
                                    currentEntry.getFP_Id(),
                                    currentEntry.getMS_Id(),
                                    item.eu_id,
                                    item.label,
                                    item.value,
                                    EvaluationType.fromId(item.dataType),
                                    mFilterRef.mTargetType,
                                    currentEntry.getObject_id(),
                                    null,
                                    mOnDismissListener,
                                    mOnAnswerChosenListener);
                        }
                    }
                }
            };

            super.mLongClickListener = ( parent, view, position, id) -> {
                // Acts only for the Products object type; returning true marks the long press as
                // handled, and false leaves it unhandled.
                if(mFilterRef != null && mFilterRef.getObjectType().equals(ObjectType.Products)){
                    mFilterRef.mLongClickActiveItemPos = position;
                    ListAdapterEntries<ProductsPosListEntry> entries = new ListAdapterEntries<>(parent, position);
                    ProductInfoFragment piw = ProductInfoFragment.getInstance(
                            Integer.valueOf(entries.getCurrent().getObjectId())
                            , -1
                            , null);
                    piw.setOnDismissListener(mOnDismissListener);
                    // Shown under FRG_DIALOG_TAGS[0] so that dismissDialogs can find it by tag;
                    // the cast requires the row view's context to be a FragmentActivity.
                    piw.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), ListenersHolder.FRG_DIALOG_TAGS[0]);
                    return true;
                }
                return false;
            };
        }
    }


    public static class GeneralListeners extends BaseListeners {
        public GeneralListeners(@NonNull ListStateHolder filterHolder, MerchandisingListHolder.OnAnswerChosenListener onAnswerChosenListener) {
            super(filterHolder, onAnswerChosenListener);
        }

        @Override
        protected void initListeners() {
            // Records the row position, then opens the evaluation dialog only for Spinner and Date
            // entries, keeping it in mDialog so dismissDialogs can close it.
            super.mClickListener = ( parent, view, position, id) -> {
                if(mEnableClicking) {
                    mFilterRef.mClickActiveItemPos = position;

                    ListAdapterEntries<GeneralListEntry> entries = new ListAdapterEntries<>(parent, position);
                    EvaluationType  evaluationType = entries.getCurrent().getDataType();
                    if (evaluationType == EvaluationType.Spinner || evaluationType == EvaluationType.Date) {
                        mDialog = EvaluationHandler.showEvaluationDialog(
                                view.getContext()
                                , entries.getCurrent().getFP_Id()
                                , entries.getCurrent().getMS_Id()
                                , entries.getCurrent().getId()
                                , entries.getCurrent().getLabel()
                                , entries.getCurrent().getResultValue()
                                , entries.getCurrent().getDataType()
                                , mOnDismissListener
                                , mOnAnswerChosenListener);
                    }
                }
            };

            super.mLongClickListener = ( parent, view, position, id) -> {
                if(mEnableClicking)
                {
                    ListAdapterEntries<GeneralListEntry> entries = new ListAdapterEntries<>(parent, position);
                    // Boolean entries return false before the position is recorded, so the press
                    // stays unhandled. Any other type records the position and returns true, but
                    // only Spinner and Date entries show the evaluation menu.
                    EvaluationType  evaluationType = entries.getCurrent().getDataType();

                    if(evaluationType == EvaluationType.Boolean)
                        return false;

                    mFilterRef.mLongClickActiveItemPos = position;

                    if (evaluationType == EvaluationType.Spinner || evaluationType == EvaluationType.Date) {
                        mDialog = EvaluationMenuHandler.showMenu(
                                view.getContext()
                                , entries.getCurrent().getFP_Id()
                                , entries.getCurrent().getMS_Id()
                                , entries.getCurrent().getId()
                                , entries.getCurrent().getResultValue()
                                , TargetType.General
                                , mOnDismissListener
                                , mOnAnswerChosenListener);
                    }
                    return true;
                }
                return  false;
            };
        }
    }

    /**
     * Both listener sets share filterHolder, so the positions they record are the ones
     * restoreActiveItem reads later and the ones ActiveDismissListener resets.
     */
    public ListenersHolder(@NonNull ListStateHolder filterHolder, MerchandisingListHolder.OnAnswerChosenListener onAnswerChosenListener){
        if(filterHolder.mTargetType == TargetType.General)
            mBaseListeners = new GeneralListeners(filterHolder, onAnswerChosenListener);
        else if(filterHolder.mTargetType == TargetType.Pos || filterHolder.mTargetType == TargetType.Products)
            mBaseListeners = new ProdPosListeners(filterHolder, onAnswerChosenListener);
    }

    public AdapterView.OnItemClickListener getClickListener()           { return mBaseListeners.getClickListener(); }

    public AdapterView.OnItemLongClickListener getLongClickListener()   { return mBaseListeners.getLongClickListener(); }

    public void setClickingEnabled(boolean enabled)                     { mBaseListeners.mEnableClicking = enabled; }

    /**
     * Replays a stored tap. A recorded long-click position takes priority over a click position,
     * and nothing happens when the adapter is empty. The row view is built fresh with getView(pos,
     * null, null) rather than taken from the screen; the listeners use it for its context.
     */
    public void restoreActiveItem(ListView listView){
        int         longActive = mBaseListeners.mFilterRef.mLongClickActiveItemPos;
        ListAdapter adapter   = listView.getAdapter();
        if(adapter.getCount() > 0) {
            if(longActive != -1) {
                mBaseListeners.mLongClickListener.onItemLongClick(
                        listView,
                        adapter.getView(longActive, null, null),
                        longActive,
                        adapter.getItemId(longActive)
                );
            }else if(mBaseListeners.mFilterRef.mClickActiveItemPos != -1){
                int action = mBaseListeners.mFilterRef.mClickActiveItemPos;
                mBaseListeners.mClickListener.onItemClick(
                        listView,
                        adapter.getView(action, null, null),
                        action,
                        adapter.getItemId(action)
                );
            }
        }
    }

    public void dismissDialogs(FragmentManager fragmentManager) {
        // Disabled first so the dismissals below don't call resetPosValues on the shared
        // ListStateHolder, which keeps the positions that restoreActiveItem reads. It is not
        // switched back on here; a new ListenersHolder starts with a fresh, enabled listener.
        mBaseListeners.mOnDismissListener.setEnabled(false);

        if (mBaseListeners.mDialog != null) {
            mBaseListeners.mDialog.dismiss();
            mBaseListeners.mDialog = null;
        }
        for(String tag : FRG_DIALOG_TAGS) {
            Fragment frg = fragmentManager.findFragmentByTag(tag);
            // Any fragment found under these tags is cast to DialogFragment, so these tags must
            // only be used for dialog fragments.
            if(frg != null)
                ((DialogFragment) frg).dismiss();
        }
    }

    /**
     * Calls resetPosValues on the shared ListStateHolder when a dialog or fragment it is attached
     * to is dismissed, unless setEnabled(false) was called.
     */
    public static class ActiveDismissListener implements DialogInterface.OnDismissListener {
        private boolean mEnabled;
        private ListStateHolder mFilterRef;

        public ActiveDismissListener(@NonNull ListStateHolder filterRef){
            mFilterRef = filterRef;
            setEnabled(true);
        }

        public void setEnabled(boolean enabled){mEnabled = enabled;}

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if(mEnabled){
                mFilterRef.resetPosValues();
            }
        }
    }
}
