/*
 * Holds broadcast action strings and an extra key shared by the content services; the class has
 * only constants and no behaviour.
 */
package com.solroren.sw.module.content.services;

public class FileContentManagerService {
    /**
     * Matched by the IntentFilter that FileContentBroadCastReceiver builds in its constructor.
     */
    public final static String ACTION_BROADCAST_CHANGE_CONTENT_FILE = "com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_CONTENT_FILE";
    public final static String ACTION_BROADCAST_CHANGE_FILE_MANAGER_ITEM = "com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_FILE_MANAGER_ITEM";
    public final static String BROADCAST_ACTION_TASK_ADDED = "com.solroren.sw.SWE.service.FileContentManagerService.BROADCAST_ACTION_TASK_ADDED";

    public static final String BROADCAST_ACTION_START_UPLOAD_FAILED_INFO_TIMER = "com.solroren.sw.SWE.service.FileContentManagerService.BROADCAST_ACTION_START_UPLOAD_FAILED_INFO_TIMER";
    public static final String BROADCAST_PARAM_CONTENT = "Content";
}
