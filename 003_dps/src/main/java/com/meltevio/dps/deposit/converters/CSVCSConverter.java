/*
 * Turns a deposit's content directory into IE METS documents and then zips them for staging.
 * convert looks up the submission format for the material flow. For a detailed METS format it
 * unpacks the content zip and runs the parent METS conversion; for any other format it reads a CSV
 * row by row. In the CSV, IE rows start a new IE, REP rows add a file group to it, and File rows
 * add files to the newest group. An IE is written when the next row is an IE or Collection row, or
 * when the last row is reached. Afterwards CSV_STREAMS.zip, if present in the streams dir, is
 * unpacked, and all IEs are zipped.
 */
package com.meltevio.dps.deposit.converters;

import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.svc.api.CodeTablesManager;
import com.meltevio.core.infra.svc.api.config.EventFactory;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.sdk.consts.Enum.IEClassificationType;
import com.meltevio.core.sdk.consts.Enum.UsageType;
import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.core.sdk.formatting.DublinCoreFactory;
import com.meltevio.core.sdk.utils.FSUtil;
import com.meltevio.core.sdk.utils.ZipUtil;
import com.meltevio.core.sdk.utils.metsHrefUtils.HrefUrlUtil;
import com.meltevio.core.sdk.utils.metsHrefUtils.HrefUrlUtilFactory;
import com.meltevio.digitool.common.dnx.DnxDocument;
import com.meltevio.digitool.common.dnx.DnxDocumentFactory;
import com.meltevio.digitool.common.dnx.DnxDocumentHelper;
import com.meltevio.digitool.common.dnx.DnxDocumentHelper.IERelationship;
import com.meltevio.digitool.common.dnx.DnxSection;
import com.meltevio.digitool.common.forms.xmlbeans.XParamsDocument;
import com.meltevio.digitool.exceptions.DepositProcessingException;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.digitool.utils.CSVUtil;
import com.meltevio.dps.backoffice.model.CSVTemplateField;
import com.meltevio.dps.backoffice.model.HDpContentStructure;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormat;
import com.meltevio.dps.backoffice.svc.api.ContentStructureManager;
import com.meltevio.dps.deposit.api.BOProxyInterface;
import com.meltevio.dps.deposit.impl.BOProxy;
import com.meltevio.dps.deposit.utils.RelationshipUtil;
import com.meltevio.dps.deposit.validators.DepositValidator;
import com.meltevio.dps.sdk.deposit.IEParser;
import com.meltevio.dps.sdk.deposit.IEParserFactory;
import com.meltevio.dps.utils.RepositoryUtils;

import gov.loc.mets.MetsType;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.xmlbeans.XmlOptions;

public class CSVCSConverter extends METSCSConverter {

	/**
	 * The first three entries of CSVUtil.CSV_STRUCTURAL_TEMPLATE_FIELDS are used as column labels.
	 * They hold the parent identifier type, the parent identifier value, and the row's own
	 * identifier that children may point at.
	 */
	private static final String PARENT_IE_OBJECT_IDENTIFIER_TYPE = CSVUtil.CSV_STRUCTURAL_TEMPLATE_FIELDS.get(0);
	private static final String PARENT_IE_OBJECT_IDENTIFIER_VALUE = CSVUtil.CSV_STRUCTURAL_TEMPLATE_FIELDS.get(1);
	private static final String CSV_IE_RELATIONSHIP_IDENTIFIER = CSVUtil.CSV_STRUCTURAL_TEMPLATE_FIELDS.get(2);
	
	/*
	 * CSV constants
	 */
	private final String FILE_LABEL = "File Label";
	
