/*
 * Declares an activity with no members of its own, so all behaviour comes from BaseActivity typed
 * with AltClassificationActivityModel.
 */
package com.solroren.sw.SWE.visit.alt_classification;

import com.solroren.sw.SWE.core.BaseActivity;
import com.solroren.sw.SWE.visit.alt_classification.controller.AltClassificationActivityModel;

public class AltClassificationActivity extends BaseActivity<AltClassificationActivityModel> {
}
