/*
 * Hosts an ordered list of child models, named by class in MODELS_NAME_ARRAY, as pages of a
 * flipper, and builds each child only the first time its page is shown. init reads an optional
 * page name from the intent extras to choose the start position, fills DisplayingView with
 * placeholder views, then shows that page. The previous and next commands wrap around the list,
 * put the child's bound view into its slot, publish the index through DisplayingViewIndex and call
 * the child's onViewShow. mCachedModels and mViewModels grow together, so an index into one finds
 * the entry in the other; onDestroy destroys every child that was created.
 */
package com.solroren.sw.SWE.activity_model;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.ISWActionBar;
import com.solroren.sw.SWE.core.AbsModel;
import com.solroren.sw.SWE.core.BaseActivity;

import gueei.binding.Binder;
import gueei.binding.Command;
import gueei.binding.Observable;
import gueei.binding.observables.IntegerObservable;

import java.util.ArrayList;

public class DirectoryFlipperActivityModel extends AbsModel {

    /**
     * ArrayList of models:
     * """""""""""""""""""""""""""""""""""""""""""""""""""""""""""
     *                  ***** MUST BE *****
     * """""""""""""""""""""""""""""""""""""""""""""""""""""""""""
     * - added in sequence as it follows in flipper
     * - and pages(indicators) have the same sequence
     * """""""""""""""""""""""""""""""""""""""""""""""""""""""""""
      */
    public static final ArrayList<String> MODELS_NAME_ARRAY = new ArrayList<String>();
    /**
     * Intent extra holding a child class name; its value should match an entry of
     * MODELS_NAME_ARRAY, because the indexOf result becomes the position unchanged.
     */
    public static final String VIEW_NAME_KEY = "view_name";

    static {
        // With this single entry, next and previous both land on position 0: for next, 0 + 1 < 1
        // is false, and for previous, 0 - 1 >= 0 is false, so it wraps to size - 1 = 0.
        MODELS_NAME_ARRAY.add(SalePlansActivityModel.class.getName());
    }

    /**
     * Children in creation order; releaseViewModels nulls the slots but keeps the list size.
     */
    private final ArrayList<AbsModel> mViewModels = new ArrayList<AbsModel>();
    private int mCurrentViewPosition = 0;
    /**
     * Names of children already requested, in the same order as mViewModels; getView adds a name
     * before it tries to build the child.
     */
    private final ArrayList<String> mCachedModels = new ArrayList<String>();

    /**
     * Read once when the instance is built, so it reflects the list's size at that moment.
     */
    public final IntegerObservable IndicatorsCount = new IntegerObservable(MODELS_NAME_ARRAY.size());
    public final IntegerObservable DisplayingViewIndex = new IntegerObservable(0);
    public final Observable<View[]> DisplayingView = new Observable<>(View[].class);

    @Override
    public int getLayoutId() {
        return R.layout.act_directory_flipper;
    }

    @Override
    public void init(FragmentActivity activity) {
        super.init(activity);

        // Without extras the position stays 0.
        Bundle extras = getHostActivity().getIntent().getExtras();
        if (extras != null) {
            String viewName = extras.getString(VIEW_NAME_KEY);
            mCurrentViewPosition = MODELS_NAME_ARRAY.indexOf(viewName);
        }

        // The placeholder array must exist before showView writes into DisplayingView.get().
        initDefViews();
        // Unlike the prev and next paths, notifyModelShow is not called here, so the first child's
        // onViewShow does not run from init.
        showView();
    }

    @Override
    public void onSaveClick() {

    }

    @Override
    protected void onBackPressed() {
        getHostActivity().finish();
    }

    @Override
    protected void onDestroy() {
        releaseViewModels();
        super.onDestroy();
    }

    public final Command OnClickPrev = new Command() {
        @Override
        public void Invoke(View view, Object... args) {
            showPrevView();
        }
    };

    public final Command OnClickNext = new Command() {
        @Override
        public void Invoke(View view, Object... args) {
            showNextView();
        }
    };

    /**
     * Expects the current child to be created already, since getCachedModel returns null
     * otherwise.
     */
    public void resumeCurrentModel(){
        AbsModel viewModel = getCachedModel(MODELS_NAME_ARRAY.get(mCurrentViewPosition));
        viewModel.resumeModel();
    }

