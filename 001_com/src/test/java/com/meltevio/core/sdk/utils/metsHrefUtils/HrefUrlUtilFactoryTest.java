/*
 * Checks how HrefUrlUtilFactory turns the references in a DCS document or a METS file section into
 * stream descriptors. Relative references resolve against the streams directory given. Absolute
 * paths and URLs are kept as they are, and each descriptor reports its file, name and size. A tag
 * such as dc:source can also supply the file names.
 */
package com.meltevio.core.sdk.utils.metsHrefUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HrefUrlUtilFactoryTest {

	/**
	 * JUnit supplies a fresh temporary directory for each test.
	 */
	@TempDir
	File dir;

	@Test
	void dcFileGivesAStreamPerIdentifierOfEveryRecord() throws Exception {
		File streams = new File(dir, "streams");
		File a = write(new File(streams, "a.pdf"), "aaaa");
		File b = write(new File(dir, "in/b.tif"), "bb");
		// The three records hold a relative identifier with an absolute path, no identifier at
		// all, and a URL with a dc:source name.
		String dcs = "<records xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
				+ "<dc:record><dc:identifier>a.pdf</dc:identifier><dc:identifier>" + b.getAbsolutePath() + "</dc:identifier></dc:record>"
				+ "<dc:record><dc:title>no stream</dc:title></dc:record>"
				+ "<dc:record><dc:identifier>http://127.0.0.1/x/c.txt</dc:identifier><dc:source>c1.txt</dc:source></dc:record></records>";

		// There is one entry per dc:identifier, so the record without one adds nothing: 2 from the
		// first record plus 1 from the third gives 3.
		List<HrefUrlUtil> list = HrefUrlUtilFactory.getDcStreamList(dcs, streams.getAbsolutePath(), null);

		assertEquals(3, list.size());
		assertTrue(list.get(0).isRelative());
		// The relative "a.pdf" resolves to streams/a.pdf, giving the same descriptor as one built
		// directly from that file.
		assertEquals(HrefUrlUtilFactory.getHrefsFromFile(a), list.get(0));
		assertEquals(4, list.get(0).getFileSize());
		assertFalse(list.get(1).isRelative());
		// The formatted path is the absolute path minus its first character, which is the leading
		// slash on a Unix path.
		assertEquals(b.getAbsolutePath().substring(1), list.get(1).getFormattedAbsolutePath());
		assertEquals(2, list.get(1).getFileSize());
		// For a URL, the scheme and "://" are dropped, and the file name is the last path segment.
		assertEquals("127.0.0.1/x/c.txt", list.get(2).getFormattedAbsolutePath());
		assertEquals("c.txt", list.get(2).getFileName());

		// original names at dc:source: the first record has none, its streams get none
		List<HrefUrlUtil> named = HrefUrlUtilFactory.getDcStreamList(dcs, streams.getAbsolutePath(), null, "dc:source");
		// Naming by a tag does not change the count. Only the third record has a dc:source, so
		// only its name changes, from c.txt to c1.txt.
		assertEquals(3, named.size());
		assertEquals("c1.txt", named.get(2).getFileName());
	}

	@Test
	void metsFileGivesEveryFlocatResolvedAgainstTheStreams() throws Exception {
		File streams = new File(dir, "streams");
		File a = write(new File(streams, "sub/a.pdf"), "aaa");
		File b = write(new File(dir, "in/b.tif"), "b");
		String mets = "<mets:mets xmlns:mets=\"http://www.loc.gov/METS/\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">"
				+ "<mets:fileSec><mets:fileGrp ID=\"REP1\">"
				+ "<mets:file ID=\"FL1\"><mets:FLocat LOCTYPE=\"URL\" xlink:href=\"file://sub/a.pdf\"/></mets:file>"
				+ "<mets:file ID=\"FL2\"><mets:FLocat LOCTYPE=\"URL\" xlink:href=\"" + b.getAbsolutePath() + "\"/></mets:file>"
				+ "</mets:fileGrp></mets:fileSec><mets:structMap><mets:div/></mets:structMap></mets:mets>";

		List<HrefUrlUtil> list = HrefUrlUtilFactory.geMetsStreamList(mets, streams.getAbsolutePath());

		assertEquals(2, list.size());
		// Both sides are made canonical because the resolved path need not be spelled the same way
		// as the file that was written.
		assertEquals(a.getCanonicalFile(), list.get(0).getFile().getCanonicalFile());
		assertEquals("a.pdf", list.get(0).getFileName());
		assertEquals(3, list.get(0).getFileSize());
		assertEquals(HrefUrlUtilFactory.getHrefsFromFile(b), list.get(1));
		// The copy directory does not exist beforehand, so copyTo must create it for the read
		// below to succeed.
		File copy = new File(dir, "copy/b.tif");
		list.get(1).copyTo(copy.getPath());
		assertEquals("b", FileUtils.readFileToString(copy, StandardCharsets.UTF_8));
	}

	/**
	 * FileUtils creates any missing parent directories before writing.
	 */
	private static File write(File file, String content) throws Exception {
		FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
		return file;
	}
}
