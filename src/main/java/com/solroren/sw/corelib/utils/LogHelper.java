/*
 * Debug logging helpers that write at error level under tags prefixed "MyF___", optionally adding
 * the current thread's ID. Every call passes through printLog, which logs only while IS_DEBUG is
 * true; it starts false and nothing here changes it.
 */
package com.solroren.sw.corelib.utils;

import com.solroren.sw.logback.Log;

public class LogHelper {

    private static boolean IS_DEBUG = false;

    public static void printLog(String tag, String string){
        if(IS_DEBUG){
            Log.e("MyF___" + tag, string);
        }
    }

    public static void printLog(String string){
        printLog("TEST", string);
    }

    public static void printLogThread(String title, String string){
        String thread = "ThreadId: " + Thread.currentThread().getId() + " ";
        LogHelper.printLog(title, thread + string);
    }

    public static void printLogThread(String string){
        printLogThread("TEST", string);
    }
}
