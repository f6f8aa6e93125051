/*
 * Keeps named sync-point XML documents in the settings database table `syncPoints`, one row per
 * name with the raw XML in `value`. Each document is parsed into a point name from the root's
 * `name` attribute and a list of servers, each with a `name` and an `addr`. `set` parses before
 * storing, so XML that fails to parse is never written. `getNames` reads only the names, while
 * `getList` and the name constructor parse stored blobs again.
 */
package com.solroren.sw.SWSync;

import android.content.ContentValues;
import android.database.Cursor;

import com.solroren.sw.db.DbEngineProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ra.dbengine.ISQLDatabase;

public class SyncPoint
{
	String name;
	Server[] servers;

	/**
	 * Returns names in cursor order; an empty table gives an empty array.
	 */
	public static String[] getNames()
	{
		ArrayList<String> list = new ArrayList<>();
		ISQLDatabase stdb = DbEngineProvider.getISQLiteConcreteSettingsDb();
		Cursor cr = stdb.query(TABLE_NAME, new String[] { SP_NAME }, null, null, null, null, null);
		cr.moveToFirst();
		while (!cr.isAfterLast())
		{
			list.add(cr.getString(0));
			cr.moveToNext();
		}
		cr.close();
		return list.toArray(new String[0]);
	}

	/**
	 * Parses every stored document, so one row with bad XML makes the whole call throw.
	 */
	public static SyncPoint[] getList() throws ParserConfigurationException, SAXException, IOException
	{
		ArrayList<SyncPoint> list = new ArrayList<>();
		ISQLDatabase stdb = DbEngineProvider.getISQLiteConcreteSettingsDb();
		Cursor cr = stdb.query(TABLE_NAME, new String[] { FIELD_VALUE }, null, null, null, null, null);
		cr.moveToFirst();
		while (!cr.isAfterLast())
		{
			list.add(new SyncPoint(cr.getBlob(0)));
			cr.moveToNext();
		}
		cr.close();
		return list.toArray(new SyncPoint[0]);
	}

	/**
	 * Storing happens only after parsing succeeds, and the row is keyed by the parsed root name
	 * rather than by a caller-supplied one.
	 */
	public static SyncPoint set(byte[] xml) throws ParserConfigurationException, SAXException, IOException
	{
		SyncPoint r = new SyncPoint(xml);

		ContentValues cv = new ContentValues();
		cv.put(SP_NAME, r.getName());
		cv.put(FIELD_VALUE, xml);
		ISQLDatabase stdb = DbEngineProvider.getISQLiteConcreteSettingsDb();
		stdb.replaceOrThrow(TABLE_NAME, null, cv);
		return r;
	}

	/**
	 * Reads the first row whose name matches, using a bound parameter rather than string building.
	 */
	byte[] getBlob(String name)
	{
		ISQLDatabase stdb = DbEngineProvider.getISQLiteConcreteSettingsDb();
		Cursor cr = stdb.query(TABLE_NAME, new String[] { FIELD_VALUE }, SP_NAME + "=?", new String[] { name }, null, null, null);
		cr.moveToNext();
		byte[] res = cr.getBlob(0);
		cr.close();
		return res;
	}

	/**
	 * The root element must carry a `name` attribute. Every `server` element found at any depth
	 * below it must carry both `name` and `addr`.
	 */
	void parse(byte[] xml) throws ParserConfigurationException, SAXException, IOException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// refuse DTDs so external entities in received XML are not resolved
		try
		{
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e)
		{
		}
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(new ByteArrayInputStream(xml), "UTF-8");
		Element root = doc.getDocumentElement();
		Attr attr = root.getAttributeNode(SP_NAME);
		name = attr.getValue();
		LinkedList<Server> list = new LinkedList<Server>();
		NodeList lsVersions = root.getElementsByTagName(SERVER_ELEM);
		for (int i = 0; i < lsVersions.getLength(); ++i)
		{
			// `root` is reused to hold each `server` element in turn.
			root = (Element) lsVersions.item(i);
			Server sp = new Server();
			attr = root.getAttributeNode(SP_NAME);
			sp.name = attr.getValue();
			attr = root.getAttributeNode(SERVER_ADDR);
			sp.addr = attr.getValue();
			list.add(sp);
		}
		servers = list.toArray(new Server[0]);
	}

	SyncPoint(byte[] xml) throws ParserConfigurationException, SAXException, IOException
	{
		parse(xml);
	}

	/**
	 * Loads the stored document for `name` and parses it, so the point must already have been
	 * saved with `set`.
	 */
	public SyncPoint(String name) throws ParserConfigurationException, SAXException, IOException
	{
		parse(getBlob(name));
	}

	public String getName()
	{
		return name;
	}

	public Server[] getServers()
	{
		return servers;
	}

	public static class Server
	{
		String name;
		String addr;

		public String getName()
		{
			return name;
		}

		public String getAddr()
		{
			return addr;
		}

		public String getHost()
		{
			String[] arr = addr.split(":");
			return arr[0];
		}

		/**
		 * Uses the text after the last colon: "host:8080" gives 8080, while "host" or "host:abc"
		 * gives -1.
		 */
		public int getPort()
		{
			int port = -1;
			String[] arr = addr.split(":");
			if (arr.length > 1)
			{
				String portText = arr[arr.length - 1];
				try
				{
					port = Integer.parseInt(portText);
				}
				catch (Exception e)
				{
				}
			}
			return port;
		}

	}

	final static String TABLE_NAME = "syncPoints";
	/**
	 * The same string is the table's key column and the XML attribute that holds both the point
	 * name and each server name.
	 */
	final static String SP_NAME = "name";
	final static String FIELD_NAME = "name";
	final static String FIELD_VALUE = "value";
	static final String SERVER_NAME = "name";
	static final String SERVER_ELEM = "server";
	static final String SERVER_ADDR = "addr";
	static final String LSURL_ELEM = "lsurl";
	static final String LSURL_VALUE = "value";
}
