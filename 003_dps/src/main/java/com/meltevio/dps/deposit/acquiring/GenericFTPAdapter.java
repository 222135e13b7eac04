package com.meltevio.dps.deposit.acquiring;

import com.meltevio.core.infra.common.config.EventMD;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.model.HFrEvent;
import com.meltevio.core.infra.svc.api.common.msgQueue.EventMsgClient;
import com.meltevio.core.infra.svc.api.config.EventFactory;
import com.meltevio.core.sdk.utils.FSDepositAreaUtil;
import com.meltevio.digitool.exceptions.DepositProcessingException;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.dps.deposit.reporters.ConsoleReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.apache.commons.vfs2.AllFileSelector;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSelector;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.provider.UriParser;
import org.apache.commons.vfs2.provider.ftp.FtpFileObject;
import org.apache.commons.vfs2.provider.ftp.FtpFileSystemConfigBuilder;

public class GenericFTPAdapter extends AbstractAdapter {

	/**
	 * Keys looked up with getAcquireParameter; subclasses use the same names.
	 */
	public static String HOST_PARAM = "host";
	public static String PORT_PARAM = "port";
	public static String PATH_PARAM = "path";
	public static String USER_PARAM = "user";
	public static String PASSWORD_PARAM = "passsword";
	public static String KEY_PARAM = "key";
	public static String AUTHENTICATIONMETHOD_PARAM = "AuthenticationMethod";
	public static String IS_RELATIVE_PARAM="isRelative";
	// characters that the user and password carry encoded in an ftp:// or sftp:// URI (UriParser.encode encodes '%' too)
	private static final char[] USER_INFO_RESERVED = {':', '@', '/', '?'};

	/** The "user:password@" part of an ftp:// or sftp:// URI, both encoded. */
	public static String userInfo(String user, String password) {
		// Each part is percent-encoded for the reserved characters, so user "a" with password
		// "p@ss" yields "a:p%40ss@".
		return UriParser.encode(user, USER_INFO_RESERVED) + ":" + UriParser.encode(password, USER_INFO_RESERVED) + "@";
	}

	protected static final String DC_TYPE = "DC";
	protected static final String SET_OF_FILES_TYPE= "SetOfFiles";
	protected static final String METS_TYPE = "METS";
	protected static final String CSV_TYPE = "CSV";
	public static final String COPY_METHOD_PARAM = "copy_method";
	public static final String MOVE_METHOD = "move";
	public static final String COPY_METHOD = "copy";
	protected String copyMethod = null;
	protected static final String XSL_TYPE = "XSL";
	protected static final String BAGIT_TYPE = "BagIt";


	/**
	 * Size of the read buffer used per file in copyToDir.
	 */
	protected static int bufferSize = 4096;
	/**
	 * These are fields rather than locals so that acquire's finally block can close them if a copy
	 * throws midway.
	 */
	protected InputStream in = null;
	protected OutputStream out = null;
	protected FtpFileObject ftpFile = null;
	private static final ExLogger log = ExLogger.getExLogger(GenericNFSAdapter.class);

	public static boolean testConnection(String host,String path, String user, String password) throws Exception {

		// No port is added, and path is appended right after the host, so it must begin with "/".
		// Resolution failures are rethrown as a plain Exception carrying the same message.
		String fileURI = "ftp://" + userInfo(user, password) + host + path;
		try {
			FileSystemManager fsManager = VFS.getManager();
			fsManager.resolveFile(fileURI);
		} catch (FileSystemException fse) {
			throw new Exception(fse.getMessage());
		}
		return true;

	}

	@Override
	public void init(HashMap<String, String> paramTable, ConsoleReporter reporter, long depNumber, FSDepositAreaUtil depositAreaUtil ) throws DigitoolException {
		super.init(paramTable, reporter, depNumber, depositAreaUtil);
	
	}


	@Override
	public TaskResult acquire() throws Exception {

		writeLog("Starting FTP acquire...");
		copyMethod = getAcquireParameter(COPY_METHOD_PARAM);
		String host = getAcquireParameter(HOST_PARAM);
		String port = getAcquireParameter(PORT_PARAM);
		String path = getAcquireParameter(PATH_PARAM);
		if (path != null && path.charAt(0) != ("/").charAt(0)) {
			path = "/" + path;
		}
		String user = getAcquireParameter(USER_PARAM);
		String password = getAcquireParameter(PASSWORD_PARAM);
		Boolean isRelativePath = Boolean.parseBoolean(getAcquireParameter(IS_RELATIVE_PARAM));

		String fileURI;
		// Credentials are put in the URI only when both user and password are set; otherwise the
		// URI has no user part.
		if (user != null && password != null) {
			fileURI = "ftp://" + userInfo(user, password) + host + ":" + port + path;
		} else {
			fileURI = "ftp://" + host + ":" + port + path;
		}

		FileSystemManager fsManager = VFS.getManager();
		try {
			writeLog("Connecting to FTP server...");

			// Create option FTP system for set additional parameters
			FileSystemOptions fsOptions = new FileSystemOptions();

			FtpFileSystemConfigBuilder.getInstance()
			.setUserDirIsRoot(fsOptions, isRelativePath );
			FtpFileSystemConfigBuilder.getInstance()
			.setPassiveMode(fsOptions, true);

			// Create remote object
			ftpFile = (FtpFileObject) fsManager.resolveFile(fileURI, fsOptions);
			writeLog("Connected.");
			// Refresh forces a new listing, so children cached by the VFS manager from an earlier
			// run are not reused.
			ftpFile.refresh();
			copyToDir(ftpFile.getChildren());

			String contentStructureType = getAcquireParameter(AcquiringManager.CONTENT_STRUCTURE_TYPE);
			// For METS or CSV, a content dir holding exactly one entry after the copy fails the
			// deposit with DP_NoValidMetsAcquired. Because this check runs before the move below,
			// remote files stay in place.
			if ((new File(depositDirUtil.getContentDirName()).listFiles().length == 1) && (contentStructureType.equals(METS_TYPE) || contentStructureType.equals(CSV_TYPE))){
				log.error("No Valid Mets were acquired for Deposit: "+depNumber+" !");
				throw new DepositProcessingException(DescriptorConstants.DP_NoValidMetsAcquired, depNumber);
			}
			if (copyMethod.equals(MOVE_METHOD)) {
				FileSelector fileSelector = new AllFileSelector();
				ftpFile.delete(fileSelector);
			}

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			if (ftpFile != null) {
				try {
					// Clears the manager's cache for this file system so a later acquire against
					// the same server sees the current state.
					fsManager.getFilesCache().clear(ftpFile.getFileSystem());
					ftpFile.close();
				} catch (Exception e) {
				}
			}
		}

		writeLog("process successfully completed.");
		return new TaskResult(1, "process successfully completed.");
	}

