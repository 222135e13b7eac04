/*
 * Lays out and fills a deposit folder tree: a sip folder under the given folder, with ies and
 * shared beneath it. Callers pick ies or shared through the depositDirectories enum, and each add,
 * remove, list or get call is routed to the matching path and handed to the inherited FolderUtil
 * helpers. IE XML files are numbered ie1.xml, ie2.xml and so on inside bulk_ieN subfolders of ies,
 * at most 1000 per folder when the capped methods are used. zipIes later packs each such folder
 * into iesN.zip beside it and deletes the folder. The shared folder holds fixed-name metadata
 * files plus source_<type>_<name> files, whose names are built and split here.
 */
package com.meltevio.core.sdk.utils;

import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.common.shared.dataObjects.KeyValuePair;
import com.meltevio.core.infra.common.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.PrefixFileFilter;

/**
 * The three path fields are set in the constructor; no method here reassigns them.
 */
public class SipDirUtil extends FolderUtil{
    private static final ExLogger log = ExLogger.getExLogger(SipDirUtil.class);
   
	/**
	 * Also used by getBulkNum to tell a zip file path from a bulk folder path.
	 */
	private static final String ZIP_EXTENTION = ".zip";
	public static final String PREMIS_XML = "premis.xml";
	public static final String PARAMS_XML = "params.xml";
	public static final String DC_XML = "dc.xml";
	public static final String DNX_XML = "MDdnx.xml";
	public static final String PRODUCER_XML = "producer.xml";
	public static final String SIP_DIR 	= "sip";
	public static final String IES_DIR 	= "ies"; 
	public static final String SHARED_DIR 	= "shared"; 
	public static final String SOURCE_XML_PREFIX 	= "source_"; 
	public static final String CONNECTOR   = "_"; 
	/**
	 * Selects the target folder for the routing methods; a null value makes their switch throw
	 * NullPointerException, so neither constant reaches the default branches.
	 */
	public static enum depositDirectories {IES_DIR,SHARED_DIR};
	protected String m_sipDir = null;
	protected String m_iesDir = null;
	protected String m_sharedDir = null;
	/**
	 * File count at which addIesFile and copyIesToIeDir treat a bulk folder as full;
	 * addIesFileInOneBulk ignores it.
	 */
	private final int IES_PER_BULK = 1000;
	private final String IE = "ie";
	private final String BULK_IE = "bulk_ie";
	/**
	 * Serves both as the zip file name prefix in zipIes and as the split token getBulkNum uses on
	 * zip paths.
	 */
	private final String ZIPPED_IE = "ies";
	public static final String DNX_VERSION = "1.0";
	
	public SipDirUtil(String folderDir,String folderId) {
		super(folderDir,folderId);
		// Paths are built by plain concatenation and each ends in SEPARATOR, so file names can be
		// appended directly; with m_folderDir "d/" and a "/" separator the three become d/sip/,
		// d/sip/ies/ and d/sip/shared/.
		m_sipDir = m_folderDir + SIP_DIR + FSDirUtil.SEPARATOR;
		m_iesDir = m_sipDir + IES_DIR + FSDirUtil.SEPARATOR;
		m_sharedDir = m_sipDir + SHARED_DIR + FSDirUtil.SEPARATOR;
	}
	
	public String getSipDirName(){return m_sipDir;}
	public String getIesDirName(){return m_iesDir;}
	public String getSharedDirName(){return m_sharedDir;}
	
	@Override
	public boolean createNewDirStructure() {
		// sip is created before its two children; the method returns true whatever createFile
		// does.
		FileUtil.createFile(m_sipDir);
		FileUtil.createFile(m_iesDir);
		FileUtil.createFile(m_sharedDir);
		return true;
	}
	
	@Override
	public void deleteDirStructure() throws IOException {
		// Removes the whole folder given to the constructor, not only sip, so anything else stored
		// there is lost.
		FileUtil.forceDelete(m_folderDir);
	}
	
	@Override
	public void resetDirStructure() throws IOException {
		// After the delete, only sip, ies and shared are recreated, all empty.
		deleteDirStructure();
		createNewDirStructure();
	}
	
