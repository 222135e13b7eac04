/*
 * Exercises the SIP directory of one deposit under a temporary area. The tests cover creating and
 * deleting the tree, and writing and removing shared files such as the DC, params, IE METS and
 * source metadata files. They also write IE files into numbered bulk folders that zipIes packs
 * into one zip.
 */
package com.meltevio.core.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltevio.core.infra.common.shared.dataObjects.KeyValuePair;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SipDirUtilTest {

	@TempDir
	Path area;

	@Test
	void createsAndDeletesTheStructure() throws Exception {
		SipDirUtil sip = new SipDirUtil(area.toString(), "7");
		// Creation returns true and builds <area>/7/sip with its ies and shared directories.
		assertTrue(sip.createNewDirStructure());
		assertEquals(area.resolve("7/sip/ies").toString() + File.separator, sip.getIesDirName());
		assertTrue(new File(sip.getIesDirName()).isDirectory());
		assertTrue(new File(sip.getSharedDirName()).isDirectory());
		sip.addDcFile("<dc/>");
		// Resetting clears files such as the DC file. Only deleteDirStructure removes the id
		// directory itself.
		sip.resetDirStructure();
		assertFalse(sip.getDcFile().exists());
		sip.deleteDirStructure();
		assertFalse(area.resolve("7").toFile().exists());
	}

	@Test
	void keepsSharedFiles() throws Exception {
		SipDirUtil sip = new SipDirUtil(area.toString(), "7");
		sip.createNewDirStructure();
		sip.addDcFile("<dc/>");
		sip.addParamsXml("<params/>");
		sip.addFileToSip("<mets/>", "ieMd.xml", SipDirUtil.depositDirectories.SHARED_DIR);
		// getSourceMdFileName folds the tool name and the source file name into one file name.
		// getSourceMdFileNames later splits that name back into a key and a value.
		sip.addFileToSip("jhove output", SipDirUtil.getSourceMdFileName("jhove", "scan_1.tif"), SipDirUtil.depositDirectories.SHARED_DIR);

		assertEquals("<dc/>", Files.readString(sip.getDcFile().toPath()));
		assertEquals("<params/>", Files.readString(sip.getParamsFile().toPath()));
		// getIeMdFile returns the file's content as a string, not a File.
		assertEquals("<mets/>", sip.getIeMdFile());
		// The four files are the DC, params, IE METS and source metadata files written above.
		assertEquals(4, sip.getAllFilesFromSip(SipDirUtil.depositDirectories.SHARED_DIR).length);
		List<KeyValuePair<String, String>> sourceMds = sip.getSourceMdFileNames();
		assertEquals(1, sourceMds.size());
		assertEquals("jhove", sourceMds.get(0).getKey());
		assertEquals("scan_1.tif", sourceMds.get(0).getValue());

		// Removal is by bare file name inside the chosen directory and reports success with true.
		assertTrue(sip.removeFileFromSip("params.xml", SipDirUtil.depositDirectories.SHARED_DIR));
		assertFalse(sip.getParamsFile().exists());
	}

	@Test
	void writesIeFilesInBulkFoldersAndZipsThem() throws Exception {
		SipDirUtil sip = new SipDirUtil(area.toString(), "7");
		sip.createNewDirStructure();
		// The returned name joins the bulk folder number 0 with the file name ie1.xml. The later
		// read of bulk_ie0/ie2.xml shows where each file lands.
		assertEquals("0-ie1.xml", sip.addIesFile("<ie n='1'/>"));
		assertEquals("0-ie2.xml", sip.addIesFile("<ie n='2'/>"));
		// An explicitly named IE file goes into the same bulk folder, since the zip later holds it
		// beside ie1.xml and ie2.xml.
		assertTrue(sip.copyIesToIeDir("<ie n='3'/>", "named.xml"));
		File bulk = new File(sip.getIesDirName(), "bulk_ie0");
		assertEquals("<ie n='2'/>", Files.readString(new File(bulk, "ie2.xml").toPath()));

		// Zipping replaces bulk_ie0 with ies0.zip, which holds all three files. Afterwards the ies
		// directory contains only the zip.
		sip.zipIes();
		assertFalse(bulk.exists());
		File zip = new File(sip.getIesDirName(), "ies0.zip");
		assertEquals(List.of("ie1.xml", "ie2.xml", "named.xml"),
				ZipUtil.listFilesInZip(zip).stream().sorted().toList());
		assertArrayEquals(new File[] { zip }, sip.getAllFilesFromSip(SipDirUtil.depositDirectories.IES_DIR));
	}
}
