/*
 * Combines the content, pricing and promo controllers into one. Save and cancel concatenate each
 * child's queries in list order. hasData and getCheckRule throw, so only the SQL methods may be
 * called.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.sw.SWE.db.units.Pricing.DbOutletContract;
import com.solroren.sw.corelib.controller.Controller;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.module.content.db.DbContentFiles;

import java.util.ArrayList;
import java.util.List;

public class CommonController implements Controller {
    /**
     * Filled by an instance initializer of an anonymous ArrayList subclass. The order set here
     * (content, pricing, promo) is the order of the combined SQL.
     */
    private ArrayList<Controller> mControllerList = new ArrayList<Controller>() {
        {
            add(new DbContentFiles.ContentController());
            add(new DbOutletContract.PricingController());
            add(new PromoController());
        }
    };

    @Override
    public boolean hasData(ContentValues values) {
        throw new RuntimeException("Not implemented. Do not use");
    }

    @Override
    public List<String> getSQLtoSave(ContentValues values) {
        ArrayList<String> sql = new ArrayList<>();
        // Each child receives the same ContentValues, and its queries are appended after those of
        // the previous child.
        for (Controller controller : mControllerList) {
            sql.addAll(controller.getSQLtoSave(values));
        }
        return sql;
    }

    @Override
    public List<String> getSQLtoCancel(ContentValues values) {
        ArrayList<String> sql = new ArrayList<>();
        for (Controller controller : mControllerList) {
            sql.addAll(controller.getSQLtoCancel(values));
        }
        return sql;
    }

    @Override
    public List<DbActivityCheckRule.CheckRuleModel> getCheckRule(ContentValues values) {
        throw new RuntimeException("Not implemented. Do not use");
    }

}
