/*
 * Turns a deposit laid out as a BagIt bag into an IE METS document, driven by a content-structure
 * XML of Dublin Core records and by the inherited parameter map hashMap. convert runs the whole
 * flow. getRecords reads the records and createFixityMap reads the manifests, then
 * addFileToFileGroup adds one file per record to a single file group. Lines from the tag files
 * named in the parameters become DC elements or DNX section keys at IE or file-group level;
 * SIP-level entries go to a separate dc.xml instead. The ie field is set in convert, and every
 * helper that reads it runs after that point.
 */
package com.meltevio.dps.deposit.converters;

import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.util.IOUtil;
import com.meltevio.core.infra.common.util.ResourceBundleUtil;
import com.meltevio.core.infra.svc.api.CodeTablesResourceBundle;
import com.meltevio.core.infra.svc.api.GeneralParameterManager;
import com.meltevio.core.infra.svc.api.config.EventFactory;
import com.meltevio.core.infra.svc.api.utils.DublinCoreDefinition;
import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.core.sdk.formatting.DublinCoreFactory;
import com.meltevio.core.sdk.mimetypes.MimeTypeUtil;
import com.meltevio.core.sdk.parser.IEParserException;
import com.meltevio.core.sdk.utils.DepositDirUtil;
import com.meltevio.core.sdk.utils.FileUtil;
import com.meltevio.core.sdk.utils.SipDirUtil;
import com.meltevio.digitool.common.dnx.DNXConstants;
import com.meltevio.digitool.common.dnx.DnxDocument;
import com.meltevio.digitool.common.dnx.DnxDocumentFactory;
import com.meltevio.digitool.common.dnx.DnxDocumentHelper;
import com.meltevio.digitool.deposit.service.xmlbeans.BagDocument;
import com.meltevio.digitool.deposit.service.xmlbeans.Tag;
import com.meltevio.digitool.exceptions.DepositProcessingException;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.dps.sdk.deposit.IEParser;
import com.meltevio.dps.sdk.deposit.IEParserFactory;

import gov.loc.mets.FileType;
import gov.loc.mets.MetsType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.xmlbeans.XmlObject;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.InvalidXPathException;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;

public class BagItCSConverter extends DCCSConverter{

  
  private static final String PRESERVATION_MASTER = "PRESERVATION_MASTER"; 
  /**
   * Parameter key whose mere presence, with any value, makes convert store every tag file as a
   * source metadata section.
   */
  public static final String STORE_AS_MD = "storeTagsAsMD";
  public static final String ZIP = "zip";
  /**
   * Descendant XPaths for record elements, without and with the dc prefix; getRecords tries the
   * prefixed one first and falls back to the other.
   */
  public static final String RECORD_NODE = "//" + DublinCore.RECORD_NODE_NAME.getName();
  public static final String RECORD_NODE_DC = "//" + DublinCore.RECORD_NODE_NAME.getQualifiedName();
  public static final String DC_IDENTIFIER = "dc:identifier";
  public static final String MANIFEST_PREFIX = "manifest-";
  public static final String IE_DC_PREFIX = "IE.dc";
  public static final String DC_PREFIX = "dc";
  public static final String DCTERMS_PREFIX = "dcterms";
  public static final String TITLE = "title";
  public static final String COLON = ":";
  public static final String WHITE_SPACE = " ";
  public static final String DOT = ".";
  public static final String IE_LEVEL = "IE";
  public static final String SIP_LEVEL = "SIP";
  public static final String DC_TITLE = DC_PREFIX + COLON + TITLE;
  /**
   * Parameter key whose value becomes the IE dc:title when the tag files supplied none.
   */
  public static final String ORIGINAL_DIR_NAME = "originalDirName";
  /**
   * createFixityMap drops everything up to and including this name plus one separator character
   * (index + 5), so "data/img/a.tif" becomes "img/a.tif".
   */
  public static final String DATA_DIR_NAME = "data";
  private GeneralParameterManager gpm;
  
