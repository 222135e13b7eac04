/*
 * Only string constants. DnxDocument splits each one at its first dot, so "fileFixity.fixityValue"
 * addresses the key fixityValue in the first record of the section fileFixity.
 */
package com.meltevio.digitool.common.dnx;

/**
 * DNX key paths ("sectionId.keyId") for DnxDocument.updateSectionKey and getSectionKeyValue,
 * grouped by section.
 */
public final class DNXConstants {

	/**
	 * The constructor is private and empty, so the holder is never instantiated and only its
	 * static constants are used.
	 */
	private DNXConstants() {
	}

	/**
	 * The helper's GeneralRepCharacteristics view reads and writes the same key ids for
	 * preservationType and usageType, so either route reaches the same key.
	 */
	public static final class GENERALREPCHARACTERISTICS {
		public static final String PRESERVATIONTYPE = "generalRepCharacteristics.preservationType";
		public static final String USAGETYPE = "generalRepCharacteristics.usageType";
		public static final String REVISIONNUMBER = "generalRepCharacteristics.revisionNumber";
		public static final String DIGITALORIGINAL = "generalRepCharacteristics.digitalOriginal";
	}

	/**
	 * FILEORIGINALPATH and FILEMODIFICATIONDATE name the same keys that
	 * DnxDocumentHelper.GeneralFileCharacteristics sets, so both routes write one key.
	 */
	public static final class GENERALFILECHARACTERISTICS {
		public static final String LABEL = "generalFileCharacteristics.label";
		public static final String NOTE = "generalFileCharacteristics.note";
		public static final String FILEORIGINALPATH = "generalFileCharacteristics.fileOriginalPath";
		public static final String FILEMODIFICATIONDATE = "generalFileCharacteristics.fileModificationDate";
	}

	/**
	 * These are the two keys that FileFixity always writes. When the section holds several fixity
	 * records, getSectionKeyValue returns the value from the first record that has the key, and
	 * updateSectionKey writes only the first record.
	 */
	public static final class FILEFIXITY {
		public static final String FIXITYTYPE = "fileFixity.fixityType";
		public static final String FIXITYVALUE = "fileFixity.fixityValue";
	}

	/**
	 * Every key id here carries its section prefix. A path without a dot makes indexOf return -1,
	 * and DnxDocument's substring(0, -1) then throws, so any new constant needs a prefix.
	 */
	public static final class PRODUCER {
		public static final String USERNAME = "producer.userName";
		public static final String ADDRESS1 = "producer.address1";
		public static final String ADDRESS2 = "producer.address2";
		public static final String ADDRESS3 = "producer.address3";
		public static final String ADDRESS4 = "producer.address4";
		public static final String ADDRESS5 = "producer.address5";
		public static final String DEFAULTLANGUAGE = "producer.defaultLanguage";
		public static final String EMAILADDRESS = "producer.emailAddress";
		public static final String FIRSTNAME = "producer.firstName";
		public static final String JOBTITLE = "producer.jobTitle";
		public static final String LASTNAME = "producer.lastName";
		public static final String MIDDLENAME = "producer.middleName";
		public static final String TELEPHONE1 = "producer.telephone1";
		public static final String TELEPHONE2 = "producer.telephone2";
		public static final String AUTHORATIVENAME = "producer.authorativeName";
		public static final String PRODUCERID = "producer.producerId";
		public static final String USERIDAPPID = "producer.userIdAppId";
		public static final String WEBSITEURL = "producer.webSiteUrl";
		public static final String ZIP = "producer.zip";
	}

	/**
	 * This is a separate section, so its firstName key does not collide with PRODUCER.FIRSTNAME in
	 * the producer section.
	 */
	public static final class PRODUCERAGENT {
		public static final String FIRSTNAME = "producerAgent.firstName";
		public static final String LASTNAME = "producerAgent.lastName";
		public static final String MIDDLENAME = "producerAgent.middleName";
	}
}
