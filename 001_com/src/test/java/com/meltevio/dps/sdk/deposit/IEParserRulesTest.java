/*
 * Pins down the behaviour of DNX helpers and of the IE METS parser. Relationship and identifier
 * views made from a DnxDocumentHelper change the underlying document even after the list is set
 * back. The parser hands out copies of file group DNX and Dublin Core, which reach the METS only
 * through the matching setter. The result is checked by reparsing the serialized document.
 */
package com.meltevio.dps.sdk.deposit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.digitool.common.dnx.DNXConstants;
import com.meltevio.digitool.common.dnx.DnxDocument;
import com.meltevio.digitool.common.dnx.DnxDocumentFactory;
import com.meltevio.digitool.common.dnx.DnxDocumentHelper;
import com.meltevio.digitool.common.dnx.DnxDocumentHelper.IERelationship;

import gov.loc.mets.FileType;
import gov.loc.mets.MetsType;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The DNX and IE METS rules the converters and RelationshipUtil rest on. */
class IEParserRulesTest {

	@Test
	void dnxHelperViewsWriteThroughAndItsListsAreFresh() throws Exception {
		// The helper wraps a new, empty DNX document.
		DnxDocumentHelper helper = new DnxDocumentHelper(DnxDocumentFactory.getInstance().createDnxDocument());
		// Views are inner-class instances bound to this helper. The reread count of 2 shows each
		// new one adds a relationship to the document.
		IERelationship child = helper.new IERelationship();
		child.setRelationshipSubType("HAS_PART");
		child.setRelatedObjectIdentifierType("dc:identifier");
		IERelationship parent = helper.new IERelationship();
		parent.setRelationshipSubType("IS_PART_OF");

		// RelationshipUtil: iterate one list while replacing in another, then set it back
		List<IERelationship> edited = helper.getIERelationships();
		int index = 0;
		for (IERelationship r : helper.getIERelationships()) {
			if ("HAS_PART".equals(r.getRelationshipSubType())) {
				// Removing and re-adding at the same index keeps the relationship in its original
				// position.
				edited.remove(index);
				r.setRelatedObjectIdentifierType("PID");
				edited.add(index, r);
			}
			index++;
		}
		// Setting the list back replaces the relationships rather than appending, since the reread
		// still finds 2.
		helper.setIERelationships(edited);
		// a view changed later still reaches the document; a new one is appended once
		parent.setRelatedObjectIdentifierValue("P0");
		// The reread count of 1 shows the identifier lands in the document exactly once.
		helper.getObjectIdentifiers().add(helper.new ObjectIdentifier("OAI", "oai:1"));

		// Parsing the serialized text means only what reached the document is counted.
		DnxDocumentHelper reread = new DnxDocumentHelper(DnxDocumentFactory.getInstance().parse(helper.getDocument().toString()));
		assertEquals(2, reread.getIERelationships().size());
		assertEquals("PID", reread.getIERelationships().get(0).getRelatedObjectIdentifierType());
		assertEquals("P0", reread.getIERelationships().get(1).getRelatedObjectIdentifierValue());
		assertEquals(1, reread.getObjectIdentifiers().size());
	}

	@Test
	void ieParserHandsOutCopiesThatReachTheMetsThroughTheSetters() throws Exception {
		IEParser ie = IEParserFactory.create();
		// The preservation type given here is stored in the group's DNX, as the reread
		// PRESERVATIONTYPE shows.
		MetsType.FileSec.FileGrp rep = ie.addNewFileGrp(null, "PRESERVATION_MASTER");
		// The returned DNX is a copy: the revision number written to it is not seen by a new get
		// until setFileGrpDnx stores it.
		DnxDocument repDnx = ie.getFileGrpDnx(rep.getID());
		repDnx.updateSectionKey(DNXConstants.GENERALREPCHARACTERISTICS.REVISIONNUMBER, "1");
		assertNull(ie.getFileGrpDnx(rep.getID()).getSectionKeyValue(DNXConstants.GENERALREPCHARACTERISTICS.REVISIONNUMBER));
		ie.setFileGrpDnx(repDnx, rep.getID());
		// The label passed here becomes the file DNX LABEL.
		FileType file = ie.addNewFile(rep, "image/tiff", "file://a.tif", "Page 1");
		// The Dublin Core is also a copy, so its edits reach the METS only through
		// setIEDublinCore.
		DublinCore dc = ie.getDublinCoreParser();
		dc.addElement("dc:title", "Title");
		// This element serializes as dcterms:identifier with xsi:type "dcterms:URI".
		dc.addElement(20, "identifier", "URI", "http://x/1");
		ie.setIEDublinCore(dc);
		// The nulls and the label build one struct map for the file group, as the count checked
		// below shows.
		ie.generateStructMap(null, null, "Table of Contents");

		IEParser parsed = IEParserFactory.parse(ie.toXML());
		// No IE-level DNX was set, so none is returned.
		assertNull(parsed.getIeDnx());
		assertEquals("PRESERVATION_MASTER", parsed.getFileGrpDnx(rep.getID()).getSectionKeyValue(DNXConstants.GENERALREPCHARACTERISTICS.PRESERVATIONTYPE));
		assertEquals("1", parsed.getFileGrpDnx(rep.getID()).getSectionKeyValue(DNXConstants.GENERALREPCHARACTERISTICS.REVISIONNUMBER));
		assertEquals("Page 1", parsed.getFileDnx(file.getID()).getSectionKeyValue(DNXConstants.GENERALFILECHARACTERISTICS.LABEL));
		assertEquals("Title", parsed.getIeDublinCore().getDcValue("title"));
		assertEquals("dcterms:URI", parsed.getIeDublinCore().getXMLPathValue("dcterms:identifier/@xsi:type"));
		assertEquals(1, parsed.getStructMapsByFileGrpId(rep.getID()).length);
		// The representation ids are the file group IDs.
		assertEquals(Collections.singletonList(rep.getID()), parsed.getRepPidList());
	}
}