  /**
   * Created in convert; addFileToFileGroup, addIEinfo and validateFilesCreatedInMets all read it,
   * so they only work once convert has set it.
   */
  protected IEParser ie = null;

  @Override
  public void convert() throws Exception {        
      
    // Tag files are searched recursively below this content directory.
    File root = new File(fsDepositUtil.getContentDirName());
    MetsType.FileSec.FileGrp fileGrp = null;    
      
    // getRecords throws when the structure file holds no records, so nothing is built for an empty
    // bag.
    List<Node> records = getRecords();  
           
    ie = IEParserFactory.create();
    
    // All files go into this one group, and each is added with file number 1.
    fileGrp = ie.addNewFileGrp(null, PRESERVATION_MASTER);      
    // The group's DNX is read, given a revision number and digital-original flag, and written
    // back; the tag loop below updates this same object and writes it again.
    DnxDocument dnxDocument = ie.getFileGrpDnx(fileGrp.getID());
    dnxDocument.updateSectionKey(DNXConstants.GENERALREPCHARACTERISTICS.REVISIONNUMBER, "1");
    dnxDocument.updateSectionKey(DNXConstants.GENERALREPCHARACTERISTICS.DIGITALORIGINAL, "false");
    ie.setFileGrpDnx(dnxDocument, fileGrp.getID());
    
    // Built before any file is added because addFileToFileGroup looks up each file's checksums
    // here; it throws if a manifest names a file with no record.
    HashMap<String, String> fixityMap = createFixityMap();
        
    for(int i = 0; i < records.size(); i++) {
        
        addFileToFileGroup(fileGrp, 1, records.get(i), fixityMap);
    }
    
    // creating a map of tags / properties from metadata files
    HashMap<String, String> bagItMetaData = new HashMap<String, String>();
    
    // Maps normalized "file:tagNN" parameter keys to property names such as "IE.dc.title";
    // getTagsFilesMap never returns null.
    HashMap<String, String> tagsFilesMap = getTagsFilesMap();
    
    if (tagsFilesMap != null) {
      
      bagItMetaData = getPropertiesAndValuesMap(root, tagsFilesMap);
    }   
    
    // Merges the producer file's DNX into the IE DNX, which receives the IE-level keys below.
    DnxDocument IEdnxDocument = addIEinfo();

    DublinCore dc = ie.getDublinCoreParser();

    if (bagItMetaData != null) {

      String entityLevel = null;
      String sectionId = null;
      String keyId = null;
      boolean bagHasSipDC = false;
      boolean containsRegistryField = false;
      
      for (Map.Entry<String, String> property : bagItMetaData.entrySet()) {
    
        // Every property key needs a dot: the level is the text before the first one. For
        // "IE.dc.title00" the level is "IE", and the rest starts with "dc", so it becomes a DC
        // element; "dcterms" keys also start with "dc" and take this branch.
        entityLevel = property.getKey().substring(0, property.getKey().indexOf(DOT));
        if (property.getKey().substring(property.getKey().indexOf(DOT) + 1).startsWith(DC_PREFIX)) {
          // SIP-level DC entries are not added to the IE; the flag makes createSIPdcFile write
          // them later.
          if (entityLevel.equals(SIP_LEVEL)) {
            bagHasSipDC = true;
            continue;
          }
          addDCElement(dc, property, false);
        } else {
          // SIP-level non-DC entries also go only to the SIP dc.xml, and the flag switches that
          // file to the registry namespace.
          if (entityLevel.equals(SIP_LEVEL)) {
            containsRegistryField = true;
            continue;
          }
          // For a non-DC key such as "IE.section.key00", the section is the text between the first
          // and last dot and the key is what follows the last dot without the two-digit suffix, so
          // the key needs at least two dots.
          sectionId = property.getKey().substring(property.getKey().indexOf(DOT) + 1, property.getKey().lastIndexOf(DOT));
          keyId = property.getKey().substring(property.getKey().lastIndexOf(DOT) + 1, property.getKey().length() - 2);
          // IE-level keys update the IE DNX; any other level updates the file group's DNX.
          if (entityLevel.equals(IE_LEVEL)) {
            IEdnxDocument.updateSectionKey(sectionId, keyId, property.getValue());          
          } else {
            dnxDocument.updateSectionKey(sectionId, keyId, property.getValue());            
          }
        }    
      }   
      // Both DNX objects are written back only after every property has been applied.
      ie.setIeDnx(IEdnxDocument);    
      ie.setFileGrpDnx(dnxDocument, fileGrp.getID());
      if (bagHasSipDC || containsRegistryField) {
        createSIPdcFile(bagItMetaData, containsRegistryField);    
      }
    }
        
    // The directory name is a title fallback only; a title from the tag files wins.
    if(dc.getDcValue(TITLE) == null && hashMap.get(ORIGINAL_DIR_NAME) != null) {
      
      dc.addElement(DC_TITLE, hashMap.get(ORIGINAL_DIR_NAME));
    }
    
    ie.setIEDublinCore(dc);
    
    boolean storeAsMD = hashMap.get(STORE_AS_MD) != null;
    if (storeAsMD) {
      
      // Parses every tag file into key/value tags and attaches the result as source metadata on
      // the IE.
      XmlObject bag = createBagXml(root);
      ie.setSourceMd("ie", null, bag, "bag", false, "OTHER:bag");
    }  

    String generatedStructMapDiv2Label = "Table of Contents";
    ResourceBundle resourceBundle = CodeTablesResourceBundle.getDefaultBundle(null);
    // The literal label is replaced by the bundle lookup before it is used.
    generatedStructMapDiv2Label = ResourceBundleUtil.getString(resourceBundle, "dps.sdk.ie_parser.generated_struct_map_div2_label");
    ie.generateStructMap(null, null, generatedStructMapDiv2Label);          
    checkPolicies(ie);     
    // The IE XML is written to the SIP before the file check and the zip step.
    fsSipUtil.addIesFile(ie.toXML());

    // Fire event before wrapping sip for staging server
    createAndFireEvent(EventFactory.STARTED_WRAPPING_SIP_FOR_STAGING_SERVER, false);
    // Throws when no file group holds a file, which stops the conversion before zipping.
    validateFilesCreatedInMets();
    // Starts as true and is cleared only after zipIes returns, so the completion event reports an
    // error whenever zipping throws; the exception still propagates.
    boolean errorOccurred = true;
    try {
      fsSipUtil.zipIes();
      errorOccurred = false;
    } finally {
      createAndFireEvent(EventFactory.WRAPPING_SIP_FOR_STAGING_SERVER_COMPLETED, errorOccurred);

    }    
  }
  