	@Override
	public void writeLog(String logMessage) {
		reporter.report(logMessage);
	}

	/**
	 * Copies each child flat into the streams dir under its base name, byte for byte. Unreadable
	 * children are logged and skipped, not treated as errors.
	 */
	protected void copyToDir(FileObject[] fileObjectArray) throws Exception {

		writeLog("Searching files...");
		writeLog("Found " + fileObjectArray.length + " file(s).");

		for (int i = 0; i < fileObjectArray.length; i++) {
			String fileName = fileObjectArray[i].getName().getBaseName();
			if (fileObjectArray[i].isReadable()) {
				in = fileObjectArray[i].getContent().getInputStream();
				File destFile = new File(depositDirUtil.getStreamsDirName(), fileName);
				out = new FileOutputStream(destFile);
				byte[] buffer = new byte[bufferSize];
				int bytesRead;
				// read returns -1 at end of stream; a 0-byte read just writes nothing and loops.
				while ((bytesRead = in.read(buffer)) >= 0) {
					out.write(buffer, 0, bytesRead);
				}
				out.close();
				in.close();
				writeLog("OK: file " + fileName + " successfully written.");
			} else {
				writeLog("Error: cannot read file " + fileName);
			}
		}
	}

	@Override
	public void validateParams() throws DigitoolException {
		super.validateParams();
		String host = getAcquireParameter("host");
		String path = getAcquireParameter("path");
		// An empty string counts as missing, as does null.
		if (host==null || "".equals(host)){
			throw new DigitoolException(DescriptorConstants.IG_AcquireParamMissing, " 'host'");
		}
		if (path==null || "".equals(path)){
			throw new DigitoolException(DescriptorConstants.IG_AcquireParamMissing, " 'path'");
		}
	}
	
	/**
	 * Builds an event from the deposit id and producer and material-flow parameters, marks it
	 * ERROR or INFO, and sends it. Any Throwable is logged and swallowed, so a failed event never
	 * interrupts the caller.
	 */
	protected void createAndFireEvent(EventMD eventType, String depId, boolean errorOccurred, String errorMessage) {
		String module = null, subModule = null;
		HashMap<String, String> paramMap = new HashMap<>();
		try {
			module = EventFactory.Module.DEPOSIT.toString();
			subModule = EventFactory.SubModule.DEPOSIT_SERVER.toString();
			paramMap.put("DEPOSIT_ACTIVITY_ID", depId);
			paramMap.put("SIP_ID", getAcquireParameter(AcquiringManager.SIP_ID_PARAM));
			paramMap.put("MATERIAL_FLOW_ID", getAcquireParameter(AcquiringManager.MF_ID_PARAM));
			paramMap.put("PRODUCER_TYPE", getAcquireParameter(AcquiringManager.PRODUCER_TYPE_PARAM));
			paramMap.put("PRODUCER_GROUP", getAcquireParameter(AcquiringManager.PRODUCER_GROUP_PARAM));
			paramMap.put("PRODUCER_PROFILE", getAcquireParameter(AcquiringManager.PRODUCER_PROFILE_PARAM));
			// ERROR_MESSAGE is added only when a message is given.
			if (errorMessage != null){
				paramMap.put("ERROR_MESSAGE", errorMessage);
			}
			EventFactory eventFactory = EventFactory.getInstance();
			HFrEvent event = eventFactory.createEvent(eventType, null, paramMap);
			event.setUserName(getAcquireParameter(AcquiringManager.USER_NAME_PARAM));
			
			if (errorOccurred) {
				event.setEventSeverity(HFrEvent.Severity.ERROR); 
			} else {
				event.setEventSeverity(HFrEvent.Severity.INFO);
			}
			EventMsgClient.sendEvent(event);
		} catch (Throwable t) {
			log.error(DescriptorConstants.GN_UnableToFireEvent, eventType, module, subModule, t);
		}
	}


}
