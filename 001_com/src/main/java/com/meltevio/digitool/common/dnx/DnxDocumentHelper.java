/*
 * Maps named DNX sections to typed views over DnxSectionRecord, so callers use getters and setters
 * instead of key ids. Reads go through records, which tolerates a null document or a missing
 * section. Writes, through setRecords or a view's public constructor, create the section in the
 * helper's document. A view built by a public constructor appends its record at once, so that
 * record stays in the section even if it is never passed to a set method.
 */
package com.meltevio.digitool.common.dnx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.Element;

/**
 * Typed access to the sections of a DnxDocument. Every object the inner classes describe is a live
 * view of one record of the document: setters write straight into it, and creating one with
 * helper.new X(...) appends its record to the document. The list getters return a new list on each
 * call, holding views of the records present at that moment; the set methods replace the section's
 * records with the given ones, in order, moving them from wherever they are.
 */
public class DnxDocumentHelper {

	/**
	 * These are the section ids that getSectionById and createSection match exactly against the id
	 * attribute.
	 */
	private static final String GENERAL_FILE = "generalFileCharacteristics";
	private static final String GENERAL_REP = "generalRepCharacteristics";
	private static final String FIXITY = "fileFixity";
	private static final String OBJECT_IDENTIFIER = "objectIdentifier";
	private static final String RELATIONSHIP = "IERelationship";
	private static final String META_DATA = "metaData";

	/**
	 * Every inner view reaches this through its enclosing helper. setRecords and the public view
	 * constructors dereference it, so writes need it non-null.
	 */
	private final DnxDocument document;

	/**
	 * The document may be null; getDocument then returns null and the list getters empty lists.
	 */
	public DnxDocumentHelper(DnxDocument document) {
		this.document = document;
	}

	public DnxDocument getDocument() {
		return document;
	}

	/**
	 * The first record of the generalFileCharacteristics section, or null when there is none.
	 */
	public GeneralFileCharacteristics getGeneralFileCharacteristics() {
		// Only the first record is used here; any further generalFileCharacteristics records stay
		// in the document unread.
		List<DnxSectionRecord> records = records(GENERAL_FILE);
		return records.isEmpty() ? null : new GeneralFileCharacteristics(records.get(0));
	}

	public void setGeneralFileCharacteristics(GeneralFileCharacteristics characteristics) {
		// The singleton list makes the given record the section's only one; any other records are
		// detached.
		setRecords(GENERAL_FILE, Collections.singletonList(characteristics));
	}

	public GeneralRepCharacteristics getGeneralRepCharacteristics() {
		List<DnxSectionRecord> records = records(GENERAL_REP);
		return records.isEmpty() ? null : new GeneralRepCharacteristics(records.get(0));
	}

	public void setGeneralRepCharacteristics(GeneralRepCharacteristics characteristics) {
		setRecords(GENERAL_REP, Collections.singletonList(characteristics));
	}

	/**
	 * Each call builds new views over the current records, so a list held across a set call may
	 * name records that are no longer in the document.
	 */
	public List<ObjectIdentifier> getObjectIdentifiers() {
		List<ObjectIdentifier> result = new ArrayList<ObjectIdentifier>();
		for (DnxSectionRecord record : records(OBJECT_IDENTIFIER)) {
			result.add(new ObjectIdentifier(record));
		}
		return result;
	}

	public List<IERelationship> getIERelationships() {
		List<IERelationship> result = new ArrayList<IERelationship>();
		for (DnxSectionRecord record : records(RELATIONSHIP)) {
			result.add(new IERelationship(record));
		}
		return result;
	}

	public void setIERelationships(List<IERelationship> relationships) {
		// An empty list removes every record but keeps the section element itself.
		setRecords(RELATIONSHIP, relationships);
	}

	private List<DnxSectionRecord> records(String sectionId) {
		// A null document or an absent section yields a new empty list, so callers can iterate
		// without checks.
		DnxSection section = document == null ? null : document.getSectionById(sectionId);
		return section == null ? new ArrayList<DnxSectionRecord>() : section.getRecordList();
	}

	private void setRecords(String sectionId, List<? extends Record> records) {
		// createSection runs first, so the section exists even when no records are given.
		Element section = document.createSection(sectionId).element;
		// All current records are detached first. A given view whose record is among them is
		// removed here and re-added below, which is how a set call reorders records.
		for (DnxSectionRecord record : records(sectionId)) {
			record.element.detach();
		}
		for (Record record : records) {
			// dom4j will not add an element that still has a parent, so the record is detached
			// first. For example, a new IERelationship already appended to its section is moved to
			// the end, after the views that precede it in the list.
			section.add(record.record.element.detach());
		}
	}

	/** A view of one record; a new one is appended to its section in the helper's document. */
	private abstract class Record {
		/**
		 * setRecords reaches this record's element to move it between sections.
		 */
		final DnxSectionRecord record;

		/**
		 * Creates the section if it is missing and appends an empty record, so the view is part of
		 * the document before any key is set.
		 */
		Record(String sectionId) {
			record = document.createSection(sectionId).createRecord();
		}

		/**
		 * Wraps a record that already exists, as the getters do; nothing is added.
		 */
		Record(DnxSectionRecord record) {
			this.record = record;
		}

		/**
		 * Returns null when the record has no such key; a key with no text gives "".
		 */
		String get(String keyId) {
			return record.getKeyValue(keyId);
		}

