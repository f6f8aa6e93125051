/*
 * Lets the user pick one territory (org structure) from DbTerritoryFilters in a radio list and
 * reports the chosen id and name to a BiConsumer on dismiss. showDialog reuses an instance already
 * registered under DIALOG_TAG_TERRITORY or creates one holding the consumer and initial id. Each
 * radio button's id is its list index, and notifyOnSelect uses it to map the checked button back
 * to its entry, storing id and name in fields. dismiss passes those fields to the consumer, which
 * is held in a field only and is re-set with setConsumer after recreation.
 */
package com.solroren.sw.SWE.requests;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.function.java.BiConsumer;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModelColored;
import com.solroren.sw.general.territory.db.DbTerritoryFilters;

import java.util.List;

public class TerritoryChooseDialog extends DialogFragment {
    public static final String BUNDLE_ORG_STRUCTURE_ID = "TerritoryChooseDialog.BUNDLE_ORG_STRUCTURE_ID";
    /**
     * Same tag for adding and for lookup, so showDialog and callers can find an instance that is
     * already attached.
     */
    public static final String DIALOG_TAG_TERRITORY = TerritoryChooseDialog.class.getName();
    private List<ListItemValueModelColored> mDbCollection;
    private String mOrgStructureId;
    private String mOrgStructureName;
    private RadioGroup mRadioGroup;
    private BiConsumer<String, String> consumer;

    /**
     * The consumer goes into a field and not into the arguments, so it lives only as long as this
     * instance.
     */
    public static TerritoryChooseDialog newInstance(BiConsumer consumer, String orgStructureId) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_ORG_STRUCTURE_ID, orgStructureId);

        TerritoryChooseDialog frg = new TerritoryChooseDialog();
        frg.consumer = consumer;
        frg.setArguments(args);

        return frg;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state, where a plain commit throws; the add may then not survive a restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width is 90% of the shorter screen side: a 1080x1920 portrait screen gives width 972 and
        // height 1728, so 972 is used; landscape 1920x1080 gives 1728 and 972, so again 972.
        // Height wraps the content.
        int width = (int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.9);
        int height = (int) (getActivity().getResources().getDisplayMetrics().heightPixels * 0.9);
        if (height > width)
            getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        else
            getDialog().getWindow().setLayout(height, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style._AlertDialogThemeRounded);
        mOrgStructureId = getArguments().getString(BUNDLE_ORG_STRUCTURE_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_outlet_request_territory, null);
        v.findViewById(R.id.dialog_territory_button_ok).setOnClickListener(v1 -> {
            // Reads the checked button before dismiss so the consumer receives the current
            // selection.
            notifyOnSelect();
            dismiss();
        });

        mDbCollection = DbTerritoryFilters.getTerritories(false, false);
        mRadioGroup = v.findViewById(R.id.customers_radio_group);
        for (int i = 0; i < mDbCollection.size(); i++) {
            RadioButton btn = new RadioButton(v.getContext());
            // The id equals the index in mDbCollection, which notifyOnSelect relies on to look up
            // the checked entry.
            btn.setId(i);
            btn.setText(mDbCollection.get(i).filterValue);
            btn.setTextAppearance(v.getContext(), R.style._TextAppearance_RadioButton);
            mRadioGroup.addView(btn);
        }

        // Checks the entry whose filterStringId equals the passed id, or the first button when
        // none matches.
        int itemForCheck = getItemForCheck(mDbCollection, mOrgStructureId);
        mRadioGroup.check(itemForCheck);
        // The listener is attached after the initial check, so the preselection does not fill the
        // fields; they keep the passed id and a null name until the selection changes or OK is
        // pressed.
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> notifyOnSelect());

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void dismiss() {
        // Every dismiss, including the one from OK, hands the last stored id and name to the
        // consumer.
        consumer.accept(mOrgStructureId, mOrgStructureName);
        super.dismiss();
    }

    private void notifyOnSelect() {
        ListItemValueModelColored selectedItem = mDbCollection.get(mRadioGroup.getCheckedRadioButtonId());
        mOrgStructureId = selectedItem.filterStringId;
        mOrgStructureName = selectedItem.filterValue;
    }

    /**
     * Linear search by filterStringId; 0 is returned both for a match at the first entry and for
     * no match.
     */
    private int getItemForCheck(List<ListItemValueModelColored> mDbCollection, String orgStructureId) {
        for (int i = 0; i < mDbCollection.size(); i++) {
            if (orgStructureId.equals(mDbCollection.get(i).filterStringId)) {
                return i;
            }
        }
        return 0;
    }

    public static boolean needToShowDialog() {
        // Uses the same query flags as onCreateView, so the dialog is offered only when it would
        // list at least two choices.
        return DbTerritoryFilters.getTerritories(false, false).size() > 1;
    }

    public static void showDialog(FragmentActivity activity, BiConsumer<String, String> consumer, String orgStructureId) {
        Fragment frg = activity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_TERRITORY);
        if (frg == null) frg = newInstance(consumer, orgStructureId);
        // An instance found by tag keeps its own consumer; the passed consumer is used only when a
        // new instance is created here.
        if (!frg.isAdded())
            ((TerritoryChooseDialog) frg).show(activity.getSupportFragmentManager(), DIALOG_TAG_TERRITORY);
    }

    /**
     * Lets a recreated host re-attach its callback to a dialog found by tag.
     */
    public void setConsumer(BiConsumer<String, String> consumer) {
        this.consumer = consumer;
    }
}
