/*
 * Launches an external app from three entry points (an outlet visit, a questionnaire, or outside a
 * visit) and passes it a JSON string of identifiers read from the local database. Each public
 * start method stores its arguments and hands off to a private twin. The twin records the mode,
 * checks that the target package is installed, and asks for a business unit when the count is not
 * exactly one. The chooser's click re-enters that same private method through forceBB, using the
 * saved mode. Once a unit is known, dataIsValid checks the required links, then a cursor row and
 * extra lookups fill mArguments, and runApp starts the fixed component. Dialog visibility, mode,
 * run arguments and the JSON survive configuration changes through onSaveInstanceState and the
 * constructor.
 */
package com.solroren.sw.general.bluebook;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.bluebook.adapter.BusinessUnitArrayAdapter;
import com.solroren.sw.general.bluebook.model.BusinessUnitModel;
import com.solroren.sw.module.questionnaire.db.DbQItemValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for BlueBook
 */
public class BlueBookHelper
{
    /**
     * Bundle keys shared by onSaveInstanceState and the constructor; each value must be written
     * and read under the same key.
     */
    private final String BUNDLE_DIALOG_INSTALL_VISIBLE_STATUS = "BUNDLE_INSTALL_VISIBLE_STATUS";
    private final String BUNDLE_DIALOG_CHOOSE_VISIBLE_STATUS = "BUNDLE_DIALOG_CHOOSE_VISIBLE_STATUS";
    private final String BUNDLE_DIALOG_MISSING_DATA_STATUS = "BUNDLE_DIALOG_MISSING_DATA_STATUS";
    private final String BUNDLE_DIALOG_MISSING_DATA_MESSAGE = "BUNDLE_DIALOG_MISSING_DATA_MESSAGE";
    private final String BUNDLE_CHOOSE_BU = "BUNDLE_CHOOSE_BU";
    private final String BUNDLE_ARGS = "BUNDLE_ARGS";
    private final String BUNDLE_JSON_ARGUMENTS = "BUNDLE_JSON_ARGUMENTS";
    private final String BUNDLE_MODE = "BUNDLE_MODE";

    /**
     * Marks mChooseBuPos as having no chooser pick, in which case the start methods take adapter
     * item 0.
     */
    public static final int POSITION_NOT_SELECTED = -1;
    /**
     * Modes record which entry point began a run so forceBB can resume it after the chooser
     * returns; MODE_NONE makes forceBB do nothing.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_FROM_VISIT = 1;
    private static final int MODE_FROM_QUESTIONARY = 2;
    private static final int MODE_FROM_OUT_OF_VISIT = 3;

    /**
     * Keys of the JSON object sent to the external app; the start methods fill them from the
     * cursor row and database lookups.
     */
    private static final String FIELD_BISINESS_UNIT = "business_unit";
    private static final String FIELD_CLASSIFICATION_PROFILE = "classification_profile";
    private static final String FIELD_FOOTAGE_ID = "footage_id";
    private static final String FIELD_TYPE_TRADING_PLACE_ID = "trading_place_id";
    private static final String FIELD_REGION_ID = "region_id";
    private static final String FIELD_CLUSTER_ID = "cluster_id";
    private static final String FIELD_CHANNEL_ID = "channel_id";

    /**
     * Intent extra that carries mArguments to the launched activity as a JSON string.
     */
    private static final String EXTRA_CONTENT_FOR_SHOW = "extra_content_for_show";

    /**
     * Explicit component that runApp launches; the package name is also what checkAppInstall looks
     * for and what the install fallback page is built from.
     */
    private final String MARS_BLUEBOOK_APP_PACKAGE = "com.mars.bluebook";
    private final String MARS_BLUEBOOK_CLASS_NAME = "com.mars.bluebook.activity.SalesWorksMasterActivity";

    /**
     * Values of mValidBu; they also serve as option codes 0 and 1 of dataIsValid, where 1 checks
     * the geo cluster.
     */
    private static final int VALIDATE_NONE = 0;
    private static final int VALIDATE_REQ = 1;

    /**
     * Built lazily by the get...Dialog methods and kept so onSaveInstanceState can record and
     * dismiss them.
     */
    private AlertDialog mInstallReq;
    private AlertDialog mChooseType;
    private AlertDialog mMissingData;

    private BusinessUnitArrayAdapter mChooseTypeAdapter;

