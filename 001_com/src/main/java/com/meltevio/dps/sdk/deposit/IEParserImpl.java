/*
 * Keeps all METS editing in one place: public methods turn an IE, group or file id into a section
 * id by adding a suffix, then go through private helpers that find a section by linear search and
 * create it on demand. Writes serialise a DNX or DC object to a string, parse it again through
 * getXmlObject and store it in the xmlData of the section's mdWrap, replacing what was there.
 * Reads take the first element of that xmlData and parse it into a new object. Struct map methods
 * tie maps to groups and labels to files by walking div trees for fptrs with fileIds. Group and
 * file ids come from current counts, and a struct map lists only the files present when it is
 * generated.
 */
package com.meltevio.dps.sdk.deposit;

import com.meltevio.core.sdk.consts.Enum.UsageType;
import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.core.sdk.formatting.DublinCoreFactory;
import com.meltevio.core.sdk.parser.IEParserException;
import com.meltevio.core.sdk.utils.metsHrefUtils.HrefUrlUtilFactory;
import com.meltevio.digitool.common.dnx.DNXConstants;
import com.meltevio.digitool.common.dnx.DnxDocument;
import com.meltevio.digitool.common.dnx.DnxDocumentFactory;
import com.meltevio.digitool.common.dnx.DnxDocumentHelper;

import gov.loc.mets.AmdSecType;
import gov.loc.mets.DivType;
import gov.loc.mets.FileType;
import gov.loc.mets.MdSecType;
import gov.loc.mets.MetsDocument;
import gov.loc.mets.MetsType;
import gov.loc.mets.StructMapType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.dom4j.DocumentException;

/**
 * The IEParser over an XMLBeans METS document. Layout: file groups "REP&lt;n&gt;" holding files
 * "&lt;group id&gt;-&lt;n&gt;"; the amdSec of the IE is "ie-amd", that of a group or file
 * "&lt;id&gt;-amd", with the DNX in the xmlData of its first techMD; the IE DC is the dmdSec
 * "ie-dmd" and a file's DC the dmdSec "&lt;file id&gt;-dmd"; generated struct maps are
 * "&lt;group id&gt;-sm&lt;n&gt;". A struct map belongs to a group when it points at one of its files.
 */
public class IEParserImpl implements IEParser {

	/**
	 * Fixed amdSec and dmdSec ids of the IE; group and file sections instead add the AMD or DMD
	 * suffix to their own id.
	 */
	private static final String IE_AMD = "ie-amd";
	private static final String IE_DMD = "ie-dmd";
	private static final String AMD = "-amd";
	private static final String DMD = "-dmd";
	/**
	 * Written as OTHERMDTYPE on every techMD and rightsMD that these methods create.
	 */
	private static final String DNX = "dnx";
	/**
	 * Marks an mdType passed to setSourceMd as an explicit OTHERMDTYPE; the prefix is stripped
	 * before it is written.
	 */
	private static final String OTHER_PREFIX = "OTHER:";

	/**
	 * Kept for toXML, which serialises the whole document and not only the mets element.
	 */
	private final MetsDocument document;
	/**
	 * Root element, read once in the constructor; every lookup and addition below works on it.
	 */
	protected MetsType mets;

	public IEParserImpl(MetsDocument document) {
		this.document = document;
		this.mets = document.getMets();
	}

	public MetsType.FileSec.FileGrp addNewFileGrp(UsageType usage, String preservationType) throws IEParserException {
		// One fileSec holds all groups; it is added only for the first group.
		MetsType.FileSec fileSec = mets.isSetFileSec() ? mets.getFileSec() : mets.addNewFileSec();
		MetsType.FileSec.FileGrp fileGrp = fileSec.addNewFileGrp();
		// The count includes the group just added, so the first group is REP1 and the third REP3.
		fileGrp.setID("REP" + fileSec.sizeOfFileGrpArray());
		DnxDocument dnx = getDnxParser();
		if (preservationType != null) {
			dnx.updateSectionKey(DNXConstants.GENERALREPCHARACTERISTICS.PRESERVATIONTYPE, preservationType);
		}
		if (usage != null) {
			dnx.updateSectionKey(DNXConstants.GENERALREPCHARACTERISTICS.USAGETYPE, usage.name());
		}
		// The DNX is written only after the group has its id, since the amdSec id is built from
		// it, e.g. REP1-amd.
		setFileGrpDnx(dnx, fileGrp.getID());
		return fileGrp;
	}

	public DnxDocument getFileGrpDnx(String fileGrpId) throws IEParserException {
		return getDnx(fileGrpId + AMD);
	}

