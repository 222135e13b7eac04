package com.meltevio.digitool.common.dnx;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * A live view of one section element of a DnxDocument.
 */
public class DnxSection {

	final Element element;

	DnxSection(Element element) {
		this.element = element;
	}

	public String getId() {
		return element.attributeValue("id");
	}

	/**
	 * The value of the key in the first record that has it, or null.
	 */
	public String getSectionKeyValue(String keyId) {
		// Records are searched in order, so a key missing from the first record is taken from a
		// later one.
		for (DnxSectionRecord record : getRecordList()) {
			String value = record.getKeyValue(keyId);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Appends an empty record.
	 */
	public DnxSectionRecord createRecord() {
		// Added after any existing records, in the section's namespace.
		return new DnxSectionRecord(DnxDocument.addChild(element, "record"));
	}

	public List<DnxSectionRecord> getRecordList() {
		List<DnxSectionRecord> records = new ArrayList<DnxSectionRecord>();
		for (Element el : DnxDocument.children(element, "record")) {
			records.add(new DnxSectionRecord(el));
		}
		return records;
	}
}
