/*
 * Five module modes; each ordinal() value follows the order in which they are listed.
 */
package com.solroren.sw.pluginApi.prefs;

public enum MobileModuleMode {SalesWorks, Builders, Supervisor, iOSSupervisor, iOSMerch}
