/*
 * Downloads every object under a bucket prefix into the deposit's streams directory. `acquire`
 * reads the connection parameters and appends the optional "directory" parameter to the prefix. It
 * opens a client, lists the objects under `folder(prefix)`, and passes them to `copyToDir`, which
 * streams each one to a local file. In this class, `bucketName` is assigned only in
 * `validateParams`, so `acquire` depends on that call having run first. The fields `in`, `out` and
 * `s3Client` are shared between `copyToDir` and the `finally` block in `acquire`, which closes
 * them whether copying succeeds or throws. `createAndFireEvent` sends a deposit event and logs any
 * failure.
 */
package com.meltevio.dps.deposit.acquiring;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.meltevio.core.infra.common.config.EventMD;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.common.util.AmazonS3Util;
import com.meltevio.core.infra.model.HFrEvent;
import com.meltevio.core.infra.svc.api.common.msgQueue.EventMsgClient;
import com.meltevio.core.infra.svc.api.config.EventFactory;
import com.meltevio.digitool.exceptions.DigitoolException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class GenericS3Adapter extends AbstractAdapter {
  
  public final static String MAX_WAITING_TIME_PARAM = "maxWaitingTime";
  public final static String ACCESS_KEY_PARAM = "accessKeyId";
  public final static String SECRET_KEY_PARAM = "secretKey";
  public final static String BUCKET_NAME_PARAM = "bucketName";
  public final static String REGION_PARAM = "region";
  public final static String ENDPOINT_PARAM = "endpoint";
  public final static String PREFIX_PARAM = "prefix";
  
  /**
   * Connection settings: validateParams fills endpoint, accessKey, secretKey and bucketName, and
   * acquire re-reads all of these except bucketName and also sets region, maxWaitingTime and
   * prefix.
   */
  protected String endpoint = null;
  protected String accessKey = null;
  protected String secretKey = null;
  protected String bucketName = null;
  protected String region = null;
  protected String maxWaitingTime = null;
  protected String prefix = null;
  protected String copyMethod = null;
  
  protected static final String DC_TYPE = "DC";
  protected static final String SET_OF_FILES_TYPE = "SetOfFiles";
  protected static final String METS_TYPE = "METS";
  protected static final String CSV_TYPE = "CSV";
  public static final String COPY_METHOD_PARAM = "copy_method";
  public final static String MOVE_METHOD = "move";
  public final static String COPY_METHOD = "copy";
  protected static final String XSL_TYPE = "XSL";
  protected static final String BAGIT_TYPE = "BagIt";
  
  /**
   * Size in bytes of each read chunk in copyToDir; it is static, so a change applies to every
   * instance.
   */
  protected static int bufferSize = 4096;
  /**
   * Hold the streams of the object being copied so acquire's finally can close them; each new
   * object replaces the previous pair.
   */
  protected InputStream in = null;
  protected OutputStream out = null;
  // the client of one acquire, shut down at its end
  protected AmazonS3 s3Client = null;
  
  private static final ExLogger log = ExLogger.getExLogger(GenericS3Adapter.class);
  
  
  protected static final String ACQUIRING_NAME = "Starting Copy From S3 acquiring stage.";
  protected static final String END_MSG = "COMPLETED - Copy From S3 acquiring stage ";
  
  @Override
  public TaskResult acquire() throws Exception, IOException {    
    writeLog(ACQUIRING_NAME);
    region = getAcquireParameter(REGION_PARAM);
    maxWaitingTime = getAcquireParameter(MAX_WAITING_TIME_PARAM);
    prefix = getAcquireParameter(PREFIX_PARAM);
    accessKey = getAcquireParameter(ACCESS_KEY_PARAM);
    secretKey = getAcquireParameter(SECRET_KEY_PARAM);
    endpoint = getAcquireParameter(ENDPOINT_PARAM);
    
    String directory = getAcquireParameter("directory");
    
    if (directory != null) {
      // When a directory is given, it is appended under the prefix; for example prefix "in" and
      // directory "d1" give "in/d1", and no prefix gives "d1".
      prefix = (prefix == null ? "" : prefix + "/") + directory;
    }
    
    writeLog("Searching directory [" + directory + "]  for files ");
    
    writeLog("Connecting to S3 server");
    // Long.valueOf throws NumberFormatException for a null or non-numeric maxWaitingTime, before
    // any client exists and before the try, so no shutdown is needed.
    s3Client = AmazonS3Util.getS3Client(endpoint, region, accessKey, secretKey, Long.valueOf(maxWaitingTime));  
    
    writeLog("Connected");
    
    try {
      // The listing uses the folder form of the prefix, so prefix "in/d1" lists under "in/d1/".
      List<S3ObjectSummary> contentFolderObjects = AmazonS3Util.listObjectsWithPrefix(s3Client, bucketName, folder(prefix));
      if (contentFolderObjects == null || contentFolderObjects.size() == 0) {
        log.error("No files were found with prefix '" + prefix +"'");
        // Returning inside the try still runs the finally, so the client is shut down on this path
        // too.
        return new TaskResult(3, "No files were found with prefix '" + prefix +"'");
      }
      copyToDir(contentFolderObjects);
    }
    finally {
      // The client is shut down even when the listing or the copy throws, and the streams of a
      // copy that threw are closed.
      IOUtils.closeQuietly(out);
      IOUtils.closeQuietly(in);
      s3Client.shutdown();
    }
    writeLog("Finish S3 acquire...");

    reporter.end(null);
    
    return new TaskResult(1,END_MSG);
  }

  @Override
  public void validateParams() throws DigitoolException {
    super.validateParams();

    endpoint = getAcquireParameter(ENDPOINT_PARAM);
    accessKey = getAcquireParameter(ACCESS_KEY_PARAM);
    secretKey = getAcquireParameter(SECRET_KEY_PARAM);
    bucketName = getAcquireParameter(BUCKET_NAME_PARAM);

    // Checked in this order and only the first missing parameter is named; an empty string counts
    // as missing.
    if (endpoint == null || "".equals(endpoint)) {
      throw new DigitoolException(DescriptorConstants.IG_AcquireParamMissing, " '" + ENDPOINT_PARAM + "'");
    } else if (accessKey == null || "".equals(accessKey)){
      throw new DigitoolException(DescriptorConstants.IG_AcquireParamMissing, " '" + ACCESS_KEY_PARAM + "'");
    } else if (secretKey == null || "".equals(secretKey)){
      throw new DigitoolException(DescriptorConstants.IG_AcquireParamMissing, " '" + SECRET_KEY_PARAM + "'");
    } else if (bucketName == null || "".equals(bucketName)){
      throw new DigitoolException(DescriptorConstants.IG_AcquireParamMissing, " '" + BUCKET_NAME_PARAM + "'");
    }

  }
  
  
  /**
   * The prefix as a folder, "in/d1/", whose listing leaves out the objects of "in/d10"; no prefix
   * stays as it is.
   */
  public static String folder(String prefix) {
    return prefix == null || prefix.isEmpty() || prefix.endsWith("/") ? prefix : prefix + "/";
  }

  /**
   * Each key's text after its last '/' becomes the file name, so "in/d1/a.pdf" and
   * "in/d1/sub/a.pdf" share one destination, and FileOutputStream truncates it, leaving the later
   * object in the listing.
   */
  protected void copyToDir(List<S3ObjectSummary> contentFolderObjects) throws Exception {
    
    writeLog("Searching files...");
 
    for (S3ObjectSummary s3Obj : contentFolderObjects) {
      String path = s3Obj.getKey();
      if (path.endsWith("/")) {
        // a folder placeholder, no file
        continue;
      }
      in = s3Client.getObject(bucketName, path).getObjectContent();
      // For a key without '/', lastIndexOf gives -1, so the substring starts at 0 and the whole
      // key is the name.
      File destFile = new File(depositDirUtil.getStreamsDirName(),path.substring(path.lastIndexOf("/")+1));    
      out = new FileOutputStream(destFile);
    
      byte[] buffer = new byte[bufferSize];
      int bytesRead;
      // read returns -1 only at end of stream; a read of 0 bytes writes nothing and the loop
      // continues.
      while ((bytesRead = in.read(buffer)) >= 0) {
        out.write(buffer, 0, bytesRead);
      }
      // The streams are closed here on success; if read or write throws, acquire closes them.
      out.close();
      in.close();
      writeLog("OK: file " + path.substring(path.lastIndexOf("/")+1) + " successfully written.");
    }
  }
  
  
  
  /**
   * Assembles the deposit, flow and producer parameters from the acquire parameters, adding
   * ERROR_MESSAGE only when non-null. Severity follows errorOccurred. Any Throwable is caught and
   * logged with the module names, so event failures never propagate. The names stay null in the
   * log if the failure happens before they are assigned.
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
