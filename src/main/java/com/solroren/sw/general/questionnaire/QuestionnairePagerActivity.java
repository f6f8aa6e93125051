/*
 * Presents a questionnaire as a pager of sections and keeps the ViewPager, the Next/Back buttons
 * and a toolbar section spinner in step with a SectionsNavigator, which holds the current
 * position. The QRModel comes from QRProviderFactory on first creation and from the saved bundle
 * after that, and onSaveInstanceState writes it back. While a refresh runs, the refresh listener
 * turns off paging and the buttons and puts the spinner into refresh mode, then restores all of it
 * and the previous focus. Final save goes through visit, validity and summary-rule checks and
 * dialogs before the action listener commits or discards the working sets. When NFC is enabled,
 * tag bytes are written into the focused EditText as a zero-padded decimal number.
 */
package com.solroren.sw.general.questionnaire;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.omeres.nfc.Nfc;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.content.db.DbContentFiles;
import com.solroren.sw.SWE.requests.db.DbRequestDeleteOutlet;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.distribution.DistributionFragment;
import com.solroren.sw.core.toolbar.ToolbarActivity;
import com.solroren.sw.general.questionnaire.db.DbQResponses;
import com.solroren.sw.general.questionnaire.summary_rules.RQDialog;
import com.solroren.sw.general.questionnaire.summary_rules.SummaryRulesDialog;
import com.solroren.sw.general.questionnaire.summary_rules.SummaryRulesInfoWrapper;
import com.solroren.sw.general.questionnaire.widgets.NonSwappableViewPager;

import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;

