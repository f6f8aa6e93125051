/*
 * Builds the documents settings screen: switches bound to Preferences flags, a recommended-order
 * switch with its detail area, two copy switches showing UserPrefs values, and a spinner choosing
 * how a visit order is shown. Each control is first set from the stored value and only then given
 * its listener, so building the screen writes nothing. onCheckedChanged and onItemSelected route
 * events by view id and write back at once. The recommended area is visible when the engine's
 * order mode is not 0, and its controls are enabled unless a document wizard type is forced.
 */
package com.solroren.sw.SWE.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.settings.adapters.SpinnerAdapterInt;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

import java.util.Locale;

public class DocumentsSettingsFragment extends ToolbarFragment implements
        CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Ids for the order show mode spinner; they equal the item positions, which lets the stored
     * boolean map straight to a position.
     */
    private final static int ORDER_SIMPLE_FORM = 0;
    private final static int ORDER_CLIENT_CARD = 1;

    private SpinnerAdapterInt mOrderShowModeAdapter;
    /**
     * Kept as a field so that toggling the recommended-order switch can show or hide it later.
     */
    private View mRecommendedArea;

    public DocumentsSettingsFragment() {
        super();
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Event.SettingsDocuments, Activity.Create);
    }


    @Override
    public Integer getFragmentNameId() {
        return R.string.label_settings_documents;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SettingsDocuments, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout content, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_settings_documents);

        View layout = inflater.inflate(R.layout.documents_settings_frg, content, false);

        SwitchCompat chkBoxAutoShowComment = (SwitchCompat) layout.findViewById(R.id.documents_settings_autoshow_comment_check_box);
        chkBoxAutoShowComment.setChecked(Preferences.getObj().B_AUTO_SHOW_COMMENT.get());
        chkBoxAutoShowComment.setOnCheckedChangeListener(this);

        SwitchCompat chkBoxCounterRefresh = (SwitchCompat) layout.findViewById(R.id.documents_settings_counter_refresh_check_box);
        chkBoxCounterRefresh.setChecked(Preferences.getObj().B_REFRESH_DOCUMENTS_COUNTERS_SYNC.get());
        chkBoxCounterRefresh.setOnCheckedChangeListener(this);

        SwitchCompat chkBoxCounterDisplay = (SwitchCompat) layout.findViewById(R.id.documents_settings_counter_display_check_box);
        chkBoxCounterDisplay.setChecked(Preferences.getObj().B_ALWAYS_SHOW_ORDER_COUNTER.get());
        chkBoxCounterDisplay.setOnCheckedChangeListener(this);

        mRecommendedArea = layout.findViewById(R.id.documents_settings_recommended_recommended_area);
        // The area starts from the engine's current order mode and afterwards follows only the
        // switch.
        mRecommendedArea.setVisibility(OrderRecommendedEngine.getOrderMode() != 0 ? View.VISIBLE : View.GONE);
        // When a document wizard type is forced, the recommended labels, values and switch are
        // disabled but still show the current values.
        boolean canUpdateRecommended = !OrderRecommendedEngine.getForcedDocumentWizardType();

        ((TextView) layout.findViewById(R.id.documents_settings_recommended_seasonality_factor)).setText(getSeasonality());
        ((TextView) layout.findViewById(R.id.documents_settings_recommended_recommended_order_formula)).setText(OrderRecommendedEngine.getFormulaName());
        layout.findViewById(R.id.documents_settings_recommended_seasonality_factor_label).setEnabled(canUpdateRecommended);
        layout.findViewById(R.id.documents_settings_recommended_seasonality_factor).setEnabled(canUpdateRecommended);
        layout.findViewById(R.id.documents_settings_recommended_recommended_order_formula_label).setEnabled(canUpdateRecommended);
        layout.findViewById(R.id.documents_settings_recommended_recommended_order_formula).setEnabled(canUpdateRecommended);
        SwitchCompat chkBoxRecommendedOrder = (SwitchCompat) layout.findViewById(R.id.documents_settings_recommended_order_check_box);
        chkBoxRecommendedOrder.setEnabled(canUpdateRecommended);
        chkBoxRecommendedOrder.setChecked(OrderRecommendedEngine.getOrderMode() != 0);
        chkBoxRecommendedOrder.setOnCheckedChangeListener(this);

        SwitchCompat chkBoxDistributionCopy = (SwitchCompat) layout.findViewById(R.id.documents_settings_distribution_copy_check_box);
        // The two copy switches get no listener here, so they show the UserPrefs values without
        // writing them.
        chkBoxDistributionCopy.setChecked(UserPrefs.getObj().COPY_DISTRIB.get());

        SwitchCompat chkBoxDocumentCopy = (SwitchCompat) layout.findViewById(R.id.documents_settings_document_copy_check_box);
        chkBoxDocumentCopy.setChecked(UserPrefs.getObj().COPY_DOC.get());

        mOrderShowModeAdapter = new SpinnerAdapterInt(getActivity());
        mOrderShowModeAdapter.add(new SpinnerAdapterInt.SettingsItem(
                ORDER_SIMPLE_FORM, getActivity().getString(R.string.label_settings_personal_visit_simple)));
        mOrderShowModeAdapter.add(new SpinnerAdapterInt.SettingsItem(
                ORDER_CLIENT_CARD, getActivity().getString(R.string.label_settings_personal_visit_client_card)));
        Spinner orderShowMode = (Spinner) layout.findViewById(R.id.documents_settings_order_show_mode_spinner);
        orderShowMode.setAdapter(mOrderShowModeAdapter);
        // Maps B_SHOW_PREVIOUS_ORDER to a position: true selects position 1 (ORDER_CLIENT_CARD)
        // and false selects position 0 (ORDER_SIMPLE_FORM). This holds only while the items are
        // added in that order.
        orderShowMode.setSelection(Preferences.getObj().B_SHOW_PREVIOUS_ORDER.get() ? 1 : 0);
        orderShowMode.setOnItemSelectedListener(this);

        content.addView(layout);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.documents_settings_autoshow_comment_check_box:
                Preferences.getObj().B_AUTO_SHOW_COMMENT.set(isChecked);
                break;
            case R.id.documents_settings_counter_refresh_check_box:
                Preferences.getObj().B_REFRESH_DOCUMENTS_COUNTERS_SYNC.set(isChecked);
                break;
            case R.id.documents_settings_counter_display_check_box:
                Preferences.getObj().B_ALWAYS_SHOW_ORDER_COUNTER.set(isChecked);
                break;
            case R.id.documents_settings_recommended_order_check_box:
                // The switch stores the order mode only as 1 or 0 and shows or hides the
                // recommended area to match.
                Preferences.getObj().I_ORDER_MODE.set(isChecked ? 1 : 0);
                mRecommendedArea.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> listView, View view, int position, long id) {
        switch (listView.getId()) {
            case R.id.documents_settings_order_show_mode_spinner:
                // Compares the item's id rather than its position, so true means the client card
                // item is chosen. The spinner's first selection report writes back the value just
                // loaded.
                Preferences.getObj().B_SHOW_PREVIOUS_ORDER.set(
                        mOrderShowModeAdapter.getItem(position).mId == ORDER_CLIENT_CARD);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }


    /**
     * Chooses which seasonality to show and formats it with two decimals; the English locale keeps
     * a dot as separator whatever the device locale. With mode 2 and a computed 1.237 it gives
     * "1.24". With mode 2 and a computed -1, or with any other mode, it shows the setting, so 0.9
     * gives "0.90".
     */
    private String getSeasonality() {
        double seasonComputed = UserPrefs.getObj().SEASONALITY.get();
        double seasonSetting = Preferences.getObj().D_SEASON_COEFFICIENT.get();
        double season;
        int seasonMode = Preferences.getObj().I_SEASONALITY_USE_MODE.get();
        // mode 2: use the computed seasonality when it is available
        if (seasonMode == 2 && seasonComputed >= 0)
            season = seasonComputed;
        else
            season = seasonSetting;
        return String.format(Locale.ENGLISH, "%.2f", season);
    }
}
