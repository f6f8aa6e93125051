package com.solroren.sw.SWE.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.omeres.nfc.Nfc;
import com.solroren.sw.SWE.actionbarV5.ISWActionBar;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.utils.ActivityCursorLoaderHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Model for binder. Basically, every class which views need to be bound with should override this class.
 * 
 */
public abstract class AbsModel {
    /**
     * Direction values.
     */
    public static final int DIRECTION_LEFT = -1;
    /**
     * Negative values mean moving back and positive values mean moving forward. DIRECTION_SAVE (0)
     * and DIRECTION_SAVE_AND_SEND (-2) are not steps, so checking the sign alone would treat -2 as
     * a move left.
     */
    public static final int DIRECTION_RIGHT = 1;
    /**
     * Constant for the case when no direction specified.
     */
    public static final int DIRECTION_SAVE = 0;
    /**
     * Save and exit from transaction
     */
    public static final int DIRECTION_SAVE_AND_SEND = -2;

    /**
     * Flag is the activity in the destroying state
     */
    private boolean mIsDestroing = false;

    private ISWActionBar mSWActionBar;

    /**
     * Returns an activity to work with
     */
    private WeakReference<FragmentActivity> mHostActivity = null;
    /**
     * Held weakly so that the model does not keep a destroyed activity alive. Returns null before
     * init() and after the activity has been collected.
     */
    protected FragmentActivity getHostActivity(){ return (mHostActivity != null) ? mHostActivity.get() : null; };

    /**
     * Returns layout ID associated with Model
     */
    abstract public int getLayoutId();

    /**
     * Initializes model
     * @param activity Activity that is hosting model
     */
    public void init(FragmentActivity activity){
        // Must run before any method that reaches the host activity. Until then getCursorLoader(),
        // getFreeCursorLoaderId() and the NFC calls have no activity to use.
        mHostActivity = new WeakReference<FragmentActivity>(activity);
    }

    /**
     * Requires the host to be a BaseActivity. The loader is created lazily and owned by the
     * activity, which destroys it in onDestroy.
     */
    public ActivityCursorLoaderHelper getCursorLoader() {
        return ((BaseActivity)mHostActivity.get()).getCursorLoader();
    }

    public int getFreeCursorLoaderId() {
        return ((BaseActivity)mHostActivity.get()).getFreeCursorLoaderId();
    }

    /**
     * Methods which invokes when view is hiding, can prevent hiding
     * @param direction one of DIRECTION_SAVE, DIRECTION_LEFT, DIRECTION_RIGHT
     * @return false if need prevent hiding
     */
    public boolean onViewHide(int direction){return true;}

    /**
     * Methods which invokes when view is showing, can prevent showing
     * @param direction one of DIRECTION_SAVE, DIRECTION_LEFT, DIRECTION_RIGHT
     * @return false if need prevent showing
     */
    public boolean onViewShow(int direction){return true;}

    /**
     * Called when the model's view is hidden or shown. Do nothing by default.
     */
    public void onViewHide()    {}
    public void onViewShow()    {}

    /**
     * Resumes Model after showing all activity.
     */
    public void resumeModel (){
        // Models override onResume/onPause. These public wrappers let outside callers trigger them
        // without widening the protected hooks.
        onResume();
    }

    /**
     * Pause Model after showing all activity.
     */
    public void pauseModel(){
        onPause();
    }
    
    
    /**
     * By default it does nothing. Must be overridden to handle special cases: picture taken, NFC etc.
     * @param requestCode requestCode parameter coming from {@link Activity#onActivityResult(int, int, Intent)}.
     * @param resultCode resultCode parameter coming from {@link Activity#onActivityResult(int, int, Intent)}.
     * @param data intent parameter coming from {@link Activity#onActivityResult(int, int, Intent)}.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){}

    /**
     * abstract class for handle model content observers inside model 
     * 
     */
    public abstract class ModelContentObserver extends ContentObserver {
        /**
         * Inner (non-static) class, so each observer holds a reference to its model. destroy()
         * clears the list, which drops those references.
         */
        protected final ContentResolver mContentResolver;

        public ModelContentObserver(ContentResolver cr, Handler handler) {
            super(handler);
            mContentResolver = cr;
        }

        /**
         * needs call from {@link AbsModel#registerContentObservers()} method to register it with correct (Uri, deep) combination
         */
        protected void register(){};

        /**
         * Always unregisters, even if register() was left as the default no-op.
         */
        protected void unregister() {
            mContentResolver.unregisterContentObserver(this);
        }
    }

    private final ArrayList<ModelContentObserver> mContentObserversList = new ArrayList<ModelContentObserver>(0);
    
    /**
     * Observers are registered on every onStart and unregistered on every onStop. An observer
     * added twice would be registered twice.
     */
    protected final void addObservers(ModelContentObserver observer){
        mContentObserversList.add(observer);
    }

    protected final void registerContentObservers() {
        for (ModelContentObserver observer : mContentObserversList) {
            observer.register();
        }
    }

    protected final void unregisterContentObservers() {
        for (ModelContentObserver observer : mContentObserversList) {
            observer.unregister();
        }
    }
	
    /**
     * Analog of the {@link Activity#onCreate(Bundle)}.
     * By default, it does nothing. Must be overridden.
     * @param savedInstanceState savedInstanceState parameter coming from {@link Activity#onCreate(Bundle)}.
     */
    protected void onCreate(Bundle savedInstanceState) {}

