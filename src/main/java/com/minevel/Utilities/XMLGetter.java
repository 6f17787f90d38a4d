/*
 * Loads bytes from the network or from assets, and walks a DOM to turn the app's XML into lists of
 * flat maps. FileGrab and excutePost both read through readAll, which reuses one buffer per
 * instance; cleanup drops that buffer and the next read creates a new one. The maps from XMLParse
 * are what UtilitiesClass.getWrapper and grabValue later read.
 */
package com.minevel.Utilities;

import android.content.Context;

import com.minevel.Main.GlobalSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Fetches files (assets or http) and parses the app's XML into wrapper lists.
 */
public class XMLGetter {

	private byte[] buffer = new byte[4096];

	// Bytes of an http URL (GET) or else of that asset, null on failure
	public byte[] FileGrab(Context context, String path) {
		try {
			// Any path starting with "http", https included, goes to the network; anything else is
			// treated as an asset name and needs a non-null context.
			if (path.startsWith("http")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				try {
					// An error status gives null instead of a body; the finally block releases the
					// connection however the read ends.
					if (conn.getResponseCode() >= 400) return null;
					return readAll(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
			}
			return readAll(context.getAssets().open(path));
		} catch (Exception e) {
			UtilitiesClass.DebugLog("FileGrab failed for " + path + ": " + e);
			return null;
		}
	}

	// Bytes of the answer to a multipart POST of the parts in order, null on failure
	public byte[] excutePost(String url, ArrayList<Object> parts) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + GlobalSettings.boundary);
			try {
				OutputStream out = conn.getOutputStream();
				// Every part must already be a byte array. The parts are written back to back with
				// nothing added, so they must carry the boundary lines themselves.
				for (Object part : parts) out.write((byte[]) part);
				out.close();
				if (conn.getResponseCode() >= 400) return null;
				return readAll(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			UtilitiesClass.DebugLog("POST failed for " + url + ": " + e);
			return null;
		}
	}

	/**
	 * Each tag named in wrapperList maps to a list with one map per occurrence, holding that
	 * element's child elements as tag -> text. Null when the XML does not parse.
	 */
	public HashMap<String, Object> XMLParse(String xml, ArrayList<String> wrapperList) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
			HashMap<String, Object> result = new HashMap<String, Object>();
			collect(root, wrapperList, result);
			return result;
		} catch (Exception e) {
			UtilitiesClass.DebugLog("XML parse error: " + e);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private void collect(Element element, ArrayList<String> wrapperList, HashMap<String, Object> result) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			Element child = (Element) n;
			String tag = child.getTagName();
			// A wrapper element is not searched further, so a wrapper nested inside another is not
			// collected; all other elements are searched at any depth. For example, with wrappers
			// [a], <r><a><x>1</x></a><b><a><x>2</x></a></b></r> gives {a=[{x=1}, {x=2}]}.
			if (wrapperList.contains(tag)) {
				HashMap<String, Object> values = new HashMap<String, Object>();
				// Only direct child elements are counted, each with its trimmed full text; when a
				// child tag repeats, the last value is kept.
				for (Node v = child.getFirstChild(); v != null; v = v.getNextSibling())
					if (v instanceof Element) values.put(((Element) v).getTagName(), v.getTextContent().trim());
				if (result.get(tag) == null) result.put(tag, new ArrayList<HashMap<String, Object>>());
				((ArrayList<HashMap<String, Object>>) result.get(tag)).add(values);
			} else {
				collect(child, wrapperList, result);
			}
		}
	}

	public void cleanup() {
		buffer = null;
	}

	private byte[] readAll(InputStream in) throws IOException {
		if (buffer == null) buffer = new byte[4096];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int read;
		while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
		in.close();
		return out.toByteArray();
	}
}