	public static final String DESCRIPTIVE_FILE_NAME = "descriptiveContent";
	public static final String CONTENT_FILE_NAME = "CSV_STREAMS";
	public static final String ZIP = "zip";
	public static final String CSV = "csv";
	public static final String PRESERVATION_TYPE = "Preservation Type";
	public static final String PRESERVATION_MASTER = "PRESERVATION_MASTER";
	public static final String USAGE_TYPE = "Usage Type";
	public static final String TITLE = "title";
	public static final String IDENTIFIER = "identifier";
	public static final String ALTERNATIVE = "alternative";
	public static final String CSV_STREAMS = "CSV_STREAMS.zip";	
	
	@Override
	public void convert() throws Exception, DigitoolException {
		// The material flow id from the parameter map is used as the submission format id. Only a
		// definition type equal, ignoring case, to the detailed METS type takes the METS path; any
		// other type takes the CSV path.
		File root = new File(fsDepositUtil.getContentDirName());
		String materialFlowId = hashMap.get(CSConverterManager.MF_ID_PARAM);
		
		BOProxyInterface boProxy = new BOProxy();
		HDpSubmissionFormat sf = boProxy.getSubmissionFormatById(new Long(materialFlowId));
		
		if("HDpSubmissionFormatDetailedMETS".equalsIgnoreCase(sf.getSubmissionFormatDefinitionType())){
			convertDetailedMETS();
		}else{
			convertDetailedCSV();
		}
		
		// This runs after either conversion. The streams archive is unpacked in place and then
		// deleted; any failure in that step becomes a DepositProcessingException naming the zip.
		root = new File(fsDepositUtil.getStreamsDirName());
		File zipFile = getFileByName(CSV_STREAMS, root);	// zip file
		if(zipFile != null){
			try{
				ZipUtil.unzipDir(zipFile, true, false);
				zipFile.delete();
			} catch (Exception e){
				throw new DepositProcessingException(DescriptorConstants.DP_ErrorUnzippingContentZip, zipFile.getName(), e);
			}
		}
		
		// The flag starts true and is cleared only if zipIes returns normally. The completion
		// event therefore fires either way, but it is marked as an error when zipping throws.
		boolean errorOccurred = true;
		try {
			fsSipUtil.zipIes();
			errorOccurred = false;
		} finally {
			createAndFireEvent(EventFactory.WRAPPING_SIP_FOR_STAGING_SERVER_COMPLETED, errorOccurred);
		}				
	}
	
	/**
	 * Unpacks the first zip found in the content dir, then delegates to the METS conversion. An
	 * unzip failure is printed rather than thrown.
	 */
	private void convertDetailedMETS() throws DigitoolException, Exception{
		File root = new File(fsDepositUtil.getContentDirName());
		File zipFile = getFileByExtension(ZIP, root);	// zip file
		try {
			ZipUtil.unzipDir(zipFile, true, false);
		} catch (Exception e){
			e.printStackTrace();
		}
		super.convert();
	}
	
