/*
 * Empty activity subclass that exposes only a request code constant.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising;

import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;

public class MerchStandardActivity extends BizActivity {
        public static final int REQUEST_CODE = 1;
}
