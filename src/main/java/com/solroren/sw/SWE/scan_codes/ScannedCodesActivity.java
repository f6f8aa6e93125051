package com.solroren.sw.SWE.scan_codes;

import com.solroren.sw.SWE.core.BaseActivity;
import com.solroren.sw.SWE.scan_codes.model.ScannedCodesActivityModel;

/**
 * Activity showing the list of scanned codes
 */
public class ScannedCodesActivity extends BaseActivity<ScannedCodesActivityModel> {
}