	/**
	 * Parses the descriptive CSV into IEs. Validation errors are collected first, and the rows are
	 * only processed if none were found.
	 */
	private void convertDetailedCSV() throws DigitoolException{
		List<String[]> csvList = null;
		File root = new File(fsDepositUtil.getContentDirName());
		File csvFile = getFileByExtension(CSV, root);	// csv file
		
		String owner = hashMap.get(CSConverterManager.OWNER_PARAM);
		
		/*
		 * if no csv file exists in the content dir, look under the streams dir
		 */
		if(csvFile==null){
			csvFile = getFileByExtension(CSV,new File(fsDepositUtil.getStreamsDirName()));
		}
				
		List<String> streamsFilesList = new ArrayList<String>();
		Collection<File> streamsFiles = FileUtils.listFiles(new File(fsDepositUtil.getStreamsDirName()), 
				null,true);
		for (File file : streamsFiles) {
			// Each stream file's path is made relative by cutting off the streams dir prefix. For
			// example, streams dir /d/streams and file /d/streams/a/b.tif give /a/b.tif.
			streamsFilesList.add(FilenameUtils.normalize(file.getAbsolutePath()).substring(FilenameUtils.normalize(fsDepositUtil.getStreamsDirName()).length()));
		}
		// Both the directory-structure check and the mandatory-label check add to one list. Every
		// message is then joined by newlines into a single exception.
		List<String> errors = DepositValidator.validateCSVCSDirStructure(getFileByName(CSV_STREAMS, new File(fsDepositUtil
				.getStreamsDirName())), csvFile, streamsFilesList, depositId);
		
        errors.addAll(DepositValidator.validateCsvMandatoryLabels(csvFile, getCSVTemplateManager()));
		
		if(errors.size() > 0){
			throw new DepositProcessingException(DescriptorConstants.DP_FoundProblemsInCsvDeposit, StringUtils.join(errors,"\n"));
		}
		
		try{
			// If reading fails, csvList stays null and control falls through to the parsing error
			// at the end of the method.
			csvList = CSVUtil.readFile(csvFile,false);
		}catch (Exception e){
			e.printStackTrace();
		}
		
		// Row 0 holds the labels, so at least one data row is needed.
		if(csvList!=null && csvList.size() > 1){
			String[] csvLabels = csvList.get(0);
			
			Long materialFlowId = Long.parseLong(hashMap.get(CSConverterManager.MF_ID_PARAM));
			// The selected template id is written into the SIP params file before the template
			// fields are loaded with that same id.
			setCSParam(materialFlowId);
			Long csvTemplateId = Long.valueOf(getCSSelectedCSVTemplateId(materialFlowId));
			
			List<CSVTemplateField> csvTemplateFields = getCSVTemplateManager().getCSVTemplateByTempalteId(csvTemplateId).getTemplateFields();
			
			Map<String, String> csvRowHash = null;
			
			IEParser ie = null;                                                 			// for each IE that is being created, will parse a single XML and will populate that object
			MetsType.FileSec.FileGrp fGrp = null;											// for each File Grp in ie  create a new instance
			DnxDocument dnx = null;                                 				// used for all dnx: ie, file, fileGrp
			String [] ieRow = null;													// used to store the last relevant ie line in the csv
			String ieIdentifier = null;
			String ieTitle = null;   
			RelationshipUtil relationshipUtil = new RelationshipUtil();
			//map to store the relationship between parent to childs that appeare before the parent. 
			Map <String,List<IERelationship>> parentToChildRelationships = new HashMap<String,List<IERelationship>>();
			// Holds the own identifiers of IE rows seen so far. It is used to reject a child that
			// names a parent appearing above it.
			List <String> parents = new ArrayList<>();
			IERelationship newrelationship = null;
			String parent = null;
			String ieRowNum = null;
			try {
				
				// This DNX exists only as the outer instance for creating IERelationship objects
				// that link a child to its parent's METS file.
				DnxDocument dnxRelationship = IEParserFactory.create().getDnxParser();
				dnxRelationship.createSection("IERelationship");
				DnxDocumentHelper dnxHelper = new DnxDocumentHelper(dnxRelationship);
				boolean hasSourceMD = false;
				boolean collectionsExist = false;
				List<String[]> collectionCsvList = null;
				int ieNumber = 0;
				// The loop carries one IE at a time. ie, fGrp, dnx, parent and newrelationship
				// persist across REP and File rows until the IE is written.
				for(int i = 1; i < csvList.size() ; i++){							// start from #1 since #0 is labels
					String[] csvRow = csvList.get(i);
					csvRowHash = CSVUtil.convertRowToMap(csvRow, csvLabels);
					
					// The object type is removed so it is not passed on as a metadata property.
					String objType = csvRowHash.remove("Object Type");
					// A SIP row yields only a Dublin Core file for the SIP itself, with no DNX.
					if(objType.equalsIgnoreCase("SIP")) {
						DublinCore dc = DublinCoreFactory.getInstance().createDocument();
						RepositoryUtils.addPropertiesToDnx(csvRowHash, null, dc, null, csvTemplateFields, objType);
						fsSipUtil.addDcFile(dc.toXml());
					}
					
					if(objType.equalsIgnoreCase("Collection")) {
		    			  if ( collectionCsvList == null) {
		    					collectionCsvList = new  ArrayList<> ();
		    					// Collection rows are gathered under the original labels plus one
		    					// extra column. Each written IE row is later appended with its
		    					// METS path key in that column.
		    					String[] collectionCsvLabels = Arrays.copyOf(csvLabels, csvLabels.length + 1);
		    					collectionCsvLabels[csvLabels.length] = "uniqueMetsPathKey";
		    					collectionCsvList.add(collectionCsvLabels);
		    					collectionsExist = true;
		    			  }
		    			  collectionCsvList.add(csvRow);
		    		}

					if(objType.equalsIgnoreCase("IE")){
						// i is a 0-based list index with labels at index 0, so i+1 gives the
						// spreadsheet row number. For example, i=1 gives "2".
						ieRowNum  = String.valueOf(i+1);
						ie = IEParserFactory.create();
						DublinCore dc = ie.getDublinCoreParser();
						dnx = ie.getDnxParser();
						hasSourceMD = RepositoryUtils.addPropertiesToDnx(csvRowHash, dnx, dc, null, csvTemplateFields, objType);
						String csvRowId = csvRowHash.get(CSV_IE_RELATIONSHIP_IDENTIFIER);
						parent = csvRowHash.get(PARENT_IE_OBJECT_IDENTIFIER_VALUE);
						String relationshipType = csvRowHash.get(PARENT_IE_OBJECT_IDENTIFIER_TYPE);
						if( csvRowId != null) {
							parents.add(csvRowId);
						}
						// The parent value and parent type must be given together or not at all.
						// The error names whichever of the two columns is missing.
						if((parent != null) ^ (relationshipType != null)) {
							throw new DepositProcessingException(DescriptorConstants.DP_InvalidStructuralCSVColumns, relationshipType != null ? PARENT_IE_OBJECT_IDENTIFIER_VALUE : PARENT_IE_OBJECT_IDENTIFIER_TYPE);
						}
						
						// A parent must come after its children in the CSV. If row 2 has id P and
						// row 3 names P as its parent, row 3 fails here.
						if(parents.contains(parent)) {
							throw new DepositProcessingException(DescriptorConstants.DP_ParentBeforeChild,ieRowNum , CSV_IE_RELATIONSHIP_IDENTIFIER, parent);
						}
						// When this row is a parent whose children were already written, their
						// pending HAS_PART links are set on its DNX. The entry is then removed so
						// the final not-found check passes.
						if((parentToChildRelationships.get(csvRowId) != null) && (!parentToChildRelationships.get(csvRowId).isEmpty())) {
							DnxSection relationshipSection = dnx.getSectionById("IERelationship");
		            		 if (relationshipSection == null) { 
		                     	 relationshipSection = dnx.createSection("IERelationship");
		            		 }
		            		new DnxDocumentHelper(dnx).setIERelationships(parentToChildRelationships.get(csvRowId));
		            		parentToChildRelationships.remove(csvRowId);
						}
						if(parent != null ) {
							// For this type the link can only be completed once the IE is written.
							// Its value comes from the METS path key, so it stays in
							// newrelationship until then.
							if("CSV_IE_RELATIONSHIP_IDENTIFIER".equalsIgnoreCase(relationshipType)) {
								newrelationship = dnxHelper.new IERelationship();
								newrelationship.setRelationshipType( IEClassificationType.STRUCTURAL.toString());
								newrelationship.setRelationshipSubType("HAS_PART");
								newrelationship.setRelatedObjectIdentifierType("METS_FILE");
							} else if (relationshipType.startsWith("dc:identifier") || relationshipType.equals("PID")){
								DnxSection relationshipSection = dnx.getSectionById("IERelationship");
		            		 if (relationshipSection == null) { 
		                     	 relationshipSection = dnx.createSection("IERelationship");
		            		 }
		            		 DnxDocumentHelper childDnxHelper  = new DnxDocumentHelper(dnx);
		            		 List<DnxDocumentHelper.IERelationship> relationships = childDnxHelper.getIERelationships();
		                     newrelationship = childDnxHelper.new IERelationship();
		                     newrelationship.setRelationshipType( IEClassificationType.STRUCTURAL.toString());
		                     newrelationship.setRelationshipSubType("IS_PART_OF");
		                     newrelationship.setRelatedObjectIdentifierType(relationshipType);
		                     newrelationship.setRelatedObjectIdentifierValue(parent);
		                     relationships.add(newrelationship);
		                     childDnxHelper.setIERelationships(relationships);
							} else {
								throw new DepositProcessingException(DescriptorConstants.DP_InvalidCSVObjectIdentifierType, ieRowNum, relationshipType);
							}
						}
						
						if(hasSourceMD){
							RepositoryUtils.addSourceMDFromCSV(csvRowHash, objType, ie, "IE".toLowerCase());
						}
						ieTitle = getIeTitle(dc);
						ieIdentifier = getIeIdentifier(dc);
						ie.setIEDublinCore(dc);
						ie.setIeDnx(dnx);
						ieRow = csvRow;
					}

					// REP and File rows are only handled while an IE is open. Before the first IE
					// row, or after an IE is written, they are skipped.
					if(ie!=null){
						if(objType.equalsIgnoreCase("REP") || objType.equalsIgnoreCase("REPRESENTATION")){
							// VIEW is the default. A value that does not match a UsageType
							// constant exactly is logged and the default is kept.
							UsageType usageType = UsageType.VIEW;
							if(csvRowHash.get(USAGE_TYPE) != null ){
								String utValue = csvRowHash.remove(USAGE_TYPE);
								try{	
									usageType = UsageType.valueOf(utValue);
								} catch(Exception e){
									log.warn(utValue);
								}
							}
							
							String preservationType = null;

							// The preservation type defaults to PRESERVATION_MASTER. It is removed
							// from the row so it stays out of the properties passed to
							// addPropertiesToDnx.
							preservationType = csvRowHash.get(PRESERVATION_TYPE) != null ?
									csvRowHash.remove(PRESERVATION_TYPE) : PRESERVATION_MASTER;

							fGrp = ie.addNewFileGrp(usageType,preservationType);
							dnx = ie.getFileGrpDnx(fGrp.getID());
							hasSourceMD = RepositoryUtils.addPropertiesToDnx(csvRowHash, dnx, null, null, csvTemplateFields, objType);
							if(hasSourceMD){
								RepositoryUtils.addSourceMDFromCSV(csvRowHash, objType, ie, fGrp.getID());
							}
							ie.setFileGrpDnx(dnx, fGrp.getID());
						}
						// A File row with no preceding REP row in the current IE is ignored.
						if(objType.equalsIgnoreCase("File") && fGrp != null){
					
							String fileName = getFileName(csvRowHash);
							String fileLocation = getFileLocation(csvRowHash);
							
							String fullPath;
							// if a file location exists and is not a web site resource, append the file name to it
							if(StringUtils.isNotBlank(fileLocation)){
								HrefUrlUtil hrefUrlUtil = HrefUrlUtilFactory.getInstance(fileLocation, fsDepositUtil.getStreamsDirName());
								if (fileLocation.startsWith("http")) {
									fileName = hrefUrlUtil.getFileName();
									fullPath = hrefUrlUtil.getFormattedAbsolutePath();
								} else {
									if (StringUtils.isNotBlank(FilenameUtils.getPrefix(fileLocation))) {
										fullPath = hrefUrlUtil.getFormattedAbsolutePath().concat(fileName);
									} else {
										fullPath = FilenameUtils.normalize(fileLocation).concat(fileName);
									}
								}
							} else {
								fullPath = fileName;
							}
							// The computed path overwrites any File Original Path value from the
							// CSV before the row is turned into metadata.
							csvRowHash.put("File Original Path", fullPath);

							// The label falls back to the file name when it is blank, and it is
							// removed from the row either way.
							String fileLabel = csvRowHash.remove(FILE_LABEL);
							if(StringUtils.isBlank(fileLabel)){
								fileLabel = fileName;
							}
							
							String fileId = ie.getFileId(fGrp);
							DublinCore  dc = ie.getDublinCoreParser();
							 
							dnx = ie.getFileDnx(fileId);
							dnx = dnx == null ? DnxDocumentFactory.getInstance().createDnxDocument() : dnx; // create empty dnx if doesn't exist
							
						 	hasSourceMD = RepositoryUtils.addPropertiesToDnx(csvRowHash, dnx, dc, null, csvTemplateFields, objType);
						 	if(hasSourceMD){
								RepositoryUtils.addSourceMDFromCSV(csvRowHash, objType, ie, fileId);
							}
						 	
							// Only when the row produced Dublin Core elements is a file-level DC
							// document attached.
							boolean isContainDCFields = dc.getElementsXpaths().size() > 0;
							ie.addNewFile(fGrp, null, fullPath, fileLabel, fileId, null, dnx, isContainDCFields); 
							
							ie.setFileDnx(dnx, fileId);
							if (isContainDCFields){
							 ie.setDublinCore(dc, fileId);
							}
						}


						// if the end of the For loop or the end of IE, write down the results
						if( lastRow(i, csvList.size()) || endOfIE(i, csvList.size(), csvList, csvLabels)){
							
							ieNumber ++;
							// With both parts this gives " (dc:title 'X' , dc:identifier 'Y' )".
							// With one part it gives " (dc:title 'X' )", and with neither it gives
							// an empty string.
							String ieDescription = StringUtils.isNotBlank(ieTitle) && StringUtils.isNotBlank(ieIdentifier) ? " (" + ieTitle + ", " + ieIdentifier + ")" : 
								( !StringUtils.isNotBlank(ieTitle) && !StringUtils.isNotBlank(ieIdentifier)) ? "" : (" (" + ieTitle + ieIdentifier + ")"); 
							DepositValidator.validateRepsHaveFiles(ie, ieDescription);
							DepositValidator.validatePreservationType(ie, ieDescription);
							
							checkPolicies(ie);
							addProducerInfo(ie);

							 
							// An IE with file groups is treated as a content IE and gets a
							// revision number and a table-of-contents struct map. Otherwise it is
							// validated as a structural IE.
							if(ie.getFileGrpArray() != null){
								setRevisionNumber(ie);
								ie.generateStructMap(null, null, "Table of Contents");
								relationshipUtil.validateContentIE(ie, "row number: " + ieRowNum, depositId, owner);
							}
							else {
								relationshipUtil.validateStructuralIE(ie, "row number: " + ieRowNum, depositId, owner);
							}

							// The key returned for the written IE is stored on the collection row
							// and, trimmed, in a pending METS_FILE link.
							String uniqeMetsPathKey = fsSipUtil.addIesFileInOneBulk(ie.toXML());
			    			 if (collectionsExist) {
			    				 ieRow = Arrays.copyOf(ieRow,csvLabels.length + 1);
				    			 ieRow [ieRow.length - 1] = uniqeMetsPathKey;
				    			 collectionCsvList.add(ieRow);
			    			 }
							if(newrelationship!=null){
								if("METS_FILE".equals(newrelationship.getRelatedObjectIdentifierType())) {
									// The value keeps only the text after the first hyphen, so
									// "abc-def" gives "def". A key with no hyphen is kept whole,
									// since indexOf returns -1. The link is then queued under the
									// parent's identifier for when the parent row appears.
									newrelationship.setRelatedObjectIdentifierValue(uniqeMetsPathKey.substring(uniqeMetsPathKey.indexOf("-") +1 ));
									parentToChildRelationships.computeIfAbsent(parent, k -> new ArrayList<IERelationship>()).add(newrelationship);
								}
							}
							// Clearing the per-IE state makes later REP and File rows wait for a
							// new IE row.
							newrelationship = null;
							parent = null;
							ie = null;
							fGrp = null;
							dnx = null;
						}
					} // if(ie != null)
				} //end of for loop
				if (collectionsExist) {
					// All collected Collection and IE rows go to collections.csv in the SIP's
					// shared dir.
					String fileName = FilenameUtils.normalize(fsSipUtil.getSharedDirName() + FSUtil.SEPARATOR + "collections.csv");
	    			 CSVUtil.writeFile(fileName,collectionCsvList, false);
	    		}
				// Any entry still present means a child named a parent identifier that no later IE
				// row carried.
				if(!parentToChildRelationships.isEmpty()) {
					throw new DepositProcessingException(DescriptorConstants.DP_ParentIENotFound, "",String.join(",",parentToChildRelationships.keySet()));
				}
			} catch (DepositProcessingException e){
				throw e;
			} catch (Exception e){
				throw new DigitoolException(DescriptorConstants.DP_FailedConvertion, e, null, "", e);
			}
		} else {
			throw new DigitoolException(DescriptorConstants.DP_ErrorParsingDescriptiveCsv, csvFile.getName());
		}
	}

