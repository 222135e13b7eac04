/*
 * Turns a deposit's content directory of METS XML files into IE files and a zipped SIP for the
 * staging server. convert passes xmlFilter to RelationshipUtil to collect the METS file paths,
 * then parses each file into an IEParser. Structural IEs are only validated; content IEs are
 * validated and then enriched by addFileOriginalPath, verifyAndCreateSM and setRevisionNumber, in
 * that order. Every IE then gets producer DNX merged in by addProducerInfo, is copied to the IE
 * directory and has its policies checked; the inherited fsSipUtil finally zips all copied IEs.
 */
package com.meltevio.dps.deposit.converters;

import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.util.IOUtil;
import com.meltevio.core.infra.common.util.ResourceBundleUtil;
import com.meltevio.core.infra.svc.api.CodeTablesResourceBundle;
import com.meltevio.core.infra.svc.api.config.EventFactory;
import com.meltevio.core.infra.svc.api.services.CacheServices;
import com.meltevio.core.sdk.utils.FileUtil;
import com.meltevio.core.sdk.utils.SipDirUtil;
import com.meltevio.core.sdk.utils.XmlUtils;
import com.meltevio.digitool.common.dnx.DNXConstants;
import com.meltevio.digitool.common.dnx.DnxDocument;
import com.meltevio.digitool.common.dnx.DnxDocumentFactory;
import com.meltevio.digitool.common.dnx.DnxDocumentHelper;
import com.meltevio.digitool.common.dnx.DnxRecordKey;
import com.meltevio.digitool.common.dnx.DnxSection;
import com.meltevio.digitool.common.dnx.DnxSectionRecord;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.dps.deposit.utils.RelationshipUtil;
import com.meltevio.dps.deposit.validators.DepositValidator;
import com.meltevio.dps.sdk.deposit.IEParser;
import com.meltevio.dps.sdk.deposit.IEParserFactory;

