/*
 * Shows a list of eight cash register operations and runs the chosen one on the device in the
 * background. Tapping a row opens one of three dialogs: a confirmation, an amount entry or a date
 * range picker. Confirming builds a string command whose first element is the operation id and
 * hands it to a new EkkaTask. EkkaTask creates a CashRegister on the UI thread, runs init, connect
 * and the operation off it, then turns the result code into a toast and disconnects. The date
 * range fields and mTag are shared by the FP dialog, the date picker callback and updateDate, and
 * the range is reset to now each time that dialog closes.
 */
package com.solroren.sw.SWE.print.cr;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.print.cr.enums.ECRReports;
import com.solroren.sw.SWE.print.cr.enums.FiscalErrors;
import com.solroren.sw.SWE.settings.CashRegSettingsFragment;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.settings.SettingsBoardActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.logback.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CashRegisterFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "CashRegisterFragment";
    private final static String DATE_FROM = "DATE_FROM";
    private final static String DATE_TO = "DATE_TO";

    /**
     * Equals Menu.NONE (0) and serves as both the id given to the added menu item and the case
     * matched in onMenuItemClick.
     */
    private static final int MENU_PRINT_CAHS_REGISTERS = Menu.NONE;
    /**
     * These ids are stored in each list model and sent as params[0] of the command, which
     * doInBackground parses back and switches on. The values must stay distinct and match the
     * cases in both switches.
     */
    private final int PRINT_ZERO = 0;
    private final int CASH_ADD = 1;
    private final int CASH_SUB = 2;
    private final int FP_REPORT = 3;
    private final int X3_REPORT = 4;
    private final int X4_REPORT = 5;
    private final int X_REPORT = 6;
    private final int Z_REPORT = 7;

    /**
     * Date range for the FP report. Both start at the current moment and are replaced with fresh
     * instances whenever the FP dialog is dismissed.
     */
    private Calendar mDateFrom = Calendar.getInstance();
    private Calendar mDateTo = Calendar.getInstance();
    private TextView mDateFromTextView, mDateToTextView;
    /**
     * Holds DATE_FROM or DATE_TO, set just before the picker opens, so onDateSet knows which end
     * of the range to update.
     */
    private String mTag;
    /**
     * Button text format: two-digit day, short English month name and four-digit year. Locale.US
     * keeps the month names in English whatever the device language is.
     */
    private SimpleDateFormat mSDF = new SimpleDateFormat("dd MMM yyyy", Locale.US);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configures the inherited toolbar and navigation drawer in onCreate, which the fragment
        // lifecycle runs before onCreateView.
        mToolbarUseMode = 2;
        mUseNavigationDrawer = true;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_cash_register_title);
        // The order of the adds is the order of the rows. The id stored in each model, not the row
        // position, decides the action in onItemClick.
        ArrayList<IconButtonModel> models = new ArrayList<IconButtonModel>(8);
        models.add(new IconButtonModel(PRINT_ZERO, R.string.label_cash_register_print_zero, R.drawable._ic_zero_bill_header));
        models.add(new IconButtonModel(CASH_ADD, R.string.label_cash_register_put_cash, R.drawable._ic_cash_in_header));
        models.add(new IconButtonModel(CASH_SUB, R.string.label_cash_register_give_cash, R.drawable._ic_btn_cash_out_header));
        models.add(new IconButtonModel(FP_REPORT, R.string.label_cash_register_report_fp, R.drawable._ic_report_header));
        models.add(new IconButtonModel(X3_REPORT, R.string.label_cash_register_report_x3, R.drawable._ic_product_report_header));
        models.add(new IconButtonModel(X4_REPORT, R.string.label_cash_register_report_x4, R.drawable._ic_product_report_short_header));
        models.add(new IconButtonModel(X_REPORT, R.string.label_cash_register_report_x, R.drawable._ic_x_report_header));
        models.add(new IconButtonModel(Z_REPORT, R.string.label_cash_register_report_z, R.drawable._ic_z_report_header));

        ListView lv = new ListView(getActivity());
        lv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A 1 px divider in the given colour separates the rows.
        lv.setDivider(new ColorDrawable(getResources().getColor(R.color._color_black_150)));
        lv.setDividerHeight(1);
        lv.setSelector(R.drawable.c__row_selector);
        CashRegisterButtonAdapter adapter = new CashRegisterButtonAdapter(getActivity());
        for (IconButtonModel model : models) {
            adapter.add(model);
        }
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        container.addView(lv);
        Logger.log(Event.CashRegister, Activity.Create);
        super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        // The menu is cleared first so that rebuilding it does not add the settings item a second
        // time.
        menu.clear();
        MenuItem item = menu.add(Menu.NONE, MENU_PRINT_CAHS_REGISTERS, Menu.NONE, R.string.label_settings_cash_register_settings);
        // The item never shows as a toolbar action and stays in the overflow menu.
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        super.onCreateToolbarMenu(menu, menuInflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_PRINT_CAHS_REGISTERS:
                SettingsBoardActivity.showSettingsPage(getActivity(), CashRegSettingsFragment.class);
                break;
        }
        // The base handler is still called after the settings page is opened.
        return super.onMenuItemClick(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is read back from the parent, and the model's id rather than the position
        // drives the switch below.
        IconButtonModel model = ((CashRegisterButtonAdapter) parent.getAdapter()).getItem(position);
        int models_id = model.getId();
        switch (models_id) {
            case PRINT_ZERO:
                // PRINT_ZERO and the X3, X4, X and Z reports only ask for confirmation, so their
                // command holds just the id.
                showMessageDialog(R.string.msg_cash_register_print_zero, models_id, "perform empty receipt");
                break;
            case CASH_ADD:
                // The cash in and cash out operations use the amount dialog, whose command adds
                // the entered amount text as a second element.
                showEditDialog(R.string.label_cash_register_put_cash, models_id, "perform empty receipt");
                break;
            case CASH_SUB:
                showEditDialog(R.string.label_cash_register_give_cash, models_id, "perform cash sub");
                break;
            case FP_REPORT: {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
                // Both buttons first show mDateFrom's date, which is the current day because the
                // range was created or reset to now.
                String current_date = mSDF.format(mDateFrom.getTime());
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.dialog_cash_register_report_fp, null);

                // The buttons are kept in fields so that onDateSet, which runs later from the
                // picker, can change their text.
                mDateFromTextView = (Button) linearLayout.findViewById(R.id.dialog_cash_register_date_from_button);
                mDateFromTextView.setText(current_date);
                mDateToTextView = (Button) linearLayout.findViewById(R.id.dialog_cash_register_date_to_button);
                mDateToTextView.setText(current_date);
                mDateFromTextView.setOnClickListener(view1 -> {
                    mTag = DATE_FROM;
                    showDatePickerDialog(mDateFrom);
                });
                mDateToTextView.setOnClickListener(view1 -> {
                    mTag = DATE_TO;
                    showDatePickerDialog(mDateTo);
                });

                alertDialogBuilder.setView(linearLayout);
                alertDialogBuilder.setTitle(R.string.label_cash_register_report_fp_title);

                alertDialogBuilder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    Log.d(TAG, "perform fp report");
                    dialog.dismiss();
                    // Order: id, then the from day, month and year, then the to day, month and
                    // year. This is the order in which doInBackground passes them to
                    // performFPReport. The month is Calendar's zero-based value, so the 15th of
                    // March gives "15" and "2".
                    String[] command = new String[]{
                            String.valueOf(models_id),
                            String.valueOf(mDateFrom.get(Calendar.DAY_OF_MONTH)),
                            String.valueOf(mDateFrom.get(Calendar.MONTH)),
                            String.valueOf(mDateFrom.get(Calendar.YEAR)),
                            String.valueOf(mDateTo.get(Calendar.DAY_OF_MONTH)),
                            String.valueOf(mDateTo.get(Calendar.MONTH)),
                            String.valueOf(mDateTo.get(Calendar.YEAR))
                    };
                    new EkkaTask().execute(command);
                });
                // This runs after OK too, because OK dismisses the dialog. The command array has
                // already copied the values by then, so resetting both calendars to now only
                // affects the next FP dialog.
                alertDialogBuilder.setOnDismissListener(dialog -> {
                    mDateFrom = Calendar.getInstance();
                    mDateTo = Calendar.getInstance();
                });
                alertDialogBuilder.create().show();
            }
            break;
            case X3_REPORT:
                showMessageDialog(R.string.msg_cash_register_report_x3, models_id, "perform X3 report");
                break;
            case X4_REPORT:
                showMessageDialog(R.string.msg_cash_register_report_x4, models_id, "perform 4 report");
                break;
            case X_REPORT:
                showMessageDialog(R.string.label_cash_register_report_x, models_id, "perform X report");
                break;
            case Z_REPORT:
                showMessageDialog(R.string.label_cash_register_report_z, models_id, "perform Z report");
                break;
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_cash_register_title;
    }

    /**
     * MaterialDatePicker reports the chosen day as UTC midnight in milliseconds. The year, month
     * and day are therefore read in UTC, so the day does not shift in time zones behind UTC. They
     * are then copied onto a local calendar. set(year, month, day) leaves that calendar's current
     * time of day unchanged.
     */
    public void onDateSet(Long dateInMillis) {
        Calendar newDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        newDate.setTimeInMillis(dateInMillis);
        Calendar calendar = Calendar.getInstance();
        calendar.set(newDate.get(Calendar.YEAR), newDate.get(Calendar.MONTH), newDate.get(Calendar.DAY_OF_MONTH));
        updateDate(calendar, mTag, mDateFromTextView, mDateToTextView);
    }

    /**
     * The parameters mDateFrom and mDateTo are the buttons and shadow the Calendar fields, which
     * are reached through this. The picked date is clamped to now and stored in the end named by
     * tag. Then the range is kept ordered. Example: from is the 10th and the user picks the 5th as
     * to, so to is raised to the 10th and the from button's text is copied onto the to button.
     */
    private void updateDate(Calendar date, String tag, TextView mDateFrom, TextView mDateTo) {
        Calendar current_date = Calendar.getInstance();
        // A future date is replaced by the current moment, so the range never goes past now.
        if (date.compareTo(current_date) > 0) {
            date.setTimeInMillis(current_date.getTimeInMillis());
        }
        String current_date_str = mSDF.format(date.getTime());
        // tag must be DATE_FROM or DATE_TO. Switching on a null String throws
        // NullPointerException, which is why mTag is set before the picker is shown.
        switch (tag) {
            case DATE_FROM:
                mDateFrom.setText(current_date_str);
                this.mDateFrom.setTimeInMillis(date.getTimeInMillis());
                break;
            case DATE_TO:
                mDateTo.setText(current_date_str);
                this.mDateTo.setTimeInMillis(date.getTimeInMillis());
                break;
        }
        if (this.mDateFrom.compareTo(this.mDateTo) > 0) {
            this.mDateTo.setTimeInMillis(this.mDateFrom.getTimeInMillis());
            mDateTo.setText(mDateFrom.getText());
        }
    }

    /**
     * Amount entry for cash in and cash out. title is the dialog heading, and str is only written
     * to the debug log when OK is pressed.
     */
    private void showEditDialog(int title, int models_id, String str) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.text_input, null);
        final TextInputLayout textInputLayout = linearLayout.findViewById(R.id.text_input_layout);
        EditText editText = textInputLayout.getEditText();
        editText.setText("");
        // The pattern describes a whole amount: either 0 or one to eight digits without a leading
        // zero, then a point and one or two decimals. For example "125.50" and "0.5" match, but
        // "012.3" does not.
        editText.setFilters(new InputFilter[]{new PartialRegexInputFilter("((0|([1-9](\\d{1,7})?))\\.\\d{1,2})")});
        editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        textInputLayout.setHint(getActivity().getString(R.string.label_cash_payment_cash));

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
            Log.d(TAG, str);
            String cash = editText.getText().toString();
            // An empty amount or one that parses to zero, such as "0.00", shows a toast and sends
            // no command.
            if (!(TextUtils.isEmpty(cash) || Double.parseDouble(cash) == 0)) {
                dialog.dismiss();
                // The amount travels as text and is parsed to a Double again in doInBackground.
                String[] command = new String[]{String.valueOf(models_id), String.valueOf(cash)};
                new EkkaTask().execute(command);
            } else {
                Toast.makeText(getActivity(), getResources().getText(R.string.msg_cash_register_error_wrong_amount), Toast.LENGTH_LONG).show();
            }
        });
        alertDialogBuilder.setView(linearLayout);
        alertDialogBuilder.create().show();
    }

    public static CashRegisterFragment getInstance() {
        return new CashRegisterFragment();
    }

    /**
     * Opens the Material date picker preselected with dbDate, after converting it through
     * Utils.getTimeForSelection. A confirmed selection is passed to onDateSet, which applies it to
     * the end named by mTag.
     */
    private void showDatePickerDialog(Calendar dbDate) {
        MaterialDatePicker<Long> picker = MaterialDatePicker.Builder.datePicker()
                .setTitleText(R.string.select_date)
                .setSelection(Utils.getTimeForSelection(dbDate)).build();
        picker.addOnPositiveButtonClickListener(selection -> onDateSet(selection));
        if (!picker.isAdded()) {
            picker.show(getActivity().getSupportFragmentManager(), "Show DatePickerDialog");
        }
    }

    /**
     * Confirmation dialog for operations without parameters. On OK it logs str and starts an
     * EkkaTask with only the operation id.
     */
    private void showMessageDialog(int message, int models_id, String str) {
        new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_cash_register_title)
                .setMessage(message)
                .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    Log.d(TAG, str);
                    dialog.dismiss();
                    new EkkaTask().execute(String.valueOf(models_id));
                }).create().show();
    }

    /**
     * Holds a list row: the operation id plus the resource ids of its title string and icon.
     */
    private class IconButtonModel {
        private final int mIconId;
        private final int mTitleId;

        private final int mId;

        public IconButtonModel(int id, int titleId, int iconId) {
            this.mId = id;
            this.mIconId = iconId;
            this.mTitleId = titleId;
        }

        public int getId() {
            return mId;
        }

        public String getTitle(Context context) {
            return context.getString(mTitleId);
        }

        public Drawable getIcon(Context context) {
            // newDrawable on the constant state gives each row its own Drawable instance, which
            // shares its underlying state with the others. Changes made to one row's icon
            // therefore do not affect the other rows.
            return context.getResources().getDrawable(mIconId).getConstantState().newDrawable();
        }
    }

    private class CashRegisterButtonAdapter extends ArrayAdapter<IconButtonModel> {
        public CashRegisterButtonAdapter(Context context) {
            // The resource id is 0 because getView inflates its own row layout instead of letting
            // ArrayAdapter do it.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Context context = getContext();
            ViewHolder holder;

            // A new row is inflated and its child views are cached in a ViewHolder stored as the
            // view's tag. Recycled rows reuse that holder and skip the findViewById calls.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.cash_register_list_item, null);

                holder = new ViewHolder();
                holder.mSettingIcon = (ImageView) convertView.findViewById(R.id.cash_register_list_item_icon);
                holder.mSettingName = (TextView) convertView.findViewById(R.id.cash_register_list_item_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            IconButtonModel item = getItem(position);
            holder.mSettingIcon.setImageDrawable(item.getIcon(context));
            holder.mSettingName.setText(item.getTitle(context));
            return convertView;
        }

        class ViewHolder {
            ImageView mSettingIcon;
            TextView mSettingName;
        }
    }

    // Runs a cash register command in background; params[0] is the command id, the rest are its arguments.
    class EkkaTask extends AsyncTask<String, Object, Integer> {
        /**
         * doInBackground returns one of these codes, and onPostExecute maps it to a message.
         * ERR_OK has no case there, so success shows nothing.
         */
        private static final int ERR_OK = 0;
        private static final int ERR_CONNECT = 1;
        private static final int ERR_CASH_SUB = 2;
        private static final int ERR_CASH_ADD = 3;
        private static final int ERR_REPORT_X = 4;
        private static final int ERR_REPORT_Z = 5;
        private static final int ERR_REPORT_FP = 6;
        private static final int ERR_REPORT_X3 = 7;
        private static final int ERR_REPORT_X4 = 8;
        private static final int ERR_PRINT_EMPTY_RECEIPT = 9;
        private static final int ERR_INIT = 10;
        private ProgressDialogFragment mProgressDialog = null;
        /**
         * Created on the UI thread in onPreExecute, used by doInBackground, and disconnected and
         * set to null in onPostExecute. Each task therefore works with its own CashRegister for a
         * single run.
         */
        private CashRegister mCR;

        @Override
        protected Integer doInBackground(String... params) {
            // The steps are init, connect and then the command. A failure in init or connect
            // returns at once, so the command is never attempted.
            int result = ERR_OK;

            if (!mCR.init()) {
                return ERR_INIT;
            }
            if (!mCR.connect()) {
                return ERR_CONNECT;
            }
            // params[0] is the operation id sent by the fragment. An id with no case here leaves
            // the result at ERR_OK.
            switch (Integer.valueOf(params[0])) {
                case PRINT_ZERO:
                    // The zero receipt is opened and then closed with nothing in between. Close is
                    // attempted only if open succeeded.
                    if (!mCR.openFiscalReceipt()) {
                        result = ERR_PRINT_EMPTY_RECEIPT;
                    }
                    if (result == ERR_OK) {
                        if (!mCR.closeFiscalReceipt()) {
                            result = ERR_PRINT_EMPTY_RECEIPT;
                        }
                    }
                    break;
                case CASH_ADD:
                    // params[1] is the amount text from the edit dialog.
                    if (!mCR.cashAdd(Double.valueOf(params[1]))) {
                        result = ERR_CASH_ADD;
                    }
                    break;
                case CASH_SUB:
                    if (!mCR.cashSub(Double.valueOf(params[1]))) {
                        result = ERR_CASH_SUB;
                    }
                    break;
                case X_REPORT:
                    if (!mCR.performReport(ECRReports.X_REPORT)) {
                        result = ERR_REPORT_X;
                    }
                    break;
                case Z_REPORT:
                    if (!mCR.performReport(ECRReports.Z_REPORT)) {
                        result = ERR_REPORT_Z;
                    }
                    break;
                case FP_REPORT:
                    // The six values are the from day, month and year, then the to day, month and
                    // year, in the order the FP dialog built them.
                    if (!mCR.performFPReport(Integer.valueOf(params[1]), Integer.valueOf(params[2]),
                            Integer.valueOf(params[3]), Integer.valueOf(params[4]), Integer.valueOf(params[5]),
                            Integer.valueOf(params[6]))) {
                        result = ERR_REPORT_FP;
                    }
                    break;
                case X3_REPORT:
                    // X3 and X4 always pass the fixed bounds 1 and 999999.
                    if (!mCR.performReport(ECRReports.X3_REPORT, 1, 999999)) {
                        result = ERR_REPORT_X3;
                    }
                    break;
                case X4_REPORT:
                    if (!mCR.performReport(ECRReports.X4_REPORT, 1, 999999)) {
                        result = ERR_REPORT_X4;
                    }
                    break;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            // A fresh CashRegister is made for each execution before the background work starts.
            mCR = new CashRegister();
            // A non-cancelable progress dialog stays up until onPostExecute dismisses it.
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialogFragment.getInstance();
                mProgressDialog.show(getActivity().getSupportFragmentManager(), "");
            }
        }

        @Override
        protected void onPostExecute(Integer fail) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            // 0 means no message: success, or a code without a case below.
            int message = 0;
            switch (fail) {
                case ERR_CONNECT:
                    message = R.string.msg_cash_register_error_connect;
                    break;
                case ERR_CASH_SUB:
                    message = R.string.msg_cash_register_error_cash_sub;
                    break;
                case ERR_CASH_ADD:
                    message = R.string.msg_cash_register_error_cash_add;
                    break;
                case ERR_REPORT_X:
                    message = R.string.msg_cash_register_error_report_x;
                    break;
                case ERR_REPORT_Z:
                    message = R.string.msg_cash_register_error_report_z;
                    break;
                case ERR_REPORT_FP:
                    message = R.string.msg_cash_register_error_report_fp;
                    break;
                case ERR_REPORT_X3:
                // X3 and X4 failures share the same message.
                case ERR_REPORT_X4:
                    message = R.string.msg_cash_register_error_report_x3;
                    break;
                case ERR_PRINT_EMPTY_RECEIPT:
                    message = R.string.msg_cash_register_error_print_empty_receipt;
                    break;
                case ERR_INIT:
                    message = R.string.msg_cash_register_error_init;
                    break;
            }
            if (message != 0) {
                // The log always records the operation's message together with the device's error
                // description.
                Log.e(TAG, getActivity().getApplication().getString(message) + ": " + mCR.getErrorDiscription());
                String m;
                // A device error code at or above ERR_DATA_SEND's code shows the operation's own
                // message. A lower code shows the message resource tied to that device error.
                if (mCR.getError().getErrorCode() >= FiscalErrors.ERR_DATA_SEND.getErrorCode()) {
                    m = getActivity().getApplication().getString(message);
                } else {
                    m = getActivity().getApplication().getString(mCR.getError().getErrorResourceMessage());
                }
                Toast.makeText(getActivity(), m, Toast.LENGTH_LONG).show();
            }
            // The disconnect runs for every result, including init and connect failures, and the
            // reference is then dropped.
            mCR.disconnect();
            mCR = null;
        }
    }

    /**
     * Made non-cancelable so back presses cannot close it. Only the task that showed it dismisses
     * it.
     */
    public static final class ProgressDialogFragment extends DialogFragment {
        public static ProgressDialogFragment getInstance() {
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            fragment.setCancelable(false);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // An indeterminate spinner that touches outside the dialog cannot cancel.
            ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style._AlertDialogThemeRounded);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getResources().getString(R.string.msg_cash_register_waiting_progress));
            progressDialog.setTitle(getResources().getString(R.string.label_ol_limit_progress_dialog_header));
            return progressDialog;
        }
    }
}