	/**
	 * Prefers dc:identifier over dcterms:identifier. It returns a labelled, quoted fragment with a
	 * trailing space, or an empty string when neither is set.
	 */
	private String getIeIdentifier(DublinCore dc) {
		return StringUtils.isNotBlank(dc.getDcValue(IDENTIFIER)) ?  "dc:identifier '" + dc.getDcValue(IDENTIFIER) + "' " : 
			 (StringUtils.isNotBlank(dc.getDctermsValue(IDENTIFIER)) ? "dcterms:identifier '" + dc.getDctermsValue(IDENTIFIER) + "' " : "");
	}

	/**
	 * Tries dc:title, then dcterms:title, then dcterms:alternative, in the same fragment form as
	 * the identifier.
	 */
	private String getIeTitle(DublinCore dc) {
		return StringUtils.isNotBlank(dc.getDcValue(TITLE)) ? "dc:title '" + dc.getDcValue(TITLE) + "' "  : 
			(StringUtils.isNotBlank(dc.getDctermsValue(TITLE)) ? "dcterms:title '" + dc.getDctermsValue(TITLE) + "' " : 
				( StringUtils.isNotBlank(dc.getDctermsValue(ALTERNATIVE)) ? "dcterms:alternative '" +  dc.getDctermsValue(ALTERNATIVE) + "' " : ""));
	}