public class QuestionnairePagerActivity extends ToolbarActivity
		implements AdapterView.OnItemSelectedListener, View.OnClickListener,
		ViewPager.OnPageChangeListener, Nfc.OnMessageReceiveListener {

	/**
	 * Bundle key for the parcelled QRModel, so a recreated activity reuses the model in progress
	 * instead of asking the provider again.
	 */
	public static final String BUNLE_KEY_QRMODEL = "BUNLE_KEY_QRMODEL";
	/**
	 * Item ID of the save submenu; findItem uses it to set the submenu's show-as-action flag.
	 */
	public static final int SAVE_SUBMENU_KEY = 42;


	/**
	 * Callbacks around a section refresh; the navigator and the pager adapter both receive the
	 * same instance.
	 */
	public interface RefreshListener {
		void onRefreshStart();
		void onRefreshEnd();
	}

	/**
	 * Operations handed to the final dialogs so they can save, cancel or read the model.
	 */
	public interface OnActionListener {
		void save(boolean asDraft);
		void cancel();
		QRModel getQRModel();
	}

	private NonSwappableViewPager mViewPager;
	private Button mNext;
	private Button mBack;
	private SectionsNavigator mNavigator;
	private SectionsPagerAdapter mPagerAdapter;
	private Spinner mNavSpinner;
	private SectionNavSpinnerAdapter mNavSpinnerAdapter;
	private QRModel mQrModel;
	private Nfc mNfc;
	private PendingIntent mPendingIntent;

	/**
	 * Saves local responses for the current response ID. For merch-flagged intents it also commits
	 * the response and content-file working sets, then returns RESULT_OK and finishes.
	 */
	private OnActionListener mActionListener = new OnActionListener() {
		public void save(boolean asDraft) {
			DbQResponses.localSave(mNavigator.getQRModel().getResponseId(), asDraft);

			if (getIntent().getBooleanExtra("BUNDLE_KEY_QUESTIONNAIRE_MERCH", false)) {
				DbQResponses.saveWorkingSet();
				DbContentFiles.saveWorkingSet(null);
			}

			setResult(Activity.RESULT_OK);
			finish();
		}

		// Deletes the local working set. The merch case also deletes the response working set and
		// cancels content files, while other cases restore content files instead. Finishes without
		// setting a result.
		public void cancel() {
			DbQResponses.localDeleteWorkingSet();

			if (getIntent().getBooleanExtra("BUNDLE_KEY_QUESTIONNAIRE_MERCH", false)) {
				DbQResponses.deleteWorkingSet();
				DbContentFiles.cancelWorkingSet();
			} else {
				DbContentFiles.restoreWorkingSet();
			}

			finish();
		}

		public QRModel getQRModel() {
			return mNavigator.getQRModel();
		}
	};

	private RefreshListener mRefreshListener = new RefreshListener() {

		// View that had focus when the refresh started, so it can get focus back once the pages
		// are rebuilt.
		private View mCurrentFocus;

		public void onRefreshStart() {
			// Both callbacks post to the UI thread, so callers may invoke them from any thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCurrentFocus = getWindow().getCurrentFocus();
					// Recomputes the buttons from canMove, which checks page readiness and the
					// navigator's refreshing flag.
					setButtonsEnabled();
					mViewPager.setPagingEnabled(false);
					// Refresh mode shrinks the spinner to one item showing the current section,
					// with a progress view in its dropdown.
					mNavSpinnerAdapter.dataChanged(true);

				}
			});

		}

		public void onRefreshEnd() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setButtonsEnabled();
					mViewPager.setPagingEnabled(true);
					mNavSpinnerAdapter.dataChanged(false);
					// Selects the current position again, because the spinner held only one item
					// during the refresh.
					mNavSpinner.setSelection(mNavigator.getCurrentPos());
					// The pager is notified only once the current page is ready.
					if (mPagerAdapter.currentPageIsReady()) {
						mPagerAdapter.notifyDataSetChanged();
					}

					if (mCurrentFocus != null) {
						mCurrentFocus.requestFocus();
						// Puts the cursor at the end so typing continues after the existing text.
						if (mCurrentFocus instanceof EditText) {
							EditText editText = (EditText) (mCurrentFocus);
							editText.setSelection(editText.getText().length());
						}
					}
				}
			});
		}
	};

	@Override
	protected int getDrawerState(Bundle savedInstanceState) {
		return 1;
	}

	@Override
	protected void onCreateActivity(Bundle savedInstanceState) {
		View pagerView = getLayoutInflater().inflate(R.layout.svm_questionnaire_pager, null);
		mViewPager = (NonSwappableViewPager) pagerView.findViewById(R.id.svm_questionnaire_pager_pager);
		mNext = (Button) pagerView.findViewById(R.id.svm_questionnaire_pager_next);
		mBack = (Button) pagerView.findViewById(R.id.svm_questionnaire_pager_back);
		mNext.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mViewPager.addOnPageChangeListener(this);
		((FrameLayout) findViewById(R.id.activity_frame_layout)).addView(pagerView);

		// Creation with no saved state loads from the intent. Recreation reads the bundle, so
		// answers in progress survive a configuration change.
		mQrModel = (null == savedInstanceState)
				? QRProviderFactory.getQRProvider(getIntent()).getQRPair()
				: savedInstanceState.<QRModel>getParcelable(BUNLE_KEY_QRMODEL);
		// The navigator must exist before the adapter, the spinner and restoreFinalDialogs, which
		// all read from it.
		mNavigator = new SectionsNavigator(mQrModel, mRefreshListener);

		mPagerAdapter = new SectionsPagerAdapter(this, mNavigator, mRefreshListener);
		mViewPager.setAdapter(mPagerAdapter);
		// The position equals the navigator's, so if this dispatches onPageSelected, its guard
		// skips the body; that body touches mNavSpinner, which is still null here.
		mViewPager.setCurrentItem(mNavigator.getCurrentPos());
		initNavigationSpinner();
		setButtonsEnabled();
		mNavSpinner.setSelection(mNavigator.getCurrentPos());
		// Runs after the navigator exists, so restored dialogs get this instance's action listener
		// and the sections get their summary errors.
		restoreFinalDialogs();
		initNFC();

	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(BUNLE_KEY_QRMODEL, mQrModel);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final boolean isFromVisit = getIntent().getExtras().containsKey("BUNDLE_KEY_VISIT_ID");

        // The distribution action appears only in MARS mode, from a visit, and when the intent
        // marks distribution as available; its icon is tinted white.
        if (Preferences.getObj().B_MARS_MODE.get() && isFromVisit &&
                getIntent().getExtras().getBoolean("BUNDLE_KEY_DISTRIBUTION_AVAILABLE")) {
            Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable._ic_distribution_header));
            DrawableCompat.setTint(drawable, getResources().getColor(R.color._color_white));
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.ab_menu_distribution, Menu.NONE, R.string.label_distribution_title)
                    .setIcon(drawable), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }

		// From a visit, save is a submenu offering a final save or a draft save. Otherwise there
		// is one save item and no draft option.
		if (isFromVisit) {
			final SubMenu subMenu = menu
						.addSubMenu(Menu.NONE, SAVE_SUBMENU_KEY, Menu.NONE,
									R.string.target_activity_menu_save_visit)
						.setIcon(R.drawable._ic_ab_done);
			subMenu.add(Menu.NONE, R.id.ab_action_bar_save,
						Menu.NONE, R.string.target_activity_menu_save_visit);
			subMenu.add(Menu.NONE, R.id.ab_action_bar_save_as_draft,
						Menu.NONE, R.string.target_activity_menu_save_visit_as_draft);
			MenuItemCompat.setShowAsAction(menu.findItem(SAVE_SUBMENU_KEY),
										   MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		} else {
			MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.ab_action_bar_save,
													Menu.NONE, R.string.target_activity_menu_save_visit)
											   .setIcon(R.drawable._ic_ab_done),
										   MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// NFC is checked on each resume, and mNfc is created here if the preference or support was
		// absent at creation.
		if (getNfcStatus()) {
			if (mNfc == null) {
				initNFC();
			}
			mNfc.start(this, mPendingIntent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// mNfc exists only once NFC has been enabled and supported at a create or resume.
		if (mNfc != null) {
			mNfc.stop(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Tag intents arrive here because the pending intent relaunches this activity with
		// SINGLE_TOP.
		if (mNfc != null) {
			mNfc.newIntent(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Up navigation finishes only when onBackPress allows leaving without a prompt.
			case android.R.id.home:
				if (onBackPress()) {
					QuestionnairePagerActivity.this.finish();
				}
				break;
			case R.id.ab_action_bar_save: {
				// The focused field loses focus before anything is saved.
				View currentFocus = getWindow().getCurrentFocus();
				if (currentFocus != null) {
					currentFocus.clearFocus();
				}
				// Saves directly only when allowFinalSave returns true. Otherwise a dialog or the
				// section spinner takes over, and those dialogs call the listener themselves.
				if (allowFinalSave()) {
					mActionListener.save(false);
				}
				break;
			}
			case R.id.ab_action_bar_save_as_draft: {
				View currentFocus = getWindow().getCurrentFocus();
				if (currentFocus != null) {
					currentFocus.clearFocus();
				}
				// A draft save skips all visit, validity and summary checks.
				mActionListener.save(true);
				break;
			}

            case R.id.ab_menu_distribution:
                // Opens the distribution screen in BizActivity and passes the same activity ID as
                // an extra.
                Intent intent = BizActivity.getStartIntent(this, DistributionFragment.class, "act_Distribution");
                intent.putExtra("KEY_ACTIVITY_ID", "act_Distribution");
                startActivity(intent);
                break;

			default:
				return super.onOptionsItemSelected(item);

		}
		return true;
	}

	@Override
	protected boolean onBackPress() {
		// Ignore the discard questionnaire warning, if need to view it only
		boolean ignorantWarning = Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.get();
		// Outside view mode, it returns false and shows the discard prompt; the data is discarded
		// only if the user confirms.
		if (!ignorantWarning) {
			showWarningAlertDialog();
			return false;
		} else {
			/**
			 * if current delete request for outlet,
			 * we do not need to delete SVM
			 *
			 * @see DbRequestDeleteOutlet
			 */
			if (!DbRequestDeleteOutlet.isCurrentDeleteRequest()) {
				DbQResponses.deleteWorkingSet();
			}
			/**
			 * for cases other than outlet request questionnaire,
			 * need to rollback images changes
			 */
			if (!getIntent().getBooleanExtra("BUNDLE_KEY_OUTLET_REQUEST_QUESTIONNAIRE", false)) {
				DbContentFiles.cancelWorkingSet();
			}
			// True tells the caller it may finish.
			return true;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// A spinner pick moves the pager only when movement is allowed and the position differs;
		// onPageSelected then updates the navigator.
		if (canMove() && mNavigator.getCurrentPos() != position) {
			mViewPager.setCurrentItem(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.svm_questionnaire_pager_next:
				// The buttons are disabled at the first and last section, and ViewPager clamps any
				// index out of range.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				break;
			case R.id.svm_questionnaire_pager_back:
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
				break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The guard stops a second refresh when the spinner and the pager report the same position
		// to each other.
		if (position != mNavigator.getCurrentPos()) {
			mNavigator.setCurrentPos(position);
			mNavSpinner.setSelection(position);
			mPagerAdapter.refreshPager();
			setButtonsEnabled();
			hideKeyboard();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void initNavigationSpinner() {
		// The section spinner takes the place of the toolbar title.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		mNavSpinner = new Spinner(this, Spinner.MODE_DIALOG);
		mNavSpinnerAdapter = new SectionNavSpinnerAdapter(this, mNavigator);
		mNavSpinner.setAdapter(mNavSpinnerAdapter);
		mNavSpinner.setOnItemSelectedListener(this);
		mNavSpinner.setPrompt(mNavigator.getQRModel().getName());
		mNavSpinner.setBackgroundResource(R.color.transparent);
		mActivityToolbar.addView(mNavSpinner);
	}

	private void setButtonsEnabled() {
		mNext.setEnabled(canMove() && !mNavigator.isLastSection());
		mBack.setEnabled(canMove() && !mNavigator.isFirstSection());
	}

	/**
	 * Movement is blocked while the current page is still loading or the navigator is refreshing.
	 */
	private boolean canMove() {
		return mPagerAdapter.currentPageIsReady() && !mNavigator.isRefreshing();
	}

	/**
	 * After recreation, a SummaryRulesDialog found under its tag gets a new wrapper and this
	 * instance's listener, and its summary errors go back to the sections; RQDialog is reattached
	 * the same way.
	 */
	private void restoreFinalDialogs() {
		Fragment finalChecksCallbackFragment = getSupportFragmentManager()
			.findFragmentByTag("SummaryRulesDialog.TAG");
		//if summary error bad request result arrived
		if (finalChecksCallbackFragment != null) {
			SummaryRulesInfoWrapper fWrap = new SummaryRulesInfoWrapper(
				mNavigator.getQRModel().getQuestionnaireId());

			((SummaryRulesDialog) finalChecksCallbackFragment)
				.restore(fWrap, mNavigator.hasRandomSection(), mActionListener);
			mNavigator.distributeSummaryErrors(fWrap.getSummaryErrors());
		}
		RQDialog.restore(getSupportFragmentManager(), mActionListener);
	}

	private void hideKeyboard() {
		View fakeView = getCurrentFocus();
		if (null != fakeView) {
			InputMethodManager immgr = (InputMethodManager) getSystemService(
				QuestionnairePagerActivity.INPUT_METHOD_SERVICE);
			immgr.hideSoftInputFromWindow(fakeView.getWindowToken(), 0);
		}
	}

	/**
	 * Returns true only when every section has been visited and is valid, there is no summary info
	 * and there is no random section. Summary info shows SummaryRulesDialog, and a random section
	 * shows RQDialog. Otherwise it opens the section list, with a toast when some section has not
	 * been visited.
	 */
	private boolean allowFinalSave() {
		hideKeyboard();
		boolean allSectionsVisited = mNavigator.isAllSectionsVisited();
		if (allSectionsVisited && mNavigator.isAllSectionsValid()) {
			SummaryRulesInfoWrapper fWrap = new SummaryRulesInfoWrapper(
				mNavigator.getQRModel().getQuestionnaireId());

			if (fWrap.hasInfo()) {
				mNavigator.distributeSummaryErrors(fWrap.getSummaryErrors());
				DialogFragment dialog = SummaryRulesDialog
					.getInstance(fWrap, mNavigator.hasRandomSection(), mActionListener);
				dialog.show(getSupportFragmentManager(), "SummaryRulesDialog.TAG");
			} else {
				if (mNavigator.hasRandomSection()) {
					DialogFragment dialog = RQDialog.getInstance(mActionListener);
					dialog.show(getSupportFragmentManager(), "RQDialog.TAG");

				} else {
					return true;
				}
			}
		} else {
			// Opens the section dropdown, where unvisited sections show enabled names and invalid
			// ones show a marker, so the user can go to them.
			mNavSpinner.performClick();
			if (!allSectionsVisited) {
				Toast.makeText(this, R.string.label_questionnaires_pages_not_completed,
							   Toast.LENGTH_LONG).show();
			}
		}
		return false;
	}

	/**
	 * OK discards through the action listener's cancel; No just closes the dialog.
	 */
	private void showWarningAlertDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.c_msg_attention)
			.setMessage(R.string.svm_msg_has_unsaved_data)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setNegativeButton(android.R.string.no, null)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mActionListener.cancel();
				}
			}).create();
		alertDialog.show();
	}

	private void initNFC(){
		if (getNfcStatus()) {
			mNfc = new Nfc(this);
			mNfc.init();
			// The pending intent reopens this same class with SINGLE_TOP, so a scanned tag reaches
			// onNewIntent instead of starting a new instance.
			mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

			mNfc.setOnMessageReceiveListener(this);
		}
	}

	/**
	 * Return whether NFC reading is enabled in preferences and supported by the device
	 * @return NFC status
     */
	private boolean getNfcStatus(){
		return Preferences.getObj().B_INIT_NFC_READER_BUTTON.get() && Nfc.isSupported(this);
	}


	@Override
	public void onMessageReceive(Object message) {
		final View currentFocus;
		// When the table edit dialog is showing, its focused view gets the tag instead of the
		// activity's focused view.
		DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("Q_TABLE_EDIT_DIALOG_TAG");
		if (dialog != null && dialog.getDialog().isShowing()) {
			currentFocus = dialog.getDialog().getCurrentFocus();
		} else {
			currentFocus = getWindow().getCurrentFocus();
		}

		if (message != null && message instanceof byte[]) {
			byte[] msg = (byte[]) message;
			// The pad width is the decimal length of 2^(8·n). For 2 bytes that is 65536, width 5,
			// so bytes 0x01 0x02 become 258 padded to "00258".
			int maxLen = String.format("%.0f", Math.pow(2, msg.length * 8)).length();
			// tag bytes as unsigned number, left-padded with zeros to the maximum decimal length
			String nfcTag = StringUtils.leftPad(new BigInteger(1, msg).toString(), maxLen, "0");
			// The tag is dropped if the focused view is not an EditText.
			if (currentFocus != null && currentFocus instanceof EditText) {
				((EditText) currentFocus).setText(nfcTag);
			}
		}
	}

}
