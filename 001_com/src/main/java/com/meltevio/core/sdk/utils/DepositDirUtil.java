package com.meltevio.core.sdk.utils;

import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.core.sdk.formatting.DublinCoreUtility;
import com.meltevio.core.sdk.shared.FileData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

/**
 * The deposit part of a deposit folder: &lt;folderDir&gt;/&lt;folderId&gt;/deposit/ holds the
 * files acquired as they are (for example the metadata file an XSL turns into DC), its content/
 * subdirectory the content structure files (dcs.xml, METS or CSV files) and content/streams/ the
 * stream files. The SIP part of the same folder is handled by {@link SipDirUtil}.
 * <p>
 * dcs.xml holds one DC record per stream, each naming its stream (the path relative to the streams
 * directory) in dc:identifier.
 */
public class DepositDirUtil extends FolderUtil {

	public static final String DEPOSIT_DIR = "deposit";
	public static final String CONTENT_DIR = "content";
	public static final String STREAMS_DIR = "streams";
	public static final String DCS_XML = "dcs.xml";

	private static final String DC_IDENTIFIER = "dc:identifier";
	private static final String DCS_ROOT = "records";

	public static enum depositDirectories { STREAMS_DIR };

	/** The content structure files, each in the content directory. */
	public static enum ContentStructures {
		/**
		 * Both structures are found in the same file, dcs.xml.
		 */
		DC(DCS_XML), BAGIT(DCS_XML);

		private final String fileName;

		ContentStructures(String fileName) {
			this.fileName = fileName;
		}
	}

	protected String m_depositDir = null;
	protected String m_contentDir = null;
	protected String m_streamsDir = null;

	public DepositDirUtil(String folderDir, String folderId) {
		super(folderDir, folderId);
		// Each path ends with the separator. createNewDirStructure relies on this so that
		// createFile makes directories and not an empty file.
		m_depositDir = m_folderDir + DEPOSIT_DIR + FSDirUtil.SEPARATOR;
		m_contentDir = m_depositDir + CONTENT_DIR + FSDirUtil.SEPARATOR;
		m_streamsDir = m_contentDir + STREAMS_DIR + FSDirUtil.SEPARATOR;
	}

	public String getDepositDirName() {
		return m_depositDir;
	}

	public String getContentDirName() {
		return m_contentDir;
	}

	public String getStreamsDirName() {
		return m_streamsDir;
	}

	@Override
	public boolean createNewDirStructure() {
		// Making the streams directory also makes the deposit and content directories above it.
		return FileUtil.createFile(m_streamsDir);
	}

	/**
	 * Deletes the whole folder, the SIP part included.
	 */
	@Override
	public void deleteDirStructure() throws IOException {
		FileUtil.forceDelete(m_folderDir);
	}

	@Override
	public void resetDirStructure() throws IOException {
		deleteDirStructure();
		createNewDirStructure();
	}

	private String getDirName(depositDirectories dir) {
		// STREAMS_DIR is the only directory named this way
		return m_streamsDir;
	}

	/**
	 * Writes the stream to the directory under fileName, which may hold subdirectories.
	 *
	 * @return the MD5 checksum of the file, in lower-case hex
	 */
	public String addFileToDeposit(InputStream source, String fileName, depositDirectories dir) throws IOException {
		return addFile(source, fileName, getDirName(dir));
	}

	public boolean removeFileFromDeposit(String fileName, depositDirectories dir) throws IOException {
		return removeFile(fileName, getDirName(dir));
	}

	public File getFileFromDeposit(String fileName, depositDirectories dir) {
		return getFile(fileName, getDirName(dir));
	}

	/**
	 * The file at a path relative to the content directory, such as "/streams/a.pdf".
	 */
	public File getFileFromDepositContent(String relativePath) {
		// m_contentDir already ends with the separator; the leading one of relativePath doubles
		// it, and File collapses the two.
		return new File(m_contentDir + relativePath);
	}

