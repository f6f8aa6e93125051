/*
 * Dialog for choosing a responsible person for a card id. It has an editable text field prefilled
 * with the current name and a radio list of names loaded from the database for that id. Tapping a
 * radio row copies its name into the field. OK hands the field's text, whether picked or typed, to
 * the listener set through setCallBack and then dismisses. The card id and the edited text survive
 * recreation through the saved state bundle, but the listener does not.
 */
package com.solroren.sw.SWE.visit.document_pref.redesign.customers_choice;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocumentPref;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.util.EditTextSecureHelper;

import java.util.ArrayList;

public class CustomersChoiceDialogFragment extends DialogFragment {

    private static final String OL_CARD_ID = "ol_card_id";
    private static final String RESPONSIBLE_PERSONA = "responsible_persona";
    private static final String SAVE_STATE_RESPONSIBLE_PERSON = "save_state_responsible_person";
    private static final String SAVE_STATE_OL_CARD_ID = "save_state_ol_card_id";
    private EditText mEditText;
    private Button mOkButton;
    private Button mCancelButton;
    private ListView mListView;
    private OnCustomerChoiceSelected mOnCustomerChoiceSelected;
    private long mOlCardId;
    private String mResponsiblePersona;

    public interface OnCustomerChoiceSelected {
        public void setCallBack(String value);
    }

    /**
     * The card id and current name are stored as arguments, and onCreate reads them only on a
     * fresh start.
     */
    public static CustomersChoiceDialogFragment getInstance(long olCardId, String responsiblePersona) {
        final CustomersChoiceDialogFragment newInstance = new CustomersChoiceDialogFragment();
        final Bundle args = new Bundle();
        args.putLong(OL_CARD_ID, olCardId);
        args.putString(RESPONSIBLE_PERSONA, responsiblePersona);
        newInstance.setArguments(args);
        return newInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved values replace the arguments, so the typed text is restored.
        // That text also becomes the name the radio list tries to match.
        if (savedInstanceState == null) {
            mOlCardId = getArguments().getLong(OL_CARD_ID);
            mResponsiblePersona = getArguments().getString(RESPONSIBLE_PERSONA);
        } else {
            mOlCardId = savedInstanceState.getLong(SAVE_STATE_OL_CARD_ID);
            mResponsiblePersona = savedInstanceState.getString(SAVE_STATE_RESPONSIBLE_PERSON);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_document_pref_cutomer_choice, container, true);
        mEditText = (EditText) viewGroup.findViewById(R.id.dialog_document_pref_customer_choice_edit_text);
        mOkButton = (Button) viewGroup.findViewById(R.id.dialog_document_pref_customer_choice_ok);
        mCancelButton = (Button) viewGroup.findViewById(R.id.dialog_document_pref_customer_choice_cancel);
        mListView = (ListView) viewGroup.findViewById(R.id.dialog_document_pref_customer_choice_list_view);
        mEditText.setText(mResponsiblePersona);

        final EditTextSecureHelper editTextHelper = new EditTextSecureHelper();
        editTextHelper.secureEditText(mEditText);

        // The customer list for this card id is wrapped in a cursor so the collection adapter can
        // page through it.
        final Adapter adapter = new Adapter(getActivity(), DbDocumentPref.toCustomersCursor(DbDocumentPref.getCustomerList(mOlCardId)));
        mListView.setAdapter(adapter);

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be unset. OK still dismisses in that case, and the text is
                // dropped.
                if (null != mOnCustomerChoiceSelected) {
                    mOnCustomerChoiceSelected.setCallBack(mEditText.getText().toString());
                }
                dismiss();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The title feature has to be requested before the dialog window receives its content,
        // which is why this happens while the view is being created.
        getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
        // Outside touches no longer close the dialog, but back still cancels it.
        getDialog().setCanceledOnTouchOutside(false);
        return viewGroup;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current field text rather than the original argument, so edits survive
        // recreation.
        outState.putString(SAVE_STATE_RESPONSIBLE_PERSON, mEditText.getText().toString());
        outState.putLong(SAVE_STATE_OL_CARD_ID, mOlCardId);
    }

    /**
     * Single-choice radio list keyed by position. mCheckedPosition holds the chosen row (-1 for
     * none), and mCheckedViews holds the buttons currently shown as checked so a click can clear
     * them. Because recycled views are rebound in bindView, the position decides the check state,
     * not the view.
     */
    private class Adapter extends DbCollectionAdapter<DbDocumentPref.Model> {
        private int mCheckedPosition = -1;
        private ArrayList<RadioButton> mCheckedViews = new ArrayList<>();
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RadioButton button = (RadioButton) v;
                final ParamsHolder holder = (ParamsHolder) v.getTag();
                // Walks backwards so that removing by index does not skip entries while every
                // tracked button is unchecked.
                for (int i = mCheckedViews.size() - 1; i >= 0; i--) {
                    mCheckedViews.get(i).setChecked(false);
                    mCheckedViews.remove(i);
                }
                // Copying the name into the field makes a radio pick become the value that OK
                // returns.
                mCheckedPosition = holder.mPosition;
                mEditText.setText(holder.mValue);
                mCheckedViews.add(button);
                button.setChecked(true);
            }
        };

        protected Adapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            final  View view =  LayoutInflater.from(mContext).inflate(R.layout.dialog_document_pref_customer_choice_radio_button, null);
            view.setTag(new ParamsHolder());
            return view;
        }

        @Override
        protected void bindView(View view, int position) {
            final DbDocumentPref.Model model = mCollection.getItem(position);
            final ParamsHolder holder = (ParamsHolder) view.getTag();
            holder.mPosition = position;
            holder.mValue = model.mName;
            final RadioButton button = (RadioButton) view;
            button.setText(model.mName);
            // A row is checked if it is the remembered position or, while nothing is chosen yet,
            // if its name equals the initial name. For example, with mCheckedPosition -1 and row 2
            // matching, row 2 is checked and remembered, so a later row with the same name stays
            // unchecked.
            if (mCheckedPosition == position || mCheckedPosition < 0 && model.mName.equals(mResponsiblePersona)) {
                mCheckedPosition = position;
                mCheckedViews.add(button);
                button.setChecked(true);
            } else {
                button.setChecked(false);
            }
            view.setOnClickListener(mOnClickListener);
            view.setTag(holder);
        }
    }

    /**
     * Per-row tag that carries the bound position and name to the shared click listener.
     */
    private class ParamsHolder {
        public int mPosition;
        public String mValue;
    }

    /**
     * The listener is not saved across recreation, so it has to be registered again after the
     * fragment is restored.
     */
    public void setCallBack(OnCustomerChoiceSelected listener) {
        mOnCustomerChoiceSelected = listener;
    }
}
