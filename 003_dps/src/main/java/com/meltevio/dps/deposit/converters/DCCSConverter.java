/*
 * Reads the deposit's Dublin Core file and splits it into records, then builds one IE per record
 * through IEParser. Each IE gets one PRESERVATION_MASTER file group with revision and
 * digital-original DNX, and its files come from the record field named by the "stream_source_1"
 * setting. The record's OAI value moves into the IE DNX, the record becomes the IE Dublin Core,
 * and IE DNX is merged from the producer, DNX and ieMd files. Each IE's XML goes to fsSipUtil, and
 * after the loop the IEs are zipped between started and completed events. The ie field holds the
 * IE being built and is replaced per record, so the helpers act on it and need it set first.
 */
package com.meltevio.dps.deposit.converters;

import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.shared.dataObjects.KeyValuePair;
import com.meltevio.core.infra.common.util.IOUtil;
import com.meltevio.core.infra.common.util.ResourceBundleUtil;
import com.meltevio.core.infra.svc.api.CodeTablesResourceBundle;
import com.meltevio.core.infra.svc.api.config.EventFactory;
import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.core.sdk.formatting.DublinCoreFactory;
import com.meltevio.core.sdk.formatting.DublinCoreUtility;
import com.meltevio.core.sdk.mimetypes.MimeTypeUtil;
import com.meltevio.core.sdk.utils.FileUtil;
import com.meltevio.core.sdk.utils.metsHrefUtils.HrefUrlUtil;
import com.meltevio.core.sdk.utils.metsHrefUtils.HrefUrlUtilFactory;
import com.meltevio.digitool.common.dnx.DNXConstants;
import com.meltevio.digitool.common.dnx.DnxDocument;
import com.meltevio.digitool.common.dnx.DnxDocumentFactory;
import com.meltevio.digitool.common.dnx.DnxDocumentHelper;
import com.meltevio.digitool.exceptions.DepositProcessingException;
import com.meltevio.dps.sdk.deposit.IEParser;
import com.meltevio.dps.sdk.deposit.IEParserFactory;

import gov.loc.mets.FileType;
import gov.loc.mets.MdSecType;
import gov.loc.mets.MetsType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.xmlbeans.XmlObject;

/**
 * 
 * This converter builds IEs from simple Dublin Core records.<br> 
 * Each record gets its own IE with one file group, simple DNX and simple DC.
 *
 */
public class DCCSConverter extends AbstractCSConverter { 

	/**
	 * Usage label passed with every file group this converter adds.
	 */
	private static final String PRESERVATION_MASTER = "PRESERVATION_MASTER";
	public static final String RECORD_NODE= "//" + DublinCore.RECORD_NODE_NAME.getName();
    public static final String RECORD_NODE_DC= "//" + DublinCore.RECORD_NODE_NAME.getQualifiedName();
    public static final String  DC_IDENTIFIER= "dc:identifier";   
    public static final String DC_TITLE = "dc:title";
    public static final String DC_NOTE = "dc:description";
    public static final String FILE_PREFIX = "file://" ;  
    public static final String GENERATE_CHECKSUM_PARAM = "generate_checksum";
    public static final String MD5="MD5";
    
    /** The IEParser being manipulated by this converter */
    protected IEParser ie = null;
    
    /**
     * Cached by getDublinCore so the DC file is read and parsed at most once per converter;
     * getRecords reads the file itself and does not use this field.
     */
    private DublinCore dc = null;
    
