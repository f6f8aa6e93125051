/*
 * The class body adds nothing, so all behavior comes from BaseActivity parameterized with
 * AltClassificationActivityModel.
 */
package com.solroren.sw.SWE.visit.alt_classification;

import com.solroren.sw.SWE.core.BaseActivity;
import com.solroren.sw.SWE.visit.alt_classification.controller.AltClassificationActivityModel;

public class AltClassificationActivityOld extends BaseActivity<AltClassificationActivityModel> {
}
