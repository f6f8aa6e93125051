/*
 * Loads settings from the config.xml asset into a key-value map once, when the shared instance is
 * first requested. init must run before the first instance() call, because the constructor reads
 * the asset through the stored context. Keys are whitelisted: names come by reflection from this
 * class's CONFIG_ constants, and the handler keeps only those found as the first attribute of a
 * database or global element.
 */
package com.solroren.sw.corelib.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SWEConfigUtil {

    // GLOBAL SETTINGS

    public static final String CONFIG_GLOBAL_STRICT_MODE = "strict_mode";
    public static final String CONFIG_GLOBAL_LOGGER_LOGCAT = "logger_use_logcat";
    public static final String CONFIG_GLOBAL_LOGGER_FILE = "logger_use_file";
    public static final String CONFIG_GLOBAL_LOGGER_LEVEL = "logger_level";
    public static final String CONFIG_GLOBAL_LOG_FILE_PATH = "logger_file_path";

    // DATABASE SETTINGS

    public static final String CONFIG_DATABASE_SYNC_SCHEMA_VERSION = "sync-schema-version";

    private static final String FILE_NAME = "config.xml";
    /**
     * Application context, so this static field holds no activity.
     */
    private static Context mContext;

    @SuppressLint("StaticFieldLeak")
    private static SWEConfigUtil mInstance;

    private final String[] SECTIONS = new String[]{"database", "global"};
    private boolean mIsInit = false;
    private HashMap<String, String> mConfigMap = new HashMap<>();
    private HashSet<String> mConfigKeys = new HashSet<>();
    private HashSet<String> mSectionKeys = new HashSet<>();


    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static SWEConfigUtil instance() {
        if (mInstance == null) {
            // Construction parses the asset at once; if init has not run, mContext is null, the
            // failure is caught in parseConfig and the instance stays uninitialised with an empty
            // map.
            mInstance = new SWEConfigUtil();
        }
        return mInstance;
    }

    private SWEConfigUtil() {
        initKeys();
        parseConfig();
    }

    public boolean isInit() {
        return mIsInit;
    }

    public String getConfig(String configName) {
        return mConfigMap.get(configName);
    }

    public boolean getBoolean(String configName) {
        // Boolean.valueOf is true only for "true" in any letter case; a missing key gives null and
        // so false.
        return Boolean.valueOf(mConfigMap.get(configName));
    }

    /**
     * Init Config Constants
     */
    private void initKeys() {
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field: fields) {
            // Matches the six public constants, such as strict_mode and sync-schema-version, and
            // reads their static values; no other field name here contains CONFIG_.
            if (field.getName().contains("CONFIG_")) {
                try {
                    mConfigKeys.add((String) field.get(this));
                } catch (Exception ignored) {
                }
            }
        }

        for (String key: SECTIONS) {
            mSectionKeys.add(key);
        }
    }


    private void parseConfig() {
        try (InputStream in = mContext.getAssets().open(FILE_NAME)) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser saxParser = factory.newSAXParser();
            saxParser.parse(in, new ConfigHandler());

        } catch (Exception e) {
            // A missing asset or malformed XML is only printed, so endDocument is never reached
            // and isInit stays false.
            e.printStackTrace();
        }
    }

    private class ConfigHandler extends DefaultHandler {

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
            mIsInit = true;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);

            if (mSectionKeys.contains(localName)) {
                // Only attribute 0 is read, so each element carries one setting: a global element
                // whose first attribute is strict_mode with value true stores strict_mode -> true.
                // No attributes gives null, never a known key; a repeated key overwrites the
                // earlier value.
                String key = attributes.getLocalName(0);
                if (mConfigKeys.contains(key)) {
                    mConfigMap.put(key, attributes.getValue(key));
                }
            }
        }
    }
}