    /**
	 * {@inheritDoc}
	 *  
	 */
    @Override
    public void convert() throws Exception {

        // Fallback label for the generated struct map; it is kept when the bundle or key lookup
        // throws anything, since the catch takes Throwable.
        String generatedStructMapDiv2Label = "Table of Contents";
        try{               
            ResourceBundle resourceBundle = CodeTablesResourceBundle.getDefaultBundle(null);                 
            generatedStructMapDiv2Label = ResourceBundleUtil.getString(resourceBundle, "dps.sdk.ie_parser.generated_struct_map_div2_label");
        }catch(Throwable t){
            // keep the default label
        }

        MetsType.FileSec.FileGrp fileGrp=null;		
        
        List<DublinCore> records = getRecords();

	// Each pass puts a new IEParser in ie, so nothing carries between records; after the loop ie
	// still holds the last record's IE, which validateFilesCreatedInMets then inspects.
	for (int i=0;i<records.size();i++) {

	    DublinCore	curDc = records.get(i);
	    
	    ie = IEParserFactory.create();

	    fileGrp = addFileGroupToFileSection();


	    // The file group DNX is fetched by the group's ID, and after the two updates it is written
	    // back under the same ID.
	    DnxDocument dnxDocument = ie.getFileGrpDnx(fileGrp.getID());
	    
	  //Add revision number and Digital Original attributes value
	    dnxDocument.updateSectionKey( DNXConstants.GENERALREPCHARACTERISTICS.REVISIONNUMBER, "1");
	    dnxDocument.updateSectionKey( DNXConstants.GENERALREPCHARACTERISTICS.DIGITALORIGINAL, "false");
	    ie.setFileGrpDnx(dnxDocument, fileGrp.getID());
	    
	    // only one file group is supported
	    String streamSource = hashMap.get("stream_source_1");
	    // A record with no values at the stream-source path stops the whole conversion with a
	    // message-less RuntimeException before any file of that record is added.
	    if (records.get(i).getXMLPathValues(streamSource) == null){
		throw new RuntimeException();			
	    }

	    addFileToFileGroup(fileGrp,curDc);
	    
	    // Runs before addDc so the dc:rosettaOAI element is already gone from the record when it
	    // becomes the IE Dublin Core.
	    handleObjectIdentifier(curDc);
	    
	    addDc (curDc);
	    
	    // Size and struct map come after the files are added, so both cover this record's files.
	    ie.updateSize(fsDepositUtil.getStreamsDirName());
	    ie.generateStructMap(null, null, generatedStructMapDiv2Label);
	    // Merges into whatever IE DNX handleObjectIdentifier may have set for this record.
	    addIeDnxInfo();
	    checkPolicies(ie);
	    fsSipUtil.addIesFile(ie.toXML());
        
	}
	//validate that we have something on Mets - we need at least one file
        validateFilesCreatedInMets();
        
        createAndFireEvent(EventFactory.STARTED_WRAPPING_SIP_FOR_STAGING_SERVER, false);
        
        // Starts true and is cleared only once zipIes returns, so the completed event reports an
        // error whenever zipping throws; that exception still propagates after the finally block.
        boolean errorOccurred = true;
        try {
            fsSipUtil.zipIes();
            errorOccurred = false;
            
        } finally {
            //the dc file is not needed any more; the sip file is kept as the dc file
		    if(fsSipUtil.getDcFile().exists()){
		        fsSipUtil.getDcFile().delete();
		    }
		    if(fsSipUtil.getFile("sip.xml", fsSipUtil.getSharedDirName()).exists()){
		        FileUtil.moveFile(fsSipUtil.getFile("sip.xml", fsSipUtil.getSharedDirName()) , new File(fsSipUtil.getSharedDirName()+"dc.xml"));
		    }
            createAndFireEvent(EventFactory.WRAPPING_SIP_FOR_STAGING_SERVER_COMPLETED, errorOccurred);
        }
    }
    
    protected boolean isCreateComplex() {
    	return true;
    }

    /**
     * Handles any data related to the object identifier, including updating the IEParser's DNX and
     * removing the element from the DublinCore.
     * @param dublinCore
     * @throws Exception
     */
    private void handleObjectIdentifier (DublinCore dublinCore) throws Exception {
		// Only records with a dc:rosettaOAI value are changed; otherwise the IE DNX and the record
		// are left as they are.
		String value = dublinCore.getXMLPathValue("dc:rosettaOAI");
		if(value != null){
			DnxDocument ieDnx = ie.getIeDnx();
			// A new empty DNX is used when the IE has none yet, so the identifier always has a
			// document to go into.
			if (ieDnx == null) {
				ieDnx = DnxDocumentFactory.getInstance().createDnxDocument();
			}
		    DnxDocumentHelper helper = new DnxDocumentHelper(ieDnx);
		    DnxDocumentHelper.ObjectIdentifier identifier = helper.new ObjectIdentifier("OAI", value);
		    helper.getObjectIdentifiers().add(identifier);
		    ie.setIeDnx(helper.getDocument());
		    dublinCore.removeElemet("dc:rosettaOAI");
		}
    }
    
	protected void validateFilesCreatedInMets() throws Exception{	
		// Sums the files over all file groups of the current ie; when ie is null the loop runs
		// over an empty array, the count stays 0 and DepositProcessingException is thrown.
		int numberOfFiles = 0;
		for(MetsType.FileSec.FileGrp filegrp : ie == null ? new MetsType.FileSec.FileGrp[0] : ie.getFileGrpArray()){
			numberOfFiles += ie.getFileArray(filegrp.getID()).length;;
		}
		if (numberOfFiles==0){
			throw new DepositProcessingException(DescriptorConstants.DP_NoStreamSourceFieldsFound);
		}
	}
    