    /**
     * Linear search over the created children by runtime class name; returns null when that name
     * was never requested.
     */
    private AbsModel getCachedModel(String modelName) {
        AbsModel res = null;
        if (mCachedModels.contains(modelName)) {
            for (AbsModel viewModel : mViewModels) {
                if (viewModel.getClass().getName().equals(modelName)) {
                    res = viewModel;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * One plain View per page, so the flipper has a slot for each page before its child exists.
     */
    private void initDefViews() {
        int itemsCount = MODELS_NAME_ARRAY.size();
        View[] views = new View[itemsCount];
        for (int i = 0; i < itemsCount; i++) {
            views[i] = new View(getHostActivity());
        }
        DisplayingView.set(views);
    }

    private void showNextView() {
        if (mCurrentViewPosition + 1 < MODELS_NAME_ARRAY.size()) {
            mCurrentViewPosition++;
        } else {
            mCurrentViewPosition = 0;
        }
        showView();
        notifyModelShow();
    }

    private void showPrevView() {
        if (mCurrentViewPosition - 1 >= 0) {
            mCurrentViewPosition--;
        } else {
            mCurrentViewPosition = MODELS_NAME_ARRAY.size() - 1;
        }
        showView();
        notifyModelShow();
    }

    private void notifyModelShow() {
        AbsModel viewModel = getCachedModel(MODELS_NAME_ARRAY.get(mCurrentViewPosition));
        if (viewModel != null) {
            viewModel.onViewShow();
        }
    }

    /**
     * getView returns a view only when it first builds the child, so a slot is replaced once;
     * later visits keep the stored view and only move the index.
     */
    private void showView() {
        View currentView = getView(MODELS_NAME_ARRAY.get(mCurrentViewPosition));
        if (currentView != null) {
            DisplayingView.get()[mCurrentViewPosition] = currentView;
            DisplayingView.notifyChanged();
        }
        DisplayingViewIndex.set(mCurrentViewPosition);
    }

    /**
     * On the first request for a name, the child is built through its no-argument constructor,
     * initialized, inflated and bound, and its action bar is wired up. On every request, the
     * host's current action bar gets onBackPressed and is then replaced by the child's action bar.
     * A failed build prints the stack trace and returns null.
     */
    private View getView(String modelName) {
        View modelView = null;
        if (modelName != null) {
            if (!mCachedModels.contains(modelName)) {
                mCachedModels.add(modelName);
                try {
                    AbsModel viewModel = (AbsModel) Class.forName(modelName).newInstance();
                    mViewModels.add(viewModel);
                    viewModel.init(getHostActivity());
                    Binder.InflateResult tempTvResult = Binder.inflateView(getHostActivity(),
                            viewModel.getLayoutId(), null, false);
                    modelView = Binder.bindView(getHostActivity(), tempTvResult, viewModel);
                    viewModel.postInflatingInit(modelView);

                    initActionBar(viewModel, modelView);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The host activity must be a BaseActivity for these casts.
            ISWActionBar swActionBar = ((BaseActivity) getHostActivity()).getSWActionBar();
            if (swActionBar != null) {
                swActionBar.onBackPressed();
            }

            ((BaseActivity) getHostActivity()).setActionBar(
                    mViewModels.get(mCachedModels.indexOf(modelName)).getActionBar());

        }

        return modelView;
    }

    /**
     * Calls destroy on each child that is still present, then clears its slot.
     */
    private void releaseViewModels() {
        for (int i = 0; i < mViewModels.size(); i++) {
            AbsModel viewModel = mViewModels.get(i);
            if (viewModel != null) {
                viewModel.destroy();
            }
            mViewModels.set(i, null);
        }
    }

    /**
     * A child's action bar comes from a widget with id action_bar_widget in its layout, which must
     * implement ISWActionBar; without that widget the child gets no action bar and onInitActionBar
     * is not called.
     */
    private void initActionBar(AbsModel model, View view) {
        View contentView = view.findViewById(R.id.action_bar_widget);
        if (contentView != null) {
            model.setActionBar((ISWActionBar) contentView);
            model.onInitActionBar();
        }
    }
}
