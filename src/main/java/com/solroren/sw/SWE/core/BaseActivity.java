/*
 * Hosts one AbsModel subclass, the one named by the type argument of the concrete subclass. On
 * creation it instantiates that model, registers it, initializes it and inflates its layout,
 * either bound through the binding library or with a plain LayoutInflater. Lifecycle, menu, touch,
 * back, activity-result and action-bar callbacks are then forwarded to the model. The activity
 * also hands out cursor loader ids and a lazily created loader helper, keeps a per-class registry
 * that models use to find each other, and writes NFC tag ids into the focused EditText.
 */
package com.solroren.sw.SWE.core;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.omeres.nfc.Nfc;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.utils.ActivityCursorLoaderHelper;

import gueei.binding.Binder;

import java.lang.reflect.ParameterizedType;
import java.math.BigInteger;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class BaseActivity <T extends AbsModel> extends BaseActionBarFrAct implements ICursorLoaderIDs, Nfc.OnMessageReceiveListener {
    private Nfc mNfc;

    private PendingIntent mPendingIntent;
    private BaseDialog mOpenedDilaog;
    private static final int START_CURSOR_LOADER_ID = 1;
    /**
     * Next id that getFreeCursorLoaderId hands out; it starts at 1 and is post-incremented on each
     * call.
     */
    private int mCurrentCursorLoaderId = START_CURSOR_LOADER_ID;

    /**
     * Root view of the activity
     */
    private View mRootView = null;

    /**
     * Model which is hosted by this ACtivity
     */
    private T mModel;

    /**
     * Models keyed by class. onCreateAct stores the hosted model under its own class, and
     * AbsVisitModel.getFlipperModel looks up VisitFlipperActivityModel here.
     */
    private final ConcurrentHashMap<Class<?>, AbsModel> mModels = new ConcurrentHashMap<Class<?>, AbsModel>(1);
    /**
     * Provide reference to specific class, not to erasure. See T
     */
    private final Class<T> mPersistentClass = (Class<T>) (((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);

    /**
     * When set, this listener takes over onPrepareOptionsMenu and the model's own handler is not
     * called.
     */
    private OnShowMenuNotifyListener mOnShowMenuNotifyListener;

    private ActivityCursorLoaderHelper mCursorLoader;

    @Override 
    protected void onCreateAct(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        /**Instantiate new model - the core component of internal binder*/
        View rootView;
        try {
            // The model class needs an accessible no-argument constructor. It is registered before
            // init and onCreate, so getModelForType already returns it while they run.
            mModel = mPersistentClass.newInstance();
            registerModel(mPersistentClass, mModel);
            mModel.init(this);
            mModel.onCreate(savedInstanceState);
        } catch (Exception ex) {
            // Any failure leaves mModel null and returns before a content view is set.
            ex.printStackTrace();
            mModel = null;
            return;
        }
        // The layout is bound to the model only when useBinding is true; otherwise it is inflated
        // without binding.
        if (mModel.useBinding()) {
            /**Inflating layout. Fields in layout are bind to the mModel on this stage*/
            final Binder.InflateResult inflatedComponents = Binder.inflateView(this, mModel.getLayoutId(), null, false);
            Binder.bindView(this, inflatedComponents, mModel);
            rootView = inflatedComponents.rootView;
        } else {
            final LayoutInflater inflater = LayoutInflater.from(this);
            View inflatedView = inflater.inflate(mModel.getLayoutId(), null, false);
            rootView = inflatedView;
        }
        // The model sees the root view before setContentView attaches it.
        mModel.postInflatingInit(rootView);
        setContentView(rootView);

        // Kept so that onDestroy can pass it to LeaksKiller.
        mRootView = rootView;
    }


    @Override 
    protected void onInitActionBar() {
        // The action bar is handed over first, so getActionBar is already non-null inside the
        // model's onInitActionBar.
        mModel.setActionBar(getSWActionBar());
        mModel.onInitActionBar();
    }

    @Override
    public void onSaveClick() {
        mModel.onSaveClick();
    }

    @Override
    public void onSaveAndSendClick() {
        mModel.onSaveAndSendClick();
    }

    @Override
    public void onSaveTemplateClick() {
        mModel.onSaveTemplateClick();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // AbsModel.onStart registers the content observers and onStop unregisters them, so they
        // are active only between start and stop.
        mModel.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        mModel.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mModel.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mModel.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mModel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The model writes into outState before super saves the view state.
        mModel.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity closes only if the model finishes it,
        // as AbsSettingsModel does.
        mModel.onBackPressed();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuits: if the model returns false, super is skipped and the event counts as
        // unhandled. The AbsModel default is true.
        return mModel.onTouchEvent(event) && super.onTouchEvent(event);
    }
    
    @Override
    protected void onDestroy() {
        Log.d("Finalize", this.getClass().getName() + " onDestroy() " + this.hashCode());

        // Teardown order: the loader helper is destroyed first, then the model's destroy
        // unregisters observers, releases cursors and cleans the action bar, and only then are the
        // references dropped.
        if (mCursorLoader != null) {
            mCursorLoader.destroy();
        }
        mModel.onDestroy();
        mModel = null;

        //remove possible circular links
        LeaksKiller.killReferences(mRootView);
        mRootView = null;

        mModels.clear();

        super.onDestroy();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The model gets the first chance, and super runs only if the model returns false.
        boolean res = mModel.onMenuItemSelected(featureId, item);
        if(!res)
            res = super.onMenuItemSelected(featureId, item);
        return res;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final boolean res;
        // While a listener is set, the menu is always reported as prepared.
        if (mOnShowMenuNotifyListener != null) {
            mOnShowMenuNotifyListener.onShowMenuNotify();
            res = true;
        } else {
            res = mModel.onPrepareOptionsMenu(menu);
        }
        return res;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        mModel.onOptionsMenuClosed(menu);
    }

    @Override
    protected void finalize() throws Throwable {
        Log.d("Finalize", this.getClass().getName() + " finalized: " + this.hashCode());
        super.finalize();
    }
    
    public interface OnShowMenuNotifyListener {
        void onShowMenuNotify();
    }
    
    public void setOnShowMenuListener(OnShowMenuNotifyListener onShowMenuNotifyListener) {
        mOnShowMenuNotifyListener = onShowMenuNotifyListener;
    }

    @Override
    public int getFreeCursorLoaderId(){
        // Wraps before the post-increment, so Integer.MAX_VALUE is never returned. Ids cycle
        // through 1 to MAX_VALUE-1, and after a wrap they can repeat earlier ones.
        if (Integer.MAX_VALUE == mCurrentCursorLoaderId) {
            mCurrentCursorLoaderId = START_CURSOR_LOADER_ID;
        }
        return mCurrentCursorLoaderId++;
    }

    @Override
    public ActivityCursorLoaderHelper getCursorLoader() {
        // Created on first request; onDestroy destroys it only if it was created.
        if (mCursorLoader == null) {
            mCursorLoader = new ActivityCursorLoaderHelper(this);
        }
        return mCursorLoader;
    }

    public void initStartNfcReader(){

        // Each call creates a new Nfc instance in place of any earlier one.
        mNfc = new Nfc(this);
        mNfc.init();
        // The intent targets this same activity class with FLAG_ACTIVITY_SINGLE_TOP, so a
        // discovered tag reaches onNewIntent of the running instance.
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        //listener for notification when message (NFC tag data) is received
        mNfc.setOnMessageReceiveListener(this);
        mNfc.start(this, mPendingIntent);
    }

    public void initStopNfcReader(){
        if (mNfc != null) {
            mNfc.stop(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Relies on mNfc having been created by initStartNfcReader. Nfc then reports the tag data
        // back through onMessageReceive.
        mNfc.newIntent(intent);
    }

    @Override
    public void onMessageReceive(Object result) {
        View currentFocus = null;
        // The target is the focused view inside the registered dialog while that dialog is
        // showing, and otherwise the window's focused view.
        if (mOpenedDilaog != null && mOpenedDilaog.isShowing()) {
            currentFocus = mOpenedDilaog.getCurrentFocus();
        }
        else {
            currentFocus = getWindow().getCurrentFocus();
        }
        //put the tag id as a zero-padded decimal number into the focused edit field
        if (result != null && result instanceof byte[]) {
            final byte[] message = (byte[]) result;
            if (message != null) {
                // Pads to the decimal digit count of 2^(8·length). For 4 bytes, 2^32 = 4294967296
                // gives 10 digits, so bytes 00 00 01 00 become the unsigned value 256 and then
                // "0000000256".
                int developmentRate = String.format("%.0f", Math.pow(2, message.length *8)).length();
                String nfcId = StringUtils.leftPad(new BigInteger(1, message).toString(), developmentRate, "0");
                // Focus on anything other than an EditText leaves the tag id unused.
                if (currentFocus != null && currentFocus instanceof EditText) {
                    ((EditText)currentFocus).setText(nfcId);
                }
            }
        }
    }

    public void setOpenedDialog(final BaseDialog sWDialog) {
        mOpenedDilaog = sWDialog;
    }

    public T getModel(){
        return mModel;
    }

    public void registerModel(Class<?> type, AbsModel model){
        // Replaces any model already registered under the same class.
        mModels.put(type, model);
    }

    public void unregisterModel(Class<?> type){
        mModels.remove(type);
    }

    public AbsModel getModelForType(Class<?> modelType){
       return mModels.get(modelType);
    }

}