    protected MetsType.FileSec.FileGrp addFileGroupToFileSection() throws Exception {
    	// The setting is mapped by getEnumUsageType, which yields null for a missing or unknown
    	// name.
    	String usageType = hashMap.get("usage_type_1");
    	return ie.addNewFileGrp(getEnumUsageType(usageType), PRESERVATION_MASTER);
    }

    /**
     * Adds the files named by the stream source field of the record to the file group.
     * @param fileGrp
     * @param dcRecord
     * @throws Exception
     */
    private void addFileToFileGroup(MetsType.FileSec.FileGrp fileGrp, DublinCore dcRecord) throws Exception {

    	String fileName = null;
    	String label = null;
    	String streamSoruce = hashMap.get("stream_source_1");

    		// convert has already rejected records where this list is null, so no check is made
    		// here.
    		List fileNames = dcRecord.getXMLPathValues(streamSoruce);
    		for (int i=0;i<fileNames.size();i++){
    			//local file
    			String currrentFileName =(String) fileNames.get(i);
    			// Names with no FilenameUtils prefix that do not start with "http" count as local
    			// and are cut to the bare name, e.g. "images/a.tif" becomes "a.tif"; all others
    			// are resolved by HrefUrlUtil against the streams dir.
    			if(!StringUtils.isNotBlank(FilenameUtils.getPrefix(currrentFileName)) && !currrentFileName.startsWith("http")){ 
    				fileName = FilenameUtils.getName((String) fileNames.get(i));
    			}
    			else{// absolute path

    				HrefUrlUtil hrefUrlUtil = HrefUrlUtilFactory.getInstance(currrentFileName, fsDepositUtil.getStreamsDirName());
    				fileName = hrefUrlUtil.getFormattedAbsolutePath();

    			}

    			label = fileName;
    			if (fileName.indexOf("//")<0){
    				fileName = FILE_PREFIX + fileName;
    			}
    			String mimeType = MimeTypeUtil.getMimeTypeUtil().getMimeType(FileUtil.getExtension(fileName));

    			FileType fileType = ie.addNewFile(fileGrp, mimeType,  fileName, label);

    			DnxDocument dnx = ie.getFileDnx(fileType.getID());

    			dnx = (dnx == null ? DnxDocumentFactory.getInstance().createDnxDocument():dnx);

    			// The record's description is copied as a note into every file's DNX.
    			if (dcRecord.getXMLPathValue(DC_NOTE) != null){
    				dnx.updateSectionKey(DNXConstants.GENERALFILECHARACTERISTICS.NOTE, dcRecord.getXMLPathValue(DC_NOTE));
    			}

    			String checksum = hashMap.get("checksum_value_" + fileName.substring(7));
    			String type = hashMap.get("checksum_type_" + fileName.substring(7));
    			if(checksum != null){
    				dnx.updateSectionKey(DNXConstants.FILEFIXITY.FIXITYTYPE, type);
    				dnx.updateSectionKey(DNXConstants.FILEFIXITY.FIXITYVALUE, checksum);
    			}

    			String originalFilePath = hashMap.get("original_file_path_" + fileName.substring(7));
    			if (!StringUtils.isBlank(originalFilePath)){
    				dnx.updateSectionKey( DNXConstants.GENERALFILECHARACTERISTICS.FILEORIGINALPATH, originalFilePath);
    			}
    			else{
    				String filePath = fileType.getFLocatArray(0).getHref();
    				if(filePath.startsWith(FILE_PREFIX)){
    					filePath = FilenameUtils.normalize(filePath.substring(FILE_PREFIX.length()));
    				}
    				dnx.updateSectionKey(DNXConstants.GENERALFILECHARACTERISTICS.FILEORIGINALPATH, filePath);
    			}

    			String fileModificationDate = hashMap.get("file_modification_date_" + fileName.substring(7));
    			if (fileModificationDate != null){
    				dnx.updateSectionKey(DNXConstants.GENERALFILECHARACTERISTICS.FILEMODIFICATIONDATE, fileModificationDate);
    			}

    			// Written back under the file's ID, as with the file group DNX.
    			ie.setFileDnx(dnx, fileType.getID());// dnx->xml, set to map
    		}
    }
    
    
    private com.meltevio.core.sdk.consts.Enum.UsageType getEnumUsageType(String usageType){
    	com.meltevio.core.sdk.consts.Enum.UsageType ut=null;
    	try{
    		// valueOf throws for any name not in the enum and for null; both cases return null.
    		ut =com.meltevio.core.sdk.consts.Enum.UsageType.valueOf(usageType);
    	}catch (Exception e){
    		// unknown usage type leaves null
    	}
    	return ut;
    }

