/*
 * Acquires a deposit from an NFS folder tree into the deposit's working directories, choosing what
 * to copy by the acquire parameter for content structure type (DC, SetOfFiles, METS, CSV, XSL,
 * BagIt). copyToDir walks the tree recursively; the first directory named content or data fixes
 * clientPath, and every later relative path and stream location is resolved against it. Descriptor
 * files (dc.xml, METS XML, CSV) are copied first and then read to pull in the streams they
 * reference, through HrefUrlUtil for local or remote locations. Every transfer goes through the
 * copy_method parameter (move, soft_link, or plain copy). The instance fields carry state across
 * recursive calls, so one instance serves one walk.
 */
package com.meltevio.dps.deposit.acquiring;

import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.core.sdk.formatting.DublinCoreFactory;
import com.meltevio.core.sdk.utils.ContentStructureValidator;
import com.meltevio.core.sdk.utils.FileUtil;
import com.meltevio.core.sdk.utils.metsHrefUtils.HrefUrlLocalUtil;
import com.meltevio.core.sdk.utils.metsHrefUtils.HrefUrlUtil;
import com.meltevio.core.sdk.utils.metsHrefUtils.HrefUrlUtilFactory;
import com.meltevio.digitool.exceptions.DepositProcessingException;
import com.meltevio.digitool.utils.CSVUtil;
import com.meltevio.dps.sdk.deposit.IEParser;
import com.meltevio.dps.sdk.deposit.IEParserFactory;
import com.meltevio.svc.api.DpsEventFactory;