	public boolean addFileToSip(String sourcePath, depositDirectories targetDir) throws IOException{
		// Each routing overload maps the enum to m_iesDir or m_sharedDir; its default result
		// (false, null or 0) stands for no target.
		switch (targetDir) {
			case IES_DIR:
				return addFile(sourcePath, m_iesDir);
			case SHARED_DIR:
				return addFile(sourcePath, m_sharedDir);
			default:
				return false;
		}
	}
	
	public boolean addFileToSip(File sourcePath, depositDirectories targetDir) throws IOException{
		switch (targetDir) {
			case IES_DIR:
				return addFile(sourcePath, m_iesDir);
			case SHARED_DIR:
				return addFile(sourcePath, m_sharedDir);
			default:
				return false;
		}
	}
	
    /**
     * Unlike the boolean overloads, this returns the String from addFile, or null for no target.
     */
    public String addFileToSip(InputStream source, String fileName, depositDirectories targetDir) throws Exception{
        switch (targetDir) {
            case IES_DIR:
                return addFile(source, fileName, m_iesDir);
            case SHARED_DIR:
                return addFile(source, fileName, m_sharedDir);
            default:
                return null;
        }
    }
	
	public boolean addFileToSip(String fileContents, String fileNameWithExt, depositDirectories targetDir) throws IOException{
		switch (targetDir) {
			case IES_DIR:
				return addFile(fileContents, fileNameWithExt, m_iesDir);
			case SHARED_DIR:
				return addFile(fileContents, fileNameWithExt, m_sharedDir);
			default:
				return false;
		}
	}
	
	public boolean addFilesToSip(String[] files, depositDirectories targetDir) throws IOException{
		switch (targetDir) {
			case IES_DIR:
				return addFiles(files, m_iesDir);
			case SHARED_DIR:
				return addFiles(files, m_sharedDir);
			default:
				return false;
		}
	}
	
	public boolean addFilesToSip(List files, depositDirectories targetDir) throws IOException{
		switch (targetDir) {
			case IES_DIR:
				return addFiles(files, m_iesDir);
			case SHARED_DIR:
				return addFiles(files, m_sharedDir);
			default:
				return false;
		}
	}
	
	public boolean removeAllFilesFromSipDir(depositDirectories targetDir) throws IOException{
		switch (targetDir) {
			case IES_DIR:
				return removeAllFiles(m_iesDir);
			case SHARED_DIR:
				return removeAllFiles(m_sharedDir);
			default:
				return false;
		}
	}
	
	public boolean removeFileFromSip(String fileName, depositDirectories targetDir) throws IOException{
		switch (targetDir) {
			case IES_DIR:
				return removeFile(fileName, m_iesDir);
			case SHARED_DIR:
				return removeFile(fileName, m_sharedDir);
			default:
				return false;
		}
	}
	
	public File[] getAllFilesFromSip(depositDirectories targetDir){
		switch (targetDir) {
			case IES_DIR:
				return getAllFiles(m_iesDir);
			case SHARED_DIR:
				return getAllFiles(m_sharedDir);
			default:
				return null;
		}
	}
	
	public long getFilesSizeFromDeposit(depositDirectories targetDir){
		switch (targetDir) {
			case IES_DIR:
				return getFilesSize(m_iesDir);
			case SHARED_DIR:
				return getFilesSize(m_sharedDir);
			default:
				return 0;
		}
	}
	
	public File getFileFromDeposit(String name, depositDirectories targetDir){
		switch (targetDir) {
			case IES_DIR:
				return getFile(name, m_iesDir);
			case SHARED_DIR:
				return getFile(name, m_sharedDir);
			default:
				return null;
		}
	}
	
