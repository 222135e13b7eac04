/*
 * Turns the deposit's Dublin Core content structure file into IE XML documents and then packages
 * them. getRecords parses the file into record nodes. convert walks those records. Each record
 * adds one file, or one file per stream_source_N key, to a METS file group. addFileToFileGroup
 * fills each file's DNX from the record and from hashMap keys. When create_complex is "true", one
 * shared IE and file group collect every record. Otherwise each record gets its own IE, held in
 * the inherited ie field and handed to fsSipUtil before the next record replaces it. After the
 * loop the policies and files are checked, and the IEs are zipped between started and completed
 * events.
 */
package com.meltevio.dps.deposit.converters;

import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.util.IOUtil;
import com.meltevio.core.infra.common.util.ResourceBundleUtil;
import com.meltevio.core.infra.svc.api.CodeTablesResourceBundle;
import com.meltevio.core.infra.svc.api.config.EventFactory;
import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.core.sdk.mimetypes.MimeTypeUtil;
import com.meltevio.core.sdk.utils.DepositDirUtil;
import com.meltevio.core.sdk.utils.FileUtil;
import com.meltevio.digitool.common.dnx.DNXConstants;
import com.meltevio.digitool.common.dnx.DnxDocument;
import com.meltevio.digitool.common.dnx.DnxDocumentFactory;
import com.meltevio.digitool.common.dnx.DnxDocumentHelper;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.dps.sdk.deposit.IEParserFactory;

import gov.loc.mets.FileType;
import gov.loc.mets.MetsType;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.InvalidXPathException;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;

public class SetOfFilesCSConverter extends DCCSConverter {

	
	public void convert() throws Exception{  	    
		    
		// This English default stays when the bundle lookup throws, because any Throwable is
		// swallowed.
		String generatedStructMapDiv2Label = "Table of Contents";
		try {
			ResourceBundle bundle = CodeTablesResourceBundle.getDefaultBundle(null);
			generatedStructMapDiv2Label = ResourceBundleUtil.getString(bundle, "dps.sdk.ie_parser.generated_struct_map_div2_label");
		} catch	(Throwable e) {
			//Swallow, if cant get from bundle use English value
		}
		
		// In complex mode this file group is created once before the loop and shared. Otherwise it
		// is replaced for every record.
		gov.loc.mets.MetsType.FileSec.FileGrp fg = null;
		List records = getRecords();
		
		// create a single MANIFESTATION
		if (isCreateComplex()) {
			// In complex mode the single IE and file group are built before the loop so every
			// record's files collect in them. The group DNX gets revision "1" and digital original
			// "false" and is written back.
			ie = IEParserFactory.create();
			fg = addFileGroupToFileSection();
		    DnxDocument dnx = ie.getFileGrpDnx(fg.getID());
			dnx.updateSectionKey(DNXConstants.GENERALREPCHARACTERISTICS.REVISIONNUMBER, "1");
		    dnx.updateSectionKey(DNXConstants.GENERALREPCHARACTERISTICS.DIGITALORIGINAL, "false");
		    ie.setFileGrpDnx(dnx, fg.getID());
		}
		
		// iterate all records
		for (int recordIndex = 0; recordIndex < records.size(); recordIndex++) {
			
		    // A fresh IE replaces ie for each record. The previous record's IE was already added
		    // with addIesFile at the end of its iteration.
		    if (!isCreateComplex()) { // create multiple SEDs
			    ie = IEParserFactory.create();
				fg = addFileGroupToFileSection();
			    DnxDocument dnx = ie.getFileGrpDnx(fg.getID());
				dnx.updateSectionKey(DNXConstants.GENERALREPCHARACTERISTICS.REVISIONNUMBER, "1");
			    dnx.updateSectionKey(DNXConstants.GENERALREPCHARACTERISTICS.DIGITALORIGINAL, "false");
			    ie.setFileGrpDnx(dnx, fg.getID());
			}
			
		    // a record with a single identifier describes a single file
			if (((Node)records.get(recordIndex)).selectNodes("dc:identifier").size() == 1) {
			    addFileToFileGroup(fg, 1, (Node)records.get(recordIndex));
			    // addDc reads the label from the first file's DNX, so it must run after the file
			    // is added.
			    if (!isCreateComplex()) {
			    	// add dc to IE only once
			    	addDc(ie.getFileArray(fg.getID())[0].getID());
			    }
			} else {
			    if (isCreateComplex()) {
			        // Before any stream file is added, all usage and preservation types must match
			        // those of stream 1, or the conversion stops.
			        validateComplexManifestation();			        
			    }

			    // Loops while the stream_source_N key is present and stops at the first N that has
			    // none; without stream_source_1, no file is added.
			    for (int streamCounter = 1; hashMap.get("stream_source_" + streamCounter) != null; streamCounter++)
				addFileToFileGroup(fg, streamCounter, (Node)records.get(recordIndex));
			}
			
			
			// The record's IE is finished with its size, structmap and IE DNX info, then its XML
			// is added to the SIP.
			if (!isCreateComplex()) { // create multiple SEDs
				// for every SED - generate structmap
			    ie.updateSize(fsDepositUtil.getStreamsDirName());
			    ie.generateStructMap(null, null, generatedStructMapDiv2Label);
			    addIeDnxInfo();
			    fsSipUtil.addIesFile(ie.toXML());
			}
		}
		
		// create single MANIFESTATION
		if (isCreateComplex()) {
			// generate single structmap
		    ie.updateSize(fsDepositUtil.getStreamsDirName());
		    ie.generateStructMap(null, null, generatedStructMapDiv2Label);
		    addIeDnxInfo();
		    // Only the single complex IE gets the OAI object identifier.
		    handleObjectIdentifier();
		    fsSipUtil.addIesFile(ie.toXML());
		}
		// In non-complex mode ie holds only the last record's IE at this point.
		checkPolicies(ie);
		
		
		validateFilesCreatedInMets();

		// errorOccurred is cleared only after zipIes returns. If zipping throws, the completed
		// event reports an error and the exception still propagates.
		createAndFireEvent(EventFactory.STARTED_WRAPPING_SIP_FOR_STAGING_SERVER, false);
		boolean errorOccurred = true;
		try {
			fsSipUtil.zipIes();
			errorOccurred = false;
		} finally {
			createAndFireEvent(EventFactory.WRAPPING_SIP_FOR_STAGING_SERVER_COMPLETED, errorOccurred);
		}
    }
    
