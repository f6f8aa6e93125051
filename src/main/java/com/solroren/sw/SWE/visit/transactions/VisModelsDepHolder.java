/*
 * Tracks which visit screen models hold stale data after database table changes. The constructor
 * creates one change listener per EChangeCode and registers it with the database engine under that
 * code's tag. destroy unregisters the same listener instances and clears the marks. When a tag
 * fires, change marks each model class that depends on the table, except the class of the current
 * model. handleStateChange is called as a model becomes current: it records the model and, if its
 * class was marked, clears the mark and refreshes it unless it was just created.
 */
package com.solroren.sw.SWE.visit.transactions;

import android.util.Log;

import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.SWE.visit.distribution.DistributionActivityModel;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefActivityModel;
import com.solroren.sw.SWE.visit.order.OrderActivityModel;
import com.solroren.sw.SWE.visit.order_total.OrderTotalActivityModel;
import com.solroren.sw.SWE.visit.pre_order.PreOrderTotalActivityModel;
import com.solroren.sw.SWE.visit.pricing.PricingBonusOrderingActivityModel;
import com.solroren.sw.SWE.visit.task.OutletTasksActivityModel;
import com.solroren.sw.SWE.visit.visit_pref.VisitPrefActivityModel;
import com.solroren.sw.db.DbEngineProvider;

import java.util.LinkedHashSet;
import java.util.Set;

import ra.dbengine.interfaces.ChangeListener;

//This class initializes and holds all listeners and IDs for models updating
public class VisModelsDepHolder {

    /**
     * Each constant pairs a table tag with the model classes whose data come from that table; a
     * class may depend on several tags, e.g. OrderActivityModel appears under six of the eight.
     */
    public enum EChangeCode {
        eCardHChange("tblOutletCardH", new Class<?>[]{VisitPrefActivityModel.class,
                OrderActivityModel.class, OrderTotalActivityModel.class, DistributionActivityModel.class}),
        eDistributionChange("tblOutletDistribution", new Class<?>[]{DistributionActivityModel.class,
                OrderActivityModel.class}),
        eFacingChange("tblOutletFacing", new Class<?>[]{DistributionActivityModel.class,
                OrderActivityModel.class}),
        eOrderHChange("tblOutletOrderH", new Class<?>[]{
                OrderActivityModel.class, OrderTotalActivityModel.class,
                DocumentPrefActivityModel.class, PricingBonusOrderingActivityModel.class}),
        eOrderDChange("tblOutletOrderD", new Class<?>[]{OrderActivityModel.class,
                OrderTotalActivityModel.class, PreOrderTotalActivityModel.class}),
        eOutletsBonusesChange("tblOutletBonuses_E", new Class<?>[]{PricingBonusOrderingActivityModel.class}),
        ePreOrderChange("tblPreOrderD_E", new Class<?>[]{OrderActivityModel.class, OrderTotalActivityModel.class}),
        eOutletTask("tblOutletTaskTemplates_EE", new Class<?>[]{OutletTasksActivityModel.class});

        public final String tag;
        /**
         * Compared against models' runtime classes in change and handleStateChange.
         */
        public final Class<?>[] dependentWindows;

        EChangeCode(String tag, Class<?>[] dependentWindows) {
            this.tag = tag;
            this.dependentWindows = dependentWindows;
        }
    }

    /**
     * Model classes waiting for a refresh; a set, so repeated changes mark a class only once until
     * it is refreshed.
     */
    private Set<Class<?>> mActivitiesChangeState;

    /**
     * Kept in fields so destroy can unregister the exact instances registered in the constructor.
     */
    private ChangeListener outletBonusesListener;
    private ChangeListener cardHListener;
    private ChangeListener distributionListener;
    private ChangeListener facingListener;
    private ChangeListener orderHListener;
    private ChangeListener orderDListener;
    private ChangeListener preOrderListener;
    private ChangeListener outletTasksListener;

    /**
     * Set by setCurrentModel and handleStateChange; change marks nothing while it is null.
     */
    private AbsVisitModel mCurrentModel;

