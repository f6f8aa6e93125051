/*
 * Hosts one comment-editing fragment, chosen by the mobile module mode stored in preferences.
 * Supervisor mode uses CommentFragment started with START_FROM_MENU, and SalesWorks mode uses
 * VisitCommentFragment. The mode read in onCreateActivity also chooses the toolbar title, the
 * value of getActivityNameId and the cast used when saving, so these places must stay in step.
 * Outside review mode a save action calls the fragment's saveComment, logs the save and closes the
 * activity, and each lifecycle step is logged under the Comment event.
 */
package com.solroren.sw.SWE.visit.navigation.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.comment.CommentFragment;

public class CommentActivity extends ToolbarActivity {
    public static final String BUNDLE_REVIEW_MODE = "BUNDLE_REVIEW_MODE";
    public static final String SESSION_ID = "SESSION_ID";
    private static final String COMMENT_FRAGMENT_TAG = "COMMENT_FRAGMENT_TAG";

    private Fragment    mFragment;
    private boolean     mIsReviewMode;

    MobileModuleMode mMMode;

    public static void start(Context context, boolean isReviewMode, String sessionId) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(BUNDLE_REVIEW_MODE, isReviewMode);
        // TextUtils.isEmpty skips both null and "", so the SESSION_ID extra is simply absent when
        // there is no session.
        if (!TextUtils.isEmpty(sessionId))
            intent.putExtra(SESSION_ID, sessionId);
        intent.putExtra(BUNDLE_REVIEW_MODE, isReviewMode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setContentView(R.layout.act_visit_comment);

        Intent intent = getIntent();
        // Either extra name switches on review mode, so callers that set "EXTRA_KEY_REVIEW_MODE"
        // get the same read-only screen. When neither extra is present the value is false.
        mIsReviewMode =   intent.getBooleanExtra(BUNDLE_REVIEW_MODE, false) ||
                intent.getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);

        Toolbar mToolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        mToolbar.setNavigationOnClickListener(view -> onBackPressed());

        // The mode is read once here and kept in a field, because getActivityNameId and
        // onOptionsItemSelected depend on it later.
        mMMode = Preferences.getObj().getMMMode();

        if (mMMode == MobileModuleMode.Supervisor){
            getSupportActionBar().setTitle(R.string.svm_event_execution_title_comment);
        } else if(mMMode == MobileModuleMode.SalesWorks){
            getSupportActionBar().setTitle(R.string.label_comment_title);
        }

        // The fragment is added only on first creation. After recreation the FragmentManager
        // restores it by itself, and adding it again would stack a second copy, so instead the
        // reference is found again by tag so that saving still reaches it.
        if (savedInstanceState == null) {
            if (mMMode == MobileModuleMode.Supervisor){
                Bundle bundle = new Bundle();
                bundle.putBoolean("START_FROM_MENU", true);
                mFragment = new CommentFragment();
                mFragment.setArguments(bundle);
            }
            else if(mMMode == MobileModuleMode.SalesWorks){
                mFragment = new VisitCommentFragment();
            }
            FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
            fTrans.add(R.id.comment_fragment_holder, mFragment, COMMENT_FRAGMENT_TAG);
            fTrans.commit();
        }
        else{
            mFragment = getSupportFragmentManager().findFragmentByTag(COMMENT_FRAGMENT_TAG);
        }

        Logger.log(Event.Comment, Activity.Create);
    }

    @Override
    public Integer getActivityNameId() {
        // For any mode other than these two, no title resource is returned.
        if(mMMode == MobileModuleMode.Supervisor){
            return R.string.svm_event_execution_title_comment;
        } else if(mMMode == MobileModuleMode.SalesWorks){
            return R.string.label_comment_title;
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(Event.Comment, Activity.Open);
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.Comment, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 0;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In review mode the save item is never added, so the save branch of onOptionsItemSelected
        // cannot be reached.
        if (!mIsReviewMode) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.ab_action_bar_save, Menu.NONE, R.string.visit_pref_menu_save)
                    .setIcon(R.drawable._ic_ab_done), MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.ab_action_bar_save) {
            // The cast must match the fragment class that onCreateActivity created for the same
            // mode.
            if(mMMode == MobileModuleMode.Supervisor){
                ((CommentFragment) mFragment).saveComment();
            } else if(mMMode == MobileModuleMode.SalesWorks){
                ((VisitCommentFragment) mFragment).saveComment();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        // This is reached only for the save item. The save is logged and the screen closed once
        // the mode branch above has run.
        Logger.log(Event.Comment, Activity.Save);
        this.finish();
        return true;
    }



    @Override
    protected void onPause() {
        super.onPause();

        // The keyboard is hidden when the activity pauses, so it does not stay open over the next
        // screen. With no focused view there is no window token to hide it from.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


}