	protected boolean isCreateComplex() {
		// Only the exact, case-sensitive value "true" enables complex mode. A missing
		// create_complex key throws NullPointerException here.
		return hashMap.get("create_complex").equals("true");
	}


	protected void handleObjectIdentifier() throws Exception {
		// Only the first dc:rosettaOAI value is used. Nothing changes when the list is null or
		// empty.
		List rosettaOAI = getDublinCore().getXMLPathValues("dc:rosettaOAI");
		
		if (rosettaOAI != null && rosettaOAI.size() > 0) {			
			String value = (String)rosettaOAI.get(0);
		
			DnxDocument document = ie.getIeDnx();
			if (document == null) {
				// An IE without DNX gets a new empty document to hold the identifier.
				document = DnxDocumentFactory.getInstance().createDnxDocument();
			}
		
			DnxDocumentHelper helper = new DnxDocumentHelper(document);
			// ObjectIdentifier is an inner class, so it is created through the helper instance
			// with type "OAI".
			DnxDocumentHelper.ObjectIdentifier objectIdentifier = helper.new ObjectIdentifier("OAI", value);
			helper.getObjectIdentifiers().add(objectIdentifier);
			
			ie.setIeDnx(helper.getDocument());
			// The element is removed from the deposit DC, and that DC is added again through
			// addDcFile without it.
			getDublinCore().removeElemet("dc:rosettaOAI");
			fsSipUtil.addDcFile(getDublinCore().toXml());
		}				
		
	}

	private void validateComplexManifestation() throws DigitoolException {
	    // The loop covers stream_source_1, stream_source_2 and so on up to the first missing N.
	    // Each usage_type_N and preservation_type_N is compared with N=1, and the error is
	    // reported before it is thrown.
	    for (int streamCounter = 1; hashMap.get("stream_source_" + streamCounter) != null; streamCounter++) {
			if (!hashMap.get("usage_type_1").equals(hashMap.get("usage_type_" + streamCounter))) {
				reporter.report(new DigitoolException(DescriptorConstants.DP_InconsistentUsageTypes));
				throw new DigitoolException(DescriptorConstants.DP_InconsistentUsageTypes);
			}
			if (!hashMap.get("preservation_type_1").equals(hashMap.get("preservation_type_" + streamCounter))) 	{
				reporter.report(new DigitoolException(DescriptorConstants.DP_InconsistentPreservationLevels));
				throw new DigitoolException(DescriptorConstants.DP_InconsistentPreservationLevels);
			}
		} 
	}