	/**
	 * Parses the SIP params file and adds a selectedMappingTable entry holding the template id. It
	 * then stores the pretty-printed XML back through addParamsXml. Any failure is logged and
	 * rethrown with the deposit id.
	 */
	private void setCSParam(Long mfId) throws DigitoolException {

		try
		{
			File paramsFile =  fsSipUtil.getParamsFile();
			

			XParamsDocument paramsDoc = XParamsDocument.Factory.parse(paramsFile);
			XParamsDocument.XParams.XParam xparam = paramsDoc.getXParams().addNewXParam();
			xparam.setXParamKey("selectedMappingTable");
			xparam.setXParamValue(getCSSelectedCSVTemplateId(mfId));  
						
			XmlOptions xmloptions = new XmlOptions();
			xmloptions.setSavePrettyPrint();
			String temp = new String(paramsDoc.xmlText(xmloptions).getBytes("UTF-8"),"UTF-8");
			fsSipUtil.addParamsXml(temp);
			
		} catch (Exception e) {
			log.error(DescriptorConstants.DP_FailedToInsertParamXmlToSipDir.getDetailedMessage(new Object[]{depositId, e.getMessage()}), e);
			throw new DigitoolException(DescriptorConstants.DP_FailedToInsertParamXmlToSipDir, depositId, e.getMessage()  );
		}		
	}
	
