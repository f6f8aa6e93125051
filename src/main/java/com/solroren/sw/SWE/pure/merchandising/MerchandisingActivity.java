/*
 * Specializes BaseActivity with the MerchandasingActivityModel type and adds no members of its
 * own.
 */
package com.solroren.sw.SWE.pure.merchandising;

import com.solroren.sw.SWE.core.BaseActivity;
import com.solroren.sw.SWE.pure.merchandising.model.MerchandasingActivityModel;

public class MerchandisingActivity extends BaseActivity<MerchandasingActivityModel> {


}