	/**
	 * Puts the XML into the first folder under ies that holds fewer than IES_PER_BULK files and
	 * returns the key from getUniqueMetsPathKey; with bulk_ie0 full and bulk_ie1 holding 3 files
	 * it writes bulk_ie1/ie4.xml and returns "1-ie4.xml". The scan order is that of
	 * getAllDirectories.
	 */
	public String addIesFile(String fileContents) throws IOException{
		String bulk_directory_name = null;
		String ieName = null;
		File[] files = getAllDirectories(m_iesDir);
		int i;
		for(i = 0; i < files.length; i++) {
			bulk_directory_name =  files[i].getAbsolutePath() + FSDirUtil.SEPARATOR;
			// The new name comes from the current file count, so a folder already holding three
			// files gets ie4.xml.
			if (getAllFiles(bulk_directory_name).length < IES_PER_BULK){
			    ieName = IE + ( getAllFiles(bulk_directory_name).length + 1)+ ".xml";
				addFile(fileContents, ieName, bulk_directory_name);
				return getUniqueMetsPathKey(bulk_directory_name, ieName);
			}
		}
		//all IEs directories are full. Add a new directory
		bulk_directory_name = m_iesDir + BULK_IE + i + FSDirUtil.SEPARATOR;
		FSDirUtil.createDirectory(bulk_directory_name);
		ieName = "ie1.xml";
		addFile(fileContents, ieName, bulk_directory_name);
		return getUniqueMetsPathKey(bulk_directory_name, ieName);
	}
	/**
	 * Like addIesFile, but every IE goes into bulk_ie0 whatever its size, so the IEs can refer to
	 * one another by file name.
	 */
	public String addIesFileInOneBulk(String fileContents) throws IOException{
		// createDirectory runs on every call; a bulk_ie0 already holding 1200 files gets
		// ie1201.xml and key "0-ie1201.xml".
		String bulk_directory_name = m_iesDir + BULK_IE + 0 + FSDirUtil.SEPARATOR;
		FSDirUtil.createDirectory(bulk_directory_name);
		String ieName = IE + (getAllFiles(bulk_directory_name).length + 1) + ".xml";
		addFile(fileContents, ieName, bulk_directory_name);
		return getUniqueMetsPathKey(bulk_directory_name, ieName);
	}
	/**
	 * Gives every dnx start tag of a METS document that has no version attribute the attribute
	 * version="DNX_VERSION".
	 */
	public static String addVersionToDnxTag(String metsXml){
		// Matches "<", an optional prefix such as mets:, and dnx, then needs whitespace, "/" or
		// ">" next so longer names like dnxSection are skipped, and rejects tags whose text up to
		// ">" already has a version attribute; each match gets version="1.0" added after the name.
		// So "<dnx>" becomes "<dnx version="1.0">" and "<mets:dnx/>" becomes "<mets:dnx
		// version="1.0"/>", while "</dnx>" and "<dnx version='2'>" stay unchanged.
		return metsXml.replaceAll("<((?:[\\w.-]+:)?dnx)(?=[\\s/>])(?![^>]*\\sversion\\s*=)", "<$1 version=\"" + DNX_VERSION + "\"");
	}
	 /**
	  * Joins bulk number and IE name, so ".../ies/bulk_ie2/" with "ie5.xml" gives "2-ie5.xml".
	  */
	 public String getUniqueMetsPathKey(String bulk_directory_name,String ieName){
        return getBulkNum(bulk_directory_name) + "-" + ieName;
	}
	/**
	 * Takes the text after the last split token: a zip path ".../ies/ies3.zip" split on "ies"
	 * leaves "3.zip" and then "3"; a folder path ".../bulk_ie2/" or ".../bulk_ie2" split on
	 * "bulk_ie" leaves "2/" or "2" and then "2".
	 */
	private String getBulkNum(String bulk_directory_name){
        String bulkNum = null;
        
        if (bulk_directory_name.endsWith(ZIP_EXTENTION)){
            String splitdirs[] = bulk_directory_name.split(ZIPPED_IE);
            String lastPart = splitdirs[splitdirs.length-1];
            bulkNum = lastPart.replace(ZIP_EXTENTION, "");      
       }else{
           String splitdirs[] = bulk_directory_name.split(BULK_IE);
           String lastPart = splitdirs[splitdirs.length-1];
           bulkNum = lastPart.replace(FSDirUtil.SEPARATOR, "");     
           
       }
	    return bulkNum;
	}
	
	/**
	 * Same folder choice as addIesFile, but the caller's file name is kept and the boolean from
	 * addFile is returned instead of a key.
	 */
	public boolean copyIesToIeDir(String ieFile, String ieFileName) throws IOException{
		String bulk_directory_name = null;
		File[] files = getAllDirectories(m_iesDir);
		int i;
		for(i = 0; i < files.length; i++) {
			bulk_directory_name =  files[i].getAbsolutePath() + FSDirUtil.SEPARATOR;
			if (getAllFiles(bulk_directory_name).length < IES_PER_BULK)
				return addFile(ieFile, ieFileName, bulk_directory_name);
		}
		//all IEs directories are full. Add a new directory
		bulk_directory_name = m_iesDir + BULK_IE + i + FSDirUtil.SEPARATOR;
		FSDirUtil.createDirectory(bulk_directory_name);
		return addFile(ieFile, ieFileName, bulk_directory_name);
	}
	