	/**
	 * Reads the selected_mapping_table parameter of the content structure tied to the material
	 * flow. The same value serves as the params-file entry and as the CSV template id.
	 */
	public static String getCSSelectedCSVTemplateId(Long materialFlowId) throws DigitoolException{
		BOProxyInterface boProxy = new BOProxy();
		
		HDpContentStructure cs = null;
		try {
			cs = boProxy.getContentStructure(materialFlowId);
		} catch(NumberFormatException e){
			e.printStackTrace();
		} 
		return cs.getParamValueByName("selected_mapping_table");
	}
	
	/**
	 * Converts only the following row to a map and checks its Object Type, ignoring case.
	 */
	private boolean endOfIE(int i, int size, List<String[]> csvList, String[] csvLabels) {
		if(!lastRow(i, size)){
			String[] csvRow = csvList.get(i+1);
			Map<String, String> rowMap = CSVUtil.convertRowToMap(csvRow, csvLabels);
			if(rowMap.get("Object Type").equalsIgnoreCase("IE") || rowMap.get("Object Type").equalsIgnoreCase("Collection"))
				return true;
		}
		return false;
	}

	/**
	 * True when i is the last index. For example, size 5 gives last index 4.
	 */
	private boolean lastRow(int i, int size){
		return (i+1 == size);
	}
	
