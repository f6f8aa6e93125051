/*
 * Equipment inventory screen with no members of its own; all behaviour comes from BaseActivity
 * with EquipmentInventarizationActivityModel.
 */
package com.solroren.sw.SWE.pos.inventorization;

import com.solroren.sw.SWE.core.BaseActivity;

public class EquipmentInventarizationActivity extends BaseActivity<EquipmentInventarizationActivityModel> {

}
