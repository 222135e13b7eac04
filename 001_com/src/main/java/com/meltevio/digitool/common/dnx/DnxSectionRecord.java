package com.meltevio.digitool.common.dnx;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * A live view of one record element of a DNX section.
 */
public class DnxSectionRecord {

	final Element element;

	DnxSectionRecord(Element element) {
		this.element = element;
	}

	/**
	 * Sets the key's text, adding the key when missing; a null value is written as empty text.
	 */
	public void updateKey(String keyId, String value) {
		// Only the first key with this id is updated; later keys with the same id keep their text.
		Element key = key(keyId);
		if (key == null) {
			key = DnxDocument.addChild(element, "key").addAttribute("id", keyId);
		}
		key.setText(value == null ? "" : value);
	}

	public List<DnxRecordKey> getKeylist() {
		List<DnxRecordKey> keys = new ArrayList<DnxRecordKey>();
		for (Element el : DnxDocument.children(element, "key")) {
			keys.add(new DnxRecordKey(el));
		}
		return keys;
	}

	String getKeyValue(String keyId) {
		Element key = key(keyId);
		// Null means there is no such key. A key written with a null value reads back as an empty
		// string.
		return key == null ? null : key.getText();
	}

	private Element key(String keyId) {
		for (Element el : DnxDocument.children(element, "key")) {
			if (keyId.equals(el.attributeValue("id"))) {
				return el;
			}
		}
		return null;
	}
}