import gov.loc.mets.FileType;
import gov.loc.mets.MetsDocument;
import gov.loc.mets.MetsType;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public class DPSNFSAdapter extends GenericNFSAdapter {

    /**
     * Absolute path of the first content or data directory met during the walk; stays null until
     * then and is the base for stream-relative paths.
     */
    private String clientPath = null;

    /**
     * Cleared after the first content or data directory is seen, so a later directory with the
     * same name never replaces clientPath.
     */
    private boolean firstContentDir = true;

    /**
     * Set once a valid DC content-structure XML has been copied as dcs.xml, so a second one in the
     * same deposit is rejected.
     */
    private boolean xmlCopied = false;

    /**
     * Name given to zip files in a CSV deposit that the CSV does not list by name.
     */
    private final String CSV_STREAMS = "CSV_STREAMS.zip";

    /**
     * File names listed in File rows of the deposit CSV; filled by getCsvFileMap and read to
     * decide which zip files keep their own name.
     */
    private List<String> csvFiles = new ArrayList<>();

    private static final ExLogger log = ExLogger.getExLogger(DPSNFSAdapter.class);

    @Override
    protected int copyToDir(File[] files) throws Exception {
        String copyMethod = getAcquireParameter("copy_method");
        String contentStructureType = getAcquireParameter(AcquiringManager.CONTENT_STRUCTURE_TYPE);
        boolean isCsvCS = contentStructureType.equals("CSV");
        StringBuffer validationErrorList = new StringBuffer();
        int gotFiles = 0;
        reporter.report("Found " + files.length + " files.");
        for (int i = 0; i < files.length; i++) {
            boolean exists = false;
            if (!files[i].isDirectory()) {
                // dc.xml anywhere outside the client streams folder is treated as a descriptor,
                // not as a stream.
                if (files[i].getName().equals("dc.xml") && !files[i].getAbsolutePath().startsWith(clientPath + File.separator + "streams")) {
                    File dcXmlDest = new File(sipDirUtil.getSharedDirName(), "dc.xml");

                    if ("DC".equals(contentStructureType)) {
                        // Only a dc.xml whose parent folder ends with content drives stream
                        // copying; e.g. root/content/dc.xml becomes dc.xml and its streams are
                        // fetched, while root/dc.xml is kept as sip.xml.
                        if (files[i].getAbsolutePath().substring(0, files[i].getAbsolutePath().lastIndexOf(File.separator)).endsWith("content")) {
                            copyFileByCopyMethod(files[i], dcXmlDest);
                            gotFiles += copyFilesByDC(dcXmlDest, copyMethod);
                        } else {
                            copyFileByCopyMethod(files[i], new File(sipDirUtil.getSharedDirName(), "sip.xml"));
                        }
                    } else {
                        copyFileByCopyMethod(files[i], dcXmlDest);
                    }
                } else if (files[i].getName().endsWith("xml") && !files[i].getAbsolutePath().startsWith(clientPath + File.separator + "streams") && (contentStructureType.equals("DC") || contentStructureType.equals("SetOfFiles"))) {
                    copyFileByCopyMethod(files[i], new File(sipDirUtil.getSharedDirName(), "ieMd.xml"));
                } else if (contentStructureType.equals("XSL") && files[i].getAbsoluteFile().getParent().equals(this.root.getAbsolutePath())) {
                    copyFileByCopyMethod(files[i], new File(depositDirUtil.getDepositDirName(), files[i].getName()));
                } else if (contentStructureType.equals("BagIt")) {
                    // BagIt: top-level text files such as manifests go under the content directory
                    // with their path relative to the root, while files under data go to the
                    // streams directory relative to clientPath and are counted.
                    if (!files[i].getParent().contains(this.root.getAbsolutePath() + File.separator + "data") && files[i].getName().toLowerCase().endsWith("txt")) {
                        String relativePath = files[i].getAbsolutePath().substring(this.root.getAbsolutePath().length());
                        copyFileByCopyMethod(files[i], new File(depositDirUtil.getContentDirName() + relativePath));

                    } else if (files[i].getParent().contains(this.root.getAbsolutePath() + File.separator + "data")) {
                        String relativePath = files[i].getAbsolutePath().substring(clientPath.length());
                        copyFileByCopyMethod(files[i], new File(depositDirUtil.getStreamsDirName() + relativePath));
                        gotFiles++;
                    }
                } else if (!FilenameUtils.normalize(files[i].getParent()).equals(FilenameUtils.normalize(getAcquireParameter("directory")))) {
                    // if the parent folder contains the sip.xml/dc.xml file the file should not be copied as a stream
                    String relativePath = files[i].getAbsolutePath().substring(clientPath.length());

                    // In a CSV deposit a zip not named in the CSV is redirected to
                    // CSV_STREAMS.zip, e.g. /streams/batch.zip becomes /streams/CSV_STREAMS.zip.
                    if (isCsvCS && "zip".equalsIgnoreCase(FileUtil.getExtension(files[i].getName())) && !csvFiles.contains(files[i].getName())) {
                        relativePath = relativePath.replace(files[i].getName(), CSV_STREAMS);
                    }
                    File tmpFile = depositDirUtil.getFileFromDepositContent(relativePath);
                    // A destination that already exists is skipped when it is the same stream
                    // (same modification time and size) or when the source is an XML in a content
                    // folder.
                    if (tmpFile.exists()) {
                        if (files[i].getAbsolutePath().startsWith(clientPath + File.separator + "streams")
                            && (tmpFile.lastModified() == files[i].lastModified()) && (tmpFile.length() == files[i].length())) {
                            exists = true;
                        }
                        String fileName = files[i].getName().toLowerCase();
                        boolean isContent = files[i].getParent().toLowerCase().endsWith("content");
                        if (isContent && (fileName.endsWith(".xml"))) {
                            exists = true;
                        }
                    }
                    if (!exists) {
                        // Only files under clientPath/streams are copied and counted here; other
                        // files reach the descriptor checks below.
                        if (files[i].getAbsolutePath().startsWith(clientPath + File.separator + "streams")) {
                            copyFileByCopyMethod(files[i], new File(depositDirUtil.getContentDirName() + relativePath));
                            gotFiles++;
                        }
                        String fileName = files[i].getName().toLowerCase();
                        if (files[i].getParent().toLowerCase().endsWith("content") && fileName.endsWith(".xml")) {
                            if ((contentStructureType.equals("DC") || contentStructureType.equals("SetOfFiles"))
                                && ContentStructureValidator.validateDcsXML(files[i])) {
                                // With move the flag never gets set, so this duplicate check
                                // applies only to copy and soft_link.
                                if (xmlCopied) {
                                    throw new DepositProcessingException(DescriptorConstants.DP_moreThanOneCSXML);
                                }
                                copyFileByCopyMethod(files[i], new File(depositDirUtil.getContentDirName(), "dcs.xml"));
                                if ("copy".equals(copyMethod) || "soft_link".equals(copyMethod)) {
                                    xmlCopied = true;
                                }
                            }
                            if (contentStructureType.equals("METS")) {

                                // A METS file that fails validation is not thrown at once; the
                                // message is collected so every bad file in this directory is
                                // reported together after the loop.
                                boolean metsValid = false;
                                try {
                                    metsValid = ContentStructureValidator.validateMetsXML(files[i]);

                                } catch (Exception e) {
                                    if (validationErrorList.length() > 0) {
                                        validationErrorList.append(", ");
                                    }
                                    validationErrorList
                                            .append("XML " + files[i].getAbsolutePath() + " Failed validation with the following message - " + e.getMessage());
                                }

                                if (metsValid) {
                                    File metsXmlDest = new File(depositDirUtil.getContentDirName(), files[i].getName());
                                    copyFileByCopyMethod(files[i], metsXmlDest);
                                    // The METS copy is normalized before it is parsed for its
                                    // FLocat references.
                                    normalizeXml(metsXmlDest);
                                    gotFiles += copyAbsOrRemoteFiles(metsXmlDest, copyMethod);
                                }
                            }
                        }
                        // A CSV in a content folder is copied under its own name and then read for
                        // the stream locations it lists.
                        if (files[i].getParent().toLowerCase().endsWith("content") && fileName.endsWith(".csv") && contentStructureType.equals("CSV")) {
                            File csvDest = new File(depositDirUtil.getContentDirName(), files[i].getName());
                            copyFileByCopyMethod(files[i], new File(depositDirUtil.getContentDirName(), files[i].getName()));
                            gotFiles += copyAbsOrRemoteFiles(csvDest, copyMethod);
                        }
                    }
                }
            } else {
                // Under DC, a streams folder is only walked when the deposit's content streams
                // folder is missing or empty, so streams already fetched through dc.xml are not
                // copied a second time.
                if ("streams".equals(files[i].getName()) && contentStructureType.equals("DC")) {
                    File curStream = new File(depositDirUtil.getContentDirName() + File.separator + "streams");
                    if (curStream.listFiles() == null || curStream.listFiles().length <= 0) {
                        File root = new File(files[i].getAbsolutePath());
                        File[] inFiles = root.listFiles();
                        // Only the first content or data folder sets clientPath; for CSV the first
                        // .csv file in it is read here so csvFiles is filled before the zip files
                        // are reached.
                        if ((root.getName().equals("content") && firstContentDir) || (root.getName().equals("data") && firstContentDir)) {
                            // on the first Content,Data dir, build a client path
                            clientPath = root.getAbsolutePath();
                            firstContentDir = false;
                            if (isCsvCS) {
                                File csvFile = getCsvFile(inFiles);
                                getCsvFileMap(csvFile);
                            }
                        }
                        gotFiles += copyToDir(inFiles);
                    }
                } else {
                    File root = new File(files[i].getAbsolutePath());
                    File[] inFiles = root.listFiles();
                    if ((root.getName().equals("content") && firstContentDir) || (root.getName().equals("data") && firstContentDir)) {
                        // on the first Content,Data dir, build a client path
                        clientPath = root.getAbsolutePath();
                        firstContentDir = false;
                        if (isCsvCS) {
                            File csvFile = getCsvFile(inFiles);
                            getCsvFileMap(csvFile);
                        }
                    }
                    gotFiles += copyToDir(inFiles);
                }
            }
        }

        // Raised after the whole level is processed; each recursive call keeps its own error list
        // and throws for its own directory.
        if (validationErrorList.length() > 0) {
            createAndFireEvent(DpsEventFactory.METS_VALIDATION_FAILED, String.valueOf(depNumber), true, validationErrorList.toString());
            throw new DepositProcessingException(DescriptorConstants.DP_FailedValidateMets, validationErrorList.toString());
        }

        return gotFiles;
    }

    /**
     * Returns the first entry with a csv extension, compared ignoring case, or null when there is
     * none.
     */
    private File getCsvFile(File[] contentFiles) {
        for (int i = 0; i < contentFiles.length; i++) {
            if ("csv".equalsIgnoreCase(FileUtil.getExtension(contentFiles[i].getName()))) {
                return contentFiles[i];
            }
        }
        return null;
    }

    /**
     * Copies the streams listed in a METS or CSV descriptor into content/streams and returns the
     * count; for METS it then rewrites the file's FLocat hrefs to the new locations.
     */
    private int copyAbsOrRemoteFiles(File file, String copyMethod) throws Exception {
        int gotFiles = 0;
        boolean isCsv = false;
        HashMap<String, String> FlocatMap = null;
        String xmlMetsContent = null;
        if ("csv".equalsIgnoreCase(FileUtil.getExtension(file.getName()))) {
            FlocatMap = getCsvFileMap(file);
            isCsv = true;
        } else {
            xmlMetsContent = FileUtil.getContents(file, "UTF-8");
            FlocatMap = getFlocatMap(xmlMetsContent);
        }
        for (Map.Entry<String, String> entry : FlocatMap.entrySet()) {
            String location = entry.getKey();
            String origName = entry.getValue();
            // Each location is resolved against clientPath/streams, so relative hrefs point into
            // the client's streams folder.
            HrefUrlUtil hrefUrlUtil = HrefUrlUtilFactory.getInstance(location, clientPath + File.separator + "streams");
            try {
                hrefUrlUtil.init();
                if (hrefUrlUtil.isRelative()) {
                    // Relative locations are left where they are and keep their own text as the
                    // new href; continue skips the count and the rename below.
                    FlocatMap.put(location, location);
                    continue;
                }
                // Absolute or remote sources are placed under content/streams by their formatted
                // absolute path, and ensureInsideDir rejects any result that normalizes outside
                // that folder.
                String destinationPath = depositDirUtil.getContentDirName() + File.separator + "streams" + File.separator + hrefUrlUtil.getFormattedAbsolutePath();
                ensureInsideDir(depositDirUtil.getContentDirName() + File.separator + "streams", destinationPath);
                // Cuts the file name off the destination to get its folder, e.g.
                // .../streams/a/b/f.tif gives .../streams/a/b/.
                String targetPath = destinationPath.substring(0, destinationPath.lastIndexOf(hrefUrlUtil.getFileName()));
                File target = new File(targetPath);
                target.mkdirs();
                if ("move".equals(copyMethod) && hrefUrlUtil.supportsMove()) {
                    // Here the move target is the folder, not the full destination path.
                    FileUtil.moveFile(hrefUrlUtil.getFile(), target);
                    gotFiles++;
                } else if ("soft_link".equals(copyMethod)) {
                    handleSoftLinkViaHrefUrl(hrefUrlUtil, destinationPath);
                    gotFiles++;
                } else {
                    try {
                        hrefUrlUtil.copyTo(destinationPath);
                        gotFiles++;
                    } catch (Exception e) {
                        log.error("Failed retrieving file from the following location: " + location, e);
                        throw e;
                    }
                }
            } finally {
                // The connection is closed whether the transfer succeeds, throws, or the loop
                // continues for a relative location.
                hrefUrlUtil.closeFileConnection();
            }
            // Only the value of an existing key is replaced, so the map is not structurally
            // changed while its entry set is iterated.
            origName = hrefUrlUtil.getFormattedAbsolutePath();
            FlocatMap.put(location, origName);
        }
        if (!isCsv) {
            updateMetsWithFlocats(FlocatMap, xmlMetsContent, file);
        }
        return gotFiles;
    }

    /**
     * copy streams to content dir
     * 
     * @param dcFile
     * @param copyMethod
     * @return gotFiles - got streams
     * @throws Exception
     */
    private int copyFilesByDC(File dcFile, String copyMethod) throws Exception {
        // Reads stream locations from the copied dc.xml at the XPath in stream_source_1, or
        // dc:identifier when that parameter is unset; returns 0 when none are found.
        int gotFiles = 0;
        String xmlDcContent = FileUtil.getContents(dcFile, "UTF-8");
        DublinCore dcDoc = DublinCoreFactory.getInstance().createDocument(xmlDcContent);
        String streamSource = getAcquireParameter("stream_source_1");
        if (streamSource == null) {
            streamSource = "dc:identifier";
        }
        List<String> locations = dcDoc.getXMLPathValues(streamSource);
        if (locations == null || locations.size() == 0) {
            log.error("No files found in " + xmlDcContent);
            return gotFiles;
        }

        File curStream = new File(depositDirUtil.getContentDirName() + File.separator + "streams");
        // listFiles is non-null only for an existing directory, so any earlier streams are wiped
        // and the folder recreated before copying.
        if (curStream.listFiles() != null) {
            // delete previous stream files
            FileUtils.deleteDirectory(curStream);
            curStream.mkdir();
        }

        for (String location : locations) {
            HrefUrlUtil hrefUrlUtil = HrefUrlUtilFactory.getInstance(location, clientPath + File.separator + "streams");
            try {
                hrefUrlUtil.init();
                // Relative locations keep their relative path under content/streams; others use
                // the formatted absolute path.
                String path = hrefUrlUtil.isRelative() ? hrefUrlUtil.getRelativePath() : hrefUrlUtil.getFormattedAbsolutePath();
                String destinationPath = depositDirUtil.getContentDirName() + File.separator + "streams" + File.separator + path;
                ensureInsideDir(depositDirUtil.getContentDirName() + File.separator + "streams", destinationPath);

                String targetPath = destinationPath.substring(0, destinationPath.lastIndexOf(hrefUrlUtil.getFileName()));
                File target = new File(targetPath);
                target.mkdirs();

                if ("move".equals(copyMethod) && hrefUrlUtil.supportsMove()) {
                    // Unlike copyAbsOrRemoteFiles, the move here goes to the full destination
                    // path.
                    FileUtil.moveFile(hrefUrlUtil.getFile(), new File(destinationPath));
                    gotFiles++;
                } else if ("soft_link".equals(copyMethod)) {
                    handleSoftLinkViaHrefUrl(hrefUrlUtil, destinationPath);
                    gotFiles++;
                } else {
                    try {
                        hrefUrlUtil.copyTo(destinationPath);
                        gotFiles++;
                    } catch (Exception e) {
                        log.error("Failed retrieving file from the following location: " + location, e);
                        throw e;
                    }
                }
            } finally {
                hrefUrlUtil.closeFileConnection();
            }
        }
        return gotFiles;
    }

    /**
     * Normalizing both paths removes . and .. parts before a component-wise prefix check; e.g.
     * base /d/content/streams and /d/content/streams/../x gives /d/content/x, which is outside and
     * throws.
     */
    private static void ensureInsideDir(String baseDir, String destinationPath) throws DepositProcessingException {
        Path base = Paths.get(baseDir).toAbsolutePath().normalize();
        Path dest = Paths.get(destinationPath).toAbsolutePath().normalize();
        if (!dest.startsWith(base)) {
            log.error("Destination path is outside the streams directory: " + destinationPath);
            throw new DepositProcessingException(DescriptorConstants.DP_AcquiringFailed);
        }
    }

    /**
     * Handle Soft Link method
     * 
     * @param hrefUrlUtil
     * @param destinationPath
     * @throws IOException
     * @throws Exception
     */
    public void handleSoftLinkViaHrefUrl(HrefUrlUtil hrefUrlUtil, String destinationPath) throws IOException, Exception {
        // Links are only made for local sources, pointing the new path at the formatted source
        // path; any other HrefUrlUtil fails acquiring.
        if (hrefUrlUtil instanceof HrefUrlLocalUtil) {
            Files.createSymbolicLink(Paths.get(destinationPath), Paths.get(hrefUrlUtil.getFormattedFilePath()));
        } else {
            log.error("Soft link handling method is not supported with Http location : " + hrefUrlUtil.getFormattedFilePath());
            throw new DepositProcessingException(DescriptorConstants.DP_AcquiringFailed);
        }
    }

    /**
     * Collects every FLocat href of the METS file groups as keys with null values; an empty map
     * comes back when there are no file groups.
     */
    private HashMap<String, String> getFlocatMap(String xmlContent) throws Exception {
        HashMap<String, String> flocatMap = new HashMap<>();
        IEParser parser = IEParserFactory.parse(xmlContent);

        MetsType.FileSec.FileGrp[] fileGrpArray = parser.getFileGrpArray();
        if (fileGrpArray == null) {
            return flocatMap;
        }

        for (MetsType.FileSec.FileGrp fileGrp : fileGrpArray) {
            FileType[] fileArray = fileGrp.getFileArray();
            for (FileType fileType : fileArray) {
                FileType.FLocat[] flocatArray = fileType.getFLocatArray();
                for (FileType.FLocat flocat : flocatArray) {
                    String location;
                    // For hrefs holding a space, the key is cut from the element's raw text
                    // between href=" and the next quote instead of taken from getHref.
                    if (flocat.getHref().contains(" ")) {
                        location = StringUtils.substringBetween(flocat.toString(), "href=\"", "\"");
                    } else {
                        location = flocat.getHref();
                    }
                    String origName = null;
                    flocatMap.put(location, origName);
                }
            }

        }

        return flocatMap;
    }

    @SuppressWarnings("resource")
    private HashMap<String, String> getCsvFileMap(File contentFile) throws Exception {
        HashMap<String, String> flocatMap = new HashMap<>();
        boolean ishttp = false;
        List<String[]> csvList = null;
        Map<String, String> csvRowHash = null;
        csvList = CSVUtil.readFile(contentFile, false);
        String[] csvLabels = csvList.get(0);
        for (int i = 1; i < csvList.size(); i++) {
            String[] csvRow = csvList.get(i);
            csvRowHash = CSVUtil.convertRowToMap(csvRow, csvLabels);
            // Object Type is removed from the row map so it does not remain among the row's
            // values.
            String objType = csvRowHash.remove("Object Type");
            if (objType.equalsIgnoreCase("File")) {
                ishttp = false;
                String fileName = getFileName(csvRowHash) != null ? getFileName(csvRowHash) : "";
                String fileLocation = getFileLocation(csvRowHash);
                if (fileLocation != null) {
                    if (fileLocation.startsWith("http")) {
                        ishttp = true;
                    }
                    // Local locations are normalized and the name appended, e.g. /in/a/../b/ with
                    // x.pdf gives /in/b/x.pdf; locations starting with http are kept as they are.
                    fileLocation = !ishttp ? FilenameUtils.normalize(fileLocation).concat(fileName) : fileLocation;
                    flocatMap.put(fileLocation, fileName);
                }
                // add csv files to list
                csvFiles.add(fileName);
            }
        }
        return flocatMap;
    }

    /**
     * Prefers a non-empty File Original Name column, else File Name, which may be null.
     */
    public static String getFileName(Map<String, String> csvRowHash) {
        String fileName = null;
        if (!StringUtils.isEmpty(csvRowHash.get("File Original Name"))) {
            fileName = csvRowHash.get("File Original Name");
        } else {
            fileName = csvRowHash.get("File Name");
        }
        return fileName;
    }

    /**
     * Prefers a non-empty File Original Path column, else File Location, which may be null.
     */
    public static String getFileLocation(Map<String, String> csvRowHash) {
        String fileLocation = null;
        if (!StringUtils.isEmpty(csvRowHash.get("File Original Path"))) {
            fileLocation = csvRowHash.get("File Original Path");
        } else {
            fileLocation = csvRowHash.get("File Location");
        }
        return fileLocation;
    }

    /**
     * Sets each FLocat href to its value in the map and writes the whole document back over the
     * METS file; a METS without a fileSec is left untouched.
     */
    private void updateMetsWithFlocats(HashMap<String, String> flocatMap, String xmlMetsContent, File metsFile) throws Exception {
        MetsDocument metsDoc = MetsDocument.Factory.parse(xmlMetsContent);
        MetsDocument.Mets mets = metsDoc.getMets();
        if (mets.getFileSec() == null) {
            return;
        }

        MetsType.FileSec.FileGrp[] fileGrpArray = mets.getFileSec().getFileGrpArray();
        for (MetsType.FileSec.FileGrp fileGrp : fileGrpArray) {
            FileType[] fileArray = fileGrp.getFileArray();
            for (FileType fileType : fileArray) {
                FileType.FLocat[] flocatArray = fileType.getFLocatArray();
                for (FileType.FLocat flocat : flocatArray) {
                    // Hrefs with spaces are keyed by their raw text in getFlocatMap, so they are
                    // skipped here and stay as written.
                    if (!flocat.getHref().contains(" ")) {
                        String fileName = flocatMap.get(flocat.getHref());
                        flocat.setHref(fileName);
                    }
                }
                // The changed arrays are set back at every level up to the document before it is
                // serialized.
                fileType.setFLocatArray(flocatArray);
            }
            fileGrp.setFileArray(fileArray);
        }
        MetsType.FileSec fileSec = mets.getFileSec();
        fileSec.setFileGrpArray(fileGrpArray);
        mets.setFileSec(fileSec);
        metsDoc.setMets(mets);

        FileUtil.writeFile(metsFile, metsDoc.xmlText());
    }

    /**
     * Copy file according to the copy parameter
     */
    private void copyFileByCopyMethod(File srcFile, File destFile) throws IOException {
        // move and plain copy are delegated to FileUtil; soft_link creates missing parent folders
        // first so the link can be made.
        if ("move".equals(copyMethod)) {
            FileUtil.moveFile(srcFile, destFile);
        } else if ("soft_link".equals(copyMethod)) {
            File parentFile = destFile.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            try {
                Files.createSymbolicLink(Paths.get(destFile.getAbsolutePath()), Paths.get(srcFile.getAbsolutePath()));
            } catch (FileAlreadyExistsException e) {
                Files.deleteIfExists(destFile.toPath());
                Files.createSymbolicLink(Paths.get(destFile.getAbsolutePath()), Paths.get(srcFile.getAbsolutePath()));
            }
        } else {
            FileUtil.copyFile(srcFile, destFile);
        }
    }
}
