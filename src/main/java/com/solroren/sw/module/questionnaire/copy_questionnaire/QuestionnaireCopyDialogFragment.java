/*
 * A dialog for picking another page of a questionnaire and copying its answers into the current
 * section step. getInstance() packs the questionnaire name, document id, current section id, step
 * number and a display label into the arguments. onCreate() reads them back from the arguments or
 * from saved state. onCreateDialog() loads the candidate pages through QuestionnaireCopyDataHolder
 * and shows either the list with an OK button or a message that nothing can be copied. A
 * successful copy posts to the activity ViewModel's messenger and dismisses the dialog.
 */
package com.solroren.sw.module.questionnaire.copy_questionnaire;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireCopyModel;
import com.solroren.sw.module.questionnaire.QuestionnaireActivityViewModel;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.module.questionnaire.db.DbQRInfo;

public class QuestionnaireCopyDialogFragment extends DialogFragment implements View.OnClickListener
{
    /**
     * The same keys serve both the arguments and the saved state, so onCreate() and
     * onSaveInstanceState() must use matching keys.
     */
    private static final String ARGS_QUESTIONNAIRE_NAME = "ARGS_QUESTIONNAIRE_NAME";
    private static final String ARGS_QUESTIONNAIRE_PAGE_NAME = "ARGS_QUESTIONNAIRE_PAGE_NAME";
    private static final String ARGS_QUESTIONNAIRE_DOCUMENT_ID = "ARGS_QUESTIONNAIRE_DOCUMENT_ID";
    private static final String ARGS_QUESTIONNAIRE_CUREMT_SECTION_ID = "ARGS_QUESTIONNAIRE_CUREMT_SECTION_ID";
    private static final String ARGS_QUESTIONNAIRE_CUREMT_SECTION_STEP_NUMBER = "ARGS_QUESTIONNAIRE_CUREMT_SECTION_STEP_NUMBER";

    private String mTittle;
    /**
     * Label of the current section, shown in the selected-page view above the list.
     */
    private String mDisabledPage;
    private String mDocumentId;
    private String mCurrentSectionId;
    private int mStepNumber;
    private QuestionnaireCopyAdapter mListAdapter;
    private QuestionnaireActivityViewModel mActivityViewModel;


    public static QuestionnaireCopyDialogFragment getInstance(String docGuid, String questionnaireName, Section currentSection)
    {
        QuestionnaireCopyDialogFragment newFragment = new QuestionnaireCopyDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_QUESTIONNAIRE_NAME, questionnaireName);
        args.putString(ARGS_QUESTIONNAIRE_DOCUMENT_ID, docGuid);
        args.putString(ARGS_QUESTIONNAIRE_CUREMT_SECTION_ID, currentSection.getId());
        args.putInt(ARGS_QUESTIONNAIRE_CUREMT_SECTION_STEP_NUMBER, currentSection.getStepNumber());
        // For example, "Kitchen", repeatable at step 3, becomes "Kitchen (3)" with one space,
        // while the adapter's row label uses two.
        args.putString(ARGS_QUESTIONNAIRE_PAGE_NAME, currentSection.getName()
                                                        + (currentSection.isRepeatable()
                                                                ? " (" + currentSection.getStepNumber() + ")"
                                                                : ""));
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On first creation the values come from the arguments, which are assumed present, so the
        // fragment has to be built with getInstance(). After recreation they come from what
        // onSaveInstanceState() stored.
        if (savedInstanceState == null)
        {
            Bundle args = getArguments();
            mTittle = args.getString(ARGS_QUESTIONNAIRE_NAME);
            mDisabledPage = args.getString(ARGS_QUESTIONNAIRE_PAGE_NAME);
            mDocumentId = args.getString(ARGS_QUESTIONNAIRE_DOCUMENT_ID);
            mCurrentSectionId = args.getString(ARGS_QUESTIONNAIRE_CUREMT_SECTION_ID);
            mStepNumber = args.getInt(ARGS_QUESTIONNAIRE_CUREMT_SECTION_STEP_NUMBER);
        }
        else
        {
            mTittle = savedInstanceState.getString(ARGS_QUESTIONNAIRE_NAME);
            mDisabledPage = savedInstanceState.getString(ARGS_QUESTIONNAIRE_PAGE_NAME);
            mDocumentId = savedInstanceState.getString(ARGS_QUESTIONNAIRE_DOCUMENT_ID);
            mCurrentSectionId = savedInstanceState.getString(ARGS_QUESTIONNAIRE_CUREMT_SECTION_ID);
            mStepNumber = savedInstanceState.getInt(ARGS_QUESTIONNAIRE_CUREMT_SECTION_STEP_NUMBER);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        // Activity-scoped, so it is shared with the host activity. It is used to notify the
        // activity after a copy.
        mActivityViewModel = ViewModelProviders.of(getActivity())
                                               .get(QuestionnaireActivityViewModel.class);

        // Scoped to this fragment, so the page list survives rotation without a new query. The
        // factory runs only when no holder exists yet.
        QuestionnaireCopyDataHolder dataHolder = ViewModelProviders.of(this, new QuestionnaireCopyDataHolder.QuestionnaireCopyFactory(mCurrentSectionId, mDocumentId, mStepNumber))
                .get(QuestionnaireCopyDataHolder.class);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
                com.solroren.sw.corelib.R.style._AlertDialogThemeRounded);

