/*
 * Sets up logging at startup from configuration values, then applies per-logger levels read from
 * the XML asset, and finally installs the appenders and the root level.
 */
package com.solroren.sw.SWE.logger;

import android.content.Context;

import com.solroren.sw.corelib.utils.SWEConfigUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Level;

public class LoggerInit {

    private LoggerInit() {}

    public static void init(Context context) {
        LoggerConfigurator config = new LoggerConfigurator(context);
        SWEConfigUtil sweConfig = SWEConfigUtil.instance();

        String level = sweConfig.getConfig("logger_level");
        String useLogCat = sweConfig.getConfig("logger_use_logcat");
        String useFile = sweConfig.getConfig("logger_use_file");
        // A missing or unrecognised level string falls back to FATAL.
        config.setRootLevel(Level.toLevel(level, Level.FATAL));
        // Boolean.valueOf is true only for "true" in any letter case; null or any other text turns
        // the appender off.
        config.setUseFileAppender(Boolean.valueOf(useFile));
        config.setUseLogCatAppender(Boolean.valueOf(useLogCat));
        config.setFileName(sweConfig.getConfig("logger_file_path"));

        LoggerXMLConfig xmlConfig = new LoggerXMLConfig();
        HashMap<String, Level> levels = xmlConfig.get(context);

        Iterator<Map.Entry<String, Level>> it = levels.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, Level> pair = it.next();
            config.setLevel(pair.getKey(), pair.getValue());
        }

        // Runs last because configure reads every value set by the setters above.
        config.configure();
    }

}