  /**
   * Builds a new DC document from the SIP-level entries only and writes it as dc.xml into the
   * SIP's shared directory. With a registry field, non-dcterms entries use namespace code 50
   * instead of 10, and one more namespace is declared. The deposit id comes from the "depositId"
   * parameter; Long.parseLong throws NumberFormatException if it is absent or not numeric.
   */
  private void createSIPdcFile(HashMap<String, String> bagItMetaData, boolean containsRegistryField) throws IOException {
    
    DublinCore dc = DublinCoreFactory.getInstance().createDocument();      
    addPropertyNamespaces(dc, containsRegistryField);
    for (Map.Entry<String, String> property : bagItMetaData.entrySet()) {
      String entityLevel = property.getKey().substring(0, property.getKey().indexOf(DOT));
      if (entityLevel.equals(SIP_LEVEL)) {
        addDCElement(dc, property, containsRegistryField);
      }
    }  
    
    DepositDirUtil depositDirUtil = depositAreaUtil.getDepositDirUtil(Long.parseLong(hashMap.get("depositId")));
    SipDirUtil sipDirUtil = depositAreaUtil.getSipDirUtil(Long.parseLong(hashMap.get("depositId")));       
    depositDirUtil.addFile(dc.toXml().toString(), "dc.xml", sipDirUtil.getSharedDirName());
  }
  