	public void setFileGrpDnx(DnxDocument dnx, String fileGrpId) throws IEParserException {
		setDnx(fileGrpId + AMD, dnx);
	}

	/**
	 * Same write as setFileGrpDnx: an existing amdSec for the group has its techMD content
	 * replaced rather than getting a second one.
	 */
	public void createFileGrpDnx(DnxDocument dnx, String fileGrpId) throws IEParserException {
		setDnx(fileGrpId + AMD, dnx);
	}

	public FileType addNewFile(MetsType.FileSec.FileGrp fileGrp, String mimeType, String href, String label) throws IEParserException {
		DnxDocument dnx = getDnxParser();
		new DnxDocumentHelper(dnx).new GeneralFileCharacteristics();
		// The id is taken before the file is added, so a group REP1 holding two files gives the
		// new file REP1-3.
		return addNewFile(fileGrp, mimeType, href, label, getFileId(fileGrp), null, dnx, false);
	}

	public FileType addNewFile(MetsType.FileSec.FileGrp fileGrp, String mimeType, String href, String label, String fileId,
			DublinCore dc, DnxDocument fileDnx, boolean hasFileDc) throws IEParserException {
		FileType file = fileGrp.addNewFile();
		file.setID(fileId);
		if (mimeType != null) {
			file.setMIMETYPE(mimeType);
		}
		FileType.FLocat flocat = file.addNewFLocat();
		// Every href is stored as a URL location, relative paths included; updateSize later
		// resolves these hrefs against a directory.
		flocat.setLOCTYPE(FileType.FLocat.LOCTYPE.URL);
		flocat.setHref(href);
		if (label != null) {
			// The label is written into the caller's fileDnx object itself before it is serialised
			// into the file's amdSec.
			fileDnx.updateSectionKey(DNXConstants.GENERALFILECHARACTERISTICS.LABEL, label);
		}
		setFileDnx(fileDnx, fileId);
		if (dc != null) {
			setDublinCore(dc, fileId);
		}
		// The DMDID link depends only on hasFileDc, not on whether dc was given in this call.
		if (hasFileDc) {
			file.setDMDID(Collections.singletonList(fileId + DMD));
		}
		return file;
	}

	public String getFileId(MetsType.FileSec.FileGrp fileGrp) {
		// Counts the files now in the group, e.g. REP2 with no files gives REP2-1.
		return fileGrp.getID() + "-" + (fileGrp.sizeOfFileArray() + 1);
	}

	public DnxDocument getFileDnx(String fileId) throws IEParserException {
		return getDnx(fileId + AMD);
	}

	public void setFileDnx(DnxDocument dnx, String fileId) throws IEParserException {
		setDnx(fileId + AMD, dnx);
	}

	public FileType[] getFileArray(String fileGrpId) {
		MetsType.FileSec.FileGrp fileGrp = fileGrp(fileGrpId);
		// Null, not an empty array, when no group has this id.
		return fileGrp == null ? null : fileGrp.getFileArray();
	}

	public MetsType.FileSec.FileGrp[] getFileGrpArray() {
		// Null both when there is no fileSec and when it holds no groups, so callers test for null
		// rather than length.
		return mets.isSetFileSec() && mets.getFileSec().sizeOfFileGrpArray() > 0 ? mets.getFileSec().getFileGrpArray() : null;
	}

	public DnxDocument getIeDnx() throws IEParserException {
		return getDnx(IE_AMD);
	}

	public void setIeDnx(DnxDocument dnx) throws IEParserException {
		setDnx(IE_AMD, dnx);
	}

	public DnxDocument getDnxParser() {
		// Each call returns a new document; nothing reaches the METS until a set method stores it.
		return DnxDocumentFactory.getInstance().createDnxDocument();
	}

	public DublinCore getDublinCoreParser() {
		return DublinCoreFactory.getInstance().createDocument();
	}

	public DublinCore getIeDublinCore() throws IEParserException {
		MdSecType dmdSec = dmdSec(IE_DMD, false);
		// A dmdSec with no mdWrap, or with an empty xmlData, also yields null.
		String xml = dmdSec == null ? null : firstChild(dmdSec);
		try {
			return xml == null ? null : DublinCoreFactory.getInstance().createDocument(xml);
		} catch (DocumentException e) {
			// The DC parser's DocumentException is wrapped so callers see only IEParserException.
			throw new IEParserException(e);
		}
	}

	public void setIEDublinCore(DublinCore dc) throws IEParserException {
		// Finds or creates ie-dmd, then replaces its xmlData content with the parsed DC XML.
		setXmlData(dmdSec(IE_DMD, true), dc.toXml());
	}

