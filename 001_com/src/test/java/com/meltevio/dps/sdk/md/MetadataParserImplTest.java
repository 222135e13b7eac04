/*
 * Checks MetadataParser.createMetadataMets on two kinds of metadata record. An access-rights
 * record (type 11) goes into an amdSec with id "ar-amd". There its bookkeeping sits in a techMD
 * DNX and its policy in a rightsMD. A collection record (type 71) holds a whole METS document,
 * which becomes the output itself.
 */
package com.meltevio.dps.sdk.md;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltevio.digitool.common.dnx.DnxDocument;
import com.meltevio.digitool.common.dnx.DnxDocumentFactory;
import com.meltevio.repository.persistence.digitalentity.HDeMetadata;

import gov.loc.mets.AmdSecType;
import gov.loc.mets.MdSecType;
import gov.loc.mets.MetsDocument;
import gov.loc.mets.MetsType;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.apache.xmlbeans.XmlCursor;
import org.junit.jupiter.api.Test;

class MetadataParserImplTest {

	@Test
	void accessRightsRecordGoesIntoItsAmdSectionWithTheRecordsBookkeeping() throws Exception {
		MetadataParser parser = MetadataParserFactory.create();
		// A metadata type of 11 selects the access-rights layout.
		parser.createMetadataMets(metadata(11, "<policy xmlns=\"urn:ar\"><id>AR7</id></policy>"));

		MetsType mets = MetsDocument.Factory.parse(parser.toXML()).getMets();
		AmdSecType amd = mets.getAmdSecArray(0);
		assertEquals("ar-amd", amd.getID());
		DnxDocument dnx = DnxDocumentFactory.getInstance().parse(firstChild(amd.getTechMDArray(0)));
		// The DNX maps the record's mid to MID, its numeric id to UUID, its creator to createdBy
		// and its metadata type to metadataType.
		assertEquals("MD7", dnx.getSectionKeyValue("metaData.MID"));
		assertEquals("5", dnx.getSectionKeyValue("metaData.UUID"));
		assertEquals("admin", dnx.getSectionKeyValue("metaData.createdBy"));
		assertEquals("11", dnx.getSectionKeyValue("metaData.metadataType"));
		// An unset description is written as an empty string, while an unset modification date is
		// left out entirely.
		assertEquals("", dnx.getSectionKeyValue("metaData.description"));
		assertNull(dnx.getSectionKeyValue("metaData.modificationDate"));
		// The policy XML is wrapped unchanged as OTHERMDTYPE "ar_policy".
		assertEquals("ar_policy", amd.getRightsMDArray(0).getMdWrap().getOTHERMDTYPE());
		assertTrue(firstChild(amd.getRightsMDArray(0)).contains("<id>AR7</id>"));
		// No sourceMD or digiprovMD sections are added.
		assertEquals(0, amd.sizeOfSourceMDArray() + amd.sizeOfDigiprovMDArray());
	}

	@Test
	void collectionRecordReplacesTheWholeMets() throws Exception {
		MetadataParser parser = MetadataParserFactory.create();
		// With metadata type 71, the record's value is a METS document, and the output keeps its
		// dmdSec.
		parser.createMetadataMets(metadata(71, "<mets:mets xmlns:mets=\"http://www.loc.gov/METS/\"><mets:dmdSec ID=\"collection-dmd\"/></mets:mets>"));

		MetsType mets = MetsDocument.Factory.parse(parser.toXML()).getMets();
		assertEquals("collection-dmd", mets.getDmdSecArray(0).getID());
	}

	/**
	 * Serializes the first element inside the section's xmlData. The cursor is closed after use to
	 * release it.
	 */
	private static String firstChild(MdSecType mdSec) {
		XmlCursor cursor = mdSec.getMdWrap().getXmlData().newCursor();
		cursor.toFirstChild();
		String xml = cursor.xmlText();
		cursor.close();
		return xml;
	}

	/**
	 * Fills fields by name through reflection, so a renamed field makes getDeclaredField throw
	 * NoSuchFieldException.
	 */
	private static HDeMetadata metadata(int mdId, String value) throws Exception {
		HDeMetadata md = new HDeMetadata();
		set(md, "id", 5L);
		set(md, "mid", "MD7");
		set(md, "mdId", mdId);
		set(md, "value", value);
		set(md, "createDate", Calendar.getInstance());
		set(md, "creator", "admin");
		return md;
	}

	/**
	 * getDeclaredField searches only the object's own class, not its superclasses. setAccessible
	 * lets private fields be written.
	 */
	private static void set(Object target, String field, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}
}
