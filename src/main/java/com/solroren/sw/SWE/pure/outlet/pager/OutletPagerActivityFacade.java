/*
 * Wires the outlet pager's notification-driven core: initializeController maps notification names
 * to the command classes run for them, initializeModel registers a data proxy for the outlet id
 * and recovery flag taken from the host activity's intent, and initializeView registers a mediator
 * around that activity. The public methods only send notifications, so startup, page startup, save
 * and cancel each reach their registered command. getContext must return an Activity, since the
 * model and view steps cast it.
 */
package com.solroren.sw.SWE.pure.outlet.pager;

import android.app.Activity;
import android.os.Bundle;

import com.solroren.sw.SWE.biz.pure.AndroidFacade;
import com.solroren.sw.SWE.pure.outlet.pager.abc.BundleExtraName;
import com.solroren.sw.SWE.pure.outlet.pager.abc.MediatorNames;
import com.solroren.sw.SWE.pure.outlet.pager.abc.NotificationNames;
import com.solroren.sw.SWE.pure.outlet.pager.abc.ProxyNames;
import com.solroren.sw.SWE.pure.outlet.pager.controller.CancelCmd;
import com.solroren.sw.SWE.pure.outlet.pager.controller.DataNotCheckedCmd;
import com.solroren.sw.SWE.pure.outlet.pager.controller.PageSelectedCmd;
import com.solroren.sw.SWE.pure.outlet.pager.controller.SaveCmd;
import com.solroren.sw.SWE.pure.outlet.pager.controller.StartupPagerCmd;
import com.solroren.sw.SWE.pure.outlet.pager.model.OutletPagerDataProxy;
import com.solroren.sw.SWE.pure.outlet.pager.view.OutletPagerActivityMediator;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.StartupOutletPageCmd;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageFragment;

public class OutletPagerActivityFacade extends AndroidFacade {

    @Override
    protected void initializeController() {
        super.initializeController();

        // Each notification name is paired with a command constructor reference; sending that name
        // runs the matching command.
        registerCommand(NotificationNames.STARTUP_PAGER,
                StartupPagerCmd::new);
        registerCommand(NotificationNames.STARTUP_OUTLET_PAGE,
                StartupOutletPageCmd::new);
        registerCommand(NotificationNames.PAGE_SELECTED,
                PageSelectedCmd::new);
        registerCommand(NotificationNames.FIRE_SAVE,
                SaveCmd::new);
        registerCommand(NotificationNames.FIRE_CANCEL,
                CancelCmd::new);
        registerCommand(NotificationNames.DATA_NOT_CHECKED, DataNotCheckedCmd::new);
    }

    @Override
    protected void initializeModel() {
        super.initializeModel();

        Bundle bundle = ((Activity)getContext()).getIntent().getExtras();
        // Bundle.getLong yields 0 when the key is missing, unlike the -1 default the activity uses
        // for the same key; getBoolean yields false.
        long Ol_Id = bundle.getLong(BundleExtraName.OL_ID);
        boolean recovery = bundle.getBoolean(BundleExtraName.RECOVERY);

        OutletPagerDataProxy outletPagerDataProxy = new OutletPagerDataProxy(
                ProxyNames.OUTLET_PAGER_DATA_PROXY, Ol_Id, recovery);
        registerProxy(outletPagerDataProxy);
    }

    @Override
    protected void initializeView() {
        super.initializeView();

        OutletPagerActivityMediator outletPagerActivityMediator = new OutletPagerActivityMediator(
                MediatorNames.OUTLET_PAGER, (Activity)getContext());
        registerMediator(outletPagerActivityMediator);
    }

    @Override
    public void startup() {
        // Passes the context as the notification body for StartupPagerCmd.
        sendNotification(NotificationNames.STARTUP_PAGER, getContext());
    }

    /**
     * Starting a single page goes through the STARTUP_OUTLET_PAGE command with the fragment as
     * body.
     */
    public void startup(OutletPageFragment fragment) {
        sendNotification(NotificationNames.STARTUP_OUTLET_PAGE, fragment);
    }

    public void save() {
        sendNotification(NotificationNames.FIRE_SAVE);
    }

    public void cancel() {
        sendNotification(NotificationNames.FIRE_CANCEL);
    }
}