	public void setDublinCore(DublinCore dc, String fileId) throws IEParserException {
		// Creates or fills <fileId>-dmd; the file's DMDID is not set here, only addNewFile sets
		// it, through hasFileDc.
		setXmlData(dmdSec(fileId + DMD, true), dc.toXml());
	}

	public void setSourceMd(String entityId, String mdId, XmlObject md, String mdName, boolean replace, String mdType) throws IEParserException {
		// For entityId "ie" the id becomes ie-amd, the IE's own amdSec; a missing amdSec is
		// created with an empty DNX techMD.
		AmdSecType amd = amd(entityId + AMD, true);
		if (replace) {
			// Setting the array to null removes every existing sourceMD before the new one is
			// added.
			amd.setSourceMDArray(null);
		}
		// For "OTHER:x" the type is null and OTHERMDTYPE becomes x; for "MARC" forString gives the
		// enum and no OTHERMDTYPE is written; a name forString does not know gives null, so OTHER
		// is written with the whole string as OTHERMDTYPE.
		boolean other = mdType.startsWith(OTHER_PREFIX);
		MdSecType.MdWrap.MDTYPE.Enum type = other ? null : MdSecType.MdWrap.MDTYPE.Enum.forString(mdType);
		// The default id depends only on entityId and mdName, e.g. REP1-amd-source-mods for entity
		// REP1 and mdName mods.
		addSourceMd(amd, mdId != null ? mdId : entityId + AMD + "-source-" + mdName, type, other ? mdType.substring(OTHER_PREFIX.length()) : mdType, md);
	}

	public void setIeSourceMd(MdSecType.MdWrap.MDTYPE.Enum mdType, XmlObject md, String mdId, String otherMdType) throws IEParserException {
		AmdSecType amd = amd(IE_AMD, true);
		// The default number is counted before the new sourceMD is added: with two present the id
		// is ie-amd-source-3.
		addSourceMd(amd, mdId != null ? mdId : IE_AMD + "-source-" + (amd.sizeOfSourceMDArray() + 1), mdType, otherMdType, md);
	}

	public MdSecType[] getIeSourceMDsArray() {
		AmdSecType amd = amd(IE_AMD, false);
		// Empty array, not null, when the IE has no amdSec; reading creates nothing.
		return amd == null ? new MdSecType[0] : amd.getSourceMDArray();
	}

	public void setIeSourceMds(MdSecType[] sourceMds) throws IEParserException {
		// Creates ie-amd when missing, which also gives it an empty DNX techMD.
		amd(IE_AMD, true).setSourceMDArray(sourceMds);
	}

	public void generateStructMap(MetsType.FileSec.FileGrp[] fileGrps, String div1Label, String div2Label) throws IEParserException {
		// A null argument means every group; a METS without groups leaves groups null and the loop
		// does nothing.
		MetsType.FileSec.FileGrp[] groups = fileGrps != null ? fileGrps : getFileGrpArray();
		for (int i = 0; groups != null && i < groups.length; i++) {
			generateStructMapFileGrp(groups[i], div1Label, div2Label, true);
		}
	}

	public void generateStructMapFileGrp(MetsType.FileSec.FileGrp fileGrp, String div1Label, String div2Label, boolean physical) throws IEParserException {
		// Numbered after the maps already pointing at this group's files, e.g. REP1-sm3 when two
		// exist; a group without files matches no map and so gets -sm1.
		String id = fileGrp.getID() + "-sm" + (getStructMapsByFileGrpId(fileGrp.getID()).length + 1);
		StructMapType structMap = mets.addNewStructMap();
		structMap.setID(id);
		structMap.setTYPE(physical ? "PHYSICAL" : "LOGICAL");
		DivType div1 = structMap.addNewDiv();
		div1.setLABEL(div1Label != null ? div1Label : fileGrp.getID());
		DivType div2 = div1.addNewDiv();
		div2.setLABEL(div2Label);
		// Only files present at this call are listed; files added later do not appear in this map.
		for (FileType file : fileGrp.getFileArray()) {
			DivType div = div2.addNewDiv();
			// Each label parses the file's DNX from its amdSec again.
			div.setLABEL(fileLabel(file.getID()));
			div.addNewFptr().setFILEID(file.getID());
		}
	}