    /**
     * Analog of the  {@link Activity#onStart()}. Registers content observers.
     */
    protected void onStart(){
        // Pairs with onStop(). A subclass that overrides either must call super, or observers leak
        // or never fire.
        registerContentObservers();
    }

    /**
     * Analog of the  {@link Activity#onStop()}. Unregisters content observers.
     */
    protected void onStop(){
        unregisterContentObservers();
    }

    /**
     * Analog of the {@link Activity#onSaveInstanceState(Bundle)}. Does nothing by default.
     * @param outState outState parameter coming from {@link Activity#onSaveInstanceState(Bundle)}.
     */
    protected void onSaveInstanceState(Bundle outState){}

    protected void onBackPressed(){}

    /**
     * The activity calls its own touch handling only when this returns true. Returning false
     * consumes the event here.
     */
    public boolean onTouchEvent(MotionEvent event) { return true;}

    /**
     * Analog of the  {@link Activity#onPause()}. Does nothing by default.
     */
    protected void onPause(){}

    /**
     * Analog of the  {@link Activity#onResume()}. Does nothing by default.
     */
    protected void onResume(){}

    /**
     * Release all cursor collections use by model
     */
    protected void releaseCursorCollections() {}

    protected void onDestroy(){
        destroy();
    }

    protected boolean isDestroing() {
        return mIsDestroing;
    }
    
    /**
     * Uses the same "Finalize" tag as BaseActivity.onDestroy, so destroy and collection entries
     * can be matched in the log.
     */
    @Override
    protected void finalize() throws Throwable {
        Log.d("Finalize", getClass().getName() + " finalized: " + hashCode());
        super.finalize();
    }

    public void destroy() {
        // Observers are unregistered before the list is cleared. A later onStop then iterates an
        // empty list instead of unregistering twice.
        unregisterContentObservers();
        mContentObserversList.clear();

        // Set before the cursor collections are released, so code reached from
        // releaseCursorCollections() already sees isDestroing() as true.
        mIsDestroing = true;

        releaseCursorCollections();

        // The action bar is attached only through setActionBar, so a model that was never hosted
        // has none to clean.
        if (mSWActionBar != null) {
            mSWActionBar.cleanActionBar();
        }
    }

    /**
     * Analog of the  {@link Activity#onMenuItemSelected(int, MenuItem)}. By default, returns false.
     * Must be overridden.
     * @param featureId featureId parameter coming from {@link Activity#onMenuItemSelected(int, MenuItem)}.
     * @param item item parameter coming from {@link Activity#onMenuItemSelected(int, MenuItem)}.
     * @return true if event has been handled here. false otherwise.
     */
    public boolean onMenuItemSelected(int featureId, MenuItem item) {return false;}

    /**
     * Analog of the  {@link Activity#onCreateOptionsMenu(Menu)}. Must be overridden.
     * @param menu menu parameter coming from {@link Activity#onCreateOptionsMenu(Menu)}.
     * @return true if menu has been inflated here and it is visible (not empty). false otherwise.
     */
    public boolean onCreateOptionsMenu(Menu menu) {return true;}

    /**
     * Analog of the  {@link Activity#onPrepareOptionsMenu(Menu)}. Must be overridden.
     * @param menu menu parameter coming from {@link Activity#onPrepareOptionsMenu(Menu)}.
     * @return true if menu has been changed here. false otherwise.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {return false;}

    /**
     * Analog of the  {@link Activity#onOptionsMenuClosed(Menu)}. Must be overridden.
     * @param menu menu parameter coming from {@link Activity#onOptionsMenuClosed(Menu)}.
     */
    public void onOptionsMenuClosed(Menu menu) {}

    /**
     * Iterface needed for interconnection between activity and model. Sets action bar model
     * @param actionBarModel action bar model
     */
    public void setActionBar(ISWActionBar actionBarModel) {
        mSWActionBar = actionBarModel;
    }

    /**
     * Returns action bar model
     * @return action bar. if the model is not attached to some activity, it will return null
     */
    public ISWActionBar getActionBar() {
        return mSWActionBar;
    }

    /**
     * Called when the hosting activity initializes its action bar
     */
    public void onInitActionBar() {}

    /**
     * these three methods calls when user clicks corresponding menu items if activity derived from {@link BaseActionBarFrAct}
     */
    public void onSaveClick() {}
    public void onSaveAndSendClick() {}
    public void onSaveTemplateClick() {}

    /**
     * if return true then the layout is inflated and bound via {@link gueei.binding.Binder}, false - inflated by {@link android.view.LayoutInflater}
     * @return flag
     */
    public boolean useBinding() {
        return true;
    }

    /**
     * called after inflating view of activity
     * @param view - inflated view
     */
    public void postInflatingInit(View view) {}

    /**
     * Connect to NFC reader
     */
    public void initStartNfcReader(){
        ((BaseActivity)mHostActivity.get()).initStartNfcReader();
    }

    /**
     * Disconnect from  NFC reader
     */
    public void initStopNfcReader() {
        ((BaseActivity)mHostActivity.get()).initStopNfcReader();
    }

    /**
     * check whether the NFC reader button is enabled and this device supports NFC
     * @return true if both and false otherwise
     */
    public static boolean getNfcStatus(Activity activity) {
        // The preference is checked first. Nfc.isSupported is only queried when the button is
        // enabled.
        return Preferences.getObj().B_INIT_NFC_READER_BUTTON.get() && Nfc.isSupported(activity);
    }
}
