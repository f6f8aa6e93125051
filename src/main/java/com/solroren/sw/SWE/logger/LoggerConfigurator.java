package com.solroren.sw.SWE.logger;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.varia.NullAppender;

/**
 * Builds the root logger setup from the fields below; setters only take effect when called before
 * configure().
 */
class LoggerConfigurator {
    private static final String DEFAULT_LOG_FILE_NAME = "swe.log";
    private Level mDefaultRootLevel = Level.ERROR;
    private String mFileEntryPattern = "[%d] - [%t] [%p] [%C:%L] [%c{1}] - %m%n";
    private String mLogCatMessagePattern = "%m%n";
    private String mLogCatTagPattern = "%c{1}";
    private String mFileName;
    private int mMaxBackupSize = 5;
    /**
     * 512 KB is 524,288 bytes. With five backups the active file plus its rolled copies make up to
     * six files, about 3 MB in all.
     */
    private long mMaxFileSize = 512 * 1024;
    /**
     * Writes each event through to the file, so nothing buffered is lost when the process dies.
     */
    private boolean mImmediateFlush = true;
    private boolean mUseLogCatAppender = true;
    private boolean mUseFileAppender = false;
    private static final String LOGGER_FOLDER = "logger";


    public LoggerConfigurator(Context context) {

        // The folder sits under the app's private files directory; mkdir creates one level only
        // and its result is not checked.
        String dir = context.getFilesDir().getAbsoluteFile() + File.separator + LOGGER_FOLDER;
        File logSWEFolder = new File(dir);
        if (!logSWEFolder.exists()) {
            logSWEFolder.mkdir();
        }
        mFileName = dir + File.separator + DEFAULT_LOG_FILE_NAME;
    }

    /**
     * Configure log4j
     */
    public void configure() {
        // Appenders are added and never removed, so calling this twice sends every event to each
        // output twice.
        Logger root = Logger.getRootLogger();

        if (mUseFileAppender) {
            // The file appender is set up first; if it throws, the LogCat appender and the root
            // level are not applied.
            initFileAppender();
        }
        if (mUseLogCatAppender) {
            initLogCatAppender();
        }
        if (!mUseFileAppender && !mUseLogCatAppender) {
            // Without any appender log4j warns that none could be found; NullAppender gives the
            // root one that discards events.
            root.addAppender(new NullAppender());
        }
        root.setLevel(getRootLevel());
    }

    private void initFileAppender() {
        Logger root = Logger.getRootLogger();

        PatternLayout layout = new PatternLayout(getFilePattern());

        RollingFileAppender rfa;
        try {
            rfa = new RollingFileAppender(layout, getFileName());
        } catch (IOException e) {
            // Wrapped unchecked so configure() declares no IOException.
            throw new RuntimeException("Exception configuring log system", e);
        }

        rfa.setMaxBackupIndex(getMaxBackupSize());
        rfa.setMaximumFileSize(getMaxFileSize());
        rfa.setImmediateFlush(mImmediateFlush);
        root.addAppender(rfa);
    }

    private void initLogCatAppender() {
        Logger root = Logger.getRootLogger();

        PatternLayout layout = new PatternLayout(mLogCatMessagePattern);
        PatternLayout tagLayout = new PatternLayout(mLogCatTagPattern);
        root.addAppender(new LogCatAppender(layout, tagLayout));
    }

    /**
     * Get default root logger level
     *
     * @return default log level
     */
    public Level getRootLevel() {
        return mDefaultRootLevel;
    }

    /**
     * Set default logger level
     *
     * @param rootLogLevel default log level
     */
    public void setRootLevel(Level rootLogLevel) {
        this.mDefaultRootLevel = rootLogLevel;
    }

    /**
     * Get layout pattern for file log entries
     *
     * @return file pattern
     */
    public String getFilePattern() {
        return mFileEntryPattern;
    }

    /**
     * Set layout pattern for file log entries
     *
     * @param filePattern file pattern
     */
    public void setFilePattern(String filePattern) {
        this.mFileEntryPattern = filePattern;
    }

    /**
     * Get path with file name to log
     *
     * @return path to log file
     */
    public String getFileName() {
        return mFileName;
    }

    /**
     * Set file name to log (empty name keeps the default path)
     *
     * @param fileName path with file name
     */
    public void setFileName(String fileName) {
        // A null name throws NullPointerException here.
        if (fileName.length() != 0) {
            this.mFileName = fileName;
        }
    }

    /**
     * Get maximum number of file backups
     *
     * @return maximim backup size
     */
    public int getMaxBackupSize() {
        return mMaxBackupSize;
    }

    /**
     * Set maximum number of file backups
     *
     * @param maxBackupSize maximim backup size
     */
    public void setMaxBackupSize(int maxBackupSize) {
        this.mMaxBackupSize = maxBackupSize;
    }

    /**
     * Get maximum file size
     *
     * @return maximum file size in bytes
     */
    public long getMaxFileSize() {
        return mMaxFileSize;
    }

    /**
     * Set maximum file size
     *
     * @param maxFileSize maximum file size im bytes
     */
    public void setMaxFileSize(long maxFileSize) {
        this.mMaxFileSize = maxFileSize;
    }

    /**
     * Set log level for named logger
     *
     * @param logger logger name
     * @param level  logger level
     */
    public void setLevel(String logger, Level level) {
        // getLogger creates the named logger if needed; its level stays set whether or not
        // configure() runs.
        Logger log = Logger.getLogger(logger);
        log.setLevel(level);
    }

    /**
     * @param useFileAppender if true, file appender <br/>
     *                        if false, don't use file appender <br/>
     */
    public void setUseFileAppender(boolean useFileAppender) {
        this.mUseFileAppender = useFileAppender;
    }

    /**
     * @param useLogCatAppender if true, LogCat appender <br/>
     *                          if false, don't use LogCat appender <br/>
     */
    public void setUseLogCatAppender(boolean useLogCatAppender) {
        this.mUseLogCatAppender = useLogCatAppender;
    }
}
