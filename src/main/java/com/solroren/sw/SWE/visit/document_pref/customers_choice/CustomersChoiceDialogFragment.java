/*
 * Lets the user type or pick a responsible person for the given card id. The input is a text field
 * plus a radio-button list of candidates loaded through DbDocumentPref. Picking a row copies its
 * name into the field. OK passes the field's current text to the callback registered through
 * setCallBack and then dismisses; Cancel only dismisses. The card id and text come from the
 * arguments on first creation and from saved state after recreation. The callback is not saved, so
 * after recreation it is null until setCallBack is called again, and OK then only dismisses.
 */
package com.solroren.sw.SWE.visit.document_pref.customers_choice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.CustomerChoiceModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocumentPref;
import com.solroren.sw.core.util.EditTextSecureHelper;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomersChoiceDialogFragment extends DialogFragment {

    private static final String OL_CARD_ID = "ol_card_id";
    private static final String RESPONSIBLE_PERSONA = "responsible_persona";

    /**
     * Saved-state keys are kept apart from the argument keys; the saved text holds what the user
     * typed, not the original value.
     */
    private static final String SAVE_STATE_OL_CARD_ID = "save_state_ol_card_id";
    private static final String SAVE_STATE_RESPONSIBLE_PERSON = "save_state_responsible_person";

    private long mOlCardId;
    private String mResponsiblePersona;

    private EditText mEditText;
    private Button mOkButton;
    private Button mCancelButton;
    private ListView mListView;

    /**
     * Holds the listener set through setCallBack; it is not kept across recreation.
     */
    private OnCustomerChoiceSelected mOnCustomerChoiceSelected;

    public CustomersChoiceDialogFragment() {
    }

    public static CustomersChoiceDialogFragment getInstance(long olCardId, String responsiblePersona) {
        CustomersChoiceDialogFragment instance = new CustomersChoiceDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putLong(OL_CARD_ID, olCardId);
        bundle.putString(RESPONSIBLE_PERSONA, responsiblePersona);
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style._AlertDialogThemeRounded);
        // On recreation the saved field text replaces the argument, so the user's edits survive a
        // configuration change.
        if (savedInstanceState == null) {
            mOlCardId = getArguments().getLong(OL_CARD_ID);
            mResponsiblePersona = getArguments().getString(RESPONSIBLE_PERSONA);
        } else {
            mOlCardId = savedInstanceState.getLong(SAVE_STATE_OL_CARD_ID);
            mResponsiblePersona = savedInstanceState.getString(SAVE_STATE_RESPONSIBLE_PERSON);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_document_pref_cutomer_choice, container, true);
        mEditText = view.findViewById(R.id.dialog_document_pref_customer_choice_edit_text);
        mOkButton = view.findViewById(R.id.dialog_document_pref_customer_choice_ok);
        mCancelButton = view.findViewById(R.id.dialog_document_pref_customer_choice_cancel);
        mListView = view.findViewById(R.id.dialog_document_pref_customer_choice_list_view);

        // Prefills the field. The adapter also uses mResponsiblePersona to decide which row starts
        // checked.
        mEditText.setText(mResponsiblePersona);

        EditTextSecureHelper mHelper = new EditTextSecureHelper();
        mHelper.secureEditText(mEditText);

        // The candidate list is read from the database on the main thread each time the view is
        // created.
        Adapter adapter = new Adapter(getActivity(), DbDocumentPref.getCustomerList(mOlCardId));
        mListView.setAdapter(adapter);

        mOkButton.setOnClickListener(v -> {
            if (mOnCustomerChoiceSelected != null)
                mOnCustomerChoiceSelected.setCallBack(mEditText.getText().toString());
            this.dismiss();
        });

        mCancelButton.setOnClickListener(v -> this.dismiss());

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the dialog do not close it; only the buttons or the back key do.
        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the field text rather than the checked row. After restore, bindView checks the row
        // whose name equals this text.
        outState.putString(SAVE_STATE_RESPONSIBLE_PERSON, mEditText.getText().toString());
        outState.putLong(SAVE_STATE_OL_CARD_ID, mOlCardId);
    }

    public void setCallBack(OnCustomerChoiceSelected customerChoiceSelected) {
        mOnCustomerChoiceSelected = customerChoiceSelected;
    }

    /**
     * An interface for getting callback from dialog fragment
     */
    public interface OnCustomerChoiceSelected {
        void setCallBack(String responsiblePerson);
    }

    /**
     * This class is for holding data from {@link CustomerChoiceModel} mName and position
     */
    private class ParamsHolder {
        /**
         * Row tag carrying a name and position, so the click listener knows which entry was
         * picked.
         */
        public String mValue;
        public int mPosition;
    }

    /**
     * Adapter showing {@link CustomerChoiceModel} items as radio buttons and keeping
     * a single one checked
     */
    private class Adapter extends EntityListAdapter<CustomerChoiceModel> {
        /**
         * mCheckedPosition is -1 until a row is checked. mCheckedViews holds the radio buttons
         * currently shown as checked, so a click can uncheck them all even when views have been
         * recycled.
         */
        private int mCheckedPosition = -1;
        private ArrayList<RadioButton> mCheckedViews = new ArrayList<>();

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton button = (RadioButton) v;
                ParamsHolder holder = (ParamsHolder) v.getTag();
                // Walks backwards so that removing by index does not skip any entries.
                for (int i = mCheckedViews.size() - 1; i >= 0; i--) {
                    mCheckedViews.get(i).setChecked(false);
                    mCheckedViews.remove(i);
                }
                mCheckedPosition = holder.mPosition;
                // Copies the picked name into the field, which is the value OK returns.
                mEditText.setText(holder.mValue);
                mCheckedViews.add(button);
                button.setChecked(true);
            }
        };

        protected Adapter(Context context, List<CustomerChoiceModel> collection) {
            super(context, collection);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            View view = LayoutInflater
                    .from(mContext)
                    .inflate(R.layout.dialog_document_pref_customer_choice_radio_button, null);
            // Each new row gets its own holder, which bindView refills whenever the row is reused.
            view.setTag(new ParamsHolder());
            return view;
        }

        @Override
        protected void bindView(View view, int position) {
            CustomerChoiceModel model = mCollection.get(position);
            ParamsHolder holder = (ParamsHolder) view.getTag();
            holder.mPosition = position;
            holder.mValue = model.mName;
            RadioButton button = (RadioButton) view;
            button.setText(model.mName);

            // A row is checked when it is the checked position, or when nothing is checked yet and
            // its name equals the initial person. For example, with -1 and a person named "N", the
            // first row named "N" to be bound, say position 2, is checked and sets
            // mCheckedPosition to 2; a later row also named "N" stays unchecked.
            if (mCheckedPosition != position && (mCheckedPosition >= 0 || !model.mName.equals(mResponsiblePersona))) {
                // Unchecked explicitly because a recycled radio button may still show an earlier
                // state.
                button.setChecked(false);
            } else {
                mCheckedPosition = position;
                // Recorded so that the next click can clear it.
                mCheckedViews.add(button);
                button.setChecked(true);
            }

            view.setOnClickListener(mOnClickListener);
            view.setTag(holder);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the item id.
            return position;
        }
    }
}
