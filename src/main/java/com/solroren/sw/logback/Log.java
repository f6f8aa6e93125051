/*
 * Static logging facade with Android Log-style method names that passes each call to the SLF4J
 * logger named by the tag. init rebuilds the Logback setup at runtime. It reads an optional JSON
 * Config with Gson, stops the current logger context, fills the placeholders of the LOGBACK_XML
 * template and hands the result to a JoranConfigurator. The resulting setup logs to Logcat and to
 * a file under the app's files/log directory that rolls over daily. Calls made before init use
 * whatever Logback configuration was active at that time.
 */
package com.solroren.sw.logback;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;

import org.slf4j.LoggerFactory;

public class Log {

    /**
     * Matches the last part of the log directory path used in LOGBACK_XML.
     */
    public static final String LOGS_DIR = "/log";

    public static void d(String tag, String msg) {
        LoggerFactory.getLogger(tag).debug(msg);
    }

    public static void d(String tag, String msg, Throwable thr) {
        LoggerFactory.getLogger(tag).debug(msg, thr);
    }

    public static void i(String tag, String msg) {
        LoggerFactory.getLogger(tag).info(msg);
    }

    public static void w(String tag, String msg) {
        LoggerFactory.getLogger(tag).warn(msg);
    }

    public static void w(String tag, String msg, Throwable thr) {
        LoggerFactory.getLogger(tag).warn(msg, thr);
    }

    public static void e(String tag, String msg) {
        LoggerFactory.getLogger(tag).error(msg);
    }

    /**
     * Uses the throwable's message as the log text, which may be null; the full throwable is still
     * passed on for its stack trace.
     */
    public static void e(String tag, Throwable thr) {
        LoggerFactory.getLogger(tag).error(thr.getMessage(), thr);
    }

    public static void e(String tag, String msg, Throwable thr) {
        LoggerFactory.getLogger(tag).error(msg, thr);
    }

    /**
     * Logs at error level, the same as e(tag, msg).
     */
    public static void wtf(String tag, String msg) {
        LoggerFactory.getLogger(tag).error(msg);
    }

    public static String getStackTraceString(Throwable thr) {
        return android.util.Log.getStackTraceString(thr);
    }

    /**
     * A null config, or JSON that Gson fails to parse, keeps the defaults: WARN level, 7 days of
     * history, a 100 MB cap and plain txt archives. Keys missing from the JSON keep their field
     * defaults, because Gson fills a Config built with its no-argument constructor.
     */
    public static void init(String appPackage, String config) {
        Config cfg = new Config();

        if (config != null)
            try {
                cfg = new Gson().fromJson(config, Config.class);
            } catch (Exception e) {
                //do nothing
            }

        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Stopping the context resets its existing appenders and loggers, so the new configuration
        // replaces the old setup instead of adding to it.
        context.stop();
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(context);
        // String.replace swaps every occurrence, so both uses of the package placeholder in the
        // file paths are filled.
        String configStr = LOGBACK_XML
                .replace("[appPackageName]", appPackage)
                .replace("[logLevel]", cfg.getLogLevel())
                .replace("[maxHistory]", String.valueOf(cfg.maxHistoryDays))
                .replace("[totalSize]", String.valueOf(cfg.totalSizeMb))
                .replace("[rotatedLogExtension]", cfg.getLogExtension());

        ByteArrayInputStream configFile = new ByteArrayInputStream(configStr.getBytes());
        try {
            // A JoranException is only printed to standard error and not rethrown, so init returns
            // normally either way.
            configurator.doConfigure(configFile);
        } catch (JoranException e) {
            e.printStackTrace();
        }
    }

    private static class Config {

        /**
         * Level names in canonical upper case, used to normalise the configured level.
         */
        private static final String[] POSSIBLE_LOG_LEVELS  = new String[]{
                Level.OFF.toString(),
                Level.ERROR.toString(),
                Level.WARN.toString(),
                Level.INFO.toString(),
                Level.DEBUG.toString(),
                Level.TRACE.toString(),
                Level.ALL.toString(),
        };

        String logLevel = Level.WARN.toString();
        int maxHistoryDays = 7;
        int totalSizeMb = 100; //100 MB default
        boolean zipOlderFiles = false;

        /**
         * Matches ignoring case, so "debug" yields "DEBUG". An unknown value such as "verbose", or
         * a null, falls back to WARN.
         */
        String getLogLevel() {
            String level = null;

            for (String l : POSSIBLE_LOG_LEVELS) {
                if (l.equalsIgnoreCase(logLevel)) {
                    level = l;
                    break;
                }
            }

            return level != null ? level : Level.WARN.toString();
        }

        /**
         * A zip extension makes Logback's time-based rolling policy compress each rolled-over
         * file; txt leaves them uncompressed.
         */
        String getLogExtension() {
            return zipOlderFiles ? "zip" : "txt";
        }

    }

    /**
     * init replaces the placeholders in square brackets. maxHistory counts rolled-over periods,
     * which are days because the file name pattern uses a daily date. totalSizeCap limits all
     * archives together. Old archives are removed at start-up because cleanHistoryOnStart is set.
     */
    static final String LOGBACK_XML = "" +
            "\t<configuration debug=\"true\">\n" +
            "\t    <conversionRule conversionWord=\"stack\" converterClass=\"net.logstash.logback.stacktrace.ShortenedThrowableConverter\" />\n" +
            "\t    <contextName>SWE App</contextName>\n" +
            "\t    <timestamp key=\"byDate\" datePattern=\"yyyyMMdd\"/>\n" +
            "\n" +
            "\t    <appender name=\"Logcat\"\n" +
            "\t        class=\"ch.qos.logback.classic.android.LogcatAppender\">\n" +
            "\t        <encoder>\n" +
            "\t            <Pattern>%logger{36} - %msg%n</Pattern>\n" +
            "\t        </encoder>\n" +
            "\t    </appender>\n" +
            "\n" +
            "\t    <appender name=\"FILE_Rolling\" class=\"ch.qos.logback.core.rolling.RollingFileAppender\">\n" +
            "\t        <file>/data/data/[appPackageName]/files/log/logFile.txt</file>\n" +
            "\t        <rollingPolicy class=\"ch.qos.logback.core.rolling.TimeBasedRollingPolicy\">\n" +
            "\t            <fileNamePattern>/data/data/[appPackageName]/files/log/logFile.%d{yyyy-MM-dd}.[rotatedLogExtension]</fileNamePattern>\n" +
            "\t            <maxHistory>[maxHistory]</maxHistory>\n" +
            "\t            <totalSizeCap>[totalSize]MB</totalSizeCap>\n" +
            "\t            <cleanHistoryOnStart>true</cleanHistoryOnStart>\n" +
            "\t        </rollingPolicy>\n" +
            "\t        <encoder>\n" +
            "\t            <pattern>%date %-5level %logger{35} - %msg%n%stack{8,100,1024}</pattern>\n" +
            "\t        </encoder>\n" +
            "\t    </appender>\n" +
            "\n" +
            "\t    <root level=\"[logLevel]\">\n" +
            "\t        <appender-ref ref=\"Logcat\" />\n" +
            "\t        <appender-ref ref=\"FILE_Rolling\"/>\n" +
            "\t    </root>\n" +
            "\t</configuration>\n";
}