	/**
	 * Returns the first listed entry whose text after the last dot matches ignoring case.
	 * "data.CSV" matches "csv", and a name with no dot has an empty extension. Which entry comes
	 * first follows File.listFiles order.
	 */
	private File getFileByExtension(String ext, File root){
		File file = null;
		File[] files = root.listFiles();
		for(int i=0; i < files.length; i++){
			file = files[i];
			String filename = file.getName();
			String extFound = (filename.lastIndexOf(".") == -1) ? "" : 
				filename.substring(filename.lastIndexOf(".") + 1, filename.length());
			if(extFound.equalsIgnoreCase(ext)){
				return file;
			}
		}
		return null;
	}
	
	/**
	 * Case-sensitive exact match on the name. It returns null when nothing matches or when
	 * listFiles returns null.
	 */
	private File getFileByName(String name, File root){
		File[] files = root.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String fileName) {
                return fileName.equals(name);
            }
        });
		return files!=null && files.length > 0 ? files[0] : null;
	}
	
	/**
	 * A non-empty File Original Name wins over File Name.
	 */
	public static String getFileName(Map<String, String> csvRowHash) {
		String fileName = null;
		if(!StringUtils.isEmpty(csvRowHash.get("File Original Name"))){
			fileName = csvRowHash.get("File Original Name"); 
		} else {
			fileName = csvRowHash.get("File Name");
		}
		
		return fileName;
	}



	/**
	 * A non-empty File Original Path wins over File Location.
	 */
	public static String getFileLocation(Map<String, String> csvRowHash) {
		String fileLocation = null;
		if(!StringUtils.isEmpty(csvRowHash.get("File Original Path"))){
			fileLocation = csvRowHash.get("File Original Path"); 
		} else {
			fileLocation = csvRowHash.get("File Location");
		}
		
		return fileLocation;
	}
	
	/**
	 * Looks up the service instance through the shared ServiceLocator on each call.
	 */
	public static CodeTablesManager getCodeTablesManager(){
		return ServiceLocator.getInstance().lookUp(CodeTablesManager.class);
	}
	
	/**
	 * This manager supplies the CSV templates used for label validation and for loading template
	 * fields.
	 */
	public static ContentStructureManager getCSVTemplateManager(){
		return ServiceLocator.getInstance().lookUp(ContentStructureManager.class);
	}
}