	/**
	 * Returns a list of records read from the DC file
	 * @throws DigitoolException
	 */
	protected List<Node> getRecords() throws Exception {
	    // The whole file is read into a string first, and the stream is closed in finally.
	    File fDcs = fsDepositUtil.getExpectedContentStructureFile(DepositDirUtil.ContentStructures.DC);
		FileInputStream streams = null;
		Document root = null;
		try {
			streams = new FileInputStream(fDcs);
			String DCSString = IOUtil.toString(streams);
			root = DocumentFactory.getInstance().createDocument();
			SAXReader reader = new SAXReader();
			// These three features stop the parser from resolving external entities and loading an
			// external DTD.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			root = reader.read(new StringReader(DCSString));
		} catch (DocumentException e) {
			// A parse failure is logged with its cause and rethrown as DP_FailedToReadDcsFile.
			log.error(DescriptorConstants.DP_FailedToReadDcsFile.getMessage(),e);
			throw new DigitoolException(DescriptorConstants.DP_FailedToReadDcsFile);
		} finally {
			IOUtil.closeQuietly(streams);
		}
        List records = null;
        try {
            Map<String, String> uris = new HashMap<String, String>();
            uris.put("dc", "http://purl.org/dc/elements/1.1/");
            
            // Records are selected anywhere in the document by the qualified record name, with the
            // dc prefix bound to the DC elements namespace. If that throws, RECORD_NODE is
            // selected with no namespace map.
            XPath xpath = root.createXPath("//" + DublinCore.RECORD_NODE_NAME.getQualifiedName()); 
        	
            xpath.setNamespaceURIs(uris);
            
            records = xpath.selectNodes(root);
        } catch (Exception e) {
            //backward compatibility
            records = root.selectNodes(RECORD_NODE);
        }
		// A file with no records fails the conversion as dcs.xml.
		if (records.size() == 0) {
			throw new DigitoolException(DescriptorConstants.DP_FailedConvertion, null, null, "dcs.xml");
		}				
		return records;
	}
	