import gov.loc.mets.FileType;
import gov.loc.mets.MetsType;
import gov.loc.mets.StructMapType;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public class METSCSConverter extends AbstractCSConverter{
	
	/**
	 * Compared with the preservation type in each file group's DNX; setRevisionNumber keeps a
	 * separate numbering for each of these two values.
	 */
	private static final String PRESERVATION_MASTER = "PRESERVATION_MASTER";
	private static final String MODIFIED_MASTER = "MODIFIED_MASTER";

	/**
	 * Runs the whole conversion; any validation or parsing failure propagates and stops the
	 * remaining files from being processed.
	 */
	@Override
	public void convert() throws Exception, DigitoolException{

		IEParser ie = null;
		// Parse files
		File root = new File(fsDepositUtil.getContentDirName());
		RelationshipUtil relationshipUtil = new RelationshipUtil();
		String owner = hashMap.get(CSConverterManager.OWNER_PARAM);

		// The returned paths drive the loop below, so only files accepted by xmlFilter are ever
		// turned into IEs.
		List<String> parsedMets = relationshipUtil.parseFilesAndBuildTree(root, xmlFilter);
		
		// Validate and enrich each parsed mets
		String fileStr = null;
		for(String fileName : parsedMets){
			File ieFile = new File(fileName);
			// Paths that are not regular files are skipped silently.
			if(ieFile.isFile()){

				fileStr = FileUtil.getContents(ieFile, "UTF-8");

				//if the parameter is set, add the version to the dnx tag
				fileStr = Boolean.valueOf(getGeneralParameterManager().getParameter("deposit", "validate_with_rosetta_mets")) ? SipDirUtil.addVersionToDnxTag(fileStr) : fileStr;
				
				// Characters illegal in XML are removed first so the parser does not reject
				// otherwise usable content.
				ie = IEParserFactory.parse(XmlUtils.stripNonValidXMLCharacters(fileStr));
				if( relationshipUtil.isStructural(ie) ){

					relationshipUtil.validateStructuralIE(ie, ieFile.getName(), depositId, owner);
				} else{
			        // Content IEs get their preservation types checked before the enrichment
			        // steps, which read those types from file group DNX.
			        DepositValidator.validatePreservationType(ie, null);
					relationshipUtil.validateContentIE(ie, ieFile.getName(), depositId, owner);
					addFileOriginalPath(ie);
					verifyAndCreateSM(ie);
					// Enrich the external sm
					ie.enrichExternalSM();
					setRevisionNumber(ie);
				}
				// Add producer info
				addProducerInfo(ie);
				// Copy the ie into the ie directory
				fsSipUtil.copyIesToIeDir(ie.toXML(),ieFile.getName());
				// Policies are checked after the copy, so the copied XML reflects the IE as it
				// stood before this call.
				checkPolicies(ie);
			}
		}

		createAndFireEvent(EventFactory.STARTED_WRAPPING_SIP_FOR_STAGING_SERVER, false);
		// Starts as true and is cleared only after zipIes returns, so if zipping throws, the
		// completed event is fired with the error flag set and the exception still propagates.
		boolean errorOccurred = true;
		try{
			fsSipUtil.zipIes();
			errorOccurred = false;
		}finally{
			String eventDesc = errorOccurred ? "Completed unsuccessfully wrapping SIP for staging server" : 
				"Completed successfully wrapping SIP for staging server";
			createAndFireEvent(EventFactory.WRAPPING_SIP_FOR_STAGING_SERVER_COMPLETED, errorOccurred);
		}
	}

	/**
	 * For each file in each file group, fills a missing or empty original path or name in the
	 * file's general file characteristics. Values that are already present are kept. A file with
	 * no DNX gets a new document.
	 */
	protected void addFileOriginalPath(IEParser ie) throws Exception {
		MetsType.FileSec.FileGrp[] fileGrpArray = ie.getFileGrpArray();
		for(int i = 0; i < fileGrpArray.length; i++ ){
			FileType[] files = fileGrpArray[i].getFileArray();
			for (int j = 0; j < files.length; j++) {
				DnxDocument fileDnx = ie.getFileDnx(files[j].getID());
        		fileDnx = fileDnx == null ? DnxDocumentFactory.getInstance().createDnxDocument() : fileDnx;
        		DnxDocumentHelper fileDocumentHelper = new DnxDocumentHelper(fileDnx);
        		if(fileDocumentHelper.getGeneralFileCharacteristics() == null ||
        			StringUtils.isEmpty(fileDocumentHelper.getGeneralFileCharacteristics().getFileOriginalPath()) ||
        			StringUtils.isEmpty(fileDocumentHelper.getGeneralFileCharacteristics().getFileOriginalName())){
    				String filePath =  files[j].getFLocatArray(0).getHref();
					if (filePath.startsWith("file://")) {
						filePath = FileUtil.removePath(filePath.substring("file://".length()));
					}
    				// FilenameUtils.getName keeps the text after the last '/' or '\\' separator.
    				String fileOriginalName = FilenameUtils.getName(filePath);
        			if(fileDocumentHelper.getGeneralFileCharacteristics() == null){
        				DnxDocumentHelper.GeneralFileCharacteristics generalFileCharacteristics = fileDocumentHelper.new GeneralFileCharacteristics();
        				generalFileCharacteristics.setFileOriginalPath(filePath);
        				generalFileCharacteristics.setFileOriginalName(fileOriginalName);
        				fileDocumentHelper.setGeneralFileCharacteristics(generalFileCharacteristics);
        			}
        			else {
        				if(StringUtils.isEmpty(fileDocumentHelper.getGeneralFileCharacteristics().getFileOriginalPath())){
        					fileDocumentHelper.getGeneralFileCharacteristics().setFileOriginalPath(filePath);
        				}
						if(StringUtils.isEmpty(fileDocumentHelper.getGeneralFileCharacteristics().getFileOriginalName())){
							fileDocumentHelper.getGeneralFileCharacteristics().setFileOriginalName(fileOriginalName);
						}
        			}
    				// The DNX is written back only for files where something was missing.
    				ie.setFileDnx(fileDocumentHelper.getDocument(), files[j].getID());
        		}
			}
		}
	}

	/**
	 * Within each preservation type, either every file group already carries a revision number or
	 * none does. In the second case they are numbered from 1 in file group order. For example,
	 * groups PRESERVATION_MASTER, MODIFIED_MASTER, MODIFIED_MASTER, all without numbers, get 1, 1
	 * and 2. Groups MODIFIED_MASTER with 5 followed by MODIFIED_MASTER without a number throw
	 * DP_RevisionNumberCorrupted at the second group.
	 */
	protected void setRevisionNumber(IEParser ie) throws Exception{
		MetsType.FileSec.FileGrp[] fileGrpArray = ie.getFileGrpArray();
		
		int countModified = 0;
		int countPreservation = 0;
		
		boolean hasModifiedRevisionNumber = false;
		boolean needsModifiedRevisionNumber = false;
		
		boolean hasPreservationRevisionNumber = false;
		boolean needsPreservationRevisionNumber = false;

		for(int i = 0; i < fileGrpArray.length; i++ ){
			DnxDocument fileGrpDnx = ie.getFileGrpDnx(fileGrpArray[i].getID());

		    // Every file group, whatever its type, must have a preservation type, or the whole IE
		    // is rejected.
		    if (fileGrpDnx.getSectionKeyValue(DNXConstants.GENERALREPCHARACTERISTICS.PRESERVATIONTYPE) == null){			    	
		    	throw new DigitoolException(DescriptorConstants.DP_InconsistentPreservationLevels);
		    }
		    
			if (fileGrpDnx.getSectionKeyValue(DNXConstants.GENERALREPCHARACTERISTICS.PRESERVATIONTYPE).equals(MODIFIED_MASTER)) {
				if(fileGrpDnx.getSectionKeyValue(DNXConstants.GENERALREPCHARACTERISTICS.REVISIONNUMBER) == null){
					needsModifiedRevisionNumber = true;
					// needsModifiedRevisionNumber was just set, so this fails exactly when an
					// earlier group of this type already had a number.
					if(hasModifiedRevisionNumber && needsModifiedRevisionNumber){
						throw new DigitoolException(DescriptorConstants.DP_RevisionNumberCorrupted);
					}
					// Counts only generated numbers, so numbering restarts at 1 for each IE and
					// type.
					countModified++;
					fileGrpDnx.updateSectionKey(DNXConstants.GENERALREPCHARACTERISTICS.REVISIONNUMBER, String.valueOf(countModified));
					ie.setFileGrpDnx(fileGrpDnx, fileGrpArray[i].getID());
				} else{
					hasModifiedRevisionNumber = true;
					if(hasModifiedRevisionNumber && needsModifiedRevisionNumber){
						throw new DigitoolException(DescriptorConstants.DP_RevisionNumberCorrupted);
					}
				}
			}

			if (fileGrpDnx.getSectionKeyValue(DNXConstants.GENERALREPCHARACTERISTICS.PRESERVATIONTYPE).equals(PRESERVATION_MASTER)) {
				if(fileGrpDnx.getSectionKeyValue(DNXConstants.GENERALREPCHARACTERISTICS.REVISIONNUMBER) == null){
					needsPreservationRevisionNumber = true;
					if(hasPreservationRevisionNumber && needsPreservationRevisionNumber){
						throw new DigitoolException(DescriptorConstants.DP_RevisionNumberCorrupted);
					}
					countPreservation++;
					fileGrpDnx.updateSectionKey(DNXConstants.GENERALREPCHARACTERISTICS.REVISIONNUMBER, String.valueOf(countPreservation));
					ie.setFileGrpDnx(fileGrpDnx, fileGrpArray[i].getID());
				} else{
					hasPreservationRevisionNumber = true;
					if(hasPreservationRevisionNumber && needsPreservationRevisionNumber){
						throw new DigitoolException(DescriptorConstants.DP_RevisionNumberCorrupted);
					}
				}
			}
		}
	}
	
	/**
	 * Reads the producer DNX file into memory, closing the stream even if reading fails. Then
	 * either it becomes the IE DNX or its keys are merged into the existing one.
	 */
	protected void addProducerInfo(IEParser ie) throws Exception {

		File producerFile = fsSipUtil.getProducerFile();
		FileInputStream fin = null;
		String DNXString;
		try{
			fin = new FileInputStream(producerFile);
			DNXString = IOUtil.toString(fin);
		}finally{
			IOUtil.closeQuietly(fin);
		}

		DnxDocument dnx = DnxDocumentFactory.getInstance().parse(DNXString);
		DnxDocument previousDnx = ie.getIeDnx();
		if (previousDnx == null)
			ie.setIeDnx(dnx);
		else {
			if(Boolean.valueOf(getGeneralParameterManager().getParameter("deposit", "validate_with_rosetta_mets"))) {
				// Adds the same DNX version that convert adds to the file text when the deposit
				// parameter is true, taking the value from the cache.
				previousDnx.getDocument().getRootElement().addAttribute("version", CacheServices.getInstance().getCacheValue("metsDnxXsdVerison", "metsDnxXsdVerison").toString());
			}
			List<DnxSection> sectionList= dnx.getSectionsList();
			Iterator<DnxSection> itr = sectionList.iterator();
			// Walks sections, then records, then keys, passing each key to updateSectionKey on the
			// existing IE DNX under the same section id.
			while(itr.hasNext()){
				DnxSection dnxSection = itr.next();
				List<DnxSectionRecord> recordList = dnxSection.getRecordList();
				Iterator<DnxSectionRecord> recordItr = recordList.iterator();
				while(recordItr.hasNext()){
					DnxSectionRecord dnxSectionRecord = recordItr.next();
					List<DnxRecordKey> keyList = dnxSectionRecord.getKeylist();
					Iterator<DnxRecordKey> keyItr = keyList.iterator();
					while(keyItr.hasNext()){
						DnxRecordKey dnxRecordKey = keyItr.next();
						previousDnx.updateSectionKey(dnxSection.getId(), dnxRecordKey.getId(), dnxRecordKey.getValue());
					}
				}
			}
			ie.setIeDnx(previousDnx);
		}
	}
	
	/**
	 * Generates a structure map for each file group that has none of TYPE physical or logical. The
	 * match ignores case, and a null TYPE counts as empty. For example, a group whose only map has
	 * TYPE "Other" gets a generated map labelled with generatedStructMapDiv2Label.
	 */
	protected void verifyAndCreateSM(IEParser ie) throws Exception {
		
		// Default label, kept if the resource bundle lookup throws anything at all.
		String generatedStructMapDiv2Label = "Table of Contents";
		try {
			ResourceBundle resourceBundle = CodeTablesResourceBundle.getDefaultBundle(null);
			generatedStructMapDiv2Label = ResourceBundleUtil.getString(resourceBundle, "dps.sdk.ie_parser.generated_struct_map_div2_label");
		} catch (Throwable t) {}
		
		MetsType.FileSec.FileGrp[] fileGrps = ie.getFileGrpArray();
		for (int i=0; i<fileGrps.length; i++) {
			StructMapType[] structMapArray = ie.getStructMapsByFileGrpId(fileGrps[i].getID());
			boolean hasRosSM = false;
			if (structMapArray != null && structMapArray.length > 0) {
				for (StructMapType structMap : structMapArray) {
					String smType = StringUtils.defaultString(structMap.getTYPE()).toLowerCase();
					// look for ROS sm
					if (smType.equals("physical") || smType.equals("logical")) {
						hasRosSM = true;
						break;
					}
				}
			}
			if (!hasRosSM) {
				ie.generateStructMapFileGrp(fileGrps[i], null, generatedStructMapDiv2Label, true);
			}
		}
	}

	/**
	 * Passed to parseFilesAndBuildTree. It accepts non-directories whose name ends with ".xml", so
	 * "A.XML" is rejected by this case-sensitive test, and it excludes a file named exactly
	 * "dcs.xml".
	 */
	FileFilter xmlFilter = new FileFilter() {

		@Override
		public boolean accept(File file) {
			
			// Accept xml files other than dcs.xml
			String sFilePath = file.getName();
			
			if (!file.isDirectory() && 
					sFilePath.endsWith(".xml") && 
					!file.getName().equals("dcs.xml")) {
				return true;
			}
			
			return false;
		}
	};

}
