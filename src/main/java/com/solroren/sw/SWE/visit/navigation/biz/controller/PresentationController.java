/*
 * Reports whether the presentation page has data by deferring entirely to DbPresentation.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.sw.SWE.visit.navigation.presentation.DbPresentation;
import com.solroren.sw.corelib.controller.AbsController;

public class PresentationController extends AbsController {
    @Override
    public boolean hasData(ContentValues values) {
        return DbPresentation.hasDataForActivity();
    }
}