  /**
   * Reads the producer file as a DNX document and merges it into the IE's DNX, or returns it as is
   * when the IE has none yet. The stream is closed in finally even when parsing fails.
   */
  private  DnxDocument addIEinfo() throws IOException, IEParserException {
      
    // add the "extra" information
    File producerFile = fsSipUtil.getProducerFile();
    FileInputStream fin = null;
    DnxDocument DNXdnx;
    DnxDocument dnx = ie.getIeDnx(); 
    try {
        fin = new FileInputStream(producerFile);
        String DNXString = IOUtil.toString(fin);
        DNXdnx = DnxDocumentFactory.getInstance().parse(DNXString);

        if(dnx == null) {

          dnx = DNXdnx;

        } else {

          dnx.mergeDnxDocument(DNXdnx);                
        }
    } finally {

        IOUtil.closeQuietly(fin);
    }

    return dnx;      
  }  
  
  
  /**
   * Turns each file under the content root into a file element named by its path relative to the
   * content directory. Each non-blank line becomes one tag.
   */
  private XmlObject createBagXml(File root) throws IOException {

    List<File> textFiles = getTextFileArray(root, false);
    
    BagDocument bagDoc = BagDocument.Factory.newInstance();
    BagDocument.Bag bag = bagDoc.addNewBag();
    for (File file : textFiles) {
      
      String fileName = FilenameUtils.normalize(file.getAbsolutePath()).substring(FilenameUtils.normalize(fsDepositUtil.getContentDirName()).length());
      
      List<String> lines = new ArrayList<String>();
      String line = null;
      FileReader fr = new FileReader(file);
      BufferedReader br = new BufferedReader(fr);
      while((line = br.readLine()) != null){
        lines.add(line); 
      }
      fr.close();
      br.close();
      
      com.meltevio.digitool.deposit.service.xmlbeans.File bagFile = bag.addNewFile();
      bagFile.setName(fileName);
      
      for(int i = 0; i < lines.size(); i++) {
        if (!StringUtils.isEmpty(lines.get(i))) { 
          
          String value = null;
          String tag = null;
          int colonIndex = lines.get(i).indexOf(COLON);
          Tag fileTag = bagFile.addNewTag();
          
          // A colon counts only when it is neither the first nor the last character: "Bag-Size: 10
          // MB" gives tag "Bag-Size" and value "10 MB". Lines that follow and start with a space
          // are appended untrimmed, and i is advanced past them.
          if (colonIndex > 0 && colonIndex < lines.get(i).length() - 1) {
            
            tag = lines.get(i).substring(0, lines.get(i).indexOf(COLON));
            value = lines.get(i).substring(lines.get(i).indexOf(COLON) + 1).trim();
            while ((i + 1 < lines.size()) && (lines.get(i + 1).startsWith(WHITE_SPACE))) {
            
              value += lines.get(i + 1);
              i++;
            } 
          
          } else {
            // Without a usable colon the line splits at its first space ("Payload-Oxum 12.3" gives
            // "Payload-Oxum" and "12.3"). A line with no space, or one like "Note:", becomes a tag
            // with an empty value.
            if (lines.get(i).contains(WHITE_SPACE)) {
              
              tag = lines.get(i).substring(0, lines.get(i).indexOf(WHITE_SPACE));
              value = lines.get(i).substring(lines.get(i).indexOf(WHITE_SPACE) + 1).trim();
              
            } else {
              
              tag = lines.get(i);
              value = StringUtils.EMPTY;
            } 
          }
          fileTag.setKey(tag);
          fileTag.setStringValue(value);
        }
      }
    }
    
    return bagDoc;      
  }
  
