/*
 * Turns stream locations into HrefUrlUtil handles, taking them from a single path, Dublin Core
 * XML, METS XML, a CSV file or local File objects. The list builders send each location through
 * getInstance. getInstance picks an HTTP handle when the location starts with "http" and a local
 * handle, given the SIP streams directory, otherwise. Each list keeps the document order of its
 * locations and may pair each one with an original file name. All methods are static and share no
 * state, so calls can come in any order.
 */
package com.meltevio.core.sdk.utils.metsHrefUtils;

import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.core.sdk.formatting.DublinCoreUtility;
import com.meltevio.digitool.common.dnx.DnxDocument;
import com.meltevio.digitool.common.dnx.DnxDocumentHelper;
import com.meltevio.digitool.utils.CSVUtil;
import com.meltevio.dps.sdk.deposit.IEParser;
import com.meltevio.dps.sdk.deposit.IEParserFactory;

import gov.loc.mets.FileType;
import gov.loc.mets.MetsType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public class HrefUrlUtilFactory {
	
	private static final String HTTP = "http";
	
	public static HrefUrlUtil getInstance (String filePath, String sipStreamsPath,String fileOriginalName) throws Exception{
		
		if (filePath.startsWith(HTTP)){
			return new HrefUrlHttpUtil(filePath, fileOriginalName);
		}else{
			return new HrefUrlLocalUtil(filePath, sipStreamsPath);
		}
	}
	
	/**
	 * Same as the three-argument form with no original name.
	 */
	public static HrefUrlUtil getInstance (String filePath, String sipStreamsPath) throws Exception{
		return getInstance(filePath, sipStreamsPath, null);
	}
	

	public static List<HrefUrlUtil> getDcStreamList(String xmlDcContent,String sipStreamDir, String streamSource,String origName) throws Exception {
		
		List<HrefUrlUtil> streams = new ArrayList<HrefUrlUtil>();
		
		List<DublinCore> dcDocs = DublinCoreUtility.getDublinCores(xmlDcContent);
		
		// Content that yields no record list gives an empty result rather than null.
		if ( dcDocs == null){
			return streams;
		}
		
		// Without an explicit source path, locations come from dc:identifier.
		if (streamSource == null){
			streamSource = "dc:identifier";
		}
		
		for(DublinCore dcDoc: dcDocs ){
			
			List<String> locations = dcDoc.getXMLPathValues(streamSource);
			List<String> origNames = dcDoc.getXMLPathValues(origName);
			String fileOrigName = null;
			
			// A record with no locations adds no stream.
			if (locations == null){
				continue;
			}
			
			for (int i = 0;i < locations.size();i++){
				
				// An original name is paired by position, so the i-th location gets the i-th name
				// only when that many names exist; any extra locations, and those of a record with
				// no names, get none.
				if (!StringUtils.isBlank(origName) && origNames != null && origNames.size() > i){
					
					HrefUrlUtil hrefUrlUtil = getInstance(locations.get(i),sipStreamDir,origNames.get(i));
					streams.add(hrefUrlUtil);
					
				}else{
					
					HrefUrlUtil hrefUrlUtil = getInstance(locations.get(i),sipStreamDir,null);
					streams.add(hrefUrlUtil);
				}
				
			}
		}
		
		return streams;

	}
	
	/**
	 * Builds handles without original names.
	 */
	public static List<HrefUrlUtil> getDcStreamList(String xmlDcContent,String sipStreamDir, String streamSource) throws Exception {
		return getDcStreamList(xmlDcContent, sipStreamDir, streamSource, null);
	}
	
	/**
	 * Walks file groups, then files, then FLocat entries, adding one handle per FLocat href in
	 * that order. The isFileOrigName flag is unboxed, so passing null throws NullPointerException.
	 */
	public static List<HrefUrlUtil> geMetsStreamList(String xmlMetsContent,String sipStreamDir, Boolean isFileOrigName) throws Exception {
		
		List<HrefUrlUtil> streams = new ArrayList<HrefUrlUtil>();
		IEParser parser =  IEParserFactory.parse(xmlMetsContent);
		MetsType.FileSec.FileGrp[] fileGrpArray = parser.getFileGrpArray();
		
		for (MetsType.FileSec.FileGrp fileGrp: fileGrpArray) {
			
			FileType[] fileArray = fileGrp.getFileArray();
		
			for (FileType fileType : fileArray) {
				
				FileType.FLocat[] flocatArray = fileType.getFLocatArray();
				
				for (FileType.FLocat flocat : flocatArray) {
					
					String location =  flocat.getHref();
					String origName = null;
					
					// The name comes from the file's DNX, looked up by file ID, so every FLocat of
					// one file gets the same original name.
					if (isFileOrigName){
						DnxDocument fileDNX = parser.getFileDnx(fileType.getID());
						DnxDocumentHelper fileDocumentHelper = new DnxDocumentHelper(fileDNX);
						origName =  fileDocumentHelper.getGeneralFileCharacteristics().getFileOriginalName();	
					}
					
					HrefUrlUtil hrefUrlUtil = getInstance(location,sipStreamDir,origName);
					streams.add(hrefUrlUtil);
				
				}
			}
		
		}
		
		return streams;
	}
	
	/**
	 * Passes false, so no DNX is read and no handle carries an original name.
	 */
	public static List<HrefUrlUtil> geMetsStreamList(String xmlMetsContent,String sipStreamDir) throws Exception {
		return geMetsStreamList(xmlMetsContent, sipStreamDir, false);
	}
	
	/**
	 * Every File row of the CSV file that has a location column gives a stream: an http location as
	 * it is, named by the row's file name; any other location with the file name appended, relative
	 * ones resolved against sipStreamDir.
	 */
	public static List<HrefUrlUtil> getCsvStreamList(String csvContent, String sipStreamDir, File csvFile) throws Exception {
		List<HrefUrlUtil> streams = new ArrayList<HrefUrlUtil>();
		// The rows come from csvFile, not from the csvContent string. Row 0 is the header whose
		// cells become the keys for each later row, so the loop starts at 1.
		List<String[]> rows = CSVUtil.readFile(csvFile, false);
		for (int i = 1; i < rows.size(); i++) {
			Map<String, String> row = CSVUtil.convertRowToMap(rows.get(i), rows.get(0));
			// The name prefers "File Original Name", falls back to "File Name", and becomes ""
			// when both are empty, so appending it never adds the text "null".
			String name = StringUtils.defaultString(StringUtils.defaultIfEmpty(row.get("File Original Name"), row.get("File Name")));
			// The location prefers "File Original Path", else "File Location", and stays null when
			// neither column has a value. Such rows are skipped below.
			String location = StringUtils.defaultIfEmpty(row.get("File Original Path"), row.get("File Location"));
			if ("File".equalsIgnoreCase(row.get("Object Type")) && location != null) {
				// A local path is joined to the name with no separator, so the location needs its
				// own trailing separator. For example, "dir/sub/../" normalises to "dir/" and
				// gives "dir/a.txt", built without an original name.
				streams.add(location.startsWith(HTTP) ? getInstance(location, sipStreamDir, name) : getInstance(FilenameUtils.normalize(location) + name, sipStreamDir));
			}
		}
		return streams;
	}
	
	/**
	 * Wraps one file as a local handle on its absolute path with no streams directory. A null file
	 * gives null.
	 */
	public static HrefUrlUtil getHrefsFromFile(File file) {
		Transformer trans = new FileToHrefTransformer();
		return (HrefUrlUtil)trans.transform(file);
	}
	
	/**
	 * A null set counts as empty. Results go into a HashSet, so handles that are equal under
	 * HrefUrlUtil's equals collapse to one, and a null file adds a null entry.
	 */
	public static Set<HrefUrlUtil> getHrefsFromFiles(Set<File> files) {
		if (files==null) files = new HashSet<File>();
		Set<HrefUrlUtil> res = new HashSet<HrefUrlUtil>(files.size());
		CollectionUtils.collect(files, new FileToHrefTransformer(), res);
		return res;
	}
	
	/**
	 * Shared by both File converters, so single and bulk conversion build handles the same way.
	 */
	private static class FileToHrefTransformer implements Transformer {
		public Object transform(Object input) {
			return input==null ? null : new HrefUrlLocalUtil(((File)input).getAbsolutePath(), null);
		}		
	}
}
