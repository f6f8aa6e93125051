/*
 * Static Android-style log helpers that forward each call to an SLF4J logger named by the tag. d,
 * i, w and e map to debug, info, warn and error.
 */
package com.solroren.swe.sync.utils;

import org.slf4j.LoggerFactory;

public class Log {
    public static final String LOGS_DIR = "/log";

    public static void d(String tag, String msg) {
        LoggerFactory.getLogger(tag).debug(msg);
    }

    public static void i(String tag, String msg) {
        LoggerFactory.getLogger(tag).info(msg);
    }
    
    public static void w(String tag, String msg) {
        LoggerFactory.getLogger(tag).warn(msg);
    }
    
    public static void e(String tag, String msg) {
        LoggerFactory.getLogger(tag).error(msg);
    }
    
    /**
     * The log text is the throwable's own message, so a throwable without a message logs null text
     * alongside its stack trace.
     */
    public static void e(String tag, Throwable throwable) {
        LoggerFactory.getLogger(tag).error(throwable.getMessage(), throwable);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        LoggerFactory.getLogger(tag).error(msg, throwable);
    }
}
