package com.solroren.sw.SWE.db.scripting;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a database script (XML) into ScriptData: an element with a "version" attribute opens the
 * action set of that version; each element inside it with text is one SQL action, ordered by its
 * optional "id" attribute.
 */
public class ScriptParser {
	private final ScriptData mParsedData = new ScriptData();

	public void parse(InputStream inputStream) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, null);
		ScriptActionSet set = null;
		String id = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String version = parser.getAttributeValue(null, "version");
				if (version != null) {
					set = new ScriptActionSet(Integer.parseInt(version.trim()));
					mParsedData.addActionSet(set);
				}
				id = parser.getAttributeValue(null, "id");
			} else if (event == XmlPullParser.TEXT && set != null && !parser.isWhitespace()) {
				String action = parser.getText().trim();
				if (id != null)
					set.addAction(Integer.parseInt(id.trim()), action);
				else
					set.addAction(action);
			}
		}
	}

	public ScriptData getsParsedData() {
		return mParsedData;
	}
}
