/*
 * Shows the contragent request form, lets the user edit it or only view it, and saves it through
 * DbRequestCreateEditContragent. onCreate loads the request model and its document list, and
 * onCreateView must then run bindViews, initUiGroups, initCheckInputRules and initViews in that
 * order, because each step reads what the one before built. Field edits are copied into mModel and
 * pushed to the database through setRequestData: listeners do this for checkboxes, spinners and
 * dialog results, and fillModelFromTextFields does it for text fields. On save, checkInput runs
 * the rule list and expands and marks failing controls; for a new contragent the user may then be
 * sent to an outlet request, whose result comes back in onActivityResult and can finish the save.
 */
package com.solroren.sw.SWE.ol_ca_requests;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.SWE.ol_ca_requests.ContragentRequestModel;
import com.solroren.dbProviders.mainDb.SWE.ol_ca_requests.RequestDocumentModel;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.ol_ca_requests.db.DbContragents;
import com.solroren.sw.SWE.ol_ca_requests.db.DbRequestCreateEditContragent;
import com.solroren.sw.SWE.ol_ca_requests.db.DbRequests;
import com.solroren.sw.SWE.requests.AddressDialogFragment;
import com.solroren.sw.corelib.function.Function1;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContentFiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Form : Contragent request
 */
public class ContragentRequestFormFragment extends ToolbarFragment implements
        View.OnClickListener,
        AddressDialogFragment.AddressSelectionListener,
        AddressDialogFragment.CheckEnableSaveListener,
        ContragentDialogFragment.ContragentSelectionListener,
        NetworkDialogFragment.NetworkSelectionListener {

    /**
     * Placeholder list with one item, id "0" and empty text, given to a spinner whose database
     * list is empty so the spinner still has a row to show; the spinner is then disabled.
     */
    private final List<SpinnerItemModel> sFakeItem = Collections.singletonList(new SpinnerItemModel("0", ""));

    /**
     * Request code for the attachment screen opened by addContent; its result refreshes the
     * document icons and revalidates.
     */
    private static final int ACTIVITY_CODE_COMPLETION_CONTENT = 999;
    /**
     * Request code for the outlet request screen opened from checkOutletRequest or
     * recoverUnsavedOutletRequest.
     */
    private static final int ACTIVITY_CODE_COMPLETION_OL_REQUEST = 998;
    /**
     * Menu item id of the toolbar save action, matched in onMenuItemClick.
     */
    private static final int MENU_ID_SAVE = 103;
    /**
     * Suffix of a document name view's tag; the tag is documentIndex * 100 + suffix, so document
     * 2's name view gets 201.
     */
    private static final int ID_Doc_Name = 1;
    /**
     * Suffix of a document attach button's tag; onClick finds it by tag % 100 == 2 and reads the
     * document index as tag / 100, so tag 302 opens document 3.
     */
    private static final int ID_Doc_Content = 2;

    /**
     * When true the form is read-only: controls are disabled, no save menu is added,
     * setRequestData writes nothing and checkInput always passes.
     */
    private boolean mIsViewMode;
    /**
     * Request kind from the arguments; ContragentCreate or ContragentEdit choose the log event and
     * the subtitle, and only ContragentCreate needs an outlet request on save.
     */
    private ERequestType mRequestType;
    /**
     * Working copy of the request, filled by listeners and by fillModelFromTextFields and written
     * back through setRequestData.
     */
    private ContragentRequestModel mModel;
    /**
     * Document rows of the request, one per entry of mDocuments at the same index; reloaded before
     * validation and after returning from the attachment screen so OkToSave and HasContent stay
     * current.
     */
    private List<RequestDocumentModel> mDocumentModels;
    /**
     * Validation rules in the order they are checked; that order decides which failing control is
     * scrolled to.
     */
    private List<CheckInputRule> mCheckRules;
    /**
     * Maps each input control to its group header and group body so expandGroup can open the
     * collapsed group holding an invalid control.
     */
    private Map<View, Pair<View, LinearLayout>> mControlToGroupMap;
    /**
     * Views of the inflated document rows, indexed like mDocumentModels.
     */
    private Documents[] mDocuments;
    /**
     * Set after the first onResume so the check for an unsaved outlet request runs only once per
     * fragment instance.
     */
    private boolean mUnsavedOutletRequestChecked;
    /**
     * Deepest address level read from DbRequests; onCheckSaveEnable lets the address dialog save
     * only at this level.
     */
    private int mMaxKladrLevel;

    //region Views
    private EditText mZKPO;
    /**
     * IPN must be empty or 12 characters long, as checked in initCheckInputRules.
     */
    private EditText mIPN;
    private EditText mShortName;
    private EditText mFullName;
    /**
     * Shown only for create requests; checking it enables the Old_ZKPO picker, and unchecking it
     * clears the chosen contragent.
     */
    private CheckBox mNeedSecondLevelValidation;
    private View mNeedSecondLevelValidationHolder;
    /**
     * Opens ContragentDialogFragment; its text is the contragent name while mModel.Old_ZKPO keeps
     * the code.
     */
    private Button mOld_ZKPO;
    private View mOld_ZKPOHolder;
    /**
     * Key account flag; it decides which sales channel list is loaded and which channel ids pass
     * validation.
     */
    private CheckBox mIsKA;
    private Spinner mSalesChannel_ID;
    private CheckBox mHasHolding;
    private CheckBox mIsNewHolding;
    private View mIsNewHoldingHolder;
    /**
     * Opens NetworkDialogFragment to pick an existing holding; shown only when HasHolding is set
     * and IsNewHolding is not.
     */
    private Button mNetwork_ID;
    private View mNetwork_IDHolder;
    /**
     * Free text name of a new holding; fillModelFromTextFields stores it in mModel.Network_ID.
     */
    private EditText mNetwork_Name;
    private View mNetwork_NameHolder;
    private Spinner mNetworkType_Id;
    private View mNetworkType_IdHolder;
    private Spinner mNetworkType2_Id;
    private View mNetworkType2_IdHolder;
    private EditText mAdditionalInfo;
    private EditText mEmail;
    private EditText mPhone;
    /**
     * Opens AddressDialogFragment; shows the address text while mModel.KLADR_ID keeps the level
     * id, with -1 meaning the address could not be defined.
     */
    private Button mKLADR_ID;
    private EditText mHouse;
    private EditText mPlace;
    private EditText mBlock;
    private Spinner mGeographyID;
    /**
     * Status spinner: draft (0), new (2), and sent (3) in view mode only.
     */
    private Spinner mStatus;
    private EditText mIBAN;
    private CheckBox mAssignment;
    private LinearLayout mGroupGeneral;
    private LinearLayout mGroupCharacteristics;
    private LinearLayout mGroupFinancial;
    private LinearLayout mGroupDocuments;
    private View mHeaderGeneral;
    private View mHeaderCharacteristics;
    private View mHeaderFinancial;
    private View mHeaderDocuments;
    //endregion

    public static ContragentRequestFormFragment newInstance(int requestType,
                                                            String pcompId,
                                                            String requestId,
                                                            boolean isViewMode) {
        // Values go into the argument bundle so the fragment can be rebuilt with them; onCreate
        // reads them back under the same keys.
        ContragentRequestFormFragment fragment = new ContragentRequestFormFragment();
        Bundle args = new Bundle();
        args.putInt("BUNDLE_KEY_REQUEST_TYPE", requestType);
        args.putString("BUNDLE_KEY_REQUEST_ID", requestId);
        args.putString("BUNDLE_KEY_PCOMP_ID", pcompId);
        args.putBoolean("BUNDLE_KEY_IS_VIEW_MODE", isViewMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks up every form view and then inflates one document row per entry of mDocumentModels, so
     * onCreate must have loaded that list first.
     */
    private void bindViews(View view) {
        mNeedSecondLevelValidationHolder = view.findViewById(R.id.frg_ol_ca_request_renamed_holder);
        mOld_ZKPOHolder = view.findViewById(R.id.frg_ol_ca_request_old_contragent_holder);
        mIsNewHoldingHolder = view.findViewById(R.id.frg_ol_ca_request_is_new_holding_holder);
        mNetwork_IDHolder = view.findViewById(R.id.frg_ol_ca_request_holding_id_holder);
        mNetwork_NameHolder = view.findViewById(R.id.frg_ol_ca_request_holding_name_holder);
        mNetworkType_IdHolder = view.findViewById(R.id.frg_ol_ca_request_holding_type_holder);
        mNetworkType2_IdHolder = view.findViewById(R.id.frg_ol_ca_request_holding_type2_holder);
        mZKPO = view.findViewById(R.id.frg_ol_ca_request_contragent);
        mIPN = view.findViewById(R.id.frg_ol_ca_request_ipn);
        mShortName = view.findViewById(R.id.frg_ol_ca_request_short_name);
        mFullName = view.findViewById(R.id.frg_ol_ca_request_full_name);
        mNeedSecondLevelValidation = view.findViewById(R.id.frg_ol_ca_request_renamed);
        mOld_ZKPO = view.findViewById(R.id.frg_ol_ca_request_old_contragent);
        mIsKA = view.findViewById(R.id.frg_ol_ca_request_key_account);
        mSalesChannel_ID = view.findViewById(R.id.frg_ol_ca_request_sales_channel);
        mHasHolding = view.findViewById(R.id.frg_ol_ca_request_is_holding);
        mIsNewHolding = view.findViewById(R.id.frg_ol_ca_request_is_new_holding);
        mNetwork_ID = view.findViewById(R.id.frg_ol_ca_request_holding_id);
        mNetwork_Name = view.findViewById(R.id.frg_ol_ca_request_holding_name);
        mNetworkType_Id = view.findViewById(R.id.frg_ol_ca_request_holding_type);
        mNetworkType2_Id = view.findViewById(R.id.frg_ol_ca_request_holding_type2);
        mAdditionalInfo = view.findViewById(R.id.frg_ol_ca_request_legal_address);
        mEmail = view.findViewById(R.id.frg_ol_ca_request_email);
        mPhone = view.findViewById(R.id.frg_ol_ca_request_phone_number);
        mKLADR_ID = view.findViewById(R.id.frg_ol_ca_request_fact_address);
        mHouse = view.findViewById(R.id.frg_ol_ca_request_house);
        mPlace = view.findViewById(R.id.frg_ol_ca_request_place);
        mBlock = view.findViewById(R.id.frg_ol_ca_request_postcode);
        mGeographyID = view.findViewById(R.id.frg_ol_ca_request_transport_zone);
        mStatus = view.findViewById(R.id.frg_ol_ca_request_status);
        mIBAN = view.findViewById(R.id.frg_ol_ca_request_iban);
        mAssignment = view.findViewById(R.id.frg_ol_ca_request_assignment);
        mGroupGeneral = view.findViewById(R.id.ol_ca_request_general);
        mGroupCharacteristics = view.findViewById(R.id.ol_ca_request_characteristics);
        mGroupFinancial = view.findViewById(R.id.ol_ca_request_financial);
        mGroupDocuments = view.findViewById(R.id.ol_ca_request_documents);
        mHeaderGeneral = view.findViewById(R.id.ol_ca_request_header_general);
        mHeaderCharacteristics = view.findViewById(R.id.ol_ca_request_header_characteristics);
        mHeaderFinancial = view.findViewById(R.id.ol_ca_request_header_financial);
        mHeaderDocuments = view.findViewById(R.id.ol_ca_request_header_documents);

        LayoutInflater layoutInflater = LayoutInflater.from(requireContext());
        // Array size follows the document list loaded in onCreate; later loops index
        // mDocumentModels with the same positions.
        mDocuments = new Documents[mDocumentModels.size()];
        for (int j = 0; j < mDocumentModels.size(); j++) {
            // The row is inflated without attaching and then added explicitly, so rows appear in
            // document order.
            View documentView = layoutInflater.inflate(R.layout.ol_ca_request_document_item, mGroupDocuments, false);
            mDocuments[j] = new Documents((TextView) documentView.findViewById(R.id.frg_ol_ca_request_document_name),
                    (ImageButton) documentView.findViewById(R.id.frg_ol_ca_request_document_img));
            // Tags encode the row index for onClick and keep document views apart from the other
            // controls, which carry no Integer tag.
            mDocuments[j].mDoc_Name.setTag(j * 100 + ID_Doc_Name);
            mDocuments[j].mDocContent.setTag(j * 100 + ID_Doc_Content);
            mGroupDocuments.addView(documentView);
        }
    }

    /**
     * The chevron toggles its group: a visible group is hidden and shows the down icon, a hidden
     * one is shown with the up icon.
     */
    private void initCollapseExpandListener(final View headerView, final LinearLayout groupView) {
        View expandButton = headerView.findViewById(R.id.ol_ca_request_header_chevron);
        expandButton.setOnClickListener(v -> {
            boolean isExpanded = groupView.getVisibility() == View.VISIBLE;
            headerView.findViewById(R.id.ol_ca_request_header_chevron)
                    .setBackgroundResource(isExpanded ? R.drawable._chevron_down : R.drawable._chevron_up);
            groupView.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
        });
    }

    /**
     * Opens the group holding the given control when it is not visible and flips its chevron to
     * the up icon; controls missing from mControlToGroupMap are left alone.
     */
    private void expandGroup(View control) {
        Pair<View, LinearLayout> header_group = mControlToGroupMap.get(control);
        if (header_group != null && header_group.second.getVisibility() != View.VISIBLE) {
            header_group.second.setVisibility(View.VISIBLE);
            header_group.first.findViewById(R.id.ol_ca_request_header_chevron)
                    .setBackgroundResource(R.drawable._chevron_up);
        }
    }

    /**
     * Sets the four group titles, wires their collapse buttons and records which group each
     * control belongs to, using the views found in bindViews.
     */
    private void initUiGroups() {
        // Заголовки и кнопки групп
        TextView headerText;
        // Each header is the same layout, so the title view is found inside each header by the
        // same id.
        headerText = mHeaderGeneral.findViewById(R.id.ol_ca_request_header_text);
        headerText.setText(R.string.label_ol_ca_request_header_general);
        headerText = mHeaderCharacteristics.findViewById(R.id.ol_ca_request_header_text);
        headerText.setText(R.string.label_ol_ca_request_header_characteristics);
        headerText = mHeaderFinancial.findViewById(R.id.ol_ca_request_header_text);
        headerText.setText(R.string.label_ol_ca_request_header_financial);
        headerText = mHeaderDocuments.findViewById(R.id.ol_ca_request_header_text);
        headerText.setText(R.string.label_ol_ca_request_header_documents);
        initCollapseExpandListener(mHeaderGeneral, mGroupGeneral);
        initCollapseExpandListener(mHeaderCharacteristics, mGroupCharacteristics);
        initCollapseExpandListener(mHeaderFinancial, mGroupFinancial);
        initCollapseExpandListener(mHeaderDocuments, mGroupDocuments);

        // Разложим контролы по группам
        Pair<View, LinearLayout> group1 = new Pair<>(mHeaderGeneral, mGroupGeneral);
        // General group: identity fields, second level validation, old contragent, key account and
        // sales channel.
        mControlToGroupMap.put(mZKPO, group1);
        mControlToGroupMap.put(mIPN, group1);
        mControlToGroupMap.put(mShortName, group1);
        mControlToGroupMap.put(mFullName, group1);
        mControlToGroupMap.put(mNeedSecondLevelValidation, group1);
        mControlToGroupMap.put(mOld_ZKPO, group1);
        mControlToGroupMap.put(mIsKA, group1);
        mControlToGroupMap.put(mSalesChannel_ID, group1);
        Pair<View, LinearLayout> group2 = new Pair<>(mHeaderCharacteristics, mGroupCharacteristics);
        // Characteristics group: holding fields, contact data, address fields, transport zone and
        // status.
        mControlToGroupMap.put(mHasHolding, group2);
        mControlToGroupMap.put(mIsNewHolding, group2);
        mControlToGroupMap.put(mNetwork_ID, group2);
        mControlToGroupMap.put(mNetwork_Name, group2);
        mControlToGroupMap.put(mNetworkType_Id, group2);
        mControlToGroupMap.put(mNetworkType2_Id, group2);
        mControlToGroupMap.put(mAdditionalInfo, group2);
        mControlToGroupMap.put(mEmail, group2);
        mControlToGroupMap.put(mPhone, group2);
        mControlToGroupMap.put(mKLADR_ID, group2);
        mControlToGroupMap.put(mHouse, group2);
        mControlToGroupMap.put(mPlace, group2);
        mControlToGroupMap.put(mBlock, group2);
        mControlToGroupMap.put(mGeographyID, group2);
        mControlToGroupMap.put(mStatus, group2);
        Pair<View, LinearLayout> group3 = new Pair<>(mHeaderFinancial, mGroupFinancial);
        // Financial group: IBAN and the assignment flag.
        mControlToGroupMap.put(mIBAN, group3);
        mControlToGroupMap.put(mAssignment, group3);
        Pair<View, LinearLayout> group4 = new Pair<>(mHeaderDocuments, mGroupDocuments);
        // Both views of every document row map to the documents group.
        for (Documents document : mDocuments) {
            mControlToGroupMap.put(document.mDoc_Name, group4);
            mControlToGroupMap.put(document.mDocContent, group4);
        }
    }

    /**
     * Builds rules that read mModel, not the views, so fillModelFromTextFields must run before
     * they are checked. ZKPO must be 8 or 10 characters, but only on create requests; IPN is empty
     * or 12 characters; short and full names are required. On create, the sales channel id must be
     * above 0, and unless key account is set it must be 1 or 2, so channel 5 passes only with
     * IsKA. Address text and transport zone are required, phone is empty or 10 characters, status
     * must be 0 or 2, and IBAN is required when ZKPO has 8 characters.
     */
    private void initCheckInputRules() {
        // ZKPO
        mCheckRules.add(new CheckInputRule(mZKPO,
                idx -> !mModel.mIsCreateRequest || !(mModel.ZKPO == null || (mModel.ZKPO.length() != 8 && mModel.ZKPO.length() != 10)),
                R.string.label_ol_ca_required_field_8_10_symbols));
        // IPN
        mCheckRules.add(new CheckInputRule(mIPN,
                idx -> TextUtils.isEmpty(mModel.IPN) || mModel.IPN.length() == 12,
                R.string.label_ol_ca_required_field_12_symbols));
        // ShortName
        mCheckRules.add(new CheckInputRule(mShortName,
                idx -> !TextUtils.isEmpty(mModel.ShortName)));
        // FullName
        mCheckRules.add(new CheckInputRule(mFullName,
                idx -> !TextUtils.isEmpty(mModel.FullName)));
        // SalesChannel_ID
        mCheckRules.add(new CheckInputRule(mSalesChannel_ID,
                        idx -> !mModel.mIsCreateRequest || mModel.SalesChannel_ID > 0 && (mModel.IsKA || mModel.SalesChannel_ID == 1 || mModel.SalesChannel_ID == 2)));
        // Network_ID/Network_Name
        mCheckRules.add(new CheckInputRule(mNetwork_Name,
                idx -> !mModel.HasHolding || !mModel.IsNewHolding || !TextUtils.isEmpty(mModel.Network_ID)));
        // The two holding rules share the Network_ID field: a new holding needs a typed name and
        // an existing holding needs a picked network, and both pass when HasHolding is off.
        mCheckRules.add(new CheckInputRule(mNetwork_ID,
                idx -> !mModel.HasHolding || mModel.IsNewHolding || !TextUtils.isEmpty(mModel.Network_ID)));
        // NetworkType_Id
        mCheckRules.add(new CheckInputRule(mNetworkType_Id,
                idx -> !mModel.HasHolding || mModel.NetworkType_Id != Integer.MIN_VALUE));
        // AdditionalInfo
        mCheckRules.add(new CheckInputRule(mAdditionalInfo,
                idx -> !TextUtils.isEmpty(mModel.AdditionalInfo)));
        // Phone
        mCheckRules.add(new CheckInputRule(mPhone,
                idx -> TextUtils.isEmpty(mModel.Phone) || mModel.Phone.length() == 10,
                R.string.label_ol_ca_required_field_10_symbols));
        // KLADR_ID
        mCheckRules.add(new CheckInputRule(mKLADR_ID,
                idx -> mModel.KLADR_ID != Integer.MIN_VALUE));
        // Transport Zone
        mCheckRules.add(new CheckInputRule(mGeographyID,
                idx -> !TextUtils.isEmpty(mModel.GeographyID)));
        // Status
        mCheckRules.add(new CheckInputRule(mStatus,
                idx -> mModel.mStatus == 0 || mModel.mStatus == 2));
        // IBAN
        mCheckRules.add(new CheckInputRule(mIBAN,
                idx -> (mModel.ZKPO == null || mModel.ZKPO.length() != 8 || !TextUtils.isEmpty(mModel.IBAN))));
        // One rule per document, passing its index as idx so the lambda can read OkToSave from the
        // current mDocumentModels entry.
        for (int i = 0; i < mDocuments.length; i++) {
            mCheckRules.add(new CheckInputRule(i, mDocuments[i].mDoc_Name,
                    idx -> mDocumentModels.get(idx).OkToSave));
        }
    }

    /**
     * Returns true when every rule passes; it also sets or clears each control's error and scrolls
     * to the first failing control.
     */
    private boolean checkInput() {
        boolean allOk = true;
        // In view mode, or for a draft (status 0), no rule runs and true is returned; saveRequest
        // relies on this when it falls back to saving as a draft.
        if (!mIsViewMode && mModel.mStatus != 0) {
            // Reloads the documents so the document rules see OkToSave values changed on the
            // attachment screen.
            mDocumentModels = DbRequests.getRequestDocumentModelList(mModel.mRequestId, mIsViewMode);

            for (CheckInputRule r : mCheckRules) {
                // Document rules use idx as their index; other rules ignore it and keep the
                // default 0.
                boolean check = r.checkRule.run(r.idx);
                // Passing null clears a previous error. scrollTo is true only for the first
                // failing rule, since allOk is still true then and becomes false right after.
                showError(r.view, check ? null : r.errorId, allOk && (!check));
                allOk &= check;
            }
        }

        return allOk;
    }

    /**
     * Copies mModel into the views, sets enabled states and listeners, then fills the spinners and
     * holding visibility; it needs mControlToGroupMap and mDocuments from the earlier setup steps.
     */
    private void initViews() {
        // These checkboxes are set before their listeners are attached, so the initial values do
        // not run the listener side effects such as clearing holding fields.
        mIsKA.setChecked(mModel.IsKA);
        mIsKA.setEnabled(!mIsViewMode && mModel.mIsCreateRequest);
        mHasHolding.setChecked(mModel.HasHolding);
        mIsNewHolding.setChecked(mModel.IsNewHolding);
        if (mIsViewMode) {
            // keySet is a live view of the HashMap, so removing the attach buttons here also drops
            // them from mControlToGroupMap; they stay enabled so attachments can still be opened
            // read-only.
            Set keys = mControlToGroupMap.keySet();
            for (Documents d : mDocuments)
                keys.remove(d.mDocContent);
            // Disables every remaining mapped control, which covers all inputs and the document
            // name views.
            for (View v : (Set<View>) keys)
                v.setEnabled(false);
        } else {
            // Old_ZKPO
            mOld_ZKPO.setOnClickListener(this);
            // The old contragent picker is usable only while second level validation is checked.
            mOld_ZKPO.setEnabled(mModel.NeedSecondLevelValidation);
            // KLADR_ID
            mKLADR_ID.setOnClickListener(this);
            // Network_ID
            mNetwork_ID.setOnClickListener(this);

            // Unchecking clears the chosen old contragent in both the view and the model, so no
            // stale code is saved.
            mNeedSecondLevelValidation.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mModel.NeedSecondLevelValidation = isChecked;
                mOld_ZKPO.setEnabled(isChecked);
                if (!isChecked) {
                    mOld_ZKPO.setText("");
                    mModel.Old_ZKPO = "";
                }
            });

            // Reloads the sales channel list for the new key account state and keeps the current
            // channel when it is still allowed.
            mIsKA.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        mModel.IsKA = isChecked;
                        int currentSalesChannelId = mModel.SalesChannel_ID;
                        if (isChecked) {
                            initSalesChannelSpiner(true);
                        } else {
                            initSalesChannelSpiner(false);
                            // Channels above 2 are allowed only for key accounts, so unchecking
                            // drops such a channel; for example channel 4 becomes
                            // Integer.MIN_VALUE and the spinner falls back to position 0.
                            if (mModel.SalesChannel_ID > 2) {
                                mModel.SalesChannel_ID = Integer.MIN_VALUE;
                                currentSalesChannelId = Integer.MIN_VALUE;
                            }
                        }
                        // Restores the channel selection after the adapter is replaced, because a
                        // new adapter resets the spinner's position.
                        updateSpinnerSelection(mSalesChannel_ID, currentSalesChannelId);
                    }
            );

            // Turning holding off clears every holding value in the model and resets the matching
            // views, so no hidden holding data is saved.
            mHasHolding.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mModel.HasHolding = isChecked;
                if (!isChecked) {
                    mModel.IsNewHolding = false;
                    mModel.Network_ID = "";
                    mModel.NetworkType_Id = Integer.MIN_VALUE;
                    mModel.NetworkType2_Id = Integer.MIN_VALUE;
                    mIsNewHolding.setChecked(false);
                    mNetwork_Name.setText("");
                    mNetwork_ID.setText("");
                    mNetworkType_Id.setSelection(0);
                    mNetworkType2_Id.setSelection(0);
                }
                // Visibility is recomputed whether the box was checked or unchecked.
                updateHoldingControls();
            });

            // Holding can be changed only on create requests.
            mHasHolding.setEnabled(mModel.mIsCreateRequest);

            // Switching between new and existing holding discards the previous name or network id,
            // because both are stored in Network_ID.
            mIsNewHolding.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mModel.IsNewHolding = isChecked;
                mModel.Network_ID = "";
                mNetworkType_Id.setSelection(0);
                mNetwork_ID.setText("");
                mNetwork_Name.setText("");
                updateHoldingControls();
            });

            mAssignment.setOnCheckedChangeListener((buttonView, isChecked) ->
                    mModel.Assignment = isChecked
            );
        }
        // Attach buttons get the click listener in both modes; addContent passes mIsViewMode so
        // the attachment screen can open read-only.
        for (Documents document : mDocuments) {
            document.mDocContent.setOnClickListener(this);
        }

        mZKPO.setText(mModel.ZKPO);
        // ZKPO can be entered only when creating; on edit it stays fixed.
        mZKPO.setEnabled(!mIsViewMode && mModel.mIsCreateRequest);
        mIPN.setText(mModel.IPN);
        mShortName.setText(mModel.ShortName);
        mFullName.setText(mModel.FullName);
        mNeedSecondLevelValidation.setChecked(mModel.NeedSecondLevelValidation);
        // The second level validation checkbox and the old contragent picker, with their holders,
        // are shown only on create requests.
        mNeedSecondLevelValidation.setVisibility(mModel.mIsCreateRequest ? View.VISIBLE : View.GONE);
        mNeedSecondLevelValidationHolder.setVisibility(mModel.mIsCreateRequest ? View.VISIBLE : View.GONE);
        // The picker shows the contragent name looked up from the stored code, not the code
        // itself.
        mOld_ZKPO.setText(DbContragents.getContragentName(mModel.Old_ZKPO));
        mOld_ZKPO.setVisibility(mModel.mIsCreateRequest ? View.VISIBLE : View.GONE);
        mOld_ZKPOHolder.setVisibility(mModel.mIsCreateRequest ? View.VISIBLE : View.GONE);
        // Network_ID fills both the picker text and the new holding name field;
        // updateHoldingControls then shows only the one matching IsNewHolding.
        mNetwork_ID.setText(mModel.Network_ID);
        mNetwork_Name.setText(mModel.Network_ID);
        mAdditionalInfo.setText(mModel.AdditionalInfo);
        mEmail.setText(mModel.Email);
        mPhone.setText(mModel.Phone);
        // Address text is rebuilt from KLADR_ID, with -1 shown as the cannot-define label.
        mKLADR_ID.setText(getInitialAddress());
        mHouse.setText(mModel.House);
        mPlace.setText(mModel.Place);
        mBlock.setText(mModel.Block);
        mIBAN.setText(mModel.IBAN);
        mAssignment.setChecked(mModel.Assignment);

        // Each row shows its document name and a list icon when content exists, or a plus icon
        // when none does.
        for (int i = 0; i < mDocuments.length; i++) {
            mDocuments[i].mDoc_Name.setText(mDocumentModels.get(i).Doc_Name);
            mDocuments[i].mDocContent.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                    mDocumentModels.get(i).HasContent ? R.drawable._ic_attachment_list
                            : R.drawable._ic_attachment_plus
                    , null));
        }
        // Spinners are filled after the other views, and updateHoldingControls runs last so
        // visibility matches the loaded model.
        initSpinners();
        updateHoldingControls();
    }

    /**
     * Shows the holding fields only when HasHolding is set: the network picker for an existing
     * holding and the name field for a new one; both type spinners show for either.
     */
    private void updateHoldingControls() {
        mIsNewHoldingHolder.setVisibility(mModel.HasHolding ? View.VISIBLE : View.GONE);
        mNetwork_IDHolder.setVisibility(mModel.HasHolding && !mModel.IsNewHolding ? View.VISIBLE : View.GONE);
        mNetwork_NameHolder.setVisibility(mModel.HasHolding && mModel.IsNewHolding ? View.VISIBLE : View.GONE);
        mNetworkType_IdHolder.setVisibility(mModel.HasHolding ? View.VISIBLE : View.GONE);
        mNetworkType2_IdHolder.setVisibility(mModel.HasHolding ? View.VISIBLE : View.GONE);
        // The first network type is editable only for a new holding; for an existing one it comes
        // from onNetworkSelected.
        mNetworkType_Id.setEnabled(!mIsViewMode && mModel.IsNewHolding);
    }

    /**
     * Loads the sales channel list for the key account state and falls back to sFakeItem when the
     * list is empty.
     */
    private void initSalesChannelSpiner(boolean isKeyAccount) {
        List<SpinnerItemModel> model = DbRequestCreateEditContragent.getSalesChannelList(isKeyAccount);
        mSalesChannel_ID.setAdapter(new DbCollectionSpinnerAdapter(requireActivity(), model.isEmpty() ? sFakeItem : model));
        // The spinner is only ever disabled here, for edit requests or an empty list; otherwise
        // its enabled state is left as it was.
        if (!mModel.mIsCreateRequest || model.isEmpty())
            mSalesChannel_ID.setEnabled(false);
    }

    /**
     * Gives each spinner its adapter, a listener that writes the chosen id into mModel, and then
     * the stored selection; a null selection becomes Integer.MIN_VALUE, or an empty string for
     * geography.
     */
    private void initSpinners() {
        initSalesChannelSpiner(mModel.IsKA);
        mSalesChannel_ID.setOnItemSelectedListener(new OnItemSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ids of channel, network type and status spinners are parsed as integers, so
                // their SpinnerItemModel ids must be numeric.
                mModel.SalesChannel_ID = parent.getSelectedItem() != null ? Integer.parseInt(((SpinnerItemModel) parent.getSelectedItem()).mId) : Integer.MIN_VALUE;
            }
        });
        updateSpinnerSelection(mSalesChannel_ID, mModel.SalesChannel_ID);
        // One network type list feeds both type spinners; when it is empty both are disabled and
        // show sFakeItem.
        List<SpinnerItemModel> model = DbRequestCreateEditContragent.getNetworkTypeList();
        mNetworkType_Id.setAdapter(new DbCollectionSpinnerAdapter(requireActivity(), model.isEmpty() ? sFakeItem : model));
        if (model.isEmpty())
            mNetworkType_Id.setEnabled(false);
        mNetworkType_Id.setOnItemSelectedListener(new OnItemSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mModel.NetworkType_Id = parent.getSelectedItem() != null ? Integer.parseInt(((SpinnerItemModel) parent.getSelectedItem()).mId) : Integer.MIN_VALUE;
            }
        });
        updateSpinnerSelection(mNetworkType_Id, mModel.NetworkType_Id);
        // The second type spinner reuses the list loaded for the first.
        mNetworkType2_Id.setAdapter(new DbCollectionSpinnerAdapter(requireActivity(), model.isEmpty() ? sFakeItem : model));
        if (model.isEmpty())
            mNetworkType2_Id.setEnabled(false);
        mNetworkType2_Id.setOnItemSelectedListener(new OnItemSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mModel.NetworkType2_Id = parent.getSelectedItem() != null ? Integer.parseInt(((SpinnerItemModel) parent.getSelectedItem()).mId) : Integer.MIN_VALUE;
            }
        });
        updateSpinnerSelection(mNetworkType2_Id, mModel.NetworkType2_Id);
        // Geography ids are kept as strings, so the String overload of updateSpinnerSelection is
        // used.
        List<SpinnerItemModel> geographyModel = DbRequestCreateEditContragent.getGeographyList();
        mGeographyID.setAdapter(new DbCollectionSpinnerAdapter(requireActivity(), geographyModel.isEmpty() ? sFakeItem : geographyModel));
        if (geographyModel.isEmpty())
            mGeographyID.setEnabled(false);
        mGeographyID.setOnItemSelectedListener(new OnItemSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mModel.GeographyID = parent.getSelectedItem() != null ? ((SpinnerItemModel) parent.getSelectedItem()).mId : "";
            }
        });
        updateSpinnerSelection(mGeographyID, mModel.GeographyID);
        // Status choices come from getStatuses, not the database, so this spinner never needs the
        // placeholder.
        mStatus.setAdapter(new DbCollectionSpinnerAdapter(requireActivity(), getStatuses()));
        mStatus.setOnItemSelectedListener(new OnItemSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mModel.mStatus = parent.getSelectedItem() != null ? Integer.parseInt(((SpinnerItemModel) parent.getSelectedItem()).mId) : Integer.MIN_VALUE;
            }
        });
        // Selecting the stored status here also fires the listener, which writes the same id back
        // into mModel.
        updateSpinnerSelection(mStatus, mModel.mStatus);
    }

    /**
     * Builds the status choices: draft (0) and new (2), plus sent (3) only in view mode, so a sent
     * request can be shown but never picked while editing.
     */
    private List<SpinnerItemModel> getStatuses() {
        List<SpinnerItemModel> model = new ArrayList<>();
        model.add(new SpinnerItemModel("0", getString(R.string.label_request_draft)));
        model.add(new SpinnerItemModel("2", getString(R.string.label_request_new)));
        if (mIsViewMode) {
            model.add(new SpinnerItemModel("3", getString(R.string.label_request_sent)));
        }
        return model;
    }

    /**
     * Selects the item whose numeric id equals id; Integer.MIN_VALUE or a missing adapter selects
     * position 0.
     */
    private void updateSpinnerSelection(Spinner spinner, int id) {
        DbCollectionSpinnerAdapter adapter = (DbCollectionSpinnerAdapter) spinner.getAdapter();
        if (id == Integer.MIN_VALUE || adapter == null) {
            // Only positions from 1 are compared; when none matches, the current selection is left
            // unchanged.
            spinner.setSelection(0); // Обязательно первое значение!
            return;
        }
        int count = adapter.getCount();
        for (int position = 1; position < count; position++) {
            // Each id is parsed as an integer, so a non-numeric id in the adapter throws
            // NumberFormatException.
            if (Integer.parseInt(adapter.getItem(position).mId) == id) {
                spinner.setSelection(position);
                return;
            }
        }
    }

    /**
     * String version for geography: empty or null ids select position 0; otherwise the first
     * matching id from position 1 on is selected.
     */
    private void updateSpinnerSelection(Spinner spinner, String id) {
        DbCollectionSpinnerAdapter adapter = (DbCollectionSpinnerAdapter) spinner.getAdapter();
        if (adapter == null || TextUtils.isEmpty(id)) {
            spinner.setSelection(0);
            return;
        }
        int count = adapter.getCount();
        for (int position = 1; position < count; position++) {
            if (adapter.getItem(position).mId.equals(id)) {
                spinner.setSelection(position);
                return;
            }
        }
    }

    /**
     * Reads the arguments, loads the request model and documents, and logs creation, all before
     * any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
        // An unsaved request left in the database is reopened when no request id was passed in.
        String unsavedRequestId = DbRequestCreateEditContragent.getUnsavedRequestId();
        mRequestType = ERequestType.getEntryById(args.getInt("BUNDLE_KEY_REQUEST_TYPE"));
        mIsViewMode = args.getBoolean("BUNDLE_KEY_IS_VIEW_MODE");
        String requestId = args.getString("BUNDLE_KEY_REQUEST_ID");
        String pcompId = args.getString("BUNDLE_KEY_PCOMP_ID");
        if (requestId == null && unsavedRequestId != null) {
            requestId = unsavedRequestId;
        }
        // Read once here and used by onCheckSaveEnable for the address dialog.
        mMaxKladrLevel = DbRequests.getMaxKladrLevel();
        // Initial capacities only; the rule list and map grow as needed.
        mCheckRules = new ArrayList<>(20);
        mControlToGroupMap = new HashMap<>(40);
        // getRequest gets both ids, whether this is a create request, and the view mode flag.
        mModel = DbRequestCreateEditContragent.getRequest(requestId, pcompId, mRequestType == ERequestType.ContragentCreate,
                mIsViewMode);
        // Content is set up only on a fresh start and not for the reopened unsaved request, so its
        // attachments are kept.
        if (savedInstanceState == null && !mModel.mRequestId.equals(unsavedRequestId)) {
            DbContentFiles.initOutletRequestContent(getContentEntityType(), mModel.mRequestId);
        }
        // bindViews later sizes the document rows from this list.
        mDocumentModels = DbRequests.getRequestDocumentModelList(mModel.mRequestId, mIsViewMode);
        logActivity(Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        logActivity(Activity.Open);
    }

    /**
     * Logs the activity under the event for create or edit; other request types leave event null
     * and nothing is logged.
     */
    private void logActivity(Activity activity) {
        Event event = null;
        switch (mRequestType) {
            case ContragentCreate:
                event = Event.RequestCreateContragent;
                break;
            case ContragentEdit:
                event = Event.RequestEditContragent;
                break;
        }
        if (event != null) {
            Logger.log(event, activity);
        }
    }

    /**
     * Document attach buttons carry an Integer tag and are handled first; other clickable views
     * are told apart by id.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            int tag_code = (int) tag;
            // Only the content suffix opens attachments; name views also have tags but no click
            // listener.
            if (tag_code % 100 == ID_Doc_Content)
                addContent(mDocumentModels.get(tag_code / 100).Doc_id);
        } else {
            switch (v.getId()) {
                case R.id.frg_ol_ca_request_holding_id:
                    updateNetwork();
                    break;
                case R.id.frg_ol_ca_request_old_contragent:
                    updateContragent();
                    break;
                case R.id.frg_ol_ca_request_fact_address:
                    updateAddress();
                    break;
            }
        }
    }

    /**
     * Opens the attachment screen for one document; the entity id is the request id with the
     * document id appended as text, so request "abc" and document 7 give "abc7".
     */
    private void addContent(int docId) {
        Intent intentContent = new Intent(requireActivity(), ContentActivity.class);
        int contentEntity = getContentEntityType();
        intentContent.putExtra("ContentActivity.EXTRAS_KEY_READ_ONLY_ID", mIsViewMode);
        intentContent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", mModel.mRequestId + docId);
        intentContent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", contentEntity);
        startActivityForResult(intentContent, ACTIVITY_CODE_COMPLETION_CONTENT);
    }

    /**
     * Called by AddressDialogFragment; -1 means the address could not be defined and shows that
     * label.
     */
    @Override
    public void onAddressSelected(int level_id, String address_text) {
        mKLADR_ID.setError(null);
        // The text changes only when the level differs from the stored one, or for -1.
        if (level_id != mModel.KLADR_ID && level_id != -1)
            mKLADR_ID.setText(address_text);
        else if (level_id == -1)
            mKLADR_ID.setText(getString(R.string.label_outlet_request_cant_define_address));
        // The model and database are updated in every case, even when the text stayed the same.
        mModel.KLADR_ID = level_id;
        setRequestData();
    }

    /**
     * Called by ContragentDialogFragment; the code goes to the model and the name to the button.
     */
    @Override
    public void onContragentSelected(String zkpo, String name) {
        mModel.Old_ZKPO = zkpo;
        mOld_ZKPO.setText(name);
        setRequestData();
    }

    /**
     * Called by NetworkDialogFragment; stores the picked network and sets the type spinner from
     * it.
     */
    @Override
    public void onNetworkSelected(int networkType_Id, String network_id) {
        mNetwork_ID.setError(null);
        mModel.Network_ID = network_id;
        mNetwork_ID.setText(network_id);
        // The type id is looked up through DbRequestCreateEditContragent.getNetworkType from the
        // value the dialog passes.
        mModel.NetworkType_Id = DbRequestCreateEditContragent.getNetworkType(networkType_Id);
        updateSpinnerSelection(mNetworkType_Id, mModel.NetworkType_Id);
        setRequestData();
    }

    /**
     * The address dialog may save only when the chosen value reaches the deepest address level.
     */
    @Override
    public boolean onCheckSaveEnable(AddressDialogFragment.KladrValueModel kladrValue) {
        return kladrValue.getLevel() == mMaxKladrLevel;
    }

    /**
     * Handles the two screens this fragment starts, told apart by request code; resultCode is not
     * checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_CODE_COMPLETION_CONTENT) {
            // Reloads documents because attachments may have been added or removed on the content
            // screen.
            mDocumentModels = DbRequests.getRequestDocumentModelList(mModel.mRequestId, mIsViewMode);
            for (int i = 0; i < mDocuments.length; i++) {
                mDocuments[i].mDocContent.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                        mDocumentModels.get(i).HasContent ? R.drawable._ic_attachment_list
                                : R.drawable._ic_attachment_plus
                        , null));
            }
            // Revalidation refreshes the document error marks; its result is not used here.
            checkInput();
        } else if (requestCode == ACTIVITY_CODE_COMPLETION_OL_REQUEST) {
            // Brings back the content set aside in storeContragentRequestsContent before the
            // outlet request screen opened.
            DbRequestCreateEditContragent.restoreContragentRequestsContent();
            String requestId = DbRequestCreateEditContragent.getOutletRequest(mModel.mRequestId);
            // Finishes the save only for a new contragent with status 2 once the outlet request
            // reports "+"; in other cases the form stays open.
            if (mModel.mStatus == 2 && mRequestType == ERequestType.ContragentCreate
                    && requestId != null && requestId.equals("+"))
                saveRequest();
        }
    }

    /**
     * Inflates the form into the toolbar wrapper and runs the setup steps in the order their data
     * depends on.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout contentWrapper, Bundle savedInstanceState) {
        // The layout is inflated without a parent and added to contentWrapper on the next line.
        View root = inflater.inflate(R.layout.frg_ol_ca_contragent_request, null);
        contentWrapper.addView(root);

        // Toolbar
        mFragmentToolbar.setTitle(R.string.label_outlet_request_title);
        mFragmentToolbar.setSubtitle(mRequestType == ERequestType.ContragentEdit
                ? R.string.label_contragent_request_edit : R.string.label_contragent_request_create);

        // Данные
        bindViews(root);
        // Needs mDocuments from bindViews; initCheckInputRules and initViews then need the views
        // and the group map built so far.
        initUiGroups();
        initCheckInputRules();
        initViews();
    }

    /**
     * Copies text fields to the model and database whenever the fragment pauses, so typed values
     * survive leaving the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        fillModelFromTextFields();
    }

    /**
     * Checks once for an unsaved outlet request after the fragment becomes visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        recoverUnsavedOutletRequest();
    }

    /**
     * When an outlet request for this contragent was left unsaved, reopens it in RequestActivity
     * with the same extras checkOutletRequest uses.
     */
    private void recoverUnsavedOutletRequest() {
        if (!mUnsavedOutletRequestChecked) {
            String requestId = DbRequestCreateEditContragent.getUnsavedOutletRequest(mModel.mRequestId);
            if (requestId != null) {
                Intent new_intent = new Intent(requireActivity(), RequestActivity.class);
                new_intent.putExtra("BUNDLE_KEY_REQUEST_TYPE", ERequestType.OutletCreate.getId());
                new_intent.putExtra("BUNDLE_KEY_REQUEST_ID", requestId);
                new_intent.putExtra("BUNDLE_KEY_CA_REQUEST_ID", mModel.mRequestId);
                startActivityForResult(new_intent, ACTIVITY_CODE_COMPLETION_OL_REQUEST);
            }
        }
        // Set even when nothing was found, so later resumes skip the check.
        mUnsavedOutletRequestChecked = true;
    }

    /**
     * Leaving discards the working request and its content; in edit mode the user confirms first.
     */
    @Override
    protected void onNavigationBackClick() {
        if (!mIsViewMode) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded);
            builder1.setTitle(R.string.c_msg_attention);
            builder1.setMessage(R.string.msg_price_cut_price_exit);
            builder1.setPositiveButton(R.string.label_ok,
                    (dialog, id) -> {
                        logActivity(Activity.Back);
                        // cancelRequest runs before finish so the pending data is dropped before
                        // the screen closes.
                        cancelRequest();
                        dialog.dismiss();
                        requireActivity().setResult(android.app.Activity.RESULT_CANCELED);
                        requireActivity().finish();
                    });

            builder1.setNegativeButton(android.R.string.cancel,
                    (dialog, id) -> dialog.dismiss());
            builder1.show();
        } else {
            // In view mode there is nothing to lose, so no dialog is shown.
            logActivity(Activity.Back);
            cancelRequest();
            requireActivity().finish();
        }
    }

    /**
     * Adds the save action only when the form is editable.
     */
    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        if (!mIsViewMode) {
            MenuItem menuItem = menu.add(0, MENU_ID_SAVE, 0, R.string.label_pos_save);
            menuItem.setIcon(R.drawable._ic_ab_done);
            MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
    }

    /**
     * Handles only the save item and passes other items to the base class.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ID_SAVE:
                saveRequest();
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_request_title;
    }

    /**
     * Copies all text fields into mModel, trimmed, and writes the model through setRequestData; it
     * must run before checkInput because the rules read mModel.
     */
    private void fillModelFromTextFields() {
        mModel.ZKPO = mZKPO.getText().toString().trim();
        mModel.IPN = mIPN.getText().toString().trim();
        mModel.ShortName = mShortName.getText().toString().trim();
        mModel.FullName = mFullName.getText().toString().trim();
        // The new holding name is stored in Network_ID only for a new holding; for an existing
        // holding Network_ID keeps the id picked in the dialog.
        if (mModel.HasHolding && mModel.IsNewHolding)
            mModel.Network_ID = mNetwork_Name.getText().toString().trim();
        mModel.AdditionalInfo = mAdditionalInfo.getText().toString().trim();
        mModel.Email = mEmail.getText().toString().trim();
        mModel.Phone = mPhone.getText().toString().trim();
        mModel.House = mHouse.getText().toString().trim();
        mModel.Place = mPlace.getText().toString().trim();
        mModel.Block = mBlock.getText().toString().trim();
        mModel.IBAN = mIBAN.getText().toString().trim();
        setRequestData();
    }

    /**
     * -1 shows the cannot-define label; any other id is turned into text by
     * AddressDialogFragment.getAddressFromKladr.
     */
    private String getInitialAddress() {
        if (mModel.KLADR_ID == -1)
            return getString(R.string.label_outlet_request_cant_define_address);
        else
            return AddressDialogFragment.getAddressFromKladr(mModel.KLADR_ID);
    }

    /**
     * Saves when checks pass; otherwise it offers to save as a draft. Choosing OK sets status 0
     * and calls saveRequest again, where checkInput returns true for a draft and
     * checkOutletRequest passes for status 0, so the second call saves and finishes.
     */
    private void saveRequest() {
        // Text fields are copied first so the rules check what is on screen.
        fillModelFromTextFields();
        if (checkInput()) {
            // A failed outlet request check shows its own dialog, so nothing is saved or shown
            // here.
            if (checkOutletRequest()) {
                logActivity(Activity.Save);
                // Saves the request data and then the content working set, and closes with
                // RESULT_OK.
                DbRequestCreateEditContragent.saveRequest();
                DbContentFiles.saveWorkingSet(null);
                requireActivity().setResult(android.app.Activity.RESULT_OK);
                requireActivity().finish();
            }
        } else {
            // Shown when a required field is missing or invalid; the fields stay marked by
            // checkInput.
            AlertDialog.Builder messageDialog = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded);
            messageDialog.setTitle(R.string.c_msg_attention).setMessage(R.string.label_outlet_request_required_data_not_entered);
            messageDialog.setPositiveButton(R.string.label_ok,
                    (dialog, id) -> {
                        mModel.mStatus = 0;
                        setRequestData();
                        saveRequest();
                    });
            messageDialog.setNegativeButton(R.string.label_cancel,
                    (dialog, whichButton) -> dialog.dismiss());
            messageDialog.show();
        }
    }

    /**
     * Returns true when no outlet request is needed: for a draft, for a request that is not a
     * create, or when the outlet request id is "+". Otherwise it shows a dialog and returns false.
     */
    private boolean checkOutletRequest() {
        String requestId = DbRequestCreateEditContragent.getOutletRequest(mModel.mRequestId);
        // For example, a new contragent with status 2 and no "+" outlet request shows the dialog.
        if (!(mModel.mStatus == 0 || mRequestType != ERequestType.ContragentCreate || ((requestId != null) && requestId.equals("+")))) {
            AlertDialog.Builder messageDialog = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded);
            messageDialog.setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.label_outlet_request_required_new_outlet_request);
            messageDialog.setPositiveButton(R.string.label_ok,
                    (dialog, id) -> {
                        // The contragent request content is stored before the outlet screen opens
                        // and restored in onActivityResult.
                        DbRequestCreateEditContragent.storeContragentRequestsContent();
                        Intent new_intent = new Intent(requireActivity(), RequestActivity.class);
                        new_intent.putExtra("BUNDLE_KEY_REQUEST_TYPE", ERequestType.OutletCreate.getId());
                        new_intent.putExtra("BUNDLE_KEY_REQUEST_ID", requestId);
                        new_intent.putExtra("BUNDLE_KEY_CA_REQUEST_ID", mModel.mRequestId);
                        startActivityForResult(new_intent, ACTIVITY_CODE_COMPLETION_OL_REQUEST);
                    });
            messageDialog.setNegativeButton(R.string.label_cancel,
                    (dialog, whichButton) -> {
                        // Declining the outlet request saves as a draft; with status 0 the next
                        // saveRequest passes this check.
                        mModel.mStatus = 0;
                        setRequestData();
                        saveRequest();
                    });
            messageDialog.show();
            return false;
        }
        return true;
    }

    /**
     * Discards pending changes to the request and to its content working set.
     */
    private void cancelRequest() {
        DbRequestCreateEditContragent.cancelRequest();
        DbContentFiles.cancelWorkingSet();
    }

    /**
     * Sets or clears the error on a control; a non-null error also opens its group, and scrollTo
     * moves the scroll view to the control's screen position.
     */
    private void showError(View control, Integer error, boolean scrollTo) {
        if (error != null)
            expandGroup(control);
        // Screen coordinates are used directly as scroll offsets.
        if (scrollTo && getView() != null) {
            int[] location = new int[]{0, 0};
            control.getLocationOnScreen(location);
            View mScrollView = getView().findViewById(R.id.frg_ol_ca_outlet_request_scrollview);
            mScrollView.scrollTo(location[0], location[1]);
        }
        if (control instanceof TextView) {
            ((TextView) control).setError(error != null ? getString(error) : null);
        } else if (control instanceof Spinner) {
            // Spinners show the error on their selected row, which is cast to TextView; if no row
            // view exists the error is skipped.
            TextView errorText = (TextView) ((Spinner) control).getSelectedView();
            // An existing error is cleared only when there is one to clear.
            if (errorText != null) {
                if (error != null)
                    errorText.setError(getString(error));
                else if (errorText.getError() != null)
                    errorText.setError(null);
            }
        }
    }

    /**
     * Spinner listener base whose empty final onNothingSelected leaves subclasses only
     * onItemSelected to write.
     */
    private abstract static class OnItemSelected implements AdapterView.OnItemSelectedListener {
        // В методе onItemSelected достигается тот же результат.
        @Override
        public final void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Holds the name view and attach button of one inflated document row.
     */
    private static class Documents {
        TextView mDoc_Name;
        ImageButton mDocContent;

        public Documents(TextView mDoc_Name, ImageButton mDocContent) {
            this.mDoc_Name = mDoc_Name;
            this.mDocContent = mDocContent;
        }
    }

    /**
     * One validation rule: the control to mark, a check returning true when valid, the error text
     * id, and an index passed to the check.
     */
    private static class CheckInputRule {
        /**
         * Stays 0 except for document rules, where it is the document position.
         */
        int idx = 0;
        View view;
        Function1<Integer, Boolean> checkRule;
        /**
         * Defaults to the generic required-field message in the constructors without an errorId.
         */
        Integer errorId;

        /**
         * Rule with the default required-field message and idx 0.
         */
        public CheckInputRule(View view, Function1<Integer, Boolean> checkRule) {
            this.view = view;
            this.checkRule = checkRule;
            this.errorId = R.string.label_required_field;
        }

        /**
         * Rule with a specific message such as a length requirement.
         */
        public CheckInputRule(View view, Function1<Integer, Boolean> checkRule, Integer errorId) {
            this.view = view;
            this.checkRule = checkRule;
            this.errorId = errorId;
        }

        /**
         * Document rule that passes the document position to the check.
         */
        public CheckInputRule(int idx, View view, Function1<Integer, Boolean> checkRule) {
            this.idx = idx;
            this.view = view;
            this.checkRule = checkRule;
            this.errorId = R.string.label_required_field;
        }
    }

    /**
     * Writes the model to the database only in edit mode, so view mode leaves stored data
     * untouched.
     */
    private void setRequestData() {
        if (!mIsViewMode) {
            DbRequestCreateEditContragent.setRequest(mModel);
        }
    }

    /**
     * Reuses an address dialog already in the fragment manager, found by class name, and shows it
     * only when it is not already added, so repeated clicks do not open it twice.
     */
    private void updateAddress() {
        // The target fragment set below is how the dialog calls onAddressSelected and
        // onCheckSaveEnable back on this fragment.
        Fragment existingDialog = requireActivity().getSupportFragmentManager().findFragmentByTag(AddressDialogFragment.class.getName());
        if (existingDialog == null) {
            existingDialog = new AddressDialogFragment();
        }
        // An added dialog is already on screen, so showing it again is skipped.
        if (!existingDialog.isAdded()) {
            existingDialog.setTargetFragment(this, 0);
            ((AddressDialogFragment) existingDialog).show(requireActivity().getSupportFragmentManager(), AddressDialogFragment.class.getName());
        }
    }

    /**
     * Same reuse pattern as updateAddress; an existing dialog gets the current Old_ZKPO written
     * into its arguments before it is shown.
     */
    private void updateContragent() {
        Fragment existingDialog = requireActivity().getSupportFragmentManager().findFragmentByTag(ContragentDialogFragment.class.getName());
        if (existingDialog == null) {
            existingDialog = ContragentDialogFragment.newInstance(mModel.Old_ZKPO, false, false);
        } else {
            // The dialog's existing argument bundle is changed in place under the key it was
            // created with.
            existingDialog.requireArguments().putString("BUNDLE_KEY_CONTRAGENT_ID", mModel.Old_ZKPO);
        }
        if (!existingDialog.isAdded()) {
            existingDialog.setTargetFragment(this, 0);
            ((ContragentDialogFragment) existingDialog).show(requireActivity().getSupportFragmentManager(), ContragentDialogFragment.class.getName());
        }
    }

    /**
     * Same reuse pattern for the network picker, passing the current Network_ID.
     */
    private void updateNetwork() {
        Fragment existingDialog = requireActivity().getSupportFragmentManager().findFragmentByTag(NetworkDialogFragment.class.getName());
        if (existingDialog == null) {
            existingDialog = NetworkDialogFragment.newInstance(mModel.Network_ID);
        } else {
            existingDialog.requireArguments().putString("BUNDLE_KEY_NETWORK_ID", mModel.Network_ID);
        }
        if (!existingDialog.isAdded()) {
            existingDialog.setTargetFragment(this, 0);
            ((NetworkDialogFragment) existingDialog).show(requireActivity().getSupportFragmentManager(), NetworkDialogFragment.class.getName());
        }
    }

    /**
     * Content type used both to set up content in onCreate and to open the attachment screen in
     * addContent.
     */
    private int getContentEntityType() {
        return ContentTypes.ContragentCreateEditRequest.getValue();
    }
}