    public VisModelsDepHolder() {
        mActivitiesChangeState = new LinkedHashSet<Class<?>>();

        // Each listener logs the changed object and forwards its EChangeCode to change.
        outletBonusesListener = new ChangeListener() {
            @Override
            public void onChanged(Object o) {
                Log.i("CHANGE outletBonusesListener", " -- " + o);
                change(EChangeCode.eOutletsBonusesChange);
            }
        };

        cardHListener = new ChangeListener() {
            @Override
            public void onChanged(Object o) {
                Log.i("CHANGE cardHListener", " -- " + o);
                change(EChangeCode.eCardHChange);
            }
        };
        distributionListener = new ChangeListener() {
            @Override
            public void onChanged(Object o) {
                Log.i("CHANGE distributionListener", " -- " + o);
                change(EChangeCode.eDistributionChange);
            }
        };
        facingListener = new ChangeListener() {
            @Override
            public void onChanged(Object o) {
                Log.i("CHANGE facingListener", " -- " + o);
                change(EChangeCode.eFacingChange);
            }
        };

        orderHListener = new ChangeListener() {
            @Override
            public void onChanged(Object o) {
                Log.i("CHANGE orderHListener", " -- " + o);
                change(EChangeCode.eOrderHChange);
            }
        };
        orderDListener = new ChangeListener() {
            @Override
            public void onChanged(Object o) {
                Log.i("CHANGE orderDListener", " -- " + o);
                change(EChangeCode.eOrderDChange);
            }
        };
        preOrderListener = new ChangeListener() {
            @Override
            public void onChanged(Object o) {
                Log.i("CHANGE orderDListener", " -- " + o);
                change(EChangeCode.ePreOrderChange);
            }
        };
        outletTasksListener = new ChangeListener() {
            @Override
            public void onChanged(Object o) {
                Log.i("CHANGE tasksListener", " -- " + o);
                change(EChangeCode.eOutletTask);
            }
        };

        // register listeners
        DbEngineProvider.getDbEngine().registerTagChangeListener(new String[]{EChangeCode.eCardHChange.tag}, cardHListener);
        // Each tag is registered with its own listener, so a change to one table marks only that
        // code's dependents.
        DbEngineProvider.getDbEngine().registerTagChangeListener(new String[]{EChangeCode.eDistributionChange.tag}, distributionListener);
        DbEngineProvider.getDbEngine().registerTagChangeListener(new String[]{EChangeCode.eFacingChange.tag}, facingListener);
        DbEngineProvider.getDbEngine().registerTagChangeListener(new String[]{EChangeCode.eOrderHChange.tag}, orderHListener);
        DbEngineProvider.getDbEngine().registerTagChangeListener(new String[]{EChangeCode.eOrderDChange.tag}, orderDListener);
        DbEngineProvider.getDbEngine().registerTagChangeListener(new String[]{EChangeCode.eOutletsBonusesChange.tag}, outletBonusesListener);
        DbEngineProvider.getDbEngine().registerTagChangeListener(new String[]{EChangeCode.ePreOrderChange.tag}, preOrderListener);
        DbEngineProvider.getDbEngine().registerTagChangeListener(new String[]{EChangeCode.eOutletTask.tag}, outletTasksListener);

    }

    /**
     * Must mirror the registrations in the constructor tag for tag, since each unregister call
     * names the same tag and listener instance.
     */
    public void destroy() {
        // remove listeners
        DbEngineProvider.getDbEngine().unRegisterTagChangeListener(new String[]{EChangeCode.eCardHChange.tag}, cardHListener);
        DbEngineProvider.getDbEngine().unRegisterTagChangeListener(new String[]{EChangeCode.eDistributionChange.tag}, distributionListener);
        DbEngineProvider.getDbEngine().unRegisterTagChangeListener(new String[]{EChangeCode.eFacingChange.tag}, facingListener);
        DbEngineProvider.getDbEngine().unRegisterTagChangeListener(new String[]{EChangeCode.eOrderHChange.tag}, orderHListener);
        DbEngineProvider.getDbEngine().unRegisterTagChangeListener(new String[]{EChangeCode.eOrderDChange.tag}, orderDListener);
        DbEngineProvider.getDbEngine().unRegisterTagChangeListener(new String[]{EChangeCode.eOutletsBonusesChange.tag}, outletBonusesListener);
        DbEngineProvider.getDbEngine().unRegisterTagChangeListener(new String[]{EChangeCode.ePreOrderChange.tag}, preOrderListener);
        DbEngineProvider.getDbEngine().unRegisterTagChangeListener(new String[]{EChangeCode.eOutletTask.tag}, outletTasksListener);

        // Pending marks are dropped too, so a later handleStateChange on this holder refreshes
        // nothing.
        mActivitiesChangeState.clear();
    }

    /**
     * Only records the model; unlike handleStateChange it neither clears a mark nor refreshes.
     */
    public void setCurrentModel(AbsVisitModel model) {
        mCurrentModel = model;
    }

    public void handleStateChange(AbsVisitModel model, boolean justCreated) {
        mCurrentModel = model;
        // Example: order lines change while the distribution screen is current, marking
        // OrderActivityModel among others; when that model becomes current again with justCreated
        // false, its mark is removed and refresh runs once.
        if (mActivitiesChangeState.contains(model.getClass())) {
            mActivitiesChangeState.remove(model.getClass());
            // With justCreated true the mark is still cleared, but refresh is not called.
            if (!justCreated) {
                model.refresh();
            }
        }
    }

    private void change(EChangeCode flag) {
        // With no current model the change is only logged: the loop below marks nothing.
        if (mCurrentModel == null) {
            Log.d(getClass().getSimpleName(), "mCurrentModel == NULL");
        }
        for (int i = 0; i < flag.dependentWindows.length; i++) {
            // Classes are compared exactly, as in handleStateChange, so a subclass of a listed
            // model is neither skipped here nor matched there.
            if (mCurrentModel != null)
                if (!flag.dependentWindows[i].equals(mCurrentModel.getClass()))
                    mActivitiesChangeState.add(flag.dependentWindows[i]);
        }
    }
}
