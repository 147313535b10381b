/*
 * The DOM is loaded once, on first access, and then kept in memory. getString and setString share
 * it under the instance lock, and every set writes the whole document back to the file. Values are
 * stored as text, and only booleans are exposed.
 */
package com.minelix.library.file;

import com.minelix.library.basis.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * 与 AppConfigBase 相同的键值配置，但保存为 getSaveFileName() 给出路径的 XML 文件：
 * &lt;config&gt;&lt;item key="..." value="..."/&gt;...&lt;/config&gt;
 */
public abstract class XmlDomConfigBase {
	private static final String TAG = "XmlDomConfigBase";
	/**
	 * Once loaded, it is never re-read, so changes made to the file from elsewhere are not seen.
	 */
	private Document mDocument;

	public XmlDomConfigBase() {
	}

	/**
	 * XML 文件的完整路径
	 */
	protected abstract String getSaveFileName();

	// 读入文件；文件不存在或无法解析时从空配置开始
	private synchronized Document getDocument() throws Exception {
		if (mDocument == null) {
			File file = new File(getSaveFileName());
			if (file.exists()) {
				try {
					mDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
				} catch (Exception e) {
					// After a parse failure the code continues with an empty config, and the next
					// setValue overwrites the unreadable file.
					Log.e(TAG, "cannot parse " + file + ": " + e);
				}
			}
			if (mDocument == null) {
				mDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				// The root must exist, because findItem and setString both go through
				// getDocumentElement.
				mDocument.appendChild(mDocument.createElement("config"));
			}
		}
		return mDocument;
	}

	private Element findItem(Document doc, String key) {
		// Searches every descendant item in document order and returns the first match, so any
		// later duplicates are ignored.
		NodeList items = doc.getDocumentElement().getElementsByTagName("item");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			// getAttribute returns "" when the attribute is absent, so an item without a key
			// matches only an empty key.
			if (key.equals(item.getAttribute("key"))) {
				return item;
			}
		}
		return null;
	}

	private synchronized String getString(String key) {
		try {
			Element item = findItem(getDocument(), key);
			// An item without a value attribute reads as "", not null, so getValue returns false
			// rather than def.
			return item == null ? null : item.getAttribute("value");
		} catch (Exception e) {
			Log.e(TAG, "cannot read " + key + ": " + e);
			return null;
		}
	}

	private synchronized void setString(String key, String value) {
		try {
			Document doc = getDocument();
			Element item = findItem(doc, key);
			if (item == null) {
				item = doc.createElement("item");
				item.setAttribute("key", key);
				doc.getDocumentElement().appendChild(item);
			}
			// The in-memory change happens before the write, so if saving fails, later reads in
			// this process still return the new value.
			item.setAttribute("value", value);

			File file = new File(getSaveFileName());
			if (file.getParentFile() != null) {
				// Creates missing folders; if this fails, the transform throws and the error is
				// logged.
				file.getParentFile().mkdirs();
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(doc), new StreamResult(file));
		} catch (Exception e) {
			Log.e(TAG, "cannot save " + key + ": " + e);
		}
	}

	public boolean getValue(String key, boolean def) {
		String value = getString(key);
		// Only "true", in any case, parses as true; any other stored text gives false instead of
		// def.
		return value == null ? def : Boolean.parseBoolean(value);
	}

	public void setValue(String key, boolean value) {
		setString(key, String.valueOf(value));
	}
}