	/**
	 * Add a file to a file group.
	 * @param fileGroup - the file group to add the file to
	 * @param streamCounter - stream number
	 * @param record - the dc record describing this file
	 * @throws Exception
	 */
    private void addFileToFileGroup(MetsType.FileSec.FileGrp fileGroup, int streamCounter, Node record) throws Exception {
		String fileName;
        String fileLabel = null;
        
		try {
			//get filename
			fileName = record.selectSingleNode("dc:identifier").getText();
			// identifiers without an extension use the whole name as label
			if (fileName.lastIndexOf(".") < 0) {
				fileLabel = fileName;
			} else {
				// set the label to be file name without path etc.
				int fromPathIndex = fileName.lastIndexOf(File.separator) + 1;
				int toFileIndex = fileName.lastIndexOf(".");
				// identifier contains a path separator
				if (fromPathIndex > 0) {
					// the last dot is in a directory name, not in the file name
					if (fromPathIndex > toFileIndex) {
						fileLabel = fileName.substring(fromPathIndex);
					} else {
						fileLabel = fileName.substring(fromPathIndex, toFileIndex);	
					}
					
				} else {
					fileLabel = fileName.substring(0, fileName.lastIndexOf("."));
				}
				
			}
			// for cases where the file name is without protocol we need to add it
			if (fileName.indexOf("//")<0) {
				fileName = "file://"+fileName;
			}
			// if we have a title element in dc use it as label
			if (record.selectSingleNode("dc:title") != null && record.selectSingleNode("dc:title").getText().trim().length() > 0) {
				fileLabel =  record.selectSingleNode("dc:title").getText();
			} 
			
		} catch (InvalidXPathException e) {
			log.error("InvalidXPathException", e);
			fileName = null;
		}
        // The mime type comes from the extension of the full, prefixed name.
        String mimeType = MimeTypeUtil.getMimeTypeUtil().getMimeType(FileUtil.getExtension(fileName));
        FileType f = ie.addNewFile(fileGroup, mimeType, fileName, fileLabel);
        
        DnxDocument dnx = ie.getFileDnx(f.getID());
        // A file without DNX starts from a new empty document.
        if (dnx == null) {
            dnx = DnxDocumentFactory.getInstance().createDnxDocument();
        }
        	
		// add DC description as a file note
		if (record.selectSingleNode("dc:description") != null) {
		    dnx.updateSectionKey(DNXConstants.GENERALFILECHARACTERISTICS.NOTE, record.selectSingleNode("dc:description").getText());
		}
		//fixity file
		
		String checksumValue = hashMap.get("checksum_value_" + fileName.substring(7));
		String checksumType = hashMap.get("checksum_type_" + fileName.substring(7));
		// The fixity type is written only together with a value, even if the type key is absent.
		if (checksumValue != null) {
		    dnx.updateSectionKey(DNXConstants.FILEFIXITY.FIXITYTYPE, checksumType);
    		dnx.updateSectionKey(DNXConstants.FILEFIXITY.FIXITYVALUE, checksumValue);
		}
	   	//file original path file
		String fileOriginalPath = hashMap.get("original_file_path_" + fileName.substring(7));
        if (!StringUtils.isBlank(fileOriginalPath)) {
            dnx.updateSectionKey(DNXConstants.GENERALFILECHARACTERISTICS.FILEORIGINALPATH, fileOriginalPath);
        } else {
            String filePath = f.getFLocatArray(0).getHref();
           if (filePath.startsWith("file://")) {
                //Normalize the path
                filePath = FilenameUtils.normalize(filePath.substring("file://".length()));                
            }
            dnx.updateSectionKey(DNXConstants.GENERALFILECHARACTERISTICS.FILEORIGINALPATH, filePath);
        }
    	//file original modification date
		String fileModDate = hashMap.get("file_modification_date_" + fileName.substring(7));
		// The modification date is set only when hashMap has it for this file.
		if(fileModDate != null){
		    dnx.updateSectionKey(DNXConstants.GENERALFILECHARACTERISTICS.FILEMODIFICATIONDATE, fileModDate);
		}
		
		// The edited DNX must be written back to the file for the changes to take effect.
		ie.setFileDnx(dnx, f.getID());
        	
    }
    
    // sets the IE DC from a copy of the deposit DC, using the file label as title
    protected void addDc(String fileId) throws Exception {
        String DC_LABEL_NODE_NAME = "dc:title";
        String DC_LABEL_NODE_NAME_WITHOUT = "title";
	    String DC_ALTERNATIVE_NAME = "dcterms:alternative";
	    // The copy keeps the deposit DC unchanged while external elements are removed and the
	    // title is rewritten.
	    DublinCore dc = getDublinCore().copyDC();
	    removeExternalElements(dc);
	    DnxDocument dnx = ie.getFileDnx(fileId);
	    
		// An existing title moves to dcterms:alternative and dc:title is removed. The file's DNX
		// label then becomes the only title.
		if (dc.getDcValue("title") != null) {
	    	dc.addElement(DC_ALTERNATIVE_NAME, dc.getDcValue(DC_LABEL_NODE_NAME_WITHOUT));
	    	dc.removeElemet(DC_LABEL_NODE_NAME);	    	
	    }
	    if (dnx!=null && dnx.getSectionKeyValue(DNXConstants.GENERALFILECHARACTERISTICS.LABEL) != null) {
	    	dc.addElement(DC_LABEL_NODE_NAME, dnx.getSectionKeyValue(DNXConstants.GENERALFILECHARACTERISTICS.LABEL));
	    }
	    ie.setIEDublinCore(dc);
    }
    
    protected void removeExternalElements(DublinCore dc) {
        // Each external element is removed only when present.
        if (dc.getXMLPathValue("rosetta:externalId") != null){
            dc.removeElemet("rosetta:externalId");
        }

        if (dc.getXMLPathValue("rosetta:externalSystem") != null){
            dc.removeElemet("rosetta:externalSystem");
        }
    }
    

}
