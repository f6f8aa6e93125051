/*
 * Reads per-logger levels from the logger.xml asset with a SAX parser. Its handler records one
 * name-to-level entry for each log element in a map shared with get. Any failure, such as a
 * missing asset or malformed XML, is printed, and the map is returned with whatever entries were
 * collected, possibly none.
 */
package com.solroren.sw.SWE.logger;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class LoggerXMLConfig {
    /**
     * Cleared at the start of each get call and returned as the same object, so a later call
     * changes a map that an earlier caller still holds.
     */
    private HashMap<String, Level> mResult = new HashMap<>();
    private static final String FILE_NAME = "logger.xml";

    public LoggerXMLConfig() {
    }

    /**
     * Get default configuration
     * Default config file must be placed in assets dir
     *
     * @param context application context
     * @return hashmap with logger names and levels
     */
    public HashMap<String, Level> get(Context context) {
        mResult.clear();

        SAXParserFactory factory;
        SAXParser parser;
        factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser supply the localName that the handler compares.
        factory.setNamespaceAware(true);
        try {
            parser = factory.newSAXParser();
            try (InputStream input = context.getAssets().open(FILE_NAME)) {
                parser.parse(input, new LoggerHandler());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mResult;
    }

    class LoggerHandler extends DefaultHandler {
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {

            Level level;
            String logger;

            if (localName.equals("log")) {
                logger = attributes.getValue("name");
                // Unknown or absent level text becomes FATAL; a repeated name overwrites the
                // earlier entry.
                level = Level.toLevel(attributes.getValue("level"), Level.FATAL);
                mResult.put(logger, level);
            }
        }
    }

}
