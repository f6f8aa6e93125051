/*
 * Forwards log4j events to the Android Log class, picking the Log method from the event's level
 * and building the tag and the message with two separate layouts. When the event carries a
 * throwable, it is passed as a third argument so Log prints its stack trace. Levels outside the
 * six handled cases produce no output, close has nothing to release, and requiresLayout reports
 * that the message layout is needed.
 */
package com.solroren.sw.SWE.logger;

import android.util.Log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

class LogCatAppender extends AppenderSkeleton {

    /**
     * Formats each event into the Log tag; the message text comes from the inherited layout set
     * through setLayout.
     */
    private Layout mTagLayout;

    public LogCatAppender(Layout messageLayout, Layout tagLayout) {
        mTagLayout = tagLayout;
        setLayout(messageLayout);
    }

    public LogCatAppender(Layout layout) {
        // The default tag is the full logger category name, because %c has no precision specifier.
        this(layout, new PatternLayout("%c"));
    }

    public LogCatAppender() {
        // The default message layout is the message followed by a line separator.
        this(new PatternLayout("%m%n"));
    }

    @Override
    protected void append(final LoggingEvent event) {
        // Switches on the numeric level, so only the exact TRACE, DEBUG, INFO, WARN, ERROR and
        // FATAL values match; any other value, such as a custom level, falls through and the event
        // is dropped.
        switch (event.getLevel().toInt()) {
            case Level.TRACE_INT: {
                if (event.getThrowableInformation() != null) {
                    Log.v(mTagLayout.format(event), getLayout().format(event),
                            event.getThrowableInformation().getThrowable());
                } else {
                    Log.v(mTagLayout.format(event), getLayout().format(event));
                }
            } break;
            case Level.DEBUG_INT: {
                if (event.getThrowableInformation() != null) {
                    Log.d(mTagLayout.format(event), getLayout().format(event),
                            event.getThrowableInformation().getThrowable());
                } else {
                    Log.d(mTagLayout.format(event), getLayout().format(event));
                }
            } break;
            case Level.INFO_INT: {
                if (event.getThrowableInformation() != null) {
                    Log.i(mTagLayout.format(event), getLayout().format(event),
                            event.getThrowableInformation().getThrowable());
                } else {
                    Log.i(mTagLayout.format(event), getLayout().format(event));
                }
            } break;
            case Level.WARN_INT: {
                if (event.getThrowableInformation() != null) {
                    Log.w(mTagLayout.format(event), getLayout().format(event),
                            event.getThrowableInformation().getThrowable());
                } else {
                    Log.w(mTagLayout.format(event), getLayout().format(event));
                }
            } break;
            case Level.ERROR_INT: {
                if (event.getThrowableInformation() != null) {
                    Log.e(mTagLayout.format(event), getLayout().format(event),
                            event.getThrowableInformation().getThrowable());
                } else {
                    Log.e(mTagLayout.format(event), getLayout().format(event));
                }
            } break;
            // FATAL has no Log priority of its own, so it is reported through Log.wtf.
            case Level.FATAL_INT: {
                if (event.getThrowableInformation() != null) {
                    Log.wtf(mTagLayout.format(event), getLayout().format(event),
                            event.getThrowableInformation().getThrowable());
                } else {
                    Log.wtf(mTagLayout.format(event), getLayout().format(event));
                }
            } break;
        }
    }

    @Override
    public void close() {
    }

    @Override
    public boolean requiresLayout() {
        return true;
    }
}
