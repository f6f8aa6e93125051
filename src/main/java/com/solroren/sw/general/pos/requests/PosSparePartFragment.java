/*
 * Shows one spare part's quantity, price, current, voltage and power, and lets the user edit them
 * unless the screen is read-only. The model comes from the arguments set by newInstance, or from
 * saved state after recreation. initControls shows only the fields the model flags as visible,
 * fills them from the model and disables them in read-only mode. The save menu item copies the
 * text back into the model, passes it to the target fragment through IOnApplyNewSparePart, pops
 * this screen off the back stack and hides the keyboard.
 */
package com.solroren.sw.general.pos.requests;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.dbProviders.mainDb.pos.requests.PosSparePartModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public class PosSparePartFragment extends ToolbarFragment {
    /**
     * The target fragment must implement this, because saveSparePart casts getTargetFragment() to
     * it and a target of any other type throws ClassCastException. It receives the model this
     * fragment holds, with all five value strings overwritten.
     */
    public interface IOnApplyNewSparePart {
        void onApplyNewSparePart(PosSparePartModel spare);
    }

    /**
     * Keys for the arguments bundle; the model key is reused for the saved instance state.
     */
    private static final String BUNDLE_SPARE_PART_MODEL = "BUNDLE_SPARE_PART_MODEL";
    private static final String BUNDLE_READ_ONLY = "BUNDLE_READ_ONLY";

    EditText mPower;
    EditText mVoltage;
    EditText mCurrent;
    EditText mQuantity;
    EditText mPrice;
    TextInputLayout mCurrentHolder;
    TextInputLayout mVoltageHolder;
    TextInputLayout mPowerHolder;
    TextInputLayout mQuantityHolder;
    TextInputLayout mPriceHolder;

    /**
     * Its show flags choose which inputs are visible, and its value strings are both the source
     * and the destination of the text fields.
     */
    private PosSparePartModel mSparePartModel;
    private boolean mReadOnly;

    /**
     * Passing readOnly true removes the save item and disables every input. The model must be
     * Serializable because it travels in a Bundle.
     */
    public static PosSparePartFragment newInstance(PosSparePartModel sparePart, boolean readOnly) {
        PosSparePartFragment f = new PosSparePartFragment();

        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_SPARE_PART_MODEL, sparePart);
        args.putBoolean(BUNDLE_READ_ONLY, readOnly);
        f.setArguments(args);

        return f;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_spare_part;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;

        // requireArguments throws IllegalStateException if the fragment was built without
        // newInstance.
        Bundle args = requireArguments();
        mReadOnly = args.getBoolean(BUNDLE_READ_ONLY);

        // After recreation the saved copy takes precedence over the arguments, so the model
        // written in onSaveInstanceState is the one reused.
        if (savedInstanceState != null)
            mSparePartModel = (PosSparePartModel) savedInstanceState.getSerializable(BUNDLE_SPARE_PART_MODEL);
        else
            mSparePartModel = (PosSparePartModel) args.getSerializable(BUNDLE_SPARE_PART_MODEL);


    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout placeHolder, Bundle savedInstanceState) {
        super.onCreateView(inflater, placeHolder, savedInstanceState);
        // The view is inflated without a parent and added to the placeholder by hand. initControls
        // reads mSparePartModel, which onCreate has already set.
        View v = inflater.inflate(R.layout.frg_pos_spare_part, null);
        initControls(v);

        placeHolder.addView(v);

        mFragmentToolbar.setTitle(R.string.label_pos_spare_part);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        // Read-only mode adds no save item, so the save branch in onMenuItemClick cannot run.
        if (!mReadOnly) {
            MenuItemCompat.setShowAsAction(
                    menu.add(0, R.id.equipment_menu_action_bar_save, 0, R.string.label_pos_save)
                            .setIcon(R.drawable._ic_ab_done), 10);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.equipment_menu_action_bar_save) {
            saveSparePart();
            return true;
        }

        return super.onMenuItemClick(item);
    }

    /**
     * When no target fragment is set, nothing is copied and the screen stays open.
     */
    private void saveSparePart() {
        IOnApplyNewSparePart listener = (IOnApplyNewSparePart) getTargetFragment();
        if (listener != null) {
            // All five fields are copied, including hidden ones. A hidden field keeps the text
            // initControls gave it, so a null value there comes back as an empty string.
            mSparePartModel.quantity = mQuantity.getText().toString();
            mSparePartModel.price = mPrice.getText().toString();
            mSparePartModel.current = mCurrent.getText().toString();
            mSparePartModel.voltage = mVoltage.getText().toString();
            mSparePartModel.power = mPower.getText().toString();

            listener.onApplyNewSparePart(mSparePartModel);
            // Returns to whichever screen added this fragment with addToBackStack.
            getToolbarActivity().getSupportFragmentManager().popBackStack();

            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        // With no focused view, a new unattached View stands in so that getWindowToken() has an
        // object to be called on.
        InputMethodManager inputManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = requireActivity().getCurrentFocus();
        if (v == null)
            v = new View(getActivity());
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the model object, not the text in the inputs, so that onCreate can restore it.
        outState.putSerializable(BUNDLE_SPARE_PART_MODEL, mSparePartModel);
        super.onSaveInstanceState(outState);
    }

    /**
     * mSparePartModel must be non-null here. Every lookup is cast without a check, so the layout
     * must contain all of these ids with matching widget types.
     */
    private void initControls(View v) {
        TextView sparePartName = (TextView) v.findViewById(R.id.frg_pos_spare_part_name);
        sparePartName.setText(mSparePartModel.sparePartName);

        mQuantityHolder = (TextInputLayout) v.findViewById(R.id.frg_pos_spare_part_quantity_holder);
        mPriceHolder = (TextInputLayout) v.findViewById(R.id.frg_pos_spare_part_price_holder);
        mCurrentHolder = (TextInputLayout) v.findViewById(R.id.frg_pos_spare_part_current_holder);
        mVoltageHolder = (TextInputLayout) v.findViewById(R.id.frg_pos_spare_part_voltage_holder);
        mPowerHolder = (TextInputLayout) v.findViewById(R.id.frg_pos_spare_part_power_holder);

        mQuantity = (EditText) v.findViewById(R.id.frg_pos_spare_part_quantity);
        mPrice = (EditText) v.findViewById(R.id.frg_pos_spare_part_price);
        mCurrent = (EditText) v.findViewById(R.id.frg_pos_spare_part_current);
        mVoltage = (EditText) v.findViewById(R.id.frg_pos_spare_part_voltage);
        mPower = (EditText) v.findViewById(R.id.frg_pos_spare_part_power);

        // Each holder is visible only when its flag is set; GONE also frees its space in the
        // layout.
        mQuantityHolder.setVisibility(mSparePartModel.showQuantity ? View.VISIBLE : View.GONE);
        mPriceHolder.setVisibility(mSparePartModel.showPrice ? View.VISIBLE : View.GONE);
        mPriceHolder.setVisibility(mSparePartModel.showPrice ? View.VISIBLE : View.GONE);
        mCurrentHolder.setVisibility(mSparePartModel.showCurrent ? View.VISIBLE : View.GONE);
        mVoltageHolder.setVisibility(mSparePartModel.showVoltage ? View.VISIBLE : View.GONE);
        mPowerHolder.setVisibility(mSparePartModel.showPower ? View.VISIBLE : View.GONE);

        mQuantity.setText(mSparePartModel.quantity);
        mPrice.setText(mSparePartModel.price);
        mCurrent.setText(mSparePartModel.current);
        mVoltage.setText(mSparePartModel.voltage);
        mPower.setText(mSparePartModel.power);

        // In read-only mode the inputs are disabled rather than hidden, so their values stay
        // readable.
        mQuantity.setEnabled(!mReadOnly);
        mPrice.setEnabled(!mReadOnly);
        mCurrent.setEnabled(!mReadOnly);
        mVoltage.setEnabled(!mReadOnly);
        mPower.setEnabled(!mReadOnly);
    }
}
