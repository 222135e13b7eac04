package com.meltevio.digitool.common.dnx;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * A DNX document over dom4j: a dnx root in the namespace NAMESPACE holding sections
 * (section id=".."), each a list of records (record) of keys (key id="..", text value). Elements
 * are matched by local name, so documents without the namespace are read too.
 * A key path is "sectionId.keyId"; single-value updates and reads use the section's first record.
 */
public class DnxDocument {

	/**
	 * Only elements created here get this namespace. addChild copies the parent's namespace, so a
	 * parsed document keeps whichever namespace it has.
	 */
	static final String NAMESPACE = "http://www.zenlatro.com/xsd/dps/dnx";

	private final Document document;

	DnxDocument(Document document) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}

	public List<DnxSection> getSectionsList() {
		List<DnxSection> sections = new ArrayList<DnxSection>();
		for (Element el : children(document.getRootElement(), "section")) {
			sections.add(new DnxSection(el));
		}
		return sections;
	}

	public DnxSection getSectionById(String id) {
		for (DnxSection section : getSectionsList()) {
			if (id.equals(section.getId())) {
				return section;
			}
		}
		return null;
	}

	/**
	 * Returns the section with this id, adding an empty one when there is none.
	 */
	public DnxSection createSection(String id) {
		DnxSection section = getSectionById(id);
		return section != null ? section : new DnxSection(addChild(document.getRootElement(), "section").addAttribute("id", id));
	}

	public void updateSectionKey(String keyPath, String value) {
		// keyPath must contain a dot. Without one, indexOf gives -1 and substring(0, -1) throws.
		// Only the first dot splits, so "a.b.c" is section "a", key "b.c".
		int dot = keyPath.indexOf('.');
		updateSectionKey(keyPath.substring(0, dot), keyPath.substring(dot + 1), value);
	}

	/**
	 * Sets the key in the first record of the section, creating section, record and key as needed.
	 */
	public void updateSectionKey(String sectionId, String keyId, String value) {
		DnxSection section = createSection(sectionId);
		List<DnxSectionRecord> records = section.getRecordList();
		(records.isEmpty() ? section.createRecord() : records.get(0)).updateKey(keyId, value);
	}

	public String getSectionKeyValue(String keyPath) {
		int dot = keyPath.indexOf('.');
		// Unlike the setter, a missing section is not created; the result is then null.
		DnxSection section = getSectionById(keyPath.substring(0, dot));
		// Reads the first record that has the key, which need not be the first record, the one the
		// setter writes.
		return section == null ? null : section.getSectionKeyValue(keyPath.substring(dot + 1));
	}

	/**
	 * Copies the other document's keys into this one: the n-th record of each of its sections goes
	 * into the n-th record of the section with the same id here (added when missing), where its keys
	 * overwrite keys of the same id. A null document changes nothing.
	 */
	public void mergeDnxDocument(DnxDocument other) {
		if (other == null) {
			return;
		}
		for (DnxSection section : other.getSectionsList()) {
			DnxSection target = createSection(section.getId());
			List<DnxSectionRecord> targetRecords = target.getRecordList();
			List<DnxSectionRecord> records = section.getRecordList();
			for (int i = 0; i < records.size(); i++) {
				// targetRecords is read once, so records created in this loop are not in it.
				// Because i only grows, the index check still holds. Example: target has 1 record
				// and other has 3: record 0 is merged into the existing one, and records 1 and 2
				// are appended.
				DnxSectionRecord record = i < targetRecords.size() ? targetRecords.get(i) : target.createRecord();
				for (DnxRecordKey key : records.get(i).getKeylist()) {
					record.updateKey(key.getId(), key.getValue());
				}
			}
		}
	}

	/**
	 * The document as XML text.
	 */
	@Override
	public String toString() {
		return document.asXML();
	}

	static List<Element> children(Element parent, String localName) {
		List<Element> result = new ArrayList<Element>();
		// Direct children only. The namespace is ignored, so prefixed and unprefixed elements both
		// match.
		for (Object el : parent.elements()) {
			if (localName.equals(((Element) el).getName())) {
				result.add((Element) el);
			}
		}
		return result;
	}

	static Element addChild(Element parent, String localName) {
		// A new child takes its parent's namespace, so a document parsed without one stays without
		// one.
		return parent.addElement(QName.get(localName, parent.getNamespace()));
	}
}
