/*
 * Drives a step-by-step visit screen flow inside one FrameLayout. The constructor turns the
 * outlet, transaction and visit flags into an ordered list of window ids, picks a start window and
 * shows it. Each window's model and view are built the first time that window is displayed, then
 * cached by window id and reused, so returning to a screen keeps its state. Forward and back moves
 * ask VisitValidator, which walks the same id list and skips windows whose rules fail against
 * models already cached here. destroy releases everything and must be the last call.
 */
package com.solroren.sw.SWE.visit.transactions;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.SWE.actionbarV5.ISWActionBar;
import com.solroren.sw.SWE.activity_model.VisitFlipperActivityModel;
import com.solroren.sw.SWE.biz.visit.Visit;
import com.solroren.sw.SWE.core.AbsModel;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.SWE.core.LeaksKiller;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.outlet_licenses.OutletLicenseHelper;

import gueei.binding.Binder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class VisitNavigator implements IVisitNavigator
{
    /**
     * Built with this navigator, so its rules read the id list and the cached models through
     * IVisitNavigator.
     */
    private VisitValidator mValidator = null;

    /**
     * Ordered window ids for this visit. The getter hands out this same list, and the validator
     * scans it for the next and previous steps.
     */
    protected final LinkedList<Integer> mActiveModelWindowsId;
    /**
     * Views and models are keyed by window id. Both maps are filled together in createView and
     * emptied only by destroy.
     */
    private final HashMap<Integer, View> mCachedViews;
    private final HashMap<Integer, AbsVisitModel> mCachedModels;
    private boolean skipFirstScreen = false;
    /**
     * Holds the id of the shown window, not its index in the list.
     */
    int mCurrentActiveModelWindow = 0;

    private FrameLayout mPageContainer;
    private VisitFlipperActivityModel.PageChangeCallBack mPageChangeCallBack;

    private BaseActionBarFrAct mActivity;

    private VisModelsDepHolder mDepHolder = new VisModelsDepHolder();

    public VisitNavigator(BaseActionBarFrAct activity, long ol_Id, eTransactions trans, FrameLayout pageContainer, VisitFlipperActivityModel.PageChangeCallBack pageChangeCallBack, long olCardId, boolean isNewVisit)
    {
        mActivity = activity;
        mPageContainer = pageContainer;
        mActiveModelWindowsId = new LinkedList<>();
        mValidator = new VisitValidator(ol_Id, this);

        // The list must be filled before the maps are sized and before calcStartScreen runs,
        // because calcStartScreen reads index 0 and throws on an empty list.
        List<Integer> windowsId = TransactionsToWindowsList.getWindowsList(ol_Id, trans, olCardId, isNewVisit);
        mActiveModelWindowsId.addAll(windowsId);

        mCachedViews = new HashMap<>(mActiveModelWindowsId.size());
        mCachedModels = new HashMap<>(mActiveModelWindowsId.size());
        // calcStartScreen may already display a window itself. The callback is assigned only after
        // the start window is shown, so neither of these initial displays fires onChanged.
        int startScreen = calcStartScreen(trans, isNewVisit, olCardId);
        setCurrentActiveModelWindow(startScreen);
        mPageChangeCallBack = pageChangeCallBack;
        if (skipFirstScreen)
        {
            moveNext();
        }
    }

    @Override
    public LinkedList<Integer> getActiveModelWindowsId()
    {
        return mActiveModelWindowsId;
    }

    @Override
    public int getCurrentActiveModelWindow()
    {
        return mCurrentActiveModelWindow;
    }

    @Override
    public void setCurrentActiveModelWindow(int currentActiveModelWindow)
    {
        // The id is stored before the view is built. When createView returns null, as for the
        // questionnaire id, which has no model class, the current id changes while the container
        // keeps the old view.
        mCurrentActiveModelWindow = currentActiveModelWindow;
        View view = createView(currentActiveModelWindow);
        if (view != null)
        {
            mPageContainer.removeAllViews();
            mPageContainer.addView(view);

            if (mPageChangeCallBack != null)
            {
                mPageChangeCallBack.onChanged();
            }
        }
    }

    @Override
    public AbsVisitModel getModelByWindowId(int modelWindowId)
    {
        // Returns null until the window has been displayed at least once, since models are only
        // created on display.
        return mCachedModels.get(modelWindowId);
    }

    @Override
    public boolean containsModelByWindowId(int modelWindowId)
    {
        return mCachedModels.containsKey(modelWindowId);
    }

    public AbsVisitModel getCurrentModel()
    {
        return mCachedModels.get(mCurrentActiveModelWindow);
    }

    public void destroy()
    {
        // Teardown runs in this order: the dependency holder first, then each model is destroyed
        // and each view is passed to LeaksKiller before its entry is removed. The holder is set to
        // null, so createView cannot run after this call.
        mDepHolder.destroy();
        mDepHolder = null;

        Iterator<Map.Entry<Integer, AbsVisitModel>> modelIterator = mCachedModels.entrySet().iterator();
        while (modelIterator.hasNext())
        {
            Map.Entry<Integer, AbsVisitModel> pairs = modelIterator.next();
            pairs.getValue().destroy();
            modelIterator.remove();
        }

        Iterator<Map.Entry<Integer, View>> viewIterator = mCachedViews.entrySet().iterator();
        while (viewIterator.hasNext())
        {
            Map.Entry<Integer, View> pairs = viewIterator.next();
            LeaksKiller.killReferences(pairs.getValue());
            viewIterator.remove();
        }

        mCachedViews.clear();
        mCachedModels.clear();
        mActiveModelWindowsId.clear();
        mActivity = null;
    }

    /**
     * On a cache miss the class comes from VisitValidator.getModelTypeById and is created through
     * its no-argument constructor. Model and view are cached before the action bar setup and
     * refresh run, so those steps already see the model through the navigator. Any failure during
     * creation is rethrown unchecked. Returns null when the id maps to no class.
     */
    private View createView(int modelWindowId)
    {
        View view = null;
        AbsVisitModel model = mCachedModels.get(modelWindowId);
        boolean justCreated = true;
        if (model == null)
        {
            try
            {
                Class<? extends AbsVisitModel> modelType = VisitValidator.getModelTypeById(modelWindowId);
                if (modelType != null)
                {
                    justCreated = true;
                    model = modelType.newInstance();
                    model.initVisitModel(mActivity);
                    // Binding models get a view that the Binder inflates and binds to the model;
                    // other models get a plain inflation with no parent.
                    if (model.useBinding())
                    {
                        Binder.InflateResult inflateResult = Binder.inflateView(mActivity, model.getLayoutId(), null, false);
                        view = Binder.bindView(mActivity, inflateResult, model);
                    } else
                    {
                        view = LayoutInflater.from(mActivity).inflate(model.getLayoutId(), null, false);
                    }
                    model.postInflatingInit(view);
                    mCachedModels.put(modelWindowId, model);
                    mCachedViews.put(modelWindowId, view);
                    initActionBar(model, view);
                    model.refresh();

                    mDepHolder.setCurrentModel(model);
                }
            } catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        } else
        {
            justCreated = false;
            view = mCachedViews.get(modelWindowId);
        }

        if (model != null)
        {
            // Tells the dependency holder whether the model was just built or is being shown
            // again.
            mDepHolder.handleStateChange(model, justCreated);
        }

        // Whatever action bar the activity currently holds receives onBackPressed before the
        // model's own action bar replaces it.
        ISWActionBar swActionBar = mActivity.getSWActionBar();
        if (swActionBar != null)
        {
            swActionBar.onBackPressed();
        }

        if (model != null)
        {
            mActivity.setActionBar(model.getActionBar());
        }

        return view;
    }

    public boolean hasNext()
    {
        return mValidator.hasNext(getCurrentActiveModelWindow());
    }

    public boolean hasPrev()
    {
        return mValidator.hasPrev(getCurrentActiveModelWindow());
    }

    public void moveNext()
    {
        // VISIT_WINDOW_NONE_ID means no later window passes validation, and the current screen
        // then stays.
        int nextModelId = mValidator.getNextModelId(getCurrentActiveModelWindow());
        if (nextModelId != VisitValidator.VISIT_WINDOW_NONE_ID)
            setCurrentActiveModelWindow(nextModelId);
    }

    public void movePrev()
    {
        int prevModelId = mValidator.getPrevModelId(getCurrentActiveModelWindow());
        if (prevModelId != VisitValidator.VISIT_WINDOW_NONE_ID)
            setCurrentActiveModelWindow(prevModelId);
    }

    /**
     * eOrderingEdit opens straight on the order window. eOrdering on an existing visit that passes
     * every check first shows the first listed window, which builds and caches its model, and then
     * returns the document window. The checks are: the visit is accessible, debts allow a sale and
     * the license allows an order. For the list [301, 302, 303] this shows 301, and the
     * constructor then shows 302. If any check fails, the case falls through to default and starts
     * on the first listed window.
     */
    private int calcStartScreen(eTransactions transaction, boolean isNewVisit, long olCardId)
    {
        int startWindow = mActiveModelWindowsId.get(0);
        switch (transaction)
        {
            case eOrderingEdit:
                startWindow = VisitValidator.ORDER_WINDOW_ID;
                skipFirstScreen = false;
                break;
            case eOrdering:
                Visit visit = Visit.getVisit(olCardId);

                if (!isNewVisit && !visit.isInaccessible() && DbDebts.canSale(visit.getOutletId(), visit.getCustId()))
                    if (new OutletLicenseHelper(visit.getOutletId()).canCreateOrder())
                    {
                        skipFirstScreen = false;
                        setCurrentActiveModelWindow(mActiveModelWindowsId.get(0));
                        startWindow = VisitValidator.DOCUMENT_PREF_WINDOW_ID;
                        break;
                    }
            default:
                startWindow = mActiveModelWindowsId.get(0);
                break;
        }

        return startWindow;
    }

    private void initActionBar(AbsModel model, View view)
    {
        // Only layouts that contain a view with id action_bar_widget get an action bar. That view
        // is cast to ISWActionBar and given to the model before onInitActionBar.
        View actionBarView = view.findViewById(R.id.action_bar_widget);
        if (actionBarView != null)
        {
            model.setActionBar((ISWActionBar) actionBarView);

            model.onInitActionBar();
        }
    }

}