  /**
   * Takes the text after the last dot, minus the two-digit suffix, as the element name or xsi
   * type: "IE.dc.title00" gives "title". Keys without "dcterms" are added under code 10, or 50
   * with a registry field. With two "dcterms", "IE.dcterms.created.dcterms.W3CDTF00" adds
   * "created" with type "W3CDTF" under 20. With one "dcterms" but two ".dc",
   * "IE.dc.date.dcterms.W3CDTF00" adds "date" with type "W3CDTF" under 10. Otherwise
   * "IE.dcterms.created00" adds "created" under 20.
   */
  private void addDCElement(DublinCore dc, Map.Entry<String, String> property, boolean containsRegistryField) {
      
    String keyOrXsi = property.getKey().substring(property.getKey().lastIndexOf(DOT) + 1, property.getKey().length() - 2);
    if (!property.getKey().contains(DCTERMS_PREFIX)) {
      int ns = containsRegistryField ? 50 : 10;
      dc.addElement(ns, keyOrXsi, property.getValue());
    }else {
      if (StringUtils.countMatches(property.getKey(), DCTERMS_PREFIX) == 2) {
        dc.addElement(20, property.getKey().substring(property.getKey().indexOf(DCTERMS_PREFIX) + DCTERMS_PREFIX.length() + 1, property.getKey().lastIndexOf(DCTERMS_PREFIX) - 1), keyOrXsi, property.getValue());
      } else if (StringUtils.countMatches(property.getKey(), ".dc") > 1) {
        dc.addElement(10, property.getKey().substring(property.getKey().indexOf(DC_PREFIX) + 3, property.getKey().indexOf(DCTERMS_PREFIX) - 1), keyOrXsi, property.getValue());
      } else {
        dc.addElement(20, keyOrXsi, property.getValue());
      }
    }
  }
  
  /**
   * First drops every file whose relative path is not the text before the colon in some tag-map
   * key. Then each matched tag line is stored under the mapped property name plus a two-digit
   * suffix.
   */
  private HashMap<String, String> getPropertiesAndValuesMap(File root, HashMap<String, String> tagsMap) throws FileNotFoundException, IOException {
        
    HashMap<String, String> bagItMetaData = new HashMap<String, String>();
    List<File> textFiles = getTextFileArray(root, false);
  
    Iterator<File> iter = textFiles.iterator();
    while (iter.hasNext()) {
      
      String fileName = FilenameUtils.normalize(iter.next().getAbsolutePath()).substring(FilenameUtils.normalize(fsDepositUtil.getContentDirName()).length());
      boolean fileExistInTagsMap = false;
      for (Map.Entry<String, String> tag : tagsMap.entrySet()) {
  
        if (tag.getKey().substring(0, tag.getKey().indexOf(COLON)).equals(fileName)) {
  
          fileExistInTagsMap = true;
          break;
        }
      }
      if (!fileExistInTagsMap) {
  
        iter.remove();
      }
    }
  
    // One counter shared by all files and matches, so repeated tags get distinct keys: the first
    // match is "IE.dc.title00", and the next match anywhere is "...01".
    int suffix = 0;
  
    for (File file : textFiles) {
     
      String fileName = FilenameUtils.normalize(file.getAbsolutePath()).substring(FilenameUtils.normalize(fsDepositUtil.getContentDirName()).length());

      String formerTag = null;
      
      List<String> lines = new ArrayList<String>();
      String line = null;

      FileReader fr = new FileReader(file);
      BufferedReader br = new BufferedReader(fr);

      while((line = br.readLine()) != null){

        lines.add(line);
      }

      fr.close();
      br.close();
 
      for (String s : lines) {
        if (!StringUtils.isEmpty(s)) {
          // Only a line that has a colon and does not start with a space starts a new tag;
          // formerTag is reset here and set only when a tag-map entry matches.
          if (!(s.startsWith(WHITE_SPACE)) && s.indexOf(COLON) != -1) {  
 
            String tag = s.substring(0, s.indexOf(COLON));
            formerTag = null;
  
            for (Map.Entry<String, String> tagToProperty : tagsMap.entrySet()) {
              // Matches entries whose key starts with this file's path and whose tag part, after
              // the colon minus its last two characters, equals the line's tag; every matching
              // entry gets its own suffixed key.
              if (tagToProperty.getKey().startsWith(fileName) && tag.equals(tagToProperty.getKey().substring(tagToProperty.getKey().indexOf(COLON) + 1, tagToProperty.getKey().length() - 2))) {
                bagItMetaData.put(tagToProperty.getValue() + new DecimalFormat("00").format(suffix), s.substring(s.indexOf(COLON) + 1).trim());
                formerTag = tagToProperty.getValue() + new DecimalFormat("00").format(suffix);
                suffix++;
              }
            }
            
          } else if (formerTag != null) {
  
            // A line with no colon, or one that starts with a space, continues the tag above it
            // and is appended when that tag was matched; a line without a leading space gets one
            // added.
            bagItMetaData.put(formerTag, bagItMetaData.get(formerTag) + (s.startsWith(WHITE_SPACE) ? s : WHITE_SPACE + s));
          }
        }
      }
    }
    
    return bagItMetaData;
  }

  
  /**
   * Keeps only parameter entries whose key contains a colon, and normalizes each key as a file
   * path so it compares with normalized file names.
   */
  private HashMap<String, String> getTagsFilesMap() {
    
    HashMap<String, String> tagsMap = new HashMap<String, String>();
    
    for (Map.Entry<String, String> tag : hashMap.entrySet()) {
      
      if (tag.getKey().contains(COLON)) {
        
        tagsMap.put(FilenameUtils.normalize(tag.getKey()), tag.getValue());
      }
    }
    
    return tagsMap;
  }
  
