/*
 * Shows and edits seven bank and tax requisites of the outlet held in mOutlet. updatePageData
 * copies the outlet's values into the inputs. Unless the sync status is 9, it then enables or
 * disables each field listed in the editable map, based on allowOutletEditing and the map's own
 * flag. Each text change restarts a one-second timer. When the timer fires, checkAndSaveData runs
 * on the main thread and, only if no input is empty, writes all seven texts back to the outlet and
 * saves it.
 */
package com.solroren.sw.SWE.outlet_editor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.DbRequisitesForEdit;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.EOutletRequisitesForEdit;
import com.solroren.sw.core.util.EditTextSecureHelper;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.units.DbMobileModuleUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RequisitesFragment extends BaseEditOutletFragment
        implements TextWatcher {

    // order of the requisites group whose editable fields are loaded
    private static final Integer[] REQUISITES_GROUP_ORDER = {
            6
    };

    /**
     * Each input is bound to one outlet property: it is read from the outlet in updatePageData and
     * written back in checkAndSaveData.
     */
    public EditText m_ewAccount;
    public EditText m_ewBankCode;
    public EditText m_ewBankName;
    public EditText m_ewBankAddress;
    public EditText m_ewERDPOU;
    public EditText m_ewPPDV;
    public EditText m_ewIPN;

    /**
     * Inputs handed to EditTextSecureHelper; filled in updatePageData once the views have been
     * found.
     */
    private ArrayList<EditText> mEditTextList;
    private EditTextSecureHelper mEditTextSecureHelper;

    private LinearLayout mRootLinear;
    /**
     * Maps a field's detail name to whether it may be edited; fields absent from the map are left
     * untouched by setViewEnabled.
     */
    private HashMap<String, Boolean> mRequisitesForEdit;

    /**
     * Quiet period after the last text change before the form is saved.
     */
    private final long  DELAY_MILLI_SECONDS = 1000;
    /**
     * Replaced on every text change, because a cancelled Timer cannot accept new tasks.
     */
    private Timer timer = new Timer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the loaded editable map and the pending timer, across
        // configuration changes.
        setRetainInstance(true);

        mEditTextList = new ArrayList<>();
        mEditTextSecureHelper = new EditTextSecureHelper();
        // Loaded once per instance, before any view exists, so setViewEnabled can consult it
        // later.
        mRequisitesForEdit = DbRequisitesForEdit.getRequisitesForEditGroup(REQUISITES_GROUP_ORDER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_outlet_requisites, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Logged each time the page becomes visible, not when it is created.
            Logger.log(Event.EditCreateOutletRequisites, Activity.Open);
        }
    }

    protected int getPageNameId() {
        return R.string.label_outlet_requisites_caption;
    }

    @Override
    protected void disableViews() {
        int eMode = DbOutlet.getOutletEditMode(mOutlet.getOutletId());
        // With flag 2 or flag 4 set (for example eMode 4 or 6), the base class's disabling is
        // skipped; other modes, such as 0 or 1, fall through to it.
        if ((eMode & 2) != 0
                || (eMode & 4) != 0) // edit field to create or edit
        {
            return;
        }

        super.disableViews();
    }

    @Override
    protected void findControls() {
        View rootView = getView();
        mRootLinear = (LinearLayout) rootView.findViewById(R.id.ew_outlet_requisites_root);

        m_ewAccount = (EditText) rootView.findViewById(R.id.ew_outlet_requisites_rr);
        m_ewBankCode = (EditText) rootView.findViewById(R.id.ew_outlet_requisites_bank_code);
        m_ewBankName = (EditText) rootView.findViewById(R.id.ew_outlet_requisites_bank_name);
        m_ewBankAddress = (EditText) rootView.findViewById(R.id.ew_outlet_requisites_bank_address);
        m_ewERDPOU = (EditText) rootView.findViewById(R.id.ew_outlet_requisites_erdpou);
        m_ewPPDV = (EditText) rootView.findViewById(R.id.ew_outlet_requisites_ppdv);
        m_ewIPN = (EditText) rootView.findViewById(R.id.ew_outlet_requisites_ipn);
    }

    @Override
    protected void hideControls() {
    }

    @Override
    protected void updatePageData() {

        m_ewAccount.setText(mOutlet.getRR());
        m_ewBankCode.setText(mOutlet.getBankCode());
        m_ewBankName.setText(mOutlet.getBankName());
        m_ewBankAddress.setText(mOutlet.getBankAddress());
        m_ewERDPOU.setText(mOutlet.getZkpo());
        m_ewPPDV.setText(mOutlet.getVatN());
        m_ewIPN.setText(mOutlet.getIpn());

        addEditViewsToList(mEditTextList);
        mEditTextSecureHelper.secureEditTexts(mEditTextList);

        // Status 9 skips the per-field step, leaving the views as disableViews set them. Only the
        // group named Requisites is applied; any other group falls through the switch untouched.
        if (mOutlet.getSyncStatus() != 9) {
            for (EOutletRequisitesForEdit group : EOutletRequisitesForEdit.values()) {
                EOutletRequisitesForEdit.Field[] fields;
                String property = group.getGroupName();
                switch (property) {
                    case "Requisites":
                        fields = group.getFieldsInGroup("Requisites");
                        setViewEnabled(fields);
                }
            }
        }
    }
    /**
     * Computes the permission once. Each field that the map knows and whose view exists under the
     * root layout is enabled only when both the permission and the map's flag are true. For
     * example, allow true with flag false disables the view, and allow false disables every mapped
     * view.
     */
    private void setViewEnabled(EOutletRequisitesForEdit.Field[] fields){
        boolean allow = allowOutletEditing();

        for (EOutletRequisitesForEdit.Field field : fields) {
            if (mRequisitesForEdit.containsKey(field.detailName)) {
                View view = mRootLinear.findViewById(field.viewId);
                if (null == view) {
                    continue;
                }

                view.setEnabled(allow ? mRequisitesForEdit.get(field.detailName) : false);
            }
        }
    }

    /**
     * Editing requires flag 2 in the edit mode, B_MARS_MODE off, and either outlet ownership or
     * GPS use with no stored coordinates. For example, eMode 4 yields false at once because 4 & 2
     * is 0, even though disableViews left the fields active.
     */
    private boolean allowOutletEditing()
    {
        int eMode = DbOutlet.getOutletEditMode(mOutlet.getOutletId());

        return ((eMode & 2) > 0)
                && (DbMobileModuleUser.isOutletOwner(mOutlet.getOutletId())
                || (UserPrefs.getObj().USE_GPS.get() && !DbOutletCoordinates.hasCoordinates(mOutlet.getOutletId())))
                && !Preferences.getObj().B_MARS_MODE.get();
    }

    @Override
    protected void setupListeners() {
        m_ewAccount.addTextChangedListener(this);
        m_ewBankCode.addTextChangedListener(this);
        m_ewBankName.addTextChangedListener(this);
        m_ewBankAddress.addTextChangedListener(this);
        m_ewERDPOU.addTextChangedListener(this);
        m_ewPPDV.addTextChangedListener(this);
        m_ewIPN.addTextChangedListener(this);
    }

    @Override
    public boolean validateViews() {
        // Checks the inputs themselves, while validateData checks the values already stored on the
        // outlet.
        return isTextDataValid();
    }

    @Override
    public void saveData() {
        checkAndSaveData();
    }

    @Override
    public boolean validateData() {
        // True only when all seven stored outlet values are non-empty; edits not yet saved from
        // the inputs do not count here.
        return (mOutlet.getRR().length() != 0)
                && (mOutlet.getBankCode().length() != 0)
                && (mOutlet.getBankName().length() != 0)
                && (mOutlet.getBankAddress().length() != 0)
                && (mOutlet.getZkpo().length() != 0)
                && (mOutlet.getVatN().length() != 0)
                && (mOutlet.getIpn().length() != 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Cancelling the previous timer drops a pending save, so only the last change within
        // DELAY_MILLI_SECONDS is saved. For example, three characters typed 300 ms apart trigger
        // one save about a second after the third.
        timer.cancel();
        timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer's own thread, so the save is handed to the UI thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                checkAndSaveData();
                            }
                        });
                    }
                },
                DELAY_MILLI_SECONDS
        );
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_outlet_requisites_caption;
    }

    /**
     * Returns true only when no input has empty text, since isEditTextEmpty returns false exactly
     * for empty text. Every input is visited rather than stopping at the first empty one, so each
     * empty input gets its error marker.
     */
    public boolean isTextDataValid() {
        List<EditText> editTexts = new ArrayList<>();
        editTexts.add(m_ewAccount);
        editTexts.add(m_ewBankCode);
        editTexts.add(m_ewBankName);
        editTexts.add(m_ewBankAddress);
        editTexts.add(m_ewERDPOU);
        editTexts.add(m_ewPPDV);
        editTexts.add(m_ewIPN);
        boolean isValid = true;
        for (EditText et : editTexts) {
            if (!isEditTextEmpty(et)) {
                isValid = false;
            }
        }
        return isValid;
    }

    //проверка на пустоту текста в EditText
    private boolean isEditTextEmpty(final EditText editText) {
        if (editText == null) {
            return true;
        }
        if (TextUtils.isEmpty(editText.getText())) {
            editText.post(new Runnable() {
                @Override
                public void run() {
                    editText.setError(getString(R.string.label_outlet_parameter_empty));
                    if (editText.isFocused()){
                        editText.requestFocus();
                    }

                }
            });
            return false;
        } else {
            editText.post(new Runnable() {
                @Override
                public void run() {
                    editText.setError(null);
                }
            });
            return true;
        }
    }

    public void checkAndSaveData() {
        // One empty input aborts the whole save, so no partial set of values is written to the
        // outlet.
        if (!isTextDataValid()) {
            return;
        }
        mOutlet.setRR(m_ewAccount.getText().toString());
        mOutlet.setBankCode(m_ewBankCode.getText().toString());
        mOutlet.setBankName(m_ewBankName.getText().toString());
        mOutlet.setBankAddress(m_ewBankAddress.getText().toString());
        mOutlet.setZkpo(m_ewERDPOU.getText().toString());
        mOutlet.setVatN(m_ewPPDV.getText().toString());
        mOutlet.setIpn(m_ewIPN.getText().toString());
        // Persists the outlet with all seven values just copied from the inputs.
        mOutlet.save();
    }

    private void addEditViewsToList(ArrayList<EditText> editTexts){
        editTexts.add(m_ewAccount);
        editTexts.add(m_ewBankCode);
        editTexts.add(m_ewBankName);
        editTexts.add(m_ewBankAddress);
        editTexts.add(m_ewERDPOU);
        editTexts.add(m_ewPPDV);
        editTexts.add(m_ewIPN);
    }
}
