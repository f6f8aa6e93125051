/*
 * Gives access to four host services: synchronization, the main and settings boards, and location
 * tracking.
 */
package com.solroren.sw.pluginApi;

public interface IHost {

    ISynchronization getSynchronization();
    IMainBoardController getMainBoardController();
    ISettingsBoardController getSettingsBoardController();
    ILocationTracking getLocationTracking();
}
