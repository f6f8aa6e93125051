/*
 * Lets the user pick one equipment category from a single-choice list. The categories arrive as a
 * serializable ArrayList in the arguments and are saved again in onSaveInstanceState. The chosen
 * category id goes out through a ViewModel scoped to the parent fragment, where the parent
 * observes it with onChosenAction. OK stays disabled until a row is checked, and a scroll listener
 * disables the rows of unavailable categories.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.module.ActionLiveData;

import java.util.ArrayList;
import java.util.List;

public class POSEquipmentCategoryChooserDialog extends DialogFragment
{
    public static final int POS_EQUIPMENT_ALL_CATEGORIES = 100;

    private static final String BUNDLE_POS_CATEGORIES = "BUNDLE_POS_CATEGORIES";

    private POSEquipmentCategoryDialogCallBackViewModel mActionCallback;
    private ArrayList<DbEventInfoItems.EquipmentCategories> mPosCategories;

    /**
     * The cast requires callers to pass an ArrayList; any other List type throws
     * ClassCastException.
     */
    public static POSEquipmentCategoryChooserDialog getInstance(List<DbEventInfoItems.EquipmentCategories> categories)
    {
        POSEquipmentCategoryChooserDialog dialog = new POSEquipmentCategoryChooserDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_POS_CATEGORIES, (ArrayList<DbEventInfoItems.EquipmentCategories>) categories);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The ViewModel is taken from the parent fragment, so this dialog must be shown from a
        // parent fragment's child fragment manager, and the parent must use the same scope to
        // observe it.
        mActionCallback = ViewModelProviders.of(getParentFragment()).get(POSEquipmentCategoryDialogCallBackViewModel.class);

        // The list from the saved state is preferred over the arguments when the dialog is
        // recreated.
        if (savedInstanceState != null)
            mPosCategories = (ArrayList<DbEventInfoItems.EquipmentCategories>) savedInstanceState.getSerializable(BUNDLE_POS_CATEGORIES);
        else
            mPosCategories = (ArrayList<DbEventInfoItems.EquipmentCategories>) getArguments().getSerializable(BUNDLE_POS_CATEGORIES);

        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_mk_pos_choose_category)
                .setSingleChoiceItems(getCategoryNames().toArray(new String[mPosCategories.size()]), -1, (dialogInterface, i) ->
                {
                    AlertDialog alertDialog = (AlertDialog) dialogInterface;
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                })
                .setPositiveButton(R.string.button_ok, (dialogInterface, i) ->
                {
                    AlertDialog alertDialog = (AlertDialog) dialogInterface;
                    // Names are listed in the same order as mPosCategories, so the checked
                    // position indexes it directly: checking the third row gives position 2, and
                    // mPosCategories.get(2).mCategoryId is sent.
                    mActionCallback.mOnChooseCategory.doAction(mPosCategories.get(alertDialog.getListView().getCheckedItemPosition()).mCategoryId);
                })
                .setNegativeButton(R.string.button_cancel, (dialogInterface, i) -> dialogInterface.dismiss())
                .create();

        // This runs once the list is shown. It disables OK while nothing is checked, which also
        // covers a restore with no selection. Visible rows are updated after every layout and
        // scroll, child view i being category firstVisibleItem + i.
        dialog.setOnShowListener(dialogInterface ->
        {
            AlertDialog alertDialog = (AlertDialog) dialogInterface;
            ListView listView = alertDialog.getListView();
            if (listView.getCheckedItemCount() == 0)
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

            listView.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {
                    // The second bound stops the loop when the list has fewer categories than
                    // visible children.
                    for (int i = 0; i < view.getChildCount() && firstVisibleItem + i < mPosCategories.size(); i++)
                    {
                        boolean available = mPosCategories.get(firstVisibleItem + i).mIsAvailable;
                        view.getChildAt(i).setEnabled(available);
                        // An unavailable row is made clickable, so it takes the tap itself and the
                        // ListView does not check it; an available row is made non-clickable, so
                        // the ListView handles the tap and checks the row.
                        view.getChildAt(i).setClickable(!available);
                    }
                }
            });
        });
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // This is the copy that onCreateDialog reads back first on recreation.
        outState.putSerializable(BUNDLE_POS_CATEGORIES, mPosCategories);
        super.onSaveInstanceState(outState);
    }

    /**
     * Keeps the order of mPosCategories, which the OK handler depends on when it maps a position
     * to a category.
     */
    private List<String> getCategoryNames()
    {
        List<String> categoryNames = new ArrayList<>();
        for (DbEventInfoItems.EquipmentCategories category : mPosCategories)
            categoryNames.add(category.mCategoryName);

        return categoryNames;
    }

    /**
     * The class is static and has no constructor arguments, so ViewModelProviders can create it
     * with its default factory.
     */
    public static class POSEquipmentCategoryDialogCallBackViewModel extends ViewModel
    {
        private ActionLiveData<Integer> mOnChooseCategory = new ActionLiveData<>();

        /**
         * The parent registers here and receives the chosen category id as an Integer.
         */
        public void onChosenAction(LifecycleOwner owner, Observer<Integer> observer)
        {
            mOnChooseCategory.observe(owner, observer);
        }
    }
}