	public StructMapType[] getStructMapsByFileGrpId(String fileGrpId) {
		FileType[] files = getFileArray(fileGrpId);
		// An unknown group id gives an empty array.
		if (files == null) {
			return new StructMapType[0];
		}
		Set<String> fileIds = new HashSet<String>();
		for (FileType file : files) {
			fileIds.add(file.getID());
		}
		List<StructMapType> result = new ArrayList<StructMapType>();
		for (StructMapType structMap : mets.getStructMapArray()) {
			// A map belongs to the group when any fptr anywhere under its root div names one of
			// the group's files; maps without a root div are skipped.
			if (structMap.getDiv() != null && !Collections.disjoint(fileIds, fileIds(structMap.getDiv(), new HashMap<String, DivType>()).keySet())) {
				result.add(structMap);
			}
		}
		return result.toArray(new StructMapType[result.size()]);
	}

	public void enrichExternalSM() throws IEParserException {
		for (StructMapType structMap : mets.getStructMapArray()) {
			if (structMap.getDiv() == null) {
				continue;
			}
			// fileIds keeps one div per file id, the last one visited, so when several divs point
			// at the same file only that div is checked and labelled.
			for (Map.Entry<String, DivType> entry : fileIds(structMap.getDiv(), new HashMap<String, DivType>()).entrySet()) {
				if (entry.getValue().getLABEL() == null) {
					entry.getValue().setLABEL(fileLabel(entry.getKey()));
				}
			}
		}
	}

	public void updateSize(String streamsDir) throws Exception {
		MetsType.FileSec.FileGrp[] groups = getFileGrpArray();
		for (int i = 0; groups != null && i < groups.length; i++) {
			for (FileType file : groups[i].getFileArray()) {
				// Only the first FLocat is used; files without one are skipped.
				String href = file.sizeOfFLocatArray() > 0 ? file.getFLocatArray(0).getHref() : null;
				if (href == null) {
					continue;
				}
				File local = HrefUrlUtilFactory.getInstance(href, streamsDir).getFile();
				// An href that resolves to no existing regular file leaves SIZE as it was.
				if (local != null && local.isFile()) {
					file.setSIZE(local.length());
				}
			}
		}
	}

	public String toXML() {
		Map<String, String> prefixes = new HashMap<String, String>();
		// Maps namespace URI to prefix, asking XMLBeans to write mets: and xlink: instead of
		// generated prefixes.
		prefixes.put("http://www.loc.gov/METS/", "mets");
		prefixes.put("http://www.w3.org/1999/xlink", "xlink");
		return document.xmlText(new XmlOptions().setSavePrettyPrint().setSaveSuggestedPrefixes(prefixes));
	}

	public List<String> getRepPidList() {
		// Empty list, never null, unlike getFileGrpArray.
		List<String> ids = new ArrayList<String>();
		MetsType.FileSec.FileGrp[] groups = getFileGrpArray();
		for (int i = 0; groups != null && i < groups.length; i++) {
			ids.add(groups[i].getID());
		}
		return ids;
	}

	protected XmlObject getXmlObject(String xml) throws XmlException {
		// setXmlData parses every DC and DNX string through here; a malformed string raises
		// XmlException, which setXmlData wraps.
		return XmlObject.Factory.parse(xml);
	}

	/**
	 * The amdSec with this id; with create set, it is added when missing and is given a techMD and a
	 * rightsMD when it lacks them, each with an empty xmlData (MDTYPE OTHER, OTHERMDTYPE dnx).
	 */
	protected AmdSecType getAmd(String id, boolean create) {
		AmdSecType amd = amd(id, create);
		// create is tested first, so with create false a missing amdSec returns null without
		// reaching the size call; the rightsMD gets the id <id>-rights.
		if (create && amd.sizeOfRightsMDArray() == 0) {
			newMdSec(amd.addNewRightsMD(), id + "-rights", MdSecType.MdWrap.MDTYPE.OTHER, DNX);
		}
		return amd;
	}

	/** The amdSec with this id; when there is none and create is set, a new one holding a techMD. */
	private AmdSecType amd(String id, boolean create) {
		// Linear search; the first amdSec with this id is returned.
		for (AmdSecType amd : mets.getAmdSecArray()) {
			if (id.equals(amd.getID())) {
				return amd;
			}
		}
		if (!create) {
			return null;
		}
		AmdSecType amd = mets.addNewAmdSec();
		amd.setID(id);
		// A new amdSec gets its techMD at once, so getDnx and setDnx find it at index 0.
		newMdSec(amd.addNewTechMD(), id + "-tech", MdSecType.MdWrap.MDTYPE.OTHER, DNX);
		return amd;
	}

	private DnxDocument getDnx(String amdId) throws IEParserException {
		AmdSecType amd = amd(amdId, false);
		// Reads only the first element in the first techMD's xmlData; a missing amdSec, techMD or
		// content gives null.
		String xml = amd == null || amd.sizeOfTechMDArray() == 0 ? null : firstChild(amd.getTechMDArray(0));
		return xml == null ? null : DnxDocumentFactory.getInstance().parse(xml);
	}

