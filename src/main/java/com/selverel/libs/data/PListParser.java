package com.selverel.libs.data;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads XML property lists. parse gives the element of the root value (the first element inside
 * &lt;plist&gt;, e.g. its &lt;array&gt;); simplifyRecursive turns it into plain Java objects.
 */
public class PListParser {

	private static final String TAG = "PListParser";
	private static final String ASSET = "asset://";

	/**
	 * @return the root value's element, or null when the stream is no readable plist
	 */
	public static Node parse(InputStream is) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// The plist DOCTYPE names a DTD on the web; it is never fetched.
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Element root = builder.parse(is).getDocumentElement();
			if (!root.getNodeName().equals("plist")) {
				return root;
			}
			for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					return child;
				}
			}
			return null;
		} catch (ParserConfigurationException e) {
			Log.e(TAG, "no XML parser", e);
		} catch (SAXException e) {
			Log.e(TAG, "not a plist", e);
		} catch (IOException e) {
			Log.e(TAG, "could not read the plist", e);
		}
		return null;
	}

	/**
	 * @param path an asset ("asset://Looks/looks.plist") or a file path
	 * @return as parse(InputStream); null also when the file can't be opened
	 */
	public static Node parse(String path, AssetManager assets) {
		InputStream is = null;
		try {
			is = path.startsWith(ASSET) ? assets.open(path.substring(ASSET.length())) : new FileInputStream(path);
			return parse(is);
		} catch (IOException e) {
			Log.e(TAG, "could not open " + path, e);
			return null;
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * An &lt;array&gt; becomes an ArrayList of its simplified items and a &lt;dict&gt; a flat
	 * ArrayList of its keys and simplified values, alternating, in file order: {a: 1, b: [2, 3]}
	 * gives ["a", "1", "b", ["2", "3"]]. Every other value is its text as a String: &lt;string&gt;,
	 * &lt;integer&gt;, &lt;real&gt;, &lt;date&gt;, &lt;data&gt;, and "true" or "false" for
	 * &lt;true/&gt; and &lt;false/&gt;. The result type is the caller's: a list for an array or
	 * dict, a String otherwise.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T simplifyRecursive(Node node) {
		String tag = node.getNodeName();
		if (tag.equals("array") || tag.equals("dict")) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					list.add(simplifyRecursive(child));
				}
			}
			return (T) list;
		}
		if (tag.equals("true") || tag.equals("false")) {
			return (T) tag;
		}
		String text = node.getTextContent();
		return (T) (tag.equals("string") || tag.equals("key") ? text : text.trim());
	}
}
