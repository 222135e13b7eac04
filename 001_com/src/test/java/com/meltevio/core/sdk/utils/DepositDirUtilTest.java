/*
 * Exercises deposit directories on a temporary area. The first test creates a deposit with its SIP
 * part through the area helper, stores a stream, and removes the whole tree. The second test
 * builds the DCS file of Dublin Core records by appending, reordering and removing records. After
 * each step it reads the file back from disk.
 */
package com.meltevio.core.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.core.sdk.formatting.DublinCoreFactory;
import com.meltevio.core.sdk.formatting.DublinCoreUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DepositDirUtilTest {

	/**
	 * JUnit supplies a fresh directory per test, so no state survives between the tests.
	 */
	@TempDir
	Path area;

	/**
	 * The record carries only a dc:identifier, which is all that identifiers() reads back.
	 */
	private static DublinCore record(String identifier) {
		DublinCore dc = DublinCoreFactory.getInstance().createDocument();
		dc.addElement("dc:identifier", identifier);
		return dc;
	}

	/**
	 * The file is re-parsed on every call, so assertions see what was written to disk and not any
	 * in-memory state.
	 */
	private static List<String> identifiers(File dcs) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (DublinCore dc : DublinCoreUtility.getDublinCores(Files.readString(dcs.toPath()))) {
			ids.add(dc.getXMLPathValue("dc:identifier"));
		}
		return ids;
	}

	@Test
	void depositAreaHoldsDepositAndSipParts() throws Exception {
		FSDepositAreaUtil depositArea = new FSDepositAreaUtil(area.toString());
		// The deposit and SIP directories for id 5 are both created before getDepositDirUtil and
		// getSipDirUtil look them up.
		depositArea.addDepositDir(5L);
		depositArea.addSipDir(5L);
		DepositDirUtil deposit = depositArea.getDepositDirUtil(5L);
		// The streams directory is the content directory plus "streams" and a trailing separator.
		assertEquals(deposit.getContentDirName() + "streams" + File.separator, deposit.getStreamsDirName());
		assertTrue(new File(deposit.getStreamsDirName()).isDirectory());
		assertTrue(new File(depositArea.getSipDirUtil(5L).getSharedDirName()).isDirectory());

		// The bytes are written under STREAMS_DIR at the nested relative path sub/a.txt. The
		// returned value is the MD5 digest of "abc" in lowercase hex.
		String md5 = deposit.addFileToDeposit(new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8)),
				"sub/a.txt", DepositDirUtil.depositDirectories.STREAMS_DIR);
		assertEquals("900150983cd24fb0d6963f7d28e17f72", md5);
		// Lookup paths are relative to the content directory and begin with "/streams/".
		assertTrue(deposit.getFileFromDepositContent("/streams/sub/a.txt").isFile());
		assertEquals(1, deposit.getSIPFiles().size());

		deposit.deleteDirStructure();
		// Deleting the deposit removes the whole directory named by the id, SIP part included.
		assertFalse(area.resolve("5").toFile().exists());
	}

	@Test
	void dcsRecordsAreAddedRemovedAndOrdered() throws Exception {
		DepositDirUtil deposit = new DepositDirUtil(area.toString(), "5");
		File dcs = deposit.getExpectedContentStructureFile(DepositDirUtil.ContentStructures.DC);
		deposit.addRecordsToDcsXml(Arrays.asList(record("a.pdf"), record("b.pdf")));
		// A second call appends after the records already in the file.
		deposit.addRecordsToDcsXml(Arrays.asList(record("c.pdf")));
		assertEquals(Arrays.asList("a.pdf", "b.pdf", "c.pdf"), identifiers(dcs));

		// The named identifiers move to the front in the given order. b.pdf, which is not named,
		// keeps its place after them.
		deposit.makeOrderInDCS(Arrays.asList("c.pdf", "a.pdf"));
		assertEquals(Arrays.asList("c.pdf", "a.pdf", "b.pdf"), identifiers(dcs));

		// Removal leaves the remaining records in their current order.
		deposit.removeRecordsFromDcsXml(Arrays.asList("a.pdf"));
		assertEquals(Arrays.asList("c.pdf", "b.pdf"), identifiers(dcs));
	}
}