    /** 
     * Builds the IE DNX from the producer file and the DNX file, and adds the source
     * metadata files and the IE metadata file to the IE.
     * */
    protected void addIeDnxInfo() throws Exception {
        // The producer file is required: failures opening or parsing it propagate, and its DNX
        // becomes the IE DNX when the IE has none, else it is merged in.
        File producerFile = fsSipUtil.getProducerFile();

        FileInputStream fin = null;
        String DNXString;

        DnxDocument dnx = ie.getIeDnx();
        
        try{
            fin = new FileInputStream(producerFile);
            DNXString = IOUtil.toString(fin);
            DnxDocument DNXdnx = DnxDocumentFactory.getInstance().parse(DNXString);
            if (dnx==null){//no mapping from CS of DNX values
                dnx=DNXdnx;
            }else{
                dnx.mergeDnxDocument(DNXdnx);
            }

        }finally{
            IOUtil.closeQuietly(fin);
        }

        // The DNX file is optional: any exception while reading, parsing or merging it is
        // swallowed, and the finally still stores the IE DNX if not null.
        try{
            File dnxf = fsSipUtil.getDnxFile();
            fin = new FileInputStream(dnxf);
            DNXString = IOUtil.toString(fin);
            DnxDocument MDdnx = DnxDocumentFactory.getInstance().parse(DNXString);
            dnx.mergeDnxDocument(MDdnx);
        }catch (Exception e){
            //no DNX file
        }finally{
            if (dnx!=null)
            {
                ie.setIeDnx(dnx);
            }
            IOUtil.closeQuietly(fin);
        }
        
        List<KeyValuePair<String,File>> sourceMds = fsSipUtil.getSourceMdFiles();
        for (KeyValuePair<String,File> pair : sourceMds) {
            String metadataType = pair.getKey();
            File file = pair.getValue();
            try {
                
                String otherMdType=null;
                fin = new FileInputStream(file);
                String metadataValue = IOUtil.toString(fin);
                // The type is the text starting two characters after the first "-", e.g. "src-
                // mods" gives "mods"; it is upper-cased for the MDTYPE lookup but passed in its
                // own case as the other type.
                otherMdType = metadataType.substring(metadataType.indexOf("-")+2, metadataType.length());

                MdSecType.MdWrap.MDTYPE.Enum mdType = MdSecType.MdWrap.MDTYPE.Enum.forString(otherMdType.toUpperCase());
                XmlObject object = XmlObject.Factory.parse(metadataValue);
                ie.setIeSourceMd(mdType, object, null, otherMdType);
            }finally{  
                IOUtil.closeQuietly(fin);
            }
        }

        // When ieMd.xml exists in the shared dir, its IE DNX is merged into the IE DNX and its
        // source metadata array is set on the IE.
        if(fsSipUtil.getFile("ieMd.xml", fsSipUtil.getSharedDirName()).exists()){
            IEParser ieMd;
            ieMd = IEParserFactory.parse(fsSipUtil.getIeMdFile());
            dnx.mergeDnxDocument(ieMd.getIeDnx());
            ie.setIeDnx(dnx);
            ie.setIeSourceMds(ieMd.getIeSourceMDsArray());
        }
        
    }
    
    private void addDc(DublinCore dc) throws Exception{
    	// A Dublin Core already on the IE is kept; the record is set only when none is present.
    	if (ie.getIeDublinCore() == null){
    		ie.setIEDublinCore(dc);
    	}
    }
    
    private List<DublinCore> getRecords() throws Exception {

	// The whole DC file is parsed into the list of records, one IE per entry.
	return DublinCoreUtility.getDublinCores(FileUtil.getContents(fsSipUtil.getDcFile()));
    }

    /**
     * Creates a Dublin Core from the dublinCore.xml file.
     * @return
     * @throws Exception
     */
    protected DublinCore getDublinCore() throws Exception {
		
		// Lazy load: the first call reads and parses the file, later calls return the cached
		// document.
		if (dc == null) {
	        File fDcs = fsSipUtil.getDcFile();
	
	        InputStream fin = null;
	        String DCString;
	        try{
	            fin = new FileInputStream(fDcs);
	            DCString = IOUtil.toString(fin);
	        }finally{
	            IOUtil.closeQuietly(fin);
	        }
	        dc = DublinCoreFactory.getInstance().createDocument(DCString);
		}
        return dc;
    }
}
