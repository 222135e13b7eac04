package com.meltevio.dps.sdk.mets;

import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.digitool.exceptions.DigitoolException;

import gov.loc.mets.DivType;
import gov.loc.mets.FileType;
import gov.loc.mets.MdSecType;
import gov.loc.mets.MetsDocument;
import gov.loc.mets.MetsType;
import gov.loc.mets.StructMapType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.dom4j.InvalidXPathException;
import org.dom4j.Node;

/**
 * Builds a METS document in which each file group gets its own PHYSICAL structMap, and each file
 * gets a div, a DC dmdSec and a file entry.
 */
public class DpsMetsProfile {

	// profile constants
	public static final String GROUP_ID_PREFIX     = "gid";
	public static final String STRUCT_MAP_TYPE     = "PHYSICAL";
	public static final String DIV1_LABEL          = "collection";
	public static final String DEFAULT_USAGE_TYPE  = "view";
	public static final String DEFAULT_PRESERVATION_LEVEL = "master";
	public static final String DC_IDENTIFIER       = "dc:identifier";
	public static final String DC_TITLE            = "dc:title";
	public static final String DMDSEC_ID_PREFIX    = "DMD";
	public static final String FILE_ID_PREFIX      = "_id";
	public static final String CHECKSUM_TYPE       = "MD5";

	// internal document
	private MetsDocument internalDocument;

	// internal counters
	private int fileGroupCounter;
	/**
	 * This counter restarts with each new file group and produces the default file ids and SEQ
	 * values.
	 */
	private int fileCounter;
	/**
	 * Holds the number of dc:identifier entries still left for the current record, and at 0 (or
	 * below, after a DC without one) the next file opens a new record div.
	 */
	private int dcIdentifierCounter;
	/**
	 * Number of record divs opened so far, with the latest one at index recordCounter-1.
	 */
	private int recordCounter;

	protected DpsMetsProfile(MetsDocument metsDoc) {
		this.internalDocument = metsDoc;
		this.fileGroupCounter = 0;
		this.fileCounter = 0;
		this.dcIdentifierCounter = 0;
		this.recordCounter = 0;
	}

	/**
	 * Adds a dmdSec holding the given DC without linking it to any file or div.
	 */
	public void addDc(Node dc)throws DigitoolException{
		XmlObject xmlObject = null;
		try {
			xmlObject = XmlObject.Factory.parse(dc.asXML());
		} catch(XmlException e) {
			throw new DigitoolException(DescriptorConstants.DP_FailedToParseDcXml);
		}	
		// attach the DC xml to the METS mdSec XmlData element (independent of other usage of the XmlData elements that may exist in the document)
		internalDocument.getMets().addNewDmdSec().addNewMdWrap().addNewXmlData().set(xmlObject);
	}

	/**
	 * Add file group according to the profile :  
	 *             <StructMap TYPE="PHYSICAL" ID="gid1">
	 *               <Div LABEL="collection"/>
	 *             </StructMap>
	 * @param usageType
	 * @param preservationLevel
	 * @param groupId
	 * @return MetsType.FileSec.FileGrp A reference to the File Group.
	 */
	public MetsType.FileSec.FileGrp addNewFileGrp(String usageType, String preservationLevel, String groupId ){
		// Groups are meant to be added one after another: the structMap at index
		// fileGroupCounter-1 is taken to be the one added just below.
		fileGroupCounter++;
		fileCounter = 0;
		recordCounter = 0;
		dcIdentifierCounter = 0;

		// groupId
		if (groupId == null || groupId.trim().equals(""))
			groupId = GROUP_ID_PREFIX + fileGroupCounter;

		// add the StructMap Part
		StructMapType structMap = internalDocument.getMets().addNewStructMap();
		structMap.setTYPE(STRUCT_MAP_TYPE);
		structMap.setID(groupId);
		// add the first Div
		internalDocument.getMets().getStructMapArray(fileGroupCounter-1).addNewDiv().setLABEL(DIV1_LABEL);
		if(!internalDocument.getMets().isSetFileSec()){
			internalDocument.getMets().addNewFileSec();
		}
		MetsType.FileSec.FileGrp fileGrp = internalDocument.getMets().getFileSec().addNewFileGrp();

		// usageType
		if (usageType == null || usageType.trim().equals("")) 
			usageType = DEFAULT_USAGE_TYPE;

		// preservationLevel
		if (preservationLevel == null || preservationLevel.trim() == "") 
			preservationLevel =  DEFAULT_PRESERVATION_LEVEL; 

		// The given usage type and preservation level only get defaults here and are never written
		// to the group.
		fileGrp.setID(groupId);
		return fileGrp;		
	}