  /**
   * Collects files recursively, skipping files named dcs.xml and directories named streams; with
   * onlyFromBaseDir it returns only files directly in baseDir. listFiles returns null for a
   * non-directory or on an I/O error, which gives an empty list.
   */
  protected List<File> getTextFileArray(File baseDir, boolean onlyFromBaseDir) {

    List<File> textFiles = new ArrayList<File>();
    File[] files = baseDir.listFiles();
    if (files != null) {

      for (int i = 0; i < files.length; i++) {
        
        if (!files[i].isDirectory() && !files[i].getName().equals("dcs.xml")) {
          
          textFiles.add(files[i]);
          
        } else if (!onlyFromBaseDir && files[i].isDirectory() && !files[i].getName().equals("streams")) {
          
          textFiles.addAll(this.getTextFileArray(files[i], false));
        }
      }
    }
    
    return textFiles;
  }
  
  private void addFileToFileGroup(MetsType.FileSec.FileGrp fileGrp, int fileNumber, Node dcRecord, HashMap<String, String> fixityMap)
      throws Exception {

    String label = null;
    String fileName;
    
    try {

        // Uses the record's dc:identifier as the file name. The label is the last path part
        // without its extension: with "/" as separator, "img/a.tif" gives "a", "a.tif" gives "a",
        // "dir.v1/readme" gives "readme" (its dot lies before the name), and "readme" stays
        // "readme".
        fileName =  dcRecord.selectSingleNode(DC_IDENTIFIER).getText();
        
        if (fileName.lastIndexOf(".") < 0) {
          label = fileName;
        } else {
          int startIndex = fileName.lastIndexOf(File.separator)+1;
          int lastIndex = fileName.lastIndexOf(".");
          if (startIndex > 0) {
            if (startIndex > lastIndex){
              label = fileName.substring(startIndex);
            } else {
              label = fileName.substring(startIndex,lastIndex);
            }
          } else {
              label = fileName.substring(0,fileName.lastIndexOf("."));
          }
        }       
        
    } catch (InvalidXPathException e) {

      log.error("InvalidXPathException", e);
      // A null file name sends the original path below to the file's first location.
      fileName = null;
    }

    String mimeType = MimeTypeUtil.getMimeTypeUtil().getMimeType(FileUtil.getExtension(fileName));
    FileType fileType = ie.addNewFile(fileGrp, mimeType, fileName, label);

    DnxDocument dnx = ie.getFileDnx(fileType.getID());
    dnx = (dnx == null) ? DnxDocumentFactory.getInstance().createDnxDocument() : dnx;
    DnxDocumentHelper dnxDocumentHelper = new DnxDocumentHelper(dnx);
    
    // Compares against the raw dc:identifier text, while fixity values hold normalized names. For
    // value "img/a.tif:MD5.TXT" the type is "MD5", and the checksum is the key text before its
    // first space.
    if (!fixityMap.isEmpty()) {
      
      for (Map.Entry<String, String> entry : fixityMap.entrySet()) {
        
        if (entry.getValue().substring(0, entry.getValue().indexOf(COLON)).equals(fileName)) {
          
          String fixityType = entry.getValue().substring(entry.getValue().indexOf(COLON) + 1, entry.getValue().lastIndexOf(DOT));
          String fixityValue = entry.getKey().substring(0, entry.getKey().indexOf(WHITE_SPACE));
          
          dnxDocumentHelper.new FileFixity(null, null, fixityType, fixityValue);
        }
      }
    }
                
    String originalFilePath = fileName;
    if(!StringUtils.isBlank(originalFilePath)) {
        dnxDocumentHelper.getGeneralFileCharacteristics().setFileOriginalPath(originalFilePath);
    } else {
                
        String filePath = fileType.getFLocatArray(0).getHref();
        if (filePath.startsWith("file://")){
          filePath = FilenameUtils.normalize(filePath.substring("file://".length()));
        } 
        dnxDocumentHelper.getGeneralFileCharacteristics().setFileOriginalPath(filePath);
    }
    
    // Modification dates are passed per file as parameters keyed "file_modification_date_" plus
    // the identifier.
    String fileModificationDate = hashMap.get("file_modification_date_" + fileName);
    if (fileModificationDate != null) {
        dnxDocumentHelper.getGeneralFileCharacteristics().setFileModificationDate(fileModificationDate);
    }
    ie.setFileDnx(dnxDocumentHelper.getDocument(), fileType.getID());
  }
  