		/**
		 * Adds the key at the end of the record if it is missing. A null value becomes empty text,
		 * so a later get returns "" rather than null.
		 */
		void set(String keyId, String value) {
			record.updateKey(keyId, value);
		}
	}

	/**
	 * The public constructor appends another record even when the section already has one, while
	 * getGeneralFileCharacteristics reads only the first; passing the new view to
	 * setGeneralFileCharacteristics makes it the only record.
	 */
	public class GeneralFileCharacteristics extends Record {
		public GeneralFileCharacteristics() {
			super(GENERAL_FILE);
		}

		GeneralFileCharacteristics(DnxSectionRecord record) {
			super(record);
		}

		public String getFileOriginalPath() {
			return get("fileOriginalPath");
		}

		public void setFileOriginalPath(String value) {
			set("fileOriginalPath", value);
		}

		public String getFileOriginalName() {
			return get("fileOriginalName");
		}

		public void setFileOriginalName(String value) {
			set("fileOriginalName", value);
		}

		/**
		 * This key is write-only here; no getter reads it back.
		 */
		public void setFileModificationDate(String value) {
			set("fileModificationDate", value);
		}
	}

	/**
	 * There is no public constructor, so views come only from getGeneralRepCharacteristics, over a
	 * record already in the document.
	 */
	public class GeneralRepCharacteristics extends Record {
		GeneralRepCharacteristics(DnxSectionRecord record) {
			super(record);
		}

		public String getPreservationType() {
			return get("preservationType");
		}

		public void setPreservationType(String value) {
			set("preservationType", value);
		}

		public String getUsageType() {
			return get("usageType");
		}

		public void setUsageType(String value) {
			set("usageType", value);
		}

		/**
		 * These two keys are read-only in this view; it has no setters for them.
		 */
		public String getRepresentationEntityType() {
			return get("representationEntityType");
		}

		public String getRepresentationCode() {
			return get("representationCode");
		}
	}

	/** A fileFixity record; agent and date are written only when given. */
	public class FileFixity extends Record {
		/**
		 * Keys are written in the order agent, fixityDate, fixityType, fixityValue. The type and
		 * value keys are always added and hold empty text when null.
		 */
		public FileFixity(String agent, String fixityDate, String fixityType, String fixityValue) {
			super(FIXITY);
			if (agent != null) {
				set("agent", agent);
			}
			if (fixityDate != null) {
				set("fixityDate", fixityDate);
			}
			set("fixityType", fixityType);
			set("fixityValue", fixityValue);
		}
	}

	/**
	 * There is no set method for this section, so each new identifier simply stays appended after
	 * the existing ones.
	 */
	public class ObjectIdentifier extends Record {
		public ObjectIdentifier(String type, String value) {
			super(OBJECT_IDENTIFIER);
			set("objectIdentifierType", type);
			set("objectIdentifierValue", value);
		}

		ObjectIdentifier(DnxSectionRecord record) {
			super(record);
		}
	}

	/**
	 * Each new view is appended at once, before its keys are set; setIERelationships then fixes
	 * the order of the records.
	 */
	public class IERelationship extends Record {
		public IERelationship() {
			super(RELATIONSHIP);
		}

		IERelationship(DnxSectionRecord record) {
			super(record);
		}

		public String getRelationshipType() {
			return get("relationshipType");
		}

		public void setRelationshipType(String value) {
			set("relationshipType", value);
		}

		public String getRelationshipSubType() {
			return get("relationshipSubType");
		}

		public void setRelationshipSubType(String value) {
			set("relationshipSubType", value);
		}

		public String getRelatedObjectIdentifierType() {
			return get("relatedObjectIdentifierType");
		}

		public void setRelatedObjectIdentifierType(String value) {
			set("relatedObjectIdentifierType", value);
		}

		public String getRelatedObjectIdentifierValue() {
			return get("relatedObjectIdentifierValue");
		}

		public void setRelatedObjectIdentifierValue(String value) {
			set("relatedObjectIdentifierValue", value);
		}

		/**
		 * The sequence is stored as text like every other key; nothing here parses it as a number.
		 */
		public String getRelatedObjectSequence() {
			return get("relatedObjectSequence");
		}

		public void setRelatedObjectSequence(String value) {
			set("relatedObjectSequence", value);
		}
	}

	/** The bookkeeping fields of a stored metadata record. */
	public class MetaData extends Record {
		/**
		 * Each new MetaData appends another metaData record; this helper has no getter or set
		 * method for that section.
		 */
		public MetaData() {
			super(META_DATA);
		}

		/**
		 * Each setter adds its key on the first call and overwrites it afterwards, so keys appear
		 * in the order they were first set.
		 */
		public void setMID(String value) {
			set("MID", value);
		}

		public void setUUID(String value) {
			set("UUID", value);
		}

		public void setCreationDate(String value) {
			set("creationDate", value);
		}

		public void setCreatedBy(String value) {
			set("createdBy", value);
		}

		public void setModificationDate(String value) {
			set("modificationDate", value);
		}

		public void setModifiedBy(String value) {
			set("modifiedBy", value);
		}

		public void setMetadataType(String value) {
			set("metadataType", value);
		}

		public void setDescription(String value) {
			set("description", value);
		}

		public void setExternalSystem(String value) {
			set("externalSystem", value);
		}

		public void setExternalRecordId(String value) {
			set("externalRecordId", value);
		}

		public void setApplication(String value) {
			set("application", value);
		}
	}
}