	public FileType addNewFile2FileGrp(FileData fileData) throws IOException, DigitoolException {

		//FileData data
		Node dc = fileData.getDc();
		MetsType.FileSec.FileGrp fileGrp = fileData.getFileGrp();
		String groupId = fileData.getGroupId();
		String id = fileData.getId();
		Calendar created = fileData.getCreated();
		String mimeType = fileData.getMimeType();
		Integer seq = fileData.getSeq();
		String checksum = fileData.getChecksum(); 
		FileType.CHECKSUMTYPE.Enum checksumType = fileData.getChecksumType();
		boolean generateChecksum = fileData.isGenerateChecksum();
		long size = fileData.getSize();
		FileType.FLocat.LOCTYPE.Enum locType = fileData.getLocType();
		String xlinkHref = fileData.getXlinkHref();
		String absoluteLink = fileData.getAbsoluteLink();

		// Start: DC Part of the METS
		//need to incrementCounter before we get the values that use counter
		fileCounter++;
		String label ="";
		try {
			// valueOf gives "" for a DC without a dc:identifier (or dc:title) node
			label = dc.valueOf(DC_IDENTIFIER);
			// if DC_IDENTIFIER not exist try DC_TITLE
			if(label == null || label.trim().equals("")){
				label = dc.valueOf(DC_TITLE);
			}

		} catch (InvalidXPathException ignore) {
			label = "";
		}

		if(dcIdentifierCounter <= 0){
			// A DC with three dc:identifier nodes opens one record div, and it is shared by that
			// file and the next two files; a DC without one opens a record div of its own.
			dcIdentifierCounter = dc.selectNodes(DC_IDENTIFIER).size();
			internalDocument.getMets().getStructMapArray(fileGroupCounter-1).getDiv().addNewDiv().setLABEL(label);
			recordCounter++;
		}
		dcIdentifierCounter--;
		// The file's own div is nested inside the current record div, and it is given the same
		// label.
		DivType div = internalDocument.getMets().getStructMapArray(fileGroupCounter-1).getDiv().getDivArray(recordCounter-1).addNewDiv();
		div.setLABEL(label);
		MdSecType dmdSec = internalDocument.getMets().addNewDmdSec();
		// Numbered over the whole document, so the ids stay unique across groups.
		String dmdId = DMDSEC_ID_PREFIX + internalDocument.getMets().sizeOfDmdSecArray();
		dmdSec.setID(dmdId);
		XmlObject xmlObject = null;
		try {
			xmlObject = XmlObject.Factory.parse(dc.asXML());
		} catch(XmlException e) {
			throw new DigitoolException(DescriptorConstants.DP_FailedToParseDcXml);
		}	
		MdSecType.MdWrap mdWrap = dmdSec.addNewMdWrap();
		mdWrap.addNewXmlData().set(xmlObject); 
		mdWrap.setMDTYPE(MdSecType.MdWrap.MDTYPE.DC);
		// End: DC Part of the METS

		FileType file = fileGrp.addNewFile();

		//set details regarding the file
		//groupId
		if (groupId == null || groupId.trim().equals(""))
			groupId = GROUP_ID_PREFIX + fileGroupCounter;
		// The file's group id must match the fileGrp and structMap id chosen in addNewFileGrp for
		// the pieces to line up.
		file.setGROUPID(groupId);

		//id
		if (id == null || id.trim().equals(""))
			id = groupId + FILE_ID_PREFIX + fileCounter;
		file.setID(id);

		//fptr
		DivType.Fptr fptr = div.addNewFptr();
		// The fptr points to the file id, so a custom id is used in both places.
		fptr.setFILEID(id);

		// dmdId 
		List<String> listDmdId = new ArrayList<String>();
		listDmdId.add(0, dmdId);
		file.setDMDID(listDmdId);

		//created
		if (created == null)
			created = Calendar.getInstance();
		file.setCREATED(created);

		//seq
		if (seq == 0)
			seq = fileCounter; 
		file.setSEQ(seq);

		//checksum
		if (generateChecksum){
			// When generateChecksum is set, the computed MD5 of absoluteLink replaces any given
			// checksum and type.
			checksum = GenerateChecksum_MD5(absoluteLink); 
			checksumType = FileType.CHECKSUMTYPE.MD_5;
		} 
		file.setCHECKSUM(checksum);

		//checksumType
		file.setCHECKSUMTYPE(checksumType);

		//size
		file.setSIZE(size);

		// FLocat
		FileType.FLocat flocat = file.addNewFLocat();

		//locType
		if (locType == null)
			locType = FileType.FLocat.LOCTYPE.URL; 
		flocat.setLOCTYPE(locType);

		//Href
		flocat.setHref(xlinkHref);
		return file;
	}

	public MetsDocument getInternalDocument() {
		return internalDocument;
	}

	/**
	 * Reads the whole file into memory and returns its MD5 as 32 lowercase hex characters.
	 */
	private String GenerateChecksum_MD5(String absoluteLink) throws IOException{
		File inFile = new File (absoluteLink);
		InputStream is = new FileInputStream(inFile );
		long length = inFile.length();
		// The length is cast to int, so files larger than Integer.MAX_VALUE bytes are not handled.
		byte[] fbytes = new byte[(int)length];
		int offset = 0;
		int numRead = 0;
		try {
			while (offset < fbytes.length
					&& (numRead=is.read(fbytes, offset, fbytes.length-offset)) >= 0) {
				offset += numRead;
			}
			if (offset < fbytes.length) {
				throw new IOException("Could not completely read file "+inFile.getName());
			}
		} finally {
			is.close();
		}

		MessageDigest md=null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		byte[] digest = md.digest(fbytes);

		StringBuffer hexString = new StringBuffer();
		for (int i=0;i<digest.length;i++) {
			String hex = Integer.toHexString(0xFF & digest[i]);
			// Single-digit bytes are zero-padded, so the byte 0x0A gives "0a" and not "a".
			if (hex.length() == 1){
				hexString.append("0" + hex);
			}
			else{
				hexString.append(hex);
			}
		}
		return hexString.toString();
	}

}
