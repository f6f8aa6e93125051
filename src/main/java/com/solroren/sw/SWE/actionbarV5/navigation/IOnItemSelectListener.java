/*
 * Callback contract that receives the SmartMenuItem passed to onItemSelected.
 */
package com.solroren.sw.SWE.actionbarV5.navigation;

public interface IOnItemSelectListener
{
    public void onItemSelected(SmartMenuItem item);
}
