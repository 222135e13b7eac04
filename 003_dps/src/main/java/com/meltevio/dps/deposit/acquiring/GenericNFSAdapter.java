/*
 * Gathers a deposit's files from a server directory into the deposit's streams directory.
 * `acquire` reads the "directory" and "copy_method" parameters and starts the stage report. It
 * then hands the top-level files to `copyToDir`, which moves, soft-links or copies each one.
 * Afterwards `acquire` prunes the emptied source tree and checks that something usable arrived,
 * throwing when it did not. `copyMethod` and `root` are shared fields that `acquire` sets before
 * `copyToDir` and the cleanup read them. `WildcardFileFilter` turns semicolon-separated wildcard
 * patterns into case-insensitive regular expressions. `createAndFireEvent` sends a deposit event
 * and only logs a failure.
 */
package com.meltevio.dps.deposit.acquiring;

import com.meltevio.core.infra.common.config.EventMD;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.model.HFrEvent;
import com.meltevio.core.infra.svc.api.common.msgQueue.EventMsgClient;
import com.meltevio.core.infra.svc.api.config.EventFactory;
import com.meltevio.core.sdk.utils.FileUtil;
import com.meltevio.digitool.exceptions.DepositProcessingException;
import com.meltevio.digitool.exceptions.DigitoolException;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GenericNFSAdapter extends AbstractAdapter {

  public final static String DIRECTORY_PARAM = "directory";
  public final static String COPY_METHOD_PARAM = "copy_method";
  public final static String MOVE_METHOD = "move";
  public final static String COPY_METHOD = "copy";
  public final static String SOFT_LINK_METHOD = "soft_link";

  public static final String PARAM_NAME_FILE_PATTERN = "file_pattern";
  public static final String RECORDS_NODE = "/records";
  
  public static final String RECORD_NODE = "/record";
  public static final String DC_IDENTIFIER = "dc:identifier";
  
  protected static final String DC_TYPE = "DC";
  protected static final String XSL_TYPE = "XSL";
  protected static final String SET_OF_FILES_TYPE = "SetOfFiles";
  protected static final String BAGIT_TYPE = "BagIt";
  protected static final String METS_TYPE = "METS";
  protected static final String CSV_TYPE = "CSV";
  protected static final String CSV_EXTENSION = "csv";
  
  /**
   * Set by acquire from "copy_method" before copyToDir reads it; null or any value other than
   * "move" or "soft_link" makes copyToDir copy.
   */
  protected String copyMethod = null;
  
  
  /**
   * Source directory of the current acquire, reused by the cleanup after copying.
   */
  protected File root = null;
  
  private static final ExLogger log = ExLogger.getExLogger(GenericNFSAdapter.class);
  
  /**
   * Accepts a file when its whole name matches at least one of the patterns built from the search
   * string.
   */
  protected class WildcardFileFilter implements FileFilter {
    
    private List<Pattern> patterns = new ArrayList<Pattern>();
    
    /**
     * Patterns are split on ';' and trimmed, so "*.xml; data?.csv" gives "(?i).*\.xml" and
     * "(?i)data.\.csv"; split drops trailing empty pieces, so a search of only ";" yields no
     * patterns and accept rejects every file.
     */
    public WildcardFileFilter(String search) {
      String[] searchStrings = search.split(";"); // many search string can be separated by ';'
      for (int i=0; i<searchStrings.length; i++) {
        searchStrings[i] = searchStrings[i].trim();
        searchStrings[i] = replaceWildcards(searchStrings[i]);
        patterns.add(Pattern.compile(searchStrings[i]));
      }
    }

    /**
     * Returns on the first matching pattern; with an empty pattern list the loop is skipped and
     * the file is rejected.
     */
    public boolean accept(File file) {
      for (int i=0; i< patterns.size(); i++) {
        if (wildcardMatch(patterns.get(i), file.getName())) {
          return true;
        }
      }
      return false;
    }
    
    private boolean wildcardMatch(Pattern pattern, String file) {
      Matcher matcher = pattern.matcher(file);
      // matches() requires the whole name to match, so "*.xml" rejects "a.xml.bak".
      return matcher.matches();
    }
    
    /**
     * '*' becomes ".*" and '?' becomes "." while regex metacharacters are escaped, so "a+b.txt"
     * matches only that literal name; the "(?i)" flag lets "*.XML" accept "a.xml".
     */
    private String replaceWildcards(String wild) {
      StringBuffer buffer = new StringBuffer();

      char[] chars = wild.toCharArray();

      for (int i = 0; i < chars.length; i++) {
        if (chars[i] == '*') {
          buffer.append(".*");
        } else if (chars[i] == '?') {
          buffer.append(".");

        } else if ("+()^$.{}[]|\\".indexOf(chars[i]) != -1) {
          buffer.append('\\').append(chars[i]);
        } else {
          buffer.append(chars[i]);
        }
      }
      return ("(?i)"+buffer.toString());
    }

  }
  
  protected static final String ACQUIRING_NAME = "CopyFromServerDirectoryAdapter acquiring stage.";
  protected static final String END_MSG = "COMPLETED - CopyFromServerDirectoryAdapter acquiring stage ";
  
  @Override
  public TaskResult acquire() throws Exception {
    // Activity name overt-write for stats reports
    reporter.setName(ACQUIRING_NAME);
    reporter.begin(null); // start the stage report 
    copyMethod  = getAcquireParameter(COPY_METHOD_PARAM);
    String directory = getAcquireParameter(DIRECTORY_PARAM);
    reporter.report("Searching directory [" + directory + "]  for files ");
    root = new File(directory);
    // listFiles returns null when the path is missing or not a directory, so that case reaches the
    // early return below instead of throwing.
    File[] files = root.listFiles();
    if (files == null || files.length == 0) {
      log.error("No files were found in directory '" + directory +"'");
      return new TaskResult(3, "No files were found in directory '" + directory +"'");
    }
    // Counts only files newly placed in the streams directory; files skipped as already present
    // are not counted.
    int gotStreams = copyToDir(files);
    
    // and deleting empty sub-directories from the source directory:
    List<File> emptySubDirs = FileUtil.getEmptyDirectories(root);
    if (!emptySubDirs.isEmpty()) {
      // The result of delete is ignored, so a directory that cannot be removed is left without any
      // report.
      for (File subDir: emptySubDirs){
        subDir.delete();
      }
    }
    // listFiles is re-read on each call, so this sees the tree after the sub-directory cleanup; a
    // lone "done" entry in any case is removed so that the root can be deleted next.
    if (root.listFiles() != null && root.listFiles().length == 1 && 
        root.listFiles()[0].getName().equalsIgnoreCase("done")) {
      root.listFiles()[0].delete();
    }
    // File.delete removes only an empty directory, so after a copy or soft link the source files
    // keep the root in place.
    if (root.listFiles().length == 0) {
      root.delete();
    }
    String contentStructureType = getAcquireParameter(AcquiringManager.CONTENT_STRUCTURE_TYPE);
    File[] destFiles = new File(depositDirUtil.getStreamsDirName()).listFiles();
    // A rerun that finds every file already present gives gotStreams 0, but the non-empty streams
    // directory avoids the throw; METS and CSV deposits are exempt here and checked below instead.
    if(gotStreams == 0 && ((destFiles == null) || (destFiles.length == 0)) && !(contentStructureType.equals(METS_TYPE)) && !(contentStructureType.equals(CSV_TYPE))) {
         throw new DepositProcessingException(DescriptorConstants.DP_InvalidDirStructure);
    }
    // For METS or CSV, a content directory holding exactly one entry is treated as no valid METS
    // acquired.
    if((new File(depositDirUtil.getContentDirName()).listFiles().length==1) && (contentStructureType.equals(METS_TYPE) || contentStructureType.equals(CSV_TYPE))){
      log.error("No Valid Mets were acquired for Deposit: " + depNumber + " !");
      throw new DepositProcessingException(DescriptorConstants.DP_NoValidMetsAcquired, depNumber);
    }
    // create stage report
    reporter.end(null);  // ending the strag report 
    return new TaskResult(1,END_MSG);
  }
  
  /**
   * Returns how many files were placed; directories are skipped, so sub-directory contents are not
   * acquired.
   */
  protected int copyToDir(File[] files) throws Exception {
    
    File streamRoot = new File(depositDirUtil.getStreamsDirName());
    // Listed once before the loop, so files placed during this call are not part of the
    // comparison.
    File[] streamFiles = streamRoot.listFiles();
    boolean exists;
    int gotFiles = 0;
    reporter.report("Found " + files.length + " files.");
    for (int i = 0 ; i < files.length ; i++) {
      exists = false;
      if (files[i].isDirectory()) { // Skip directories
        continue;
      }
      
      // Check if this file exists in destination
      for(int j = 0 ; j < streamFiles.length ; j++) {
        // A file counts as already acquired only when name, modification time and length all
        // match; for example, same name and time but 10 versus 12 bytes is placed again.
        if (streamFiles[j].getName().equals(files[i].getName()) &&
            streamFiles[j].lastModified()==(files[i].lastModified()) &&
            streamFiles[j].length()==files[i].length()  ) {
          exists = true;
        }
      }
      if (!exists) {
        if (MOVE_METHOD.equals(copyMethod)) {
          FileUtil.moveFile(files[i], new File(depositDirUtil.getStreamsDirName(), files[i].getName()));
        } else if (SOFT_LINK_METHOD.equals(copyMethod)) {
          // Only this branch builds the link target by string concatenation; the other two use the
          // File(parent, child) constructor.
          FileUtil.createSoftLink(files[i].getAbsolutePath(), depositDirUtil.getStreamsDirName() + files[i].getName());
        } else {
          FileUtil.copyFile(files[i], new File(depositDirUtil.getStreamsDirName(), files[i].getName()));
        }
        ++gotFiles;
      }
    }
    return gotFiles;
  }

  @Override
  public void validateParams() throws DigitoolException {
    super.validateParams();
    
    // Check that 'directory' parameter exists
    String directory = getAcquireParameter(DIRECTORY_PARAM);
    // An empty string counts as missing; the message is reported to the stage report before the
    // exception is thrown.
    if (directory == null || "".equals(directory)) {
      reporter.report(DescriptorConstants.IG_AcquireParamMissing.getDetailedMessage(new Object[] { DIRECTORY_PARAM }));
      throw new DigitoolException(DescriptorConstants.IG_AcquireParamMissing, " '" + DIRECTORY_PARAM + "'");
    }
  }

  /**
   * Builds the event parameters from the deposit's acquire parameters and sets severity to ERROR
   * or INFO from errorOccurred. ERROR_MESSAGE is added only when non-null. Any Throwable is logged
   * and not rethrown, so a failed event does not stop the caller. module and subModule are
   * declared outside the try so that the log can name them; they are still null if the failure
   * comes before they are assigned.
   */
  protected void createAndFireEvent(EventMD eventType, String depId, boolean errorOccurred, String errorMessage) {
    String module = null;
    String subModule = null;
    HashMap<String, String> paramMap = new HashMap<String, String>();
    try {
      module = EventFactory.Module.DEPOSIT.toString();
      subModule = EventFactory.SubModule.DEPOSIT_SERVER.toString();
      paramMap.put("DEPOSIT_ACTIVITY_ID", depId);
      paramMap.put("SIP_ID", getAcquireParameter(AcquiringManager.SIP_ID_PARAM));
      paramMap.put("MATERIAL_FLOW_ID", getAcquireParameter(AcquiringManager.MF_ID_PARAM));
      paramMap.put("PRODUCER_TYPE", getAcquireParameter(AcquiringManager.PRODUCER_TYPE_PARAM));
      paramMap.put("PRODUCER_GROUP", getAcquireParameter(AcquiringManager.PRODUCER_GROUP_PARAM));
      paramMap.put("PRODUCER_PROFILE", getAcquireParameter(AcquiringManager.PRODUCER_PROFILE_PARAM));
      if(errorMessage != null) paramMap.put("ERROR_MESSAGE", errorMessage);
      
      EventFactory eventFactory = EventFactory.getInstance();
      HFrEvent event = eventFactory.createEvent(eventType, null, paramMap);
      event.setUserName(getAcquireParameter(AcquiringManager.USER_NAME_PARAM));
      if(errorOccurred){
        event.setEventSeverity(HFrEvent.Severity.ERROR);
      }
      else{
        event.setEventSeverity(HFrEvent.Severity.INFO);
      }
      EventMsgClient.sendEvent(event);
    } catch (Throwable t) {
      log.error(DescriptorConstants.GN_UnableToFireEvent, eventType, module, subModule, t);
    }
  }
}
