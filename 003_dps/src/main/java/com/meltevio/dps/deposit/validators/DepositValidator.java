/*
 * Runs static checks on a deposit before it is processed. A CSV-based content structure must
 * consist of one CSV plus one ZIP of streams. Every "File" row in the CSV must match a ZIP entry
 * or a listed stream, and the CSV must carry mandatory labels. Each intellectual entity's
 * representations must have allowed and unique preservation types, and every representation must
 * have files. Most checks throw `DepositProcessingException` or `DepositException`, while the CSV
 * structure and label checks return collected message strings. Before counting,
 * `validatePreservationType` fills default DNX values through `prepareRepDnxSection`.
 */
package com.meltevio.dps.deposit.validators;

import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.common.shared.dataObjects.KeyValuePair;
import com.meltevio.core.infra.model.codetables.HCodeTables;
import com.meltevio.core.infra.svc.api.CodeTablesManager;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.sdk.parser.IEParserException;
import com.meltevio.core.sdk.utils.FileUtil;
import com.meltevio.core.sdk.utils.ZipUtil;
import com.meltevio.core.sdk.utils.metsHrefUtils.HrefUrlUtil;
import com.meltevio.digitool.common.dnx.DNXConstants;
import com.meltevio.digitool.common.dnx.DnxDocument;
import com.meltevio.digitool.common.dnx.DnxDocumentFactory;
import com.meltevio.digitool.common.dnx.DnxDocumentHelper;
import com.meltevio.digitool.exceptions.DepositException;
import com.meltevio.digitool.exceptions.DepositProcessingException;
import com.meltevio.digitool.utils.CSVUtil;
import com.meltevio.dps.backoffice.model.HDpContentStructure;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormat;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatDetailedCSV;
import com.meltevio.dps.backoffice.svc.api.ContentStructureManager;
import com.meltevio.dps.deposit.api.DepositActivityManager;
import com.meltevio.dps.deposit.converters.CSVCSConverter;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.sdk.deposit.IEParser;