	public File[] getAllFilesFromDeposit(depositDirectories dir, boolean recursive) {
		return getAllFiles(getDirName(dir), recursive);
	}

	public File getExpectedContentStructureFile(ContentStructures contentStructure) {
		return getFile(contentStructure.fileName, m_contentDir);
	}

	/**
	 * The stream files at any depth: name, path relative to the streams directory, size.
	 */
	public List<FileData> getSIPFiles() {
		List<FileData> files = new ArrayList<FileData>();
		// getAbsolutePath drops the trailing separator, so it is put back. The substring then has
		// no leading separator: ".../content/streams/sub/a.pdf" gives "sub/a.pdf".
		String streamsPath = new File(m_streamsDir).getAbsolutePath() + FSDirUtil.SEPARATOR;
		for (File file : getAllFiles(m_streamsDir, true)) {
			files.add(new FileData(file.getName(), file.getAbsolutePath().substring(streamsPath.length()), file.length()));
		}
		return files;
	}

	/**
	 * Appends the records to dcs.xml, which is created when missing.
	 */
	public void addRecordsToDcsXml(Collection<DublinCore> records) throws IOException, DocumentException {
		// The whole file is read, changed and written again. Records whose identifier is already
		// present are not replaced; both are kept.
		List<DublinCore> dcs = readDcsXml();
		dcs.addAll(records);
		writeDcsXml(dcs);
	}

	/**
	 * Removes from dcs.xml the records whose dc:identifier is one of the given stream names.
	 */
	public void removeRecordsFromDcsXml(Collection<String> dcIdentifiers) throws IOException, DocumentException {
		List<DublinCore> dcs = readDcsXml();
		// Every record with a matching identifier is removed, repeated ones included.
		dcs.removeIf(dc -> dcIdentifiers.contains(getIdentifier(dc)));
		writeDcsXml(dcs);
	}

	/**
	 * Orders the records of dcs.xml as their dc:identifiers are ordered in the list; records not
	 * named there follow in their present order.
	 */
	public void makeOrderInDCS(List<String> orderedFileList) throws IOException, DocumentException {
		List<DublinCore> dcs = readDcsXml();
		// List.sort is stable, so records not in the list, all given the same key size(), keep
		// their order at the end. For example, list [b, a] and records a, c, b give b, a, c.
		dcs.sort(Comparator.comparingInt(dc -> {
			// For an identifier listed twice, its first position counts.
			int index = orderedFileList.indexOf(getIdentifier(dc));
			return index < 0 ? orderedFileList.size() : index;
		}));
		writeDcsXml(dcs);
	}

	private static String getIdentifier(DublinCore dc) {
		return dc.getXMLPathValue(DC_IDENTIFIER);
	}

	private List<DublinCore> readDcsXml() throws IOException, DocumentException {
		// With no dcs.xml there are no records. Adding creates the file, and removing or ordering
		// writes a "records" root with nothing in it.
		File dcs = getFile(DCS_XML, m_contentDir);
		if (!dcs.exists()) {
			return new ArrayList<DublinCore>();
		}
		return DublinCoreUtility.getDublinCores(FileUtil.getContents(dcs));
	}

	private void writeDcsXml(List<DublinCore> records) throws IOException, DocumentException {
		Document dcs = DocumentHelper.createDocument();
		// The root is in no namespace; each record keeps the declarations getDublinCores copied
		// onto it.
		dcs.addElement(DCS_ROOT);
		for (DublinCore record : records) {
			// Serialising and parsing gives a copy that belongs to no document, which dom4j
			// requires of an element being added.
			dcs.getRootElement().add(DocumentHelper.parseText(record.toXml()).getRootElement().createCopy());
		}
		// The new text replaces the whole of dcs.xml.
		addFile(dcs.asXML(), DCS_XML, m_contentDir);
	}
}
