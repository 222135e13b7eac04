/*
 * Copies a deposit's files from a Commons VFS source (FTP or SFTP) into local deposit and SIP
 * directories, choosing targets and names by the acquire parameter for content structure type (DC,
 * SetOfFiles, METS, CSV, XSL or BagIt). copyToDir walks the top-level entries and descends into
 * "content" or, for BagIt, recurses through every folder. copyFiles routes files under "content"
 * and validates structure XML, and copyFile streams the bytes. The instance fields xmlCopied and
 * clientStreamPath carry state between these calls, so the streams or data folder path must be
 * recorded before any file beneath it is copied.
 */
package com.meltevio.dps.deposit.acquiring;

import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.sdk.utils.ContentStructureValidator;
import com.meltevio.digitool.exceptions.DepositProcessingException;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.svc.api.DpsEventFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.vfs2.FileDepthSelector;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.FileTypeSelector;

public class DPSFTPAdapter
	extends GenericFTPAdapter
{
	/**
	 * Static, so one chunk size is shared by every adapter instance.
	 */
	private static int bufferSize = 4096;
	/**
	 * Set to true once a structure XML has been copied and passed validation; the shown code never
	 * sets it back to false.
	 */
	private boolean xmlCopied = false;
	/**
	 * Source path of the streams folder (or the BagIt data folder), used to rebuild each stream
	 * file's subfolder relative to it.
	 */
	private String clientStreamPath = null;
	
	private static final String SFTP_PREFIX = "sftp";

	@Override
	protected void copyToDir(FileObject[] arrFiles)
		throws Exception
	{
		FileObject[] arrSubFiles;
		String contentStructureType;
	
		writeLog("Searching files...");
		
		contentStructureType =
				getAcquireParameter(AcquiringManager.CONTENT_STRUCTURE_TYPE);
		// BagIt skips folder validation entirely, because its layout has no "content" folder.
		if (contentStructureType.equals("BagIt")||validateFolderStructure(arrFiles,contentStructureType))
		{
			writeLog("Found " + arrFiles.length + " folder(s).");
			for (int i = 0; i < arrFiles.length; i++)
			{
				// Top-level files for non-BagIt types: XSL keeps every file in the deposit dir,
				// while DC and SetOfFiles send any other XML to the shared dir as ieMd.xml, so a
				// later match overwrites an earlier one.
				if (arrFiles[i].getType().getName().equals("file") &&
						!contentStructureType.equals("BagIt"))
				{
					if (contentStructureType.equals("XSL"))
					{
						copyFile(arrFiles[i], depositDirUtil.getDepositDirName(), arrFiles[i].getName().getBaseName(), copyMethod);
					}
					else
					{
						if (arrFiles[i].getName().getBaseName().equals("dc.xml"))
							copyFile(arrFiles[i], sipDirUtil.getSharedDirName(), arrFiles[i].getName().getBaseName(), copyMethod);
						else if (arrFiles[i].getName().getBaseName().endsWith("xml") && (contentStructureType.equals("DC")
								|| contentStructureType.equals("SetOfFiles")))
							copyFile(arrFiles[i], sipDirUtil.getSharedDirName(), "ieMd.xml", copyMethod);
					}
				}
				if (arrFiles[i].getName().getBaseName().equals("content") && !contentStructureType.equals("BagIt"))
				{
					// Depth 1 to 1 selects only the direct children of "content".
					arrSubFiles = arrFiles[i].findFiles(new FileDepthSelector(1, 1));
					copyFiles(arrSubFiles, depositDirUtil.getContentDirName(), copyMethod);
					for (int j = 0; j < arrSubFiles.length; j++)
					{
						if (arrSubFiles[j].getName().getBaseName().equals("streams"))
						{
							// Unlike the selector above, this finds files at any depth under
							// streams.
							FileObject[] streamFiles = arrSubFiles[j].findFiles(new FileTypeSelector(FileType.FILE));
							// Recorded before copyFiles runs, because copyFiles subtracts this
							// prefix; for /x/content/streams/a/b.tif the file lands in streamsDir
							// + "/a".
							clientStreamPath = arrSubFiles[j].getName().getPath();
							copyFiles(streamFiles, depositDirUtil.getStreamsDirName(), copyMethod);
						}
						else if (arrSubFiles[j].getName().getBaseName().endsWith("xml") && !arrSubFiles[j].getName().getBaseName().equals("dc.xml") &&
								(contentStructureType.equals("DC") || contentStructureType.equals("SetOfFiles")))
							copyFile(arrSubFiles[j], sipDirUtil.getSharedDirName(), "ieMd.xml", copyMethod);
					}
				}
				else
				{
					// BagIt: tag files go to the content dir, files under "data" go to the streams dir; folders are walked recursively
					if(contentStructureType.equals("BagIt"))
					{
						String SFTPPath = "";
						// For SFTP entries, tag file paths are made relative to this entry's
						// parent; other entries are made relative to the inherited ftpFile path.
						if(arrFiles[i].getName().toString().startsWith(SFTP_PREFIX))
							SFTPPath = arrFiles[i].getParent().getName().getPath();
						if(arrFiles[i].getType().getName().equals("file"))
						{
							// under the bag's "data" folder, which sets clientStreamPath when it is walked
							boolean inData = clientStreamPath != null && arrFiles[i].getName().getPath().startsWith(clientStreamPath + "/");
							// Text tag files outside data keep their relative folder under the
							// content dir; files outside data that are not text are not copied.
							if(arrFiles[i].getName().getBaseName().toLowerCase().endsWith("txt")&&!inData)
							{
								String fileFTPPath = "";
								if(arrFiles[i].getName().toString().startsWith(SFTP_PREFIX))
									fileFTPPath = arrFiles[i].getName().getParent().getPath().substring(SFTPPath.length());
								else
									fileFTPPath = arrFiles[i].getName().getParent().getPath().substring(ftpFile.getName().getPath().length());
								copyFile(arrFiles[i], depositDirUtil.getContentDirName() +fileFTPPath, arrFiles[i].getName().getBaseName(), copyMethod);
							}
							else if(inData)
							{
								String fileFTPPath = arrFiles[i].getName().getParent().getPath().substring(clientStreamPath.length());
								copyFile(arrFiles[i], depositDirUtil.getStreamsDirName() +fileFTPPath, arrFiles[i].getName().getBaseName(), copyMethod);
							}
						}
						else
						{
							FileObject[] inFiles = arrFiles[i].getChildren();
							// Only the first "data" folder reached sets the path; the recursive
							// call re-reads the parameter and takes this BagIt branch again.
							if(clientStreamPath == null && arrFiles[i].getName().getBaseName().equals("data"))
								clientStreamPath = arrFiles[i].getName().getPath();
							copyToDir(inFiles);
						}
					}
				}
			}
		}
		else
		{
			writeLog("DescriptorConstants.DP_InvalidDirStructure");
			throw new DepositProcessingException(DescriptorConstants.DP_InvalidDirStructure);
		}
	}

	/**
	 * Returns true as soon as some folder named "content" has a "streams" child, or, for METS, as
	 * soon as a "content" folder exists at all; otherwise it returns false.
	 */
	private boolean validateFolderStructure(FileObject[] folders, String containsFilesString)
		throws FileSystemException
	{
		FileObject[] arrSubFiles;
		for (int i = 0; i < folders.length; i++)
		{
			if (folders[i].getName().getBaseName().equals("content"))
			{
				arrSubFiles = folders[i].getChildren();
				for (int j = 0; j < arrSubFiles.length; j++)
				{
					if (arrSubFiles[j].getName().getBaseName().equals("streams"))
					{
						return true;
					}
				}

				if (containsFilesString.equals("METS"))
				{
					return true;
				}
			}

		}
		return false;
	}

	private void copyFiles(FileObject[] files, String targetDir, String copyMethod)
		throws Exception
	{
		File subFile;
		File metsXmlDest;
		File file;
		String fileName, fileFTPPath, contentStructureType;
		String validationErrorList = null;

		contentStructureType =
			getAcquireParameter(AcquiringManager.CONTENT_STRUCTURE_TYPE);

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < files.length; i++)
		{
			fileName = null;
			if (files[i].isReadable())
			{
				if (files[i].getType().getName().equals("file"))
				{
					// Every file here is renamed dcs.xml. An invalid copy is deleted and leaves
					// xmlCopied false so a later file can try; after one passes, any further file
					// throws.
					if (((contentStructureType.equals("DC")) ||
						(contentStructureType.equals("SetOfFiles"))||
						(contentStructureType.equals("BagIt"))) && targetDir.equals(depositDirUtil.getContentDirName()))
					{
						fileName = "dcs.xml";
						if (!xmlCopied)
						{
							copyFile(files[i], targetDir, fileName, copyMethod);
							subFile = new File(targetDir, fileName);
							if (!(ContentStructureValidator.validateDcsXML(subFile)))
							{
								depositDirUtil.removeFile(fileName, targetDir);
							}
							else
							{
								xmlCopied = true;
							}
							// A source file named dc.xml is also copied to the shared dir under
							// its own name, whether or not it validated.
							if (files[i].getName().getBaseName().equals("dc.xml"))
								copyFile(files[i], sipDirUtil.getSharedDirName(), "dc.xml", copyMethod);
						}
						else
						{
							throw new DepositProcessingException(DescriptorConstants.DP_moreThanOneCSXML);
						}
					}
					else if ((contentStructureType.equals("METS")) &&
						targetDir.equals(depositDirUtil.getContentDirName()))
					{
						fileName = files[i].getName().getBaseName();
						copyFile(files[i], targetDir, fileName, copyMethod);
						metsXmlDest = new File(targetDir, fileName);
						try
						{
							// A false result only deletes the copy; only an exception is recorded,
							// and all such messages are reported together after the loop.
							boolean metsValid = ContentStructureValidator.validateMetsXML(metsXmlDest);
							if (!metsValid) {
								depositDirUtil.removeFile(fileName, targetDir);
							} else {
								normalizeXml(metsXmlDest);
							}
						}
						catch (Exception e)
						{
							if (buf.length() > 0)
							{
								buf.append(", ");
							}
							buf.append(
								"XML "
									+ files[i].getName().getPath()
									+ " Failed validation with the following message - "
									+ e.getMessage());
						}

					}
					else if ((contentStructureType.equals("CSV")) &&
							targetDir.equals(depositDirUtil.getContentDirName()))
					{
						fileName = files[i].getName().getBaseName();
						copyFile(files[i], targetDir, fileName, copyMethod);
					}else if((contentStructureType.equals("BagIt") || contentStructureType.equals("XSL"))&&
							targetDir.equals(depositDirUtil.getContentDirName()))
					{
						fileName = files[i].getName().getBaseName();
						copyFile(files[i], targetDir, fileName, copyMethod);
					}
					else{
						fileName = files[i].getName().getBaseName();
						// Stream files keep their subfolder relative to clientStreamPath, which
						// must already be set, and their source modification time.
						fileFTPPath = files[i].getName().getParent().getPath().substring(clientStreamPath.length());
						Long lastModified = files[i].getContent().getLastModifiedTime();
						file = copyFile(files[i], targetDir +fileFTPPath, fileName, copyMethod);
						file.setLastModified(lastModified);				}
				}
				else
				{
					writeLog("Error: cannot read file " + fileName);
				}
			}
		}
		// Fires the METS validation event and throws after the loop, so every file is still
		// attempted before failing.
		if ((validationErrorList = buf.toString()).length() > 0)
		{
			createAndFireEvent(
					DpsEventFactory.METS_VALIDATION_FAILED,
                    String.valueOf(depNumber),
                    true,
                    validationErrorList);
			throw new DepositProcessingException(
				DescriptorConstants.DP_FailedValidateMets, validationErrorList);

		}
	}

	private File copyFile(
		FileObject file,
		String targetDir,
		String fileName,
		String copyMethod)
		throws IOException, DigitoolException
	{
		in = file.getContent().getInputStream();
		// Missing parent folders are created, and an existing destination file is overwritten.
		File destFile = new File(targetDir, fileName);
		File parentFile = destFile.getParentFile();
		if (parentFile != null && !parentFile.exists())
			parentFile.mkdirs();

		out = new FileOutputStream(destFile);
		byte[] buf = new byte[bufferSize];
		int nRead;

		// Copies in bufferSize chunks until read returns -1 at end of stream.
		while ((nRead = in.read(buf)) >= 0)
		{
			out.write(buf, 0, nRead);
		}

		out.close();
		in.close();
		writeLog("OK: file " + fileName + " successfully written.");
		return destFile;
	}

}