import gov.loc.mets.MetsType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public class DepositValidator {

	private static ExLogger log = ExLogger.getExLogger(DepositValidator.class);

	/**
	 * DNX values that are written as defaults and compared against representation preservation and
	 * usage types.
	 */
	private static final String VIEW = "VIEW";
	private static final String PRESERVATION_MASTER = "PRESERVATION_MASTER";
	private static final String MODIFIED_MASTER = "MODIFIED_MASTER";
	private static final String DERIVATIVE_COPY = "DERIVATIVE_COPY";
	
	/**
	 * Applies only to the `CSVCSConverter` content structure. If any stream path is remote or
	 * absolute, it returns before any count or extension check. Otherwise it requires a CSV among
	 * the uploaded content files and a ZIP among the stream entries.
	 */
	public static void validateCSVCSFilesExt(List<File> contentFiles,
			Set<HrefUrlUtil> set, HDpContentStructure contentStruct)
			throws DepositProcessingException, IOException {

		boolean isCsvZip = false;
		if (contentStruct.getContentStructureType().equals(HDpContentStructure.ContentStructureType.CSVCSConverter)){
			Iterator<HrefUrlUtil> itrStream = set.iterator();
			while (itrStream.hasNext()) {
				HrefUrlUtil url = itrStream.next();

				String prefix=FilenameUtils.getPrefix(url.getFormattedFilePath());
				// remote or absolute stream locations are not validated here
				if (url.getFormattedFilePath().startsWith("http") || !StringUtils.isEmpty(prefix)) {
					return;
				}
			}
			
			// The combined count limits the deposit to two items, for example one CSV plus one
			// ZIP. An empty deposit passes here but then fails the ZIP check.
			if(set.size()+contentFiles.size()>2){
				throw new DepositProcessingException(DescriptorConstants.DP_FoundMoreThan2FilesInCSVDeposit);
			}
			boolean zipOK=false;
			boolean csvOK=false;
			Iterator<File> itr = contentFiles.iterator();
			while (itr.hasNext()) {
				File newFile = itr.next();
				// The CSV is looked for only among content files and the ZIP only among stream
				// entries, so a ZIP uploaded as a content file does not count. Both matches ignore
				// case.
				String ext=FileUtil.getExtension(newFile.getName());
				if("csv".equalsIgnoreCase(ext)){
					csvOK=true;
				}
			}
			itrStream = set.iterator();
			while (itrStream.hasNext()) {
				HrefUrlUtil newFile = itrStream.next();
				String ext=FileUtil.getExtension(newFile.getFileName().toLowerCase());
				if("zip".equalsIgnoreCase(ext)){
					zipOK=true;
				}
			}
			
			// The ZIP is checked first, so when both are absent only the missing ZIP is reported.
			if(!zipOK){
				throw new DepositProcessingException(DescriptorConstants.DP_FoundLessThan2FilesInCSVDeposit,"zip");
			}
			if(!csvOK){
				throw new DepositProcessingException(DescriptorConstants.DP_FoundLessThan2FilesInCSVDeposit,"csv");
			}
		}
		
	}

	/**
	 * The same rule is keyed by the file names in the two maps, and their `Float` values are not
	 * read. It applies only to `HDpSubmissionFormatDetailedCSV` and has no shortcut for remote or
	 * absolute locations.
	 */
	public static void validateCSVCSFilesExt (HashMap<String,Float> newContentFiles,HashMap<String,Float> newStreamFiles, HDpSubmissionFormat submissionFormat ) throws DepositProcessingException{
		
		if(submissionFormat instanceof HDpSubmissionFormatDetailedCSV){
			
			if(newContentFiles.size()+newStreamFiles.size()>2){
				throw new DepositProcessingException(DescriptorConstants.DP_FoundMoreThan2FilesInCSVDeposit);
			}
			boolean zipOK=false;
			boolean csvOK=false;
			Iterator<String> itr = newContentFiles.keySet().iterator();
			while (itr.hasNext()) {
				String newFile = itr.next();
				String ext=FileUtil.getExtension(newFile);
				if("csv".equalsIgnoreCase(ext)){
					csvOK=true;
				}
			}
			itr = newStreamFiles.keySet().iterator();
			while (itr.hasNext()) {
				String newFile = itr.next();
				String ext=FileUtil.getExtension(newFile);
				if("zip".equalsIgnoreCase(ext)){
					zipOK=true;
				}
			}
			
			if(!zipOK){
				throw new DepositProcessingException(DescriptorConstants.DP_FoundLessThan2FilesInCSVDeposit,"zip");
			}
			if(!csvOK){
				throw new DepositProcessingException(DescriptorConstants.DP_FoundLessThan2FilesInCSVDeposit,"csv");
			}
		}
		
	}
	
	/**
	 * Prefers a non-empty "File Original Path" over "File Location". It returns null when neither
	 * column is present in the row.
	 */
	public static String getFileLocation (Map<String, String> csvRowHash) {
		String fileLocation = null;
		if (! org.apache.commons.lang.StringUtils.isEmpty(csvRowHash.get("File Original Path"))) {
			fileLocation = csvRowHash.get("File Original Path");
		} else {
			fileLocation=csvRowHash.get("File Location");
		}
		return fileLocation;
	}

	/**
	 * Matches every CSV row whose Object Type is "File" against the ZIP listing and
	 * `streamsFilesList`. It returns messages for rows with no file name, for files named in the
	 * CSV but not found, and for ZIP entries that no row used.
	 */
	public static List<String> validateCSVCSDirStructure(File zipFile, File csvFile, 
			List<String> streamsFilesList, Long depositId)
			throws DepositException, DepositProcessingException {
		List<String> errors = new ArrayList<String>();
		List<String> zipFilesList = new ArrayList<String>();
		if (zipFile != null) {
			try {
				// Any listing failure becomes a `DepositException` naming the ZIP. With a null ZIP
				// the list stays empty, so only `streamsFilesList` can satisfy rows.
				zipFilesList = ZipUtil.listFilesInZip(zipFile);
			} catch (Exception e) {
				throw new DepositException(DescriptorConstants.DP_ErrorUnzippingContentZip, zipFile.getName());
			}
		}
		List<String[]> csvList = null; 
		try {
			csvList = CSVUtil.readFile(csvFile,false);
		} catch (Exception e) {
			
			// A parse failure that is already a `DepositProcessingException` keeps that type,
			// while every other failure becomes a `DepositException`.
			if (e instanceof DepositProcessingException) {
				throw new DepositProcessingException(DescriptorConstants.DP_ErrorParsingDescriptiveCsv, csvFile.getName());
			} 
			
			throw new DepositException(DescriptorConstants.DP_ErrorParsingDescriptiveCsv, csvFile.getName());
		}

		// The first CSV row supplies the labels used to key every later row into a map.
		String[] csvLabels = csvList.get(0); 
		Map<String, String> csvRowHash=null;
		StringBuffer filePath=new StringBuffer("");
		StringBuffer errorCsvFiles=new StringBuffer();
		StringBuffer nullFiles=new StringBuffer();
		for (int i = 1; i < csvList.size(); i++) {
			// The buffer is shared across rows, so it is cleared before each row is built.
			filePath.replace(0, filePath.length(), "");
			
			String[] csvRow = csvList.get(i);
			csvRowHash = CSVUtil.convertRowToMap (csvRow, csvLabels);
			String objType = csvRowHash.get("Object Type");
			
			if(objType.equalsIgnoreCase("File")){
				String fileLocation=CSVCSConverter.getFileLocation(csvRowHash);

				String prefix=FilenameUtils.getPrefix(fileLocation);
				// Rows pointing to remote or absolute locations are skipped and never matched
				// against the ZIP.
				if (fileLocation != null && (fileLocation.startsWith("http") || !org.apache.commons.lang.StringUtils.isEmpty(prefix))) {
					continue;
				} else if (fileLocation != null) {
					// Runs of slashes or backslashes collapse to one platform separator. For
					// example, on Unix "a\\\\b//" becomes "a/b/".
					fileLocation = fileLocation.replaceAll("[/\\\\]+", "\\"+File.separator);
					filePath.append(fileLocation);
				}
				// The name is appended directly after the location, so the location needs its own
				// trailing separator. `StringBuffer` turns a null name into the text "null".
				filePath.append(CSVCSConverter.getFileName(csvRowHash));
					// The ZIP is tried first, and a hit there also removes that entry from
					// `zipFilesList`.
					if(! zipListHasFile(filePath.toString(),zipFilesList) && !streamsFilesList.contains(filePath.toString())){
						// The path is exactly "null" when the row has no location and a null name.
						// Such rows are reported by CSV line number (data row index plus one,
						// counting the header) rather than by path.
						if(filePath.toString().equals("null")){
							String message = nullFiles.length() > 0 ? ", " + String.valueOf(i+1) : String.valueOf(i+1);
							nullFiles.append(message);
						} else {
							String fileName = errorCsvFiles.length()>0? ", " +filePath.toString():filePath.toString();
							errorCsvFiles.append(fileName);
						}
					}
				}
			}
		List<DepositProcessingException> exceptions = new ArrayList<DepositProcessingException>();
		if(nullFiles.length() > 0){
			exceptions.add(new DepositProcessingException(DescriptorConstants.DP_FoundEmptyFilesInCSV,nullFiles));
		}
		if(errorCsvFiles.length()>0){
			exceptions.add(new DepositProcessingException(DescriptorConstants.DP_FoundExtraFilesInCSV,errorCsvFiles.toString()));
		}
		// ZIP entries still listed were never matched by a row. They are reported unless the
		// deposit activity has `ignoreCsvError` set, and they are also reported when the activity
		// lookup fails.
		if(zipFilesList.size()>0){
			try{
				DepositActivityManager depositActivityM;
				depositActivityM = ServiceLocator.getInstance().lookUp(DepositActivityManager.class);
				HDpDepositActivity act = depositActivityM.getDepositActivityById(depositId);
				if(!act.isIgnoreCsvError()){
					exceptions.add(new DepositProcessingException(DescriptorConstants.DP_FoundExtraFilesInZIP, String.join(",",zipFilesList)));
				}
			} catch (Exception e){
				exceptions.add(new DepositProcessingException(DescriptorConstants.DP_FoundExtraFilesInZIP, String.join(",",zipFilesList)));
			}
		}
		// These problems are returned as messages rather than thrown, so the caller decides
		// whether the deposit stops.
		for(DepositProcessingException exception : exceptions){
			errors.add(exception.getMessage());
		}
		return errors;
	}

	/**
	 * An entry matches when its normalized path ends with "streams/" plus the CSV path, after '~'
	 * is stripped from both sides. For example, "dep/content/streams/a/b.tif" matches "a/b.tif".
	 * The matched entry is removed from the caller's list, so it cannot satisfy a second row and
	 * unmatched entries remain as extras. Returning right after the removal keeps the loop from
	 * advancing over the modified list.
	 */
	private static boolean zipListHasFile(String fileName, List<String> zipFilesList) {
		List<String> copy = new ArrayList<String> (zipFilesList); 
		fileName = fileName.replace("~","");
		for (String file :zipFilesList) {
			String filePath = FilenameUtils.normalize(file);
			filePath = filePath.replace("~","");
			if (filePath.endsWith(FilenameUtils.concat("streams",fileName))) {
				zipFilesList.remove(file);
				return true;
			}
		}
	return false;
	}

	/**
	 * CSV must have Columns labelled: Object Type, File Original Path (or File Location), File Original Name (or File Name).
	 * @param csvFile
	 * @param contentStructureManager
	 * @return
	 * @throws DepositException
	 */
	public static List<String> validateCsvMandatoryLabels(File csvFile, ContentStructureManager contentStructureManager) throws DepositException {
		List<String> errors = new ArrayList<String>();
		List<String[]> csvList = null;  

		try {
			csvList = CSVUtil.readFile(csvFile,false);
		} catch (Exception e) {
			throw new DepositException(DescriptorConstants.DP_ErrorParsingDescriptiveCsv, csvFile.getName());
		}
		
		// Labels are compared exactly and case-sensitively against the header row.
		List<String> csvLabels = Arrays.asList(csvList.get(0));
		
		StringBuffer errorMappings = new StringBuffer();
		if (!csvLabels.contains("Object Type")) {
				errorMappings.append("Object Type, ");
		} 
		  
		// Either alternative label satisfies the rule, and a miss is reported under the first
		// name.
		if (!csvLabels.contains("File Original Path")&&!csvLabels.contains("File Location")) {
				errorMappings.append("File Original Path, ");
		} 

		if (!csvLabels.contains("File Original Name")&&!csvLabels.contains("File Name")) {
				errorMappings.append("File Original Name, ");
		}

		if (errorMappings.length() > 0) {
			// The trailing ", " is cut off. For example, "Object Type, File Original Name, "
			// becomes "Object Type, File Original Name".
			errors.add(new DepositException(DescriptorConstants.DP_CSVMissesMandatories,errorMappings.toString().substring(0,errorMappings.toString().length()-2)).getMessage());
		}
		
		return errors;
	}
	/**
	 * Defaults the preservation type only when the IE has exactly one representation. In that case
	 * a missing DNX is created as `PRESERVATION_MASTER` with `VIEW` usage, and an existing DNX
	 * lacking a preservation type gets `PRESERVATION_MASTER`. For any representation count, a
	 * missing usage type becomes `VIEW` and is written back to the IE.
	 */
	private static DnxDocumentHelper prepareRepDnxSection(int repCount, IEParser ie, MetsType.FileSec.FileGrp rep) throws IEParserException {
		DnxDocument dnxDocument = ie.getFileGrpDnx(rep.getID());
		DnxDocumentHelper documentHelper;
		if (repCount == 1){
			if(dnxDocument == null){
				DnxDocument dnx = DnxDocumentFactory.getInstance().createDnxDocument();
				dnx.updateSectionKey(DNXConstants.GENERALREPCHARACTERISTICS.PRESERVATIONTYPE, PRESERVATION_MASTER);  
				dnx.updateSectionKey(DNXConstants.GENERALREPCHARACTERISTICS.USAGETYPE, VIEW);  
				ie.createFileGrpDnx(dnx, rep.getID());
				// The helper wraps the DNX as re-read from the IE after it is stored.
				documentHelper = new DnxDocumentHelper(ie.getFileGrpDnx(rep.getID()));
				dnxDocument = dnx;
			} else {
				documentHelper = new DnxDocumentHelper(dnxDocument);
				if(documentHelper.getGeneralRepCharacteristics()==null) {
					
					// With no general representation characteristics section, the key is written
					// straight into the document.
					documentHelper.getDocument().updateSectionKey(DNXConstants.GENERALREPCHARACTERISTICS.PRESERVATIONTYPE, PRESERVATION_MASTER);  	
				} else {
					if(documentHelper.getGeneralRepCharacteristics().getPreservationType()==null) {
						DnxDocumentHelper.GeneralRepCharacteristics gRepCharacteristics = documentHelper.getGeneralRepCharacteristics();
						gRepCharacteristics.setPreservationType(PRESERVATION_MASTER);
						documentHelper.setGeneralRepCharacteristics(gRepCharacteristics);
						// The changed DNX is stored back on the file group so later reads of the
						// IE see the default.
						ie.setFileGrpDnx(dnxDocument, rep.getID());
					}
				}
			}
		} else {
			documentHelper = new DnxDocumentHelper(dnxDocument);	
		}
		if(documentHelper.getGeneralRepCharacteristics().getUsageType()==null){
			DnxDocumentHelper.GeneralRepCharacteristics gRepCharacteristics = documentHelper.getGeneralRepCharacteristics();
			gRepCharacteristics.setUsageType(VIEW);
			documentHelper.setGeneralRepCharacteristics(gRepCharacteristics);
			ie.setFileGrpDnx(dnxDocument, rep.getID());
		}
		return documentHelper;
		
}

	/**
	 * Loads the allowed preservation codes from the "PreservationType" table for "CRS00" and
	 * prepares each representation's DNX. It then counts preservation and modified masters and
	 * tracks derivative copies by entity type and code. After the loop the failures are checked in
	 * a fixed order: missing preservation master, invalid types, duplicate masters, then duplicate
	 * derivative copies. An IE with no representations passes.
	 */
	public static void validatePreservationType(IEParser ie , String ieDescription) throws Exception  {
		CodeTablesManager codeTableManager = ServiceLocator.getInstance().lookUp(CodeTablesManager.class);
		List<HCodeTables> PTCodeTables = codeTableManager.findCodeTablesByTableName("PreservationType", "CRS00");
		ArrayList<String> preservetionTypes = new ArrayList<String>();
		for (HCodeTables codeTable:PTCodeTables){
			preservetionTypes.add(codeTable.getCode());
		}
		MetsType.FileSec.FileGrp[] reps = ie.getFileGrpArray();
		if(reps != null && reps.length != 0){
			StringBuffer errorReps = new StringBuffer();
			int PreservationRepCount = 0, ModifiedRepCount=0;
			KeyValuePair<String, String> invalidDerivativeCopyPair = null;
			List<KeyValuePair<String,String>> derivativeCopies = new ArrayList<KeyValuePair<String,String>>();
			for (int i= 0; i< reps.length; i++){
				DnxDocumentHelper documentHelper = DepositValidator.prepareRepDnxSection(reps.length, ie, reps[i]);
				String preservationType = documentHelper.getGeneralRepCharacteristics().getPreservationType();
				if (preservationType !=null){
					if(preservationType.equals(PRESERVATION_MASTER)){
						PreservationRepCount++;
					} else if (preservationType.equals(MODIFIED_MASTER)){
						ModifiedRepCount ++;
					} else if(DERIVATIVE_COPY.equalsIgnoreCase(preservationType)) {
						String representationEntityType = documentHelper.getGeneralRepCharacteristics().getRepresentationEntityType();
						representationEntityType = representationEntityType!=null?representationEntityType.toLowerCase():"none";
						String representationCode = documentHelper.getGeneralRepCharacteristics().getRepresentationCode();
						representationCode = representationCode!=null?representationCode.toLowerCase():"none";
						// When several duplicates exist, only the last one detected is reported.
						for (KeyValuePair<String,String> derivativeCopyPair : derivativeCopies) {
							if (derivativeCopyPair.getKey().equalsIgnoreCase(representationEntityType) 
									&& derivativeCopyPair.getValue().equalsIgnoreCase(representationCode)) {
								invalidDerivativeCopyPair = new KeyValuePair<String, String>(representationEntityType, representationCode);
							}
						}
						derivativeCopies.add(new KeyValuePair<String, String>(representationEntityType, representationCode));
					}
				}
				// A null preservation type is never in the code list, so it is reported as
				// invalid. A comma follows the ID whenever more representations follow in the
				// array, valid or not, and the IE description, if given, comes after it.
				if(!preservetionTypes.contains(preservationType)){ 
					errorReps.append(reps[i].getID());
					if(i+1 < reps.length){
						errorReps.append(',');
					}
					if (StringUtils.isNotBlank(ieDescription)){
						errorReps.append(ieDescription);
					}
				}
			}
			// A missing preservation master is checked first, so it is reported even when other
			// checks would also fail.
			if (PreservationRepCount==0){
				String ieMessage =  StringUtils.isNotBlank(ieDescription) ? ieDescription : "" ;
				log.error("Validate of Preservation Type Failed" +" - IE " + ieMessage + " doesn't have Preservation Master Representation ");
				throw new DepositProcessingException(DescriptorConstants.DP_MissingPreservationMaster, ieMessage);
			}
			if(errorReps.length() > 0 ){
				log.error("Validate of Preservation Type Failed" +" - the following Preservation Types aren't valid: " + errorReps.toString());
				throw new DepositProcessingException(DescriptorConstants.DP_FailedValidatePreservationType, errorReps.toString());
			}
			// When both counts exceed one, the message names only "Preservation Master".
			if(PreservationRepCount>1 || ModifiedRepCount>1){
				String masterType = PreservationRepCount > 1 ? "Preservation Master" : "Modified Master";
				String ieMessage =  StringUtils.isNotBlank(ieDescription) ? ieDescription : "" ;
				log.error("Validate of \"Master\" Representation uniqueness for IE " +  ieMessage + " " + "Failed");
				throw new DepositProcessingException(DescriptorConstants.DP_FailedValidatMasterRepresentaitonsUniqueness, masterType+=ieMessage);
			}
			if(invalidDerivativeCopyPair!=null) {
				String ieMessage =  StringUtils.isNotBlank(ieDescription) ? ieDescription : "" ;
				log.error("Validate of \'Derivative Copy\' Representation uniqueness for IE  " +  ieMessage + " Failed");
				throw new DepositProcessingException(DescriptorConstants.DP_FailedValidateDerivativeCopyRepresentationsUniqueness, invalidDerivativeCopyPair.getKey(), invalidDerivativeCopyPair.getValue(), ieMessage);
			}
		} else {
			return;
		}
	}	
	
	/**
	 * Collects the IDs of representations whose file array is null or empty and drops the trailing
	 * comma. With an IE description the error names the IE; otherwise it lists the IDs. An IE
	 * without representations passes.
	 */
	public static void validateRepsHaveFiles(IEParser ie, String ieDescription) throws Exception  {
		MetsType.FileSec.FileGrp[] reps = ie.getFileGrpArray();
		StringBuffer errorReps = new StringBuffer();
		if(reps != null && reps.length != 0){
			for (MetsType.FileSec.FileGrp rep : reps){
				if (rep.getFileArray()==null || rep.getFileArray().length < 1){
					errorReps.append(rep.getID()).append(",");
				}
			} 
			if(errorReps.length() > 0 ){
				String errors= errorReps.substring(0,errorReps.length()-1).toString();
				if(StringUtils.isNotBlank(ieDescription)){
					log.error("Validate of IE Failed - the following Representations don't have files: " + errors + ieDescription);
					throw new DepositProcessingException(DescriptorConstants.DP_FailedValidateIeHaveReps, ieDescription);
				} else {
					log.error("Validate of IE Failed - the following Representations don't have files:" + errors);
					throw new DepositProcessingException(DescriptorConstants.DP_FailedValidateRepsHaveFiles, errors);
				}
			}
		} else {
			return;
		}
	}
}
