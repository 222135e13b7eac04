package com.meltevio.dps.sdk.deposit;

import com.meltevio.core.sdk.consts.Enum.UsageType;
import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.core.sdk.parser.IEParserException;
import com.meltevio.digitool.common.dnx.DnxDocument;

import gov.loc.mets.FileType;
import gov.loc.mets.MdSecType;
import gov.loc.mets.MetsType;
import gov.loc.mets.StructMapType;

import java.util.List;

import org.apache.xmlbeans.XmlObject;

/**
 * Reads and builds the METS document of one intellectual entity (IE). Its representations are the
 * file groups; the DC of the IE and of files sit in dmdSecs, and the DNX of the IE, of each file
 * group and of each file in the techMD of an amdSec. DNX and DC documents are handed out as copies:
 * a change reaches the METS only through the matching set method.
 */
public interface IEParser {

	/**
	 * Adds a file group with a new id and its DNX (generalRepCharacteristics: preservationType, and
	 * usageType when usage is not null).
	 */
	MetsType.FileSec.FileGrp addNewFileGrp(UsageType usage, String preservationType) throws IEParserException;

	/** The file group's DNX, or null when it has none. */
	DnxDocument getFileGrpDnx(String fileGrpId) throws IEParserException;

	/**
	 * Stores a copy of dnx as the group's DNX, replacing any earlier one; the group's amdSec is
	 * created when missing.
	 */
	void setFileGrpDnx(DnxDocument dnx, String fileGrpId) throws IEParserException;

	/**
	 * Has the same effect as setFileGrpDnx.
	 */
	void createFileGrpDnx(DnxDocument dnx, String fileGrpId) throws IEParserException;

	/**
	 * Adds a file with the next file id, its FLocat href and a DNX holding the label
	 * (generalFileCharacteristics, label only when not null).
	 */
	FileType addNewFile(MetsType.FileSec.FileGrp fileGrp, String mimeType, String href, String label) throws IEParserException;

	/**
	 * Adds a file with the given id; the label is written into fileDnx, which becomes the file's DNX.
	 * A dc that is not null becomes the file's DC, and hasFileDc links the file to its DC dmdSec.
	 */
	FileType addNewFile(MetsType.FileSec.FileGrp fileGrp, String mimeType, String href, String label, String fileId,
			DublinCore dc, DnxDocument fileDnx, boolean hasFileDc) throws IEParserException;

	/** The id the next file added to the group gets. */
	String getFileId(MetsType.FileSec.FileGrp fileGrp);

	/** The file's DNX, or null when it has none. */
	DnxDocument getFileDnx(String fileId) throws IEParserException;

	/**
	 * Stores a copy of dnx as the DNX of the amdSec "<fileId>-amd"; that amdSec is created even
	 * when no file has this id.
	 */
	void setFileDnx(DnxDocument dnx, String fileId) throws IEParserException;

	/** The files of the group, or null when there is no such group. */
	FileType[] getFileArray(String fileGrpId);

	/** The file groups, or null when there are none. */
	MetsType.FileSec.FileGrp[] getFileGrpArray();

	/** The IE's DNX, or null when it has none. */
	DnxDocument getIeDnx() throws IEParserException;

	/**
	 * Stores a copy of dnx as the IE's DNX, replacing any earlier one.
	 */
	void setIeDnx(DnxDocument dnx) throws IEParserException;

	/** A new, empty DNX document. */
	DnxDocument getDnxParser();

	/** A new, empty DC record. */
	DublinCore getDublinCoreParser();

	/** The IE's DC, or null when it has none. */
	DublinCore getIeDublinCore() throws IEParserException;

	/**
	 * Writes a copy of dc into the IE's dmdSec, creating the dmdSec when missing.
	 */
	void setIEDublinCore(DublinCore dc) throws IEParserException;

	/**
	 * Writes a copy of dc into the file's dmdSec; this does not set the file's DMDID, which
	 * addNewFile does through hasFileDc.
	 */
	void setDublinCore(DublinCore dc, String fileId) throws IEParserException;

	/**
	 * Adds a sourceMD to the amdSec of entityId ("ie", a file group id or a file id). mdType is an
	 * MDTYPE, or "OTHER:x" (or an unknown type x) for MDTYPE OTHER with OTHERMDTYPE x; mdId is the
	 * sourceMD id (default "&lt;amdSec id&gt;-source-&lt;mdName&gt;"); replace drops the amdSec's
	 * other sourceMDs first.
	 */
	void setSourceMd(String entityId, String mdId, XmlObject md, String mdName, boolean replace, String mdType) throws IEParserException;

	/**
	 * Adds a sourceMD to the IE amdSec; a null mdType means OTHER, and otherMdType is written as
	 * OTHERMDTYPE for OTHER. mdId is the sourceMD id (default "ie-amd-source-N").
	 */
	void setIeSourceMd(MdSecType.MdWrap.MDTYPE.Enum mdType, XmlObject md, String mdId, String otherMdType) throws IEParserException;

	/** The sourceMDs of the IE amdSec (empty when there is none). */
	MdSecType[] getIeSourceMDsArray();

	/** Replaces the sourceMDs of the IE amdSec with copies of the given ones. */
	void setIeSourceMds(MdSecType[] sourceMds) throws IEParserException;

	/**
	 * Generates a PHYSICAL struct map for each of the given file groups (all when null); see
	 * generateStructMapFileGrp.
	 */
	void generateStructMap(MetsType.FileSec.FileGrp[] fileGrps, String div1Label, String div2Label) throws IEParserException;

	/**
	 * Adds a struct map (PHYSICAL, or LOGICAL when physical is false) for the group: a div labelled
	 * div1Label (default the group id) holding a div labelled div2Label, which holds one div per file,
	 * labelled with the file's DNX label (default the file id), pointing at the file.
	 */
	void generateStructMapFileGrp(MetsType.FileSec.FileGrp fileGrp, String div1Label, String div2Label, boolean physical) throws IEParserException;

	/** The struct maps pointing at any file of the group (empty when none). */
	StructMapType[] getStructMapsByFileGrpId(String fileGrpId);

	/** Gives every unlabelled div that points at a file the file's DNX label (default the file id). */
	void enrichExternalSM() throws IEParserException;

	/** Sets the SIZE of every local file, resolving relative hrefs against streamsDir. */
	void updateSize(String streamsDir) throws Exception;

	/**
	 * The whole METS document, pretty-printed, with mets and xlink as suggested prefixes.
	 */
	String toXML();

	/** The ids of the representations (file groups); empty for a structural IE. */
	List<String> getRepPidList();
}