    /**
     * Visibility flags restored from the saved Bundle; each true flag reopens its dialog at the
     * end of the constructor.
     */
    private boolean mDialogInstState;
    private boolean mDialogChooseState;
    private boolean mDialogMissingData;

    /**
     * Payload for the external app, replaced by resetData before each cursor row is read.
     */
    private JSONObject mArguments;

    private String mLink;
    /**
     * Arguments of the last public start call; out-of-visit and questionnaire runs read element 0,
     * so those callers must pass at least one value.
     */
    private String[] mRunArgs;
    private String mMissingMessage;

    private PackageManager mPackManager;
    private Context mContext;

    /**
     * VALIDATE_REQ means the chooser must run before launching; a chooser click sets VALIDATE_NONE
     * for one pass, and each start method sets it back when it finishes or fails validation.
     */
    private int mValidBu;
    private int mMode;
    /**
     * Adapter index picked in the chooser, or POSITION_NOT_SELECTED; it is kept across runs and in
     * saved state.
     */
    private int mChooseBuPos;

    private String mPackAppName;
    private BusinessUnitModel mBusinessUnit;

    public BlueBookHelper(Context context, Bundle savedState)
    {
        mMode = MODE_NONE;
        mValidBu = VALIDATE_REQ;
        mChooseBuPos = POSITION_NOT_SELECTED;
        // getPackage only reads preferences, so it can run before mContext is assigned.
        getPackage();
        mArguments = new JSONObject();
        mPackManager = context.getPackageManager();
        mContext = context;
        // The chooser lists the business units from DbBlueBook; the start methods index into this
        // same adapter with mChooseBuPos.
        mChooseTypeAdapter = new BusinessUnitArrayAdapter(mContext, DbBlueBook.getBusinesUnits());
        if (savedState != null)
        {
            mDialogInstState = savedState.getBoolean(BUNDLE_DIALOG_INSTALL_VISIBLE_STATUS);
            mDialogChooseState = savedState.getBoolean(BUNDLE_DIALOG_CHOOSE_VISIBLE_STATUS);
            mDialogMissingData = savedState.getBoolean(BUNDLE_DIALOG_MISSING_DATA_STATUS);
            mMissingMessage = savedState.getString(BUNDLE_DIALOG_MISSING_DATA_MESSAGE);
            mChooseBuPos = savedState.getInt(BUNDLE_CHOOSE_BU);
            // Defaults to MODE_NONE so that a Bundle saved without a mode makes forceBB a no-op.
            mMode = savedState.getInt(BUNDLE_MODE, MODE_NONE);
            if (savedState.containsKey(BUNDLE_ARGS))
            {
                mRunArgs = savedState.getStringArray(BUNDLE_ARGS);
            }
            try
            {
                // The JSON is stored as a string; a missing or empty value gives an empty object,
                // and a parse failure keeps the empty object created above.
                if (savedState.containsKey(BUNDLE_JSON_ARGUMENTS)
                        && !TextUtils.isEmpty(savedState.getString(BUNDLE_JSON_ARGUMENTS)))
                {
                    mArguments = new JSONObject(savedState.getString(BUNDLE_JSON_ARGUMENTS));
                } else
                {
                    mArguments = new JSONObject();
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // Dialogs reopen only after every saved field is restored, because the missing-data dialog
        // is built from the restored mMissingMessage.
        if (mDialogInstState)
        {
            getInstallReqDialog().show();
        }
        if (mDialogChooseState)
        {
            getChooseBuDialog().show();
        }

        if (mDialogMissingData)
        {
            getMissigDataDialog().show();
        }
    }

    /**
     * Picking row i clears the selection requirement, stores i, and calls forceBB to rerun the
     * entry point saved in mMode. For example, with mMode == MODE_FROM_VISIT and a tap on row 1,
     * startFromVisit passes forceCheckBu and uses adapter item 1.
     */
    private void buildChooseDialog()
    {
        mChooseType = new AlertDialog.Builder(mContext, R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_bluebook_choose_acttype)
                .setAdapter(mChooseTypeAdapter, (dialogInterface, i) ->
                {
                    mValidBu = VALIDATE_NONE;
                    mChooseBuPos = i;
                    forceBB();
                })
                .create();
    }

    /**
     * The positive button opens the install page; the negative button only closes the dialog.
     */
    private void buildInstallDialog()
    {
        mInstallReq = new AlertDialog.Builder(mContext, R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_bluebook_warning)
                .setMessage(R.string.label_bluebook_install_required)
                .setPositiveButton(R.string.label_bluebook_install_button,
                        (dialogInterface, i) -> performOpenInstallPlace())
                .setNegativeButton(R.string.label_bluebook_cancel_button, null)
                .create();
    }

    /**
     * The message is fixed when the dialog is built, so dataIsValid rebuilds this dialog each time
     * the error text changes.
     */
    private void buildMissingData()
    {
        mMissingData = new AlertDialog.Builder(mContext, R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_bluebook_warning)
                .setMessage(mMissingMessage)
                .setPositiveButton(R.string.button_ok, null)
                .create();
    }

    /**
     * Builds the dialog on first use, then returns the same instance on later calls.
     */
    private AlertDialog getInstallReqDialog()
    {
        if (mInstallReq == null)
        {
            buildInstallDialog();
        }
        return mInstallReq;
    }

    private AlertDialog getChooseBuDialog()
    {
        if (mChooseType == null)
        {
            buildChooseDialog();
        }
        return mChooseType;
    }

    private AlertDialog getMissigDataDialog()
    {
        if (mMissingData == null)
        {
            buildMissingData();
        }
        return mMissingData;
    }

    /**
     * Opens mLink; if no activity handles it, retries with the app store details page for
     * mPackAppName. A failure of that second startActivity is not caught here.
     */
    private void performOpenInstallPlace()
    {
        try
        {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLink));
            mContext.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mPackAppName));
            mContext.startActivity(intent);
        }
    }

    /**
     * Sends the current mArguments as a JSON string to the fixed component, or shows an error
     * toast when that component does not resolve on this device.
     */
    private void runApp()
    {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CONTENT_FOR_SHOW, mArguments.toString());

        intent.setComponent(new ComponentName(MARS_BLUEBOOK_APP_PACKAGE, MARS_BLUEBOOK_CLASS_NAME));
        if (hasActivity(intent))
        {
            mContext.startActivity(intent);
        } else
        {
            Toast.makeText(mContext, mContext.getString(R.string.label_bluebook_error_running), Toast.LENGTH_LONG)
                    .show();
        }
    }

    private boolean hasActivity(Intent intent)
    {
        // resolveActivityInfo returns null when nothing matches the explicit component; MATCH_ALL
        // turns off any filtering the platform would apply to the result.
        return intent.resolveActivityInfo(mContext.getPackageManager(), PackageManager.MATCH_ALL) != null;
    }

    /**
     * Reads the install link from preferences, using a fixed fallback when it is empty, and sets
     * the package name checked for installation.
     */
    private void getPackage()
    {
        mLink = Preferences.getObj().S_MARS_BLUE_BOOK_MARKET_LINK.get();
        if (TextUtils.isEmpty(mLink))
        {
            //Url here for debug
            mLink = "http://localhost";
        }
        mPackAppName = MARS_BLUEBOOK_APP_PACKAGE;
    }

    private void forceBB()
    {
        // Dispatches on the mode saved by the last start method; it is reached from the chooser's
        // click handler.
        switch (mMode)
        {
            case MODE_NONE:
                break;
            case MODE_FROM_VISIT:
                startFromVisit();
                break;
            case MODE_FROM_QUESTIONARY:
                startFromQuestionary();
                break;
            case MODE_FROM_OUT_OF_VISIT:
                startOutOfVisit();
                break;
            default:
                break;
        }
    }

    /**
     * Runs one check per option code, collects a message for each failing check, and shows them
     * all in one missing-data dialog. Codes 2, 3 and 5 branch on mMode and pass mRunArgs[0] only
     * for out-of-visit runs. Codes 3 and 5 need mBusinessUnit already set. Unknown codes are
     * ignored.
     */
    private boolean dataIsValid(Integer... options)
    {
        boolean valid;
        List<String> errors = new ArrayList<>();

        Context context = SalesWorksApplication.getContext();
        for (int option : options)
        {
            switch (option)
            {
                case VALIDATE_NONE:
                    break;
                case VALIDATE_REQ:
                    if (!DbBlueBook.hasGeoCluster())
                    {
                        errors.add(context.getString(R.string.label_bluebook_missing_geocluster,
                                SalesWorksApplication.getContext().getString(R.string.label_bluebook_geocluster)));
                    }
                    break;
                case 2:
                    if (mMode == MODE_FROM_OUT_OF_VISIT)
                    {
                        if (!DbBlueBook.hasSubTypeLink(mRunArgs[0]))
                        {
                            errors.add(context.getString(R.string.label_bluebook_missing_subtype_link));
                        }
                    }
                    else
                    {
                        if (!DbBlueBook.hasSubTypeLink())
                        {
                            errors.add(context.getString(R.string.label_bluebook_missing_subtype_link));
                        }
                    }
                    break;
                case 3:
                    if (mMode == MODE_FROM_OUT_OF_VISIT)
                    {
                        if (!DbBlueBook.hasGeographyTerrLink(mBusinessUnit.mActivityType, mRunArgs[0]))
                        {
                            errors.add(context.getString(R.string.label_bluebook_missing_geocluster_link));
                        }
                    }
                    else
                    {
                        if (!DbBlueBook.hasGeographyTerrLink(mBusinessUnit.mActivityType))
                        {
                            errors.add(context.getString(R.string.label_bluebook_missing_geocluster_link));
                        }
                    }
                    break;
                case 4:
                    if (!DbBlueBook.hasReqQuestData())
                    {
                        errors.add(context.getString(R.string.label_bluebook_missing_questionnaire_req_data,
                                context.getString(R.string.label_bluebook_footage_shelves)));
                    }
                    break;
                case 5:
                    if (mMode == MODE_FROM_OUT_OF_VISIT)
                    {
                        if (!DbBlueBook.hasOutletGroupByActType(mBusinessUnit.mActivityType, mRunArgs[0]))
                        {
                            errors.add(context.getString(R.string.label_bluebook_missing_outlet_group_link));
                        }
                    }
                    else
                    {
                        if (!DbBlueBook.hasOutletGroupByActType(mBusinessUnit.mActivityType))
                        {
                            errors.add(context.getString(R.string.label_bluebook_missing_outlet_group_link));
                        }
                    }
                    break;
                default:
                    break;

            }
        }
        // For example, options (2, 5) with only the outlet-group link missing yield one error, so
        // valid is false and the dialog lists that single message.
        valid = errors.size() <= 0;

        if (!valid)
        {
            // Error lines are joined with newlines into one formatted message, which survives
            // rotation under BUNDLE_DIALOG_MISSING_DATA_MESSAGE.
            mMissingMessage = context.getString(R.string.label_bluebook_data_invalid, TextUtils.join("\n", errors.toArray()));
            buildMissingData();
            mMissingData.show();
        }

        return valid;
    }

    /**
     * Returns false whenever a dialog took over, either the install prompt or the business-unit
     * chooser. The chooser appears only when selection is still required and there is not exactly
     * one unit. With one unit, the position stays unset and item 0 is used. With none, the chooser
     * shows an empty list and nothing starts.
     */
    private boolean forceCheckBu()
    {
        boolean result;
        result = checkAppInstall();
        if (result)
        {
            // After a chooser click mValidBu is VALIDATE_NONE, so this second pass skips the
            // dialog even when there are several units.
            if (mValidBu == VALIDATE_REQ && DbBlueBook.getTotalBusinessUnits() != 1)
            {
                getChooseBuDialog().show();
                result = false;
            }
        }

        return result;
    }

    /**
     * Scans installed packages for mPackAppName; when it is absent, shows the install prompt and
     * returns false so the caller stops.
     */
    private boolean checkAppInstall()
    {
        for (ApplicationInfo app : mPackManager.getInstalledApplications(0))
        {
            if (app.packageName.equals(mPackAppName))
            {
                return true;
            }
        }
        getInstallReqDialog().show();
        return false;
    }

    /**
     * Stores whether each built dialog is showing, then dismisses it so the constructor can reopen
     * it against the new context. Dialogs never built store nothing and read back as false.
     */
    public void onSaveInstanceState(Bundle outState)
    {
        if (mInstallReq != null)
        {
            outState.putBoolean(BUNDLE_DIALOG_INSTALL_VISIBLE_STATUS, mInstallReq.isShowing());
            mInstallReq.dismiss();
        }
        if (mChooseType != null)
        {
            outState.putBoolean(BUNDLE_DIALOG_CHOOSE_VISIBLE_STATUS, mChooseType.isShowing());
            mChooseType.dismiss();
        }
        if (mMissingData != null)
        {
            outState.putBoolean(BUNDLE_DIALOG_MISSING_DATA_STATUS, mMissingData.isShowing());
            mMissingData.dismiss();
        }
        outState.putString(BUNDLE_DIALOG_MISSING_DATA_MESSAGE, mMissingMessage);
        outState.putInt(BUNDLE_CHOOSE_BU, mChooseBuPos);
        outState.putInt(BUNDLE_MODE, mMode);
        if (mRunArgs != null)
        {
            outState.putStringArray(BUNDLE_ARGS, mRunArgs);
        }
        // The JSON string goes in through putSerializable; the constructor reads it back with
        // getString.
        outState.putSerializable(BUNDLE_JSON_ARGUMENTS, mArguments.toString());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    /**
     * The public entry points save the caller's arguments so that a later chooser click, which
     * reaches the private overloads through forceBB, still has them.
     */
    public void startFromVisit(String... args)
    {
        mRunArgs = args;
        startFromVisit();
    }

    public void startFromQuestionary(String... args)
    {
        mRunArgs = args;
        startFromQuestionary();
    }

    public void startOutOfVisit(String... args)
    {
        mRunArgs = args;
        startOutOfVisit();
    }

    /**
     * Out-of-visit run: each database lookup also receives mRunArgs[0].
     */
    private void startOutOfVisit()
    {
        mMode = MODE_FROM_OUT_OF_VISIT;
        if (!forceCheckBu())
        {
            return;
        }
        // A chooser pick wins; otherwise the unit at index 0 is used.
        mBusinessUnit = mChooseBuPos == POSITION_NOT_SELECTED ? mChooseTypeAdapter.getItem(0) : mChooseTypeAdapter.getItem(mChooseBuPos);
        // On failed validation the chooser requirement is restored, so the next attempt asks for a
        // unit again.
        if (!dataIsValid(2, 5))
        {
            mValidBu = VALIDATE_REQ;
            return;
        }

        // try-with-resources closes the cursor on every path. resetData clears the previous
        // payload first, so an empty cursor sends nothing and runApp is not called.
        try (Cursor cursor = DbBlueBook.getBlueBookData(mBusinessUnit.mActivityType, mRunArgs[0]))
        {
            resetData();
            if (cursor.moveToFirst())
            {
                try
                {
                    // Two lookups with fixed labels fill the cluster and region arrays for the
                    // chosen activity type.
                    JSONArray data = DbBlueBook.getAdditionalData("\u0433\u0435\u043e\u0433\u0440\u0430\u0444\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u043a\u043b\u0430\u0441\u0442\u0435\u0440",
                            mBusinessUnit.mActivityType,
                            true,
                            mRunArgs[0]);
                    mArguments.put(FIELD_CLUSTER_ID, data);
                    data = DbBlueBook.getAdditionalData("\u0440\u0435\u0433\u0438\u043e\u043d",
                            mBusinessUnit.mActivityType,
                            true,
                            mRunArgs[0]);
                    mArguments.put(FIELD_REGION_ID, data);
                    // These column names must exist in the query, since getColumnIndex returns -1
                    // for an unknown name.
                    mArguments.put(FIELD_CHANNEL_ID, cursor.getString(cursor.getColumnIndex("salesChannel")));
                    mArguments.put(FIELD_TYPE_TRADING_PLACE_ID, cursor.getString(cursor.getColumnIndex("OLSubType_Id")));
                    mArguments.put(FIELD_BISINESS_UNIT, mBusinessUnit.mActivityType);
                } catch (JSONException e)
                {
                    // A JSON error stops filling at that field, but runApp still launches with the
                    // keys put so far.
                    e.printStackTrace();
                }
                runApp();
            }
        }

        // Reset so the chooser is required again on the next run.
        mValidBu = VALIDATE_REQ;
    }

    /**
     * Visit run: same steps as startOutOfVisit, but the queries take only the activity type.
     */
    private void startFromVisit()
    {
        mMode = MODE_FROM_VISIT;
        if (!forceCheckBu())
        {
            return;
        }
        mBusinessUnit = mChooseBuPos == POSITION_NOT_SELECTED ? mChooseTypeAdapter.getItem(0) : mChooseTypeAdapter.getItem(mChooseBuPos);
        if (!dataIsValid(2, 5))
        {
            mValidBu = VALIDATE_REQ;
            return;
        }

        try (Cursor cursor = DbBlueBook.getBlueBookData(mBusinessUnit.mActivityType))
        {
            resetData();
            if (cursor.moveToFirst())
            {
                try
                {

                    JSONArray data = DbBlueBook.getAdditionalData("\u0433\u0435\u043e\u0433\u0440\u0430\u0444\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u043a\u043b\u0430\u0441\u0442\u0435\u0440",
                            mBusinessUnit.mActivityType,
                            true);
                    mArguments.put(FIELD_CLUSTER_ID, data);
                    data = DbBlueBook.getAdditionalData("\u0440\u0435\u0433\u0438\u043e\u043d",
                            mBusinessUnit.mActivityType,
                            true);
                    mArguments.put(FIELD_REGION_ID, data);
                    mArguments.put(FIELD_CHANNEL_ID, cursor.getString(cursor.getColumnIndex("salesChannel")));
                    mArguments.put(FIELD_TYPE_TRADING_PLACE_ID, cursor.getString(cursor.getColumnIndex("OLSubType_Id")));
                    mArguments.put(FIELD_BISINESS_UNIT, mBusinessUnit.mActivityType);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                runApp();
            }
        }

        mValidBu = VALIDATE_REQ;
    }

    /**
     * Starts a fresh payload so keys from an earlier run are not carried into the next launch.
     */
    private void resetData()
    {
        mArguments = new JSONObject();
    }

    private void showMessageDialog()
    {
        String message = "";
        message = message + mArguments.toString();
        AlertDialog dialog = new AlertDialog.Builder(mContext, R.style._AlertDialogThemeRounded)
                .setTitle("Дані для BlueBook")
                .setMessage(message)
                .setPositiveButton("Запуск", (dialogInterface, i) -> runApp())
                .create();
        dialog.show();
    }

    /**
     * Questionnaire run: the row comes from the questionnaire query, and two extra keys come from
     * lookups on mRunArgs[0].
     */
    private void startFromQuestionary()
    {
        mMode = MODE_FROM_QUESTIONARY;
        if (!forceCheckBu())
        {
            return;
        }
        mBusinessUnit = mChooseBuPos == POSITION_NOT_SELECTED ? mChooseTypeAdapter.getItem(0) : mChooseTypeAdapter.getItem(mChooseBuPos);
        if (!dataIsValid(2, 5))
        {
            mValidBu = VALIDATE_REQ;
            return;
        }

        try (Cursor cursor = DbBlueBook.getBlueBookDataFromQuestinary(mBusinessUnit.mActivityType))
        {
            resetData();
            if (cursor.moveToFirst())
            {
                try
                {

                    JSONArray data = DbBlueBook.getAdditionalData("\u0433\u0435\u043e\u0433\u0440\u0430\u0444\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u043a\u043b\u0430\u0441\u0442\u0435\u0440",
                            mBusinessUnit.mActivityType,
                            true);
                    mArguments.put(FIELD_CLUSTER_ID, data);
                    data = DbBlueBook.getAdditionalData("\u0440\u0435\u0433\u0438\u043e\u043d",
                            mBusinessUnit.mActivityType,
                            true);
                    mArguments.put(FIELD_REGION_ID, data);

                    // The classification profile and the response for a fixed item key, both
                    // looked up with mRunArgs[0], are added only in this mode.
                    mArguments.put(FIELD_CLASSIFICATION_PROFILE,
                            DbBlueBook.getQuestionaryClassification(mRunArgs[0]));
                    mArguments.put(FIELD_FOOTAGE_ID,
                            DbQItemValue.getResponseValue("869", mRunArgs[0]));
                    mArguments.put(FIELD_CHANNEL_ID, cursor.getString(cursor.getColumnIndex("salesChannel")));
                    mArguments.put(FIELD_TYPE_TRADING_PLACE_ID, cursor.getString(cursor.getColumnIndex("OLSubType_Id")));
                    mArguments.put(FIELD_BISINESS_UNIT, mBusinessUnit.mActivityType);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                runApp();
            }
        }
        // Reset so the chooser is required again on the next run.
        mValidBu = VALIDATE_REQ;
    }
}