	/**
	 * For each folder under ies, zips its files flat into a zip placed directly in ies, then
	 * empties and removes the folder.
	 */
	public void zipIes() throws java.lang.Exception{
		String zipName = null;
		File[] files = getAllDirectories(m_iesDir);
		for(File file: files) {
			String  bulk_directory_name = file.getAbsolutePath();
			String number = getBulkNum(bulk_directory_name);
			// The folder bulk_ie2 becomes ies/ies2.zip, which getBulkNum maps back to 2.
			zipName = m_iesDir + ZIPPED_IE +number+ ZIP_EXTENTION;
			ZipUtil.zipFlatDir(bulk_directory_name, zipName);
			// retry the removal of the zipped directory up to 3 times
			int numOfTries = 1;
			// Up to three attempts one second apart; setting numOfTries to 4 ends the loop on
			// success, and after a third failure the folder stays in place with only the log
			// entries, and the next folder is processed.
			while(numOfTries<=3){
				try {
					removeAllFiles(bulk_directory_name);
					removeDir(bulk_directory_name);
					numOfTries = 4;
				} catch (IOException e) {
					try {
						log.error("failed to delete files. Attempt number "+numOfTries,e, new String[0]);
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						// Restores the interrupt flag so callers can still see it; the retry loop
						// itself continues.
						Thread.currentThread().interrupt();
					}
					numOfTries++;
				}
			}
		}
	}
	
	
	public boolean addPremisFile(File sourcePath) throws IOException{
		// The source is copied into shared under the fixed name premis.xml.
		String dest = new File(m_sharedDir, PREMIS_XML).getAbsolutePath();
		File tempFile = new File(dest);
		FileUtil.copyFile(sourcePath, tempFile);
		// True only if a regular file exists at shared/premis.xml after the copy.
		return tempFile.isFile();
	}
	
	public File getPremisFile() throws IOException{
		return getFile(PREMIS_XML, m_sharedDir);
	}

	/**
	 * Each fixed-name add or get method below writes or reads one file in shared under its
	 * constant name.
	 */
	public boolean addParamsXml(String fileContent) throws IOException{
		return addFile(fileContent, PARAMS_XML, m_sharedDir);
	}
	
	public File getParamsFile() throws IOException{
		return getFile(PARAMS_XML, m_sharedDir);
	}

	public boolean addDcFile(String fileContent) throws IOException{
		return addFile(fileContent, DC_XML, m_sharedDir);
	}
	
	public boolean addDnxFile(String fileContent) throws IOException{
		return addFile(fileContent, DNX_XML, m_sharedDir);
	}
	
	public File getDnxFile() throws IOException{
		return getFile(DNX_XML, m_sharedDir);
	}
	
	public File getDcFile() throws IOException{
		return getFile(DC_XML, m_sharedDir);
	}
	
	public boolean addProducerFile(String fileContent) throws IOException{
		return addFile(fileContent, PRODUCER_XML, m_sharedDir);
	}
	
	public File getProducerFile() throws IOException{
		return getFile(PRODUCER_XML, m_sharedDir);
	}
	/**
	 * Gets all the "source_*" files under /shared/ dir 
	 * @return all the files names that starts with "source_"
	 * @throws IOException
	 */
	public String[] getSourceFileNames() throws IOException{
	    // Only regular files count, not folders, and only names starting with source_; File.list
	    // returns null when shared is not a directory or cannot be read.
	    IOFileFilter filter1 = FileFileFilter.FILE;
	    IOFileFilter filter2 = new PrefixFileFilter(SOURCE_XML_PREFIX);
	    return new File(m_sharedDir).list(new AndFileFilter(filter1, filter2));
	}

