/*
 * Base fragment for screens hosted by a BaseActionBarFrAct. On create it takes the host's action
 * bar and lets the subclass set it up through initActionBar. Back asks for confirmation while
 * DbVisit has unsaved data. Save runs setupModel, then canSave, then either saveModel or a dialog
 * built from getCantSaveMessage. Subclasses override these hooks; the defaults accept and do
 * nothing.
 */
package com.solroren.sw.builders.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.SWE.actionbarV5.ISWActionBar;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.builders.db.visit.DbVisit;
import com.solroren.sw.builders.ui.visit.VisitActivity;

public abstract class XFragment extends Fragment {

    private InputMethodManager mInputMethodManager;

    public ISWActionBar swActionBar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // The cast requires the host activity to be a BaseActionBarFrAct, or ClassCastException is
        // thrown.
        setActionBar(((BaseActionBarFrAct)getActivity()).getSWActionBar());
    }

    @Override
    public void onPause() {
        super.onPause();

        if (swActionBar!=null)
            swActionBar.onBackPressed();
    }

    public void setActionBar(ISWActionBar actionBar) {
        swActionBar = actionBar;

        // A null bar is stored but neither cleared nor initialised; otherwise it is cleared before
        // the subclass fills it.
        if (swActionBar!=null) {
            swActionBar.cleanActionBar();
            initActionBar();
        }
    }

    /**
     * Returning true tells the host, such as CommonActionBarFAct, that back was handled and the
     * activity must stay. The save dialog then decides whether to finish.
     */
    public boolean onBackPressed() {
        boolean result = DbVisit.hasUnsavedData();
        if (result)
            showSaveDialog();

        return result;
    }

    public boolean onSaveClick() {
        return canLeave();
    }

    public boolean canLeave() {

        setupModel();
        boolean result = canSave();
        if (result) {
            saveModel();
        } else
            showCantSaveDialog();

        return result;
    }

    public boolean canSave() {
        return true;
    }

    public void saveModel() {
    }

    public void setupModel() {
    }

    /**
     * Reached whenever canSave returns false, so a subclass that overrides canSave must override
     * this too.
     */
    public String getCantSaveMessage() {
        throw new RuntimeException("Method should be override in child class");
    }


    protected void showSaveDialog() {
        final MessageDialog dialog = new MessageDialog(getActivity(),
                Html.fromHtml(getString(R.string.bld_msg_exit)), false);
        dialog.setOnButton(R.string.label_yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only inside VisitActivity is the visit cancelled before finishing; other hosts
                // just finish.
                if (getActivity() instanceof VisitActivity)
                    DbVisit.cancelVisit();
                getActivity().finish();
                dialog.dismiss();
            }
        });
        dialog.setCancelButton(R.string.label_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    protected void showCantSaveDialog() {
        View focusedView = getActivity().getCurrentFocus();
        // The keyboard is hidden only when some view has focus, since that view supplies the
        // window token.
        if (focusedView != null)
            mInputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        final MessageDialog dialog = new MessageDialog(getActivity(),
                Html.fromHtml(getCantSaveMessage()), true);

        dialog.setTitle(R.string.bld_required_fields);
        dialog.show();
    }

    protected boolean assignActionBarToChildFragment(String tag) {
        boolean result = false;
        // The child found under the tag must be an XFragment. Without a match nothing changes and
        // false is returned.
        XFragment fc = (XFragment) getChildFragmentManager().findFragmentByTag(tag);
        if (fc != null) {
            fc.setActionBar(swActionBar);
            result = true;
        }
        return result;
    }

    protected abstract void initActionBar();
}