        // An empty list gets a plain title-and-message dialog instead of the list layout.
        if (dataHolder.getPassedPages().size() > 0)
        {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.frg_questionnaire_copy, null);
            final View okBtn = contentView.findViewById(R.id.frg_questionnaire_copy_ok_button);
            // The OK button belongs to the custom layout, not to the dialog's own button bar, so
            // pressing it does not dismiss anything by itself. Dismissal happens only after a
            // successful copy.
            okBtn.setOnClickListener(this::onClick);

            TextView disabledPage = contentView.findViewById(R.id.frg_questionnaire_copy_selected_page);
            disabledPage.setText(mDisabledPage);

            TextView headerText = contentView.findViewById(R.id.frg_questionnaire_copy_header);
            headerText.setText(mTittle);

            RecyclerView listView = contentView.findViewById(R.id.frg_questionnaire_copy_list);
            listView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            listView.setLayoutManager(layoutManager);

            // savedInstanceState restores the previously checked row. It is null on first
            // creation, which leaves nothing selected.
            mListAdapter = new QuestionnaireCopyAdapter(dataHolder.getPassedPages(), savedInstanceState);
            listView.setAdapter(mListAdapter);

            builder.setView(contentView);
        }
        else
        {
            builder.setTitle(mTittle);
            builder.setMessage(R.string.questionnaire_copy_no_pages_to_copy);
            builder.setPositiveButton(com.solroren.sw.corelib.R.string.label_ok, (dialogInterface, i) -> dismiss());
        }

        return builder.create();
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.frg_questionnaire_copy_ok_button)
        {
            // With nothing selected, a toast is shown and the dialog stays open.
            if (mListAdapter.getSelectedItemPosition() == QuestionnaireCopyAdapter.NO_SELECTED_PAGE_POSITION)
                Toast.makeText(getContext(), R.string.questionnaire_copy_no_selected_page,
                        Toast.LENGTH_LONG).show();
            else
            {
                QuestionnaireCopyModel selectedPage = mListAdapter.getItem(mListAdapter.getSelectedItemPosition());
                String toastMsg;
                // Copies from the selected page's section and step into the current section and
                // step. A false result means there was nothing to copy, and the dialog stays open.
                if (DbQRInfo.copyAnswers(selectedPage.sectionId, selectedPage.stepNumber, mCurrentSectionId, mStepNumber))
                {
                    // For a repeatable page "Kitchen" at step 2, the text put into the format is
                    // "Kitchen", a space, the iteration label, then " 2 ".
                    toastMsg = String.format(getString(R.string.questionnaire_copy_data_copied),
                            selectedPage.name + (selectedPage.isRepeatable() ? " "
                            + getString(R.string.questionnaire_copy_data_copied_iteration) + " "
                            + selectedPage.stepNumber + " ": ""));
                    // Notifies observers of the activity's messenger that answers were copied.
                    mActivityViewModel.getMessenger().setValue(1);
                    dismiss();
                }
                else
                    toastMsg = String.format(getString(R.string.questionnaire_copy_no_data_to_copy),
                            selectedPage.name);

                // The toast is shown for both outcomes, after dismiss() on success.
                Toast.makeText(getContext(), toastMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        // The adapter is null when the no-pages message dialog was built, so no selection is saved
        // in that case.
        if (mListAdapter != null)
            mListAdapter.saveState(outState);
        outState.putString(ARGS_QUESTIONNAIRE_NAME, mTittle);
        outState.putString(ARGS_QUESTIONNAIRE_PAGE_NAME, mDisabledPage);
        outState.putString(ARGS_QUESTIONNAIRE_DOCUMENT_ID, mDocumentId);
        outState.putString(ARGS_QUESTIONNAIRE_CUREMT_SECTION_ID, mCurrentSectionId);
        outState.putInt(ARGS_QUESTIONNAIRE_CUREMT_SECTION_STEP_NUMBER, mStepNumber);
        super.onSaveInstanceState(outState);
    }
}