	/**
	 * Simple method that goes over {m_sharedDir} and retrieves all the "source_*" files names 
	 * @return list of KeyValuePair where key = sourceMdType and value = original file name
	 * @throws IOException
	 */
	public List<KeyValuePair<String, String>> getSourceMdFileNames() throws IOException{
	   
	    List<KeyValuePair<String, String>> sourceMds = new ArrayList<KeyValuePair<String, String>>();
        String[] sourceFileNames = getSourceFileNames();
        // Each name is split into its type and original name, so source_jhove_bufor.tif gives
        // (jhove, bufor.tif); the list keeps the order of File.list, which is unspecified.
        for (String sourceFileName : sourceFileNames) {
            String mdType = getMdType(sourceFileName);
            String fileName = getOriginalFileName(sourceFileName);
            KeyValuePair<String, String> sourceMd = new KeyValuePair<String, String>(mdType, fileName);
            sourceMds.add(sourceMd);
        }
        return sourceMds;
	}
	
    /**
     * Goes over {m_sharedDir} and retrieves all the "source_*" files 
     * @return list of KeyValuePair where key = sourceMdType and value = File instance
     * @throws IOException
     */
    public List<KeyValuePair<String, File>> getSourceMdFiles() throws IOException{
       
        List<KeyValuePair<String, File>> sourceMds = new ArrayList<KeyValuePair<String, File>>();
        String[] sourceFileNames = getSourceFileNames();
        for (String sourceFileName : sourceFileNames) {
            // The pair's value is the File from getFile rather than the original name.
            File sourceFile = getFile(sourceFileName, m_sharedDir);
            String mdType = getMdType(sourceFileName);
            KeyValuePair<String, File> sourceMd = new KeyValuePair<String, File>(mdType, sourceFile);
            sourceMds.add(sourceMd);
        }
        return sourceMds;
    }
    
    /**
     * Retrieves the IE_MD file (ieMd.xml) from /shared/ directory
     * and returns its content as String.
     * @return String IE_MD metadata
     * @throws IOException
     */
    public String getIeMdFile() throws IOException {
        
        // Reads shared/ieMd.xml whole; the finally block closes the stream even when reading
        // fails.
        File ieMd = getFile("ieMd.xml", getSharedDirName());
        String ieMdMets = null;
        FileInputStream fin = null; 
        try{
            fin = new FileInputStream(ieMd);
            ieMdMets = IOUtil.toString(fin);
        }finally{
            IOUtil.closeQuietly(fin);
        }
        
        return ieMdMets;
    }
    
    /**
     * Extract source_MdType from source_MdType_originalFileName file formatted string.
     * @param sourceFileName in following format (X = jhove/dc/...)
     *                       source_X_filename (e.g. source_jhove_bufor.tif)
     * @return String X (e.g. jhove) 
     */
    private String getMdType(String sourceFileName){
        
        // The type runs from index 7, just past source_, to the next underscore, so
        // source_dc_my_file.xml gives dc; without a further underscore indexOf returns -1 and
        // substring throws StringIndexOutOfBoundsException.
        int beginIndex = SOURCE_XML_PREFIX.length();
        int endIndex = sourceFileName.indexOf(CONNECTOR, beginIndex);
        return sourceFileName.substring(beginIndex, endIndex);
    }
    
    /**
     * Return SOURCE_XML_PREFIX + {sourceMdType} + CONNECTOR + {originalFileName} as 
     * a single string
     * @param sourceMdType
     * @param originalFileName 
     * @return SOURCE_XML_PREFIX + {sourceMdType} + CONNECTOR + {originalFileName} as a single string
     */
    public static String getSourceMdFileName(String sourceMdType,String originalFileName){

        // The type must not contain an underscore for getMdType and getOriginalFileName to split
        // the result back; the original name may contain them.
        return SOURCE_XML_PREFIX + sourceMdType + CONNECTOR + originalFileName;
    }
    
    /**
     * Extract {originalFileName} from source_{sourceMdType}_{originalFileName}.
     * If source: source_premis_bufor.xml >originalFile: bufor.xml
     * @param sourceFileName in following format source_X_filename 
     * @return {originalFileName} as string
     */
    public static String getOriginalFileName(String sourceFileName){
        
        int beginIndex = SOURCE_XML_PREFIX.length();
        int endIndex = sourceFileName.indexOf(CONNECTOR, beginIndex);
        // Returns everything after the first underscore past the prefix, so source_dc_my_file.xml
        // gives my_file.xml; with no such underscore endIndex is -1 and the whole name is
        // returned.
        return sourceFileName.substring(endIndex+1);
    }
}
