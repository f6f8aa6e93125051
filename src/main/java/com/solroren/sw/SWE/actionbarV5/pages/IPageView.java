/*
 * Contract an action bar page implements so the bar can show, hide, resize, retitle, refresh and
 * release it.
 */
package com.solroren.sw.SWE.actionbarV5.pages;

import android.view.View;

public interface IPageView {

	public void onShow(boolean pbRedraw);

	public boolean onHide();

	public void showHide();

	public void updateSize();

	public View getView();

	public void clean();

	public void setCapture(String pCapture);

	public void refreshNotifications();

	public void cleanActivity(int pActivityId);

}