  /**
   * Reads the manifest files directly in the content root, named with a case-insensitive
   * "manifest-" prefix. It checks each listed file against the records' normalized identifiers and
   * returns one entry per line.
   */
  private HashMap<String, String> createFixityMap() throws Exception {
    
    File root = new File(fsDepositUtil.getContentDirName());
    
    List<File> textFiles = getTextFileArray(root, true);
    
    List<File> manifestFiles = new ArrayList<File>();
    
    for (File file : textFiles) {
      
      if (file.getName().toLowerCase().startsWith(MANIFEST_PREFIX)) {
        
        manifestFiles.add(file);
      }
    }
           
    HashMap<String, String> fixitiesMap = new HashMap<String, String>();
    List<Node> records = getRecords();
    
    List<String> filesNames = new ArrayList<String>();
    for (Node node : records) {
      
      filesNames.add(FilenameUtils.normalize(node.selectSingleNode(DC_IDENTIFIER).getText()));
    }
          
    for (File file : manifestFiles) {
      
      List<String> lines = new ArrayList<String>();
      String line = null;

      FileReader fr = new FileReader(file);
      BufferedReader br = new BufferedReader(fr);

      while((line = br.readLine()) != null){

        lines.add(line);
      }

      fr.close();
      br.close();    
      
      for (String s : lines) {
      
        if (!s.isEmpty()) {
          
          // Each non-empty line needs a space between checksum and path.
          String checkSum = s.substring(0, s.indexOf(WHITE_SPACE));
          String fileName = s.substring(s.indexOf(WHITE_SPACE)).trim();
             
          String fileNameFromManifest = null;
            
          // A path without "data" becomes the empty string, which matches no normal identifier and
          // so raises the missing-file error.
          fileNameFromManifest = fileName.contains(DATA_DIR_NAME) ? FilenameUtils.normalize(fileName.substring(fileName.indexOf(DATA_DIR_NAME) + 5)) : StringUtils.EMPTY;
              
          if (!filesNames.contains(fileNameFromManifest)){
            
            log.error("The File: " +  fileNameFromManifest  + " is mentioned in the manifest file: " + file.getName() + " but absent from the data folder");
            throw new DepositProcessingException(DescriptorConstants.DP_MissingFileInDataFolder, fileNameFromManifest, file.getName());  
          }
          
          // The map is keyed by checksum and file name, so files with the same checksum keep an
          // entry each.
          fixitiesMap.put(checkSum + WHITE_SPACE + fileNameFromManifest, fileNameFromManifest + COLON + file.getName().substring(file.getName().indexOf("-") + 1).toUpperCase());
        } 
      }
    }
    
    return fixitiesMap;    
  }
  
