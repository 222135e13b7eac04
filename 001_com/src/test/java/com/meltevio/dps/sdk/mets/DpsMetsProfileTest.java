/*
 * Checks how DpsMetsProfile builds struct maps and DC sections as files are added to file groups.
 * Consecutive files sharing one DC record are grouped under a single record div, and a new record
 * starts a new div. Each group gets its own struct map and file ids. Every file's DMDID points to
 * a DC section holding its href.
 */
package com.meltevio.dps.sdk.mets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.loc.mets.DivType;
import gov.loc.mets.FileType;
import gov.loc.mets.MdSecType;
import gov.loc.mets.MetsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.junit.jupiter.api.Test;

class DpsMetsProfileTest {

	@Test
	void twoFileGroupsGetTheirOwnStructMapsRecordDivsAndDcSections() throws Exception {
		DpsMetsProfile profile = DpsMetsProfileFactory.newInstance();
		// The group is created with all-null arguments, and its file ids take the form "gid1_idN".
		MetsType.FileSec.FileGrp group1 = profile.addNewFileGrp(null, null, null);
		// The same node is shared by a.tif and b.tif, so both files fall under one record div.
		Node pages = dc("<dc:identifier>a.tif</dc:identifier><dc:identifier>b.tif</dc:identifier>");
		profile.addNewFile2FileGrp(file(group1, pages, "a.tif"));
		profile.addNewFile2FileGrp(file(group1, pages, "b.tif"));
		// c.tif's record lists one more identifier than the group has files left
		profile.addNewFile2FileGrp(file(group1, dc("<dc:identifier>c.tif</dc:identifier><dc:identifier>isbn 1</dc:identifier>"), "c.tif"));
		// A second group gets its own struct map, and its file numbering restarts at 1.
		MetsType.FileSec.FileGrp group2 = profile.addNewFileGrp(null, null, null);
		profile.addNewFile2FileGrp(file(group2, dc("<dc:identifier>d.tif</dc:identifier>"), "d.tif"));

		MetsType mets = profile.getInternalDocument().getMets();
		// Each inner list is one record div with its file ids, in the order the files were added.
		assertEquals("[[gid1_id1, gid1_id2], [gid1_id3]]", records(mets.getStructMapArray(0).getDiv()));
		assertEquals("[[gid2_id1]]", records(mets.getStructMapArray(1).getDiv()));
		Map<String, String> dcById = new HashMap<String, String>();
		for (MdSecType dmdSec : mets.getDmdSecArray()) {
			dcById.put(dmdSec.getID(), dmdSec.getMdWrap().getXmlData().xmlText());
		}
		// Four DC sections for four files, so the record shared by a.tif and b.tif is written once
		// per file.
		assertEquals(4, dcById.size());
		for (MetsType.FileSec.FileGrp group : mets.getFileSec().getFileGrpArray()) {
			for (FileType file : group.getFileArray()) {
				String href = file.getFLocatArray()[0].getHref();
				// Each file's first DMDID must name a DC section whose XML contains the file's
				// href.
				assertTrue(dcById.get(file.getDMDID().get(0)).contains(href), href);
			}
		}
	}

	@Test
	void aRecordWithoutIdentifierIsLabelledByItsTitleAndHoldsOnlyItsFile() throws Exception {
		DpsMetsProfile profile = DpsMetsProfileFactory.newInstance();
		MetsType.FileSec.FileGrp group = profile.addNewFileGrp(null, null, null);
		// This record has no identifier, so only its own file goes into its div.
		profile.addNewFile2FileGrp(file(group, dc("<dc:title>Harbour map</dc:title>"), "map.tif"));
		profile.addNewFile2FileGrp(file(group, dc("<dc:identifier>b.tif</dc:identifier>"), "b.tif"));

		DivType collection = profile.getInternalDocument().getMets().getStructMapArray(0).getDiv();
		assertEquals("[[gid1_id1], [gid1_id2]]", records(collection));
		// Without an identifier, the record div is labelled by its dc:title.
		assertEquals("Harbour map", collection.getDivArray(0).getLABEL());
		// With an identifier, the label is that identifier.
		assertEquals("b.tif", collection.getDivArray(1).getLABEL());
	}

	/**
	 * The fragment is wrapped in a dc:record with the DC namespace declared, and the root element
	 * is returned.
	 */
	private static Node dc(String identifiers) throws Exception {
		return DocumentHelper.parseText("<dc:record xmlns:dc=\"http://purl.org/dc/elements/1.1/\">" + identifiers + "</dc:record>").getRootElement();
	}

	/**
	 * Every file gets sequence 0, so grouping depends on the DC record alone.
	 */
	private static FileData file(MetsType.FileSec.FileGrp group, Node dc, String href) {
		FileData data = new FileData();
		data.setFileGrp(group);
		data.setDc(dc);
		data.setSeq(0);
		data.setXlinkHref(href);
		return data;
	}

	/** The file ids of each record div under the collection div. */
	private static String records(DivType collection) {
		// Each file div's first fptr gives its id. The result prints as, for example, "[[gid1_id1,
		// gid1_id2], [gid1_id3]]".
		List<List<String>> records = new ArrayList<List<String>>();
		for (DivType record : collection.getDivArray()) {
			List<String> files = new ArrayList<String>();
			for (DivType file : record.getDivArray()) {
				files.add(file.getFptrArray(0).getFILEID());
			}
			records.add(files);
		}
		return records.toString();
	}
}
