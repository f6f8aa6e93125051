/*
 * Lists preference rows from a content provider and lets the user edit one value at a time.
 * onCreate queries the preferences URI into a managed cursor, hands that cursor to PreferencesList
 * and registers an observer that requeries it on every change notification. Clicking a row copies
 * its value into PrefValue, remembers its id in mSelectedId and raises the soft keyboard over the
 * edit field. OnPrefEdit then writes PrefValue back to that row's URI and hides the keyboard. init
 * must run before onCreate, because updatePreferences uses the PreferencesList that init creates.
 */
package com.solroren.sw.SWE.activity_model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.core.AbsModel;
import com.solroren.sw.SWE.db.units.DbPreferences;

import gueei.binding.Command;
import gueei.binding.Observable;
import gueei.binding.collections.TrackedCursorCollection;
import gueei.binding.cursor.RowModel;
import gueei.binding.cursor.StringField;
import gueei.binding.observables.StringObservable;

public class PreferencesActivityModel extends AbsModel {

    private static final String TAG = PreferencesActivityModel.class.getSimpleName();

    /**
     * Column order matters: PreferencesRowModel reads its fields by position, 0 for the id and 1
     * for the value, so reordering this array swaps what each field holds.
     */
    private static final String[] sProjection = {
            "Pref_Id",
            "PrefValue"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        updatePreferences();
        // The observer requeries the shared cursor on each change notification, so a value saved
        // by OnPrefEdit shows up in the list.
        addObservers(new ModelContentObserver(getHostActivity().getContentResolver(), mHandler) {

            @Override
            public void onChange(boolean selfChange) {
                mCursor.requery();
            }

            @Override
            protected void register() {
                // Passing false for notifyForDescendants means only notifications for exactly this
                // URI reach the observer, not those for URIs beneath it.
                mContentResolver.registerContentObserver(
                        DbPreferences.getUriPreferences(), false, this);
            }
        });
    }

    private EditText mEditTextField;

    @Override
    protected void onStart() {
        super.onStart();
        // Looked up here rather than in onCreate; ItemClickedCommand uses this field as the target
        // for the soft keyboard.
        mEditTextField = (EditText) getHostActivity().findViewById(R.id.prefedit);
    }

    private void updatePreferences() {
        Uri url = DbPreferences.getUriPreferences();
        // The cursor is kept in mCursor so the content observer can requery it later.
        mCursor = getHostActivity().managedQuery(url, sProjection, null, null, null);

        PreferencesList.setCursor(mCursor);
        PreferencesList.setContentObserverTrackingUri(getHostActivity(), url);
    }

    private Cursor mCursor = null;
    private Handler mHandler = new Handler();

    public final StringObservable PrefValue = new StringObservable("");

    public final Observable<Object> ClickedItem = new Observable<>(Object.class);

    public TrackedCursorCollection<PreferencesRowModel> PreferencesList;

    public final Command ItemClickedCommand = new Command() {

        @Override
        public void Invoke(View v, Object... arg) {
            // ClickedItem holds the row the list binding stored on click; while it is null the
            // command does nothing.
            final PreferencesRowModel rowModel = (PreferencesRowModel)ClickedItem.get();
            if (rowModel != null) {
                final PreferencesRowModel listRowModel = (PreferencesRowModel) ClickedItem.get();
                PrefValue.set(listRowModel.PreferencesValue.get());
                // The id arrives as text, so Long.valueOf parses it and throws
                // NumberFormatException if it is not a decimal number.
                mSelectedId = Long.valueOf(listRowModel.PreferencesId.get());
                final InputMethodManager inputManager = (InputMethodManager)
                        getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED opens the keyboard even though the edit field may not have focus.
                inputManager.showSoftInput(mEditTextField, InputMethodManager.SHOW_FORCED);
            }
        }
    };

    public final Command OnPrefEdit = new Command() {

        @Override
        public void Invoke(View v, Object... arg) {
            ContentValues values = new ContentValues();
            values.put("PrefValue", PrefValue.get());
            // Only the PrefValue column of the row at mSelectedId is rewritten.
            getHostActivity().getContentResolver().update(
                    DbPreferences.getUriPreference(mSelectedId), values, null, null);

            InputMethodManager inputManager = (InputMethodManager)
                    getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getHostActivity().getCurrentFocus().getWindowToken(), 0);
        }
    };

    /**
     * Stays null until a row has been clicked.
     */
    private Long mSelectedId;

    @Override
    public void init(FragmentActivity hostActivity) {
        super.init(hostActivity);
        PreferencesList = new TrackedCursorCollection<>(PreferencesRowModel.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_preferences;
    }

    @Override
    protected void onBackPressed() {
        getHostActivity().finish();
    }

    public static class PreferencesRowModel extends RowModel {
        /**
         * The index-based StringFields match the positions in sProjection.
         */
        public StringField PreferencesId = new StringField(0);
        public StringField PreferencesValue = new StringField(1);
    }
}