  /**
   * Parses the bag's content-structure file and returns its record nodes. A parse failure is
   * logged and rethrown as DigitoolException; an empty result throws too.
   */
  protected List<Node> getRecords() throws Exception{
    
    //handling fake dcs
    File fDcs = fsDepositUtil.getExpectedContentStructureFile(DepositDirUtil.ContentStructures.BAGIT);

    FileInputStream fin = null;
        
    Document doc = null;
    try {
        fin = new FileInputStream(fDcs);
        String DCSString = IOUtil.toString(fin);
        doc = DocumentFactory.getInstance().createDocument();
        SAXReader reader = new SAXReader();
        // External entities and external DTD loading are switched off before parsing.
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        doc = reader.read(new StringReader(DCSString));
    }catch (DocumentException e) {
          log.error(DescriptorConstants.DP_FailedToReadDcsFile.getMessage(), e);
          throw new DigitoolException(DescriptorConstants.DP_FailedToReadDcsFile);
    }finally {
        IOUtil.closeQuietly(fin);
    }

    List<Node> records = null;
    try {
      HashMap<String, String> uris = new HashMap<String, String>();
      uris.put("dc", "http://purl.org/dc/elements/1.1/");
      // The dc prefix is bound to the DC elements namespace; any exception from the prefixed query
      // falls back to the unprefixed path.
      XPath xpath = doc.createXPath(RECORD_NODE_DC);
      xpath.setNamespaceURIs(uris);
      records = xpath.selectNodes(doc);
    } catch (Exception e) {
      records =  doc.selectNodes(RECORD_NODE);
    }
    if (records.size() == 0){
      throw new DigitoolException(DescriptorConstants.DP_FailedConvertion, null, null, "dcs.xml");
    }
    return records;
  }    


  /**
   * Counts files across all of the IE's file groups and throws when the total is zero.
   */
  @Override
  protected void validateFilesCreatedInMets() throws Exception{
    int numberOfFiles = 0;
    for (MetsType.FileSec.FileGrp filegrp : ie.getFileGrpArray()){
      numberOfFiles += ie.getFileArray(filegrp.getID()).length;
    }
    if (numberOfFiles == 0){
      throw new Exception("No files were created in the Mets!");
    }
  }
  
  /**
   * Declares every namespace from DublinCoreDefinition's map, plus one more when a registry field
   * is present. It returns early, without that extra namespace, when the map's values are null.
   */
  private void addPropertyNamespaces (DublinCore dc, boolean containsRegistryField) {
    
    Collection<Namespace> collection = DublinCoreDefinition.getNameSpaceMap().values(); 
    
    if (collection == null) {
        return;
    }
    for (Namespace namespace : collection) {
        dc.addNamespace(namespace);
    }
    
    if (containsRegistryField) {

      dc.addNamespace(DublinCoreDefinition.rosettaNamespace);
    }
  }
}