	private void setDnx(String amdId, DnxDocument dnx) throws IEParserException {
		AmdSecType amd = amd(amdId, true);
		// An amdSec that exists without a techMD, e.g. one from a parsed document, gets one here
		// before writing.
		if (amd.sizeOfTechMDArray() == 0) {
			newMdSec(amd.addNewTechMD(), amdId + "-tech", MdSecType.MdWrap.MDTYPE.OTHER, DNX);
		}
		// The DNX is serialised with toString and parsed again, so the stored tree is separate
		// from the dnx object.
		setXmlData(amd.getTechMDArray(0), dnx.toString());
	}

	private MdSecType dmdSec(String id, boolean create) {
		for (MdSecType dmdSec : mets.getDmdSecArray()) {
			if (id.equals(dmdSec.getID())) {
				return dmdSec;
			}
		}
		// New DC dmdSecs carry MDTYPE DC and no OTHERMDTYPE.
		return create ? newMdSec(mets.addNewDmdSec(), id, MdSecType.MdWrap.MDTYPE.DC, null) : null;
	}

	private void addSourceMd(AmdSecType amd, String id, MdSecType.MdWrap.MDTYPE.Enum type, String otherType, XmlObject md) throws IEParserException {
		MdSecType sourceMd = newMdSec(amd.addNewSourceMD(), id, type != null ? type : MdSecType.MdWrap.MDTYPE.OTHER,
				type == null || type == MdSecType.MdWrap.MDTYPE.OTHER ? otherType : null);
		// XMLBeans set copies md's content into xmlData, so later changes to md do not reach the
		// METS.
		sourceMd.getMdWrap().getXmlData().set(md);
	}

	private static MdSecType newMdSec(MdSecType mdSec, String id, MdSecType.MdWrap.MDTYPE.Enum type, String otherType) {
		mdSec.setID(id);
		MdSecType.MdWrap mdWrap = mdSec.addNewMdWrap();
		mdWrap.setMDTYPE(type);
		if (otherType != null) {
			mdWrap.setOTHERMDTYPE(otherType);
		}
		// Leaves an empty xmlData, which firstChild reads as null until content is set.
		mdWrap.addNewXmlData();
		return mdSec;
	}

	private void setXmlData(MdSecType mdSec, String xml) throws IEParserException {
		try {
			mdSec.getMdWrap().getXmlData().set(getXmlObject(xml));
		} catch (XmlException e) {
			throw new IEParserException(e);
		}
	}

	/** The XML of the first element in the mdSec's xmlData, or null. */
	private static String firstChild(MdSecType mdSec) {
		// An mdSec with no mdWrap, such as one using mdRef, holds no inline XML.
		if (mdSec.getMdWrap() == null) {
			return null;
		}
		XmlCursor cursor = mdSec.getMdWrap().getXmlData().newCursor();
		try {
			// toFirstChild moves to the first child element of xmlData; xmlText then gives that
			// element's XML with its content.
			return cursor.toFirstChild() ? cursor.xmlText() : null;
		} finally {
			// The cursor is closed even when xmlText throws.
			cursor.close();
		}
	}

	private MetsType.FileSec.FileGrp fileGrp(String id) {
		MetsType.FileSec.FileGrp[] groups = getFileGrpArray();
		// Null when there are no groups or none has this id.
		for (int i = 0; groups != null && i < groups.length; i++) {
			if (id.equals(groups[i].getID())) {
				return groups[i];
			}
		}
		return null;
	}

	/** The label in the file's DNX, or the file id. */
	private String fileLabel(String fileId) throws IEParserException {
		DnxDocument dnx = getFileDnx(fileId);
		// A file without a DNX, or a DNX without a label, falls back to the file id, e.g. REP1-2.
		String label = dnx == null ? null : dnx.getSectionKeyValue(DNXConstants.GENERALFILECHARACTERISTICS.LABEL);
		return label != null ? label : fileId;
	}

	/** Collects, under div, each file id an fptr points at, with the div holding that fptr. */
	private static Map<String, DivType> fileIds(DivType div, Map<String, DivType> result) {
		for (DivType.Fptr fptr : div.getFptrArray()) {
			// A later fptr to the same file id replaces the earlier entry; a div's fptrs are
			// recorded before its child divs are walked.
			result.put(fptr.getFILEID(), div);
		}
		for (DivType child : div.getDivArray()) {
			// Recurses through every nested div, filling the one shared map.
			fileIds(child, result);
		}
		return result;
	}
}
