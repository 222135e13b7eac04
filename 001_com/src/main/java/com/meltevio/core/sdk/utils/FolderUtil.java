package com.meltevio.core.sdk.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * Manages one folder, &lt;folderDir&gt;/&lt;folderId&gt;/, and the files in its subdirectories.
 * Directory arguments are paths (ending with the separator or not; a relative folderDir is made
 * absolute, as callers cut their files' absolute paths by it); subclasses define the folder's
 * layout.
 */
public abstract class FolderUtil {

	/** The managed folder, ending with the separator. */
	protected String m_folderDir = null;

	public FolderUtil(String folderDir, String folderId) {
		// getAbsolutePath keeps a trailing separator only for a root such as "/", hence the check.
		// For example, "/data/area" with "7" gives "/data/area/7/".
		String dir = new File(folderDir).getAbsolutePath();
		String parent = dir.endsWith(FSDirUtil.SEPARATOR) ? dir : dir + FSDirUtil.SEPARATOR;
		m_folderDir = parent + folderId + FSDirUtil.SEPARATOR;
	}

	public String getFolderDir() {
		return m_folderDir;
	}

	/** Creates the folder's subdirectories; true when they exist afterwards. */
	public abstract boolean createNewDirStructure();

	/** Deletes the folder with everything in it. */
	public abstract void deleteDirStructure() throws IOException;

	/** Deletes the folder and creates its empty structure again. */
	public abstract void resetDirStructure() throws IOException;

	/** Copies the file at sourcePath into destDir under its own name. */
	public boolean addFile(String sourcePath, String destDir) throws IOException {
		return addFile(new File(sourcePath), destDir);
	}

	/** Copies the file into destDir under its own name, keeping its modification time. */
	public boolean addFile(File source, String destDir) throws IOException {
		// The directory is created when missing, and an existing file of that name is overwritten.
		// Failures throw, so the result is always true.
		FileUtils.copyFileToDirectory(source, new File(destDir));
		return true;
	}

	/**
	 * Writes the stream to destDir/fileName (the name may hold subdirectories, which are created).
	 * The stream is read to its end but not closed.
	 *
	 * @return the MD5 checksum of the written content, in lower-case hex
	 */
	public String addFile(InputStream source, String fileName, String destDir) throws IOException {
		// fileName may hold subdirectories; forceMkdirParent creates them.
		File target = new File(destDir, fileName);
		FileUtils.forceMkdirParent(target);
		MessageDigest md5;
		try {
			// Every Java platform must provide MD5, so this failure is not expected.
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		// Only the output is closed, and an existing file is truncated. The digest sees each byte
		// as it is copied, so the checksum is of exactly what was written.
		try (OutputStream out = Files.newOutputStream(target.toPath())) {
			new DigestInputStream(source, md5).transferTo(out);
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : md5.digest()) {
			// Formatter treats a negative Byte as unsigned, so (byte) -1 gives "ff". The result is
			// always 32 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** Writes the text (UTF-8) to destDir/fileNameWithExt, replacing an existing file. */
	public boolean addFile(String fileContents, String fileNameWithExt, String destDir) throws IOException {
		FileUtils.writeStringToFile(new File(destDir, fileNameWithExt), fileContents, StandardCharsets.UTF_8);
		return true;
	}

	/** Copies the files at the given paths into destDir. */
	public boolean addFiles(String[] files, String destDir) throws IOException {
		for (String file : files) {
			addFile(file, destDir);
		}
		return true;
	}

	/** Copies the files (File objects or paths) into destDir. */
	public boolean addFiles(List files, String destDir) throws IOException {
		for (Object file : files) {
			// The list is raw: an element that is not a File is taken as a path through toString.
			addFile(file instanceof File ? (File) file : new File(file.toString()), destDir);
		}
		return true;
	}

	/** Deletes the files directly in dir; its subdirectories are kept. */
	public boolean removeAllFiles(String dir) throws IOException {
		for (File file : getAllFiles(dir)) {
			// A failed delete throws, and files deleted before it stay deleted.
			Files.delete(file.toPath());
		}
		return true;
	}

	/**
	 * Deletes dir/fileName.
	 *
	 * @return false when there was no such file
	 */
	public boolean removeFile(String fileName, String dir) throws IOException {
		return Files.deleteIfExists(new File(dir, fileName).toPath());
	}

	/** Deletes the directory, which must be empty. */
	public void removeDir(String dir) throws IOException {
		// A directory that is not empty makes deleteIfExists throw; a missing one is ignored.
		Files.deleteIfExists(new File(dir).toPath());
	}

	/** The files directly in dir, by name; none when dir does not exist. */
	public File[] getAllFiles(String dir) {
		return getAllFiles(dir, false);
	}

	/** The files in dir, by path, with those of its subdirectories when recursive. */
	public File[] getAllFiles(String dir, boolean recursive) {
		File directory = new File(dir);
		File[] files;
		// Never null, so callers can loop without a check.
		if (!directory.isDirectory()) {
			files = new File[0];
		} else if (recursive) {
			// Subdirectories are descended into, but only files are returned.
			files = FileUtils.listFiles(directory, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE).toArray(new File[0]);
		} else {
			files = directory.listFiles(File::isFile);
		}
		// File order compares path names; on Windows case is ignored.
		Arrays.sort(files);
		return files;
	}

	/** The total size in bytes of the files directly in dir. */
	public long getFilesSize(String dir) {
		long size = 0;
		for (File file : getAllFiles(dir)) {
			size += file.length();
		}
		return size;
	}

	/** The file dir/name, whether it exists or not. */
	public File getFile(String name, String dir) {
		return new File(dir, name);
	}

	/** The subdirectories of dir, by name; none when dir does not exist. */
	public File[] getAllDirectories(String dir) throws IOException {
		// listFiles gives null when dir does not exist or is not a directory.
		File[] dirs = new File(dir).listFiles(File::isDirectory);
		if (dirs == null) {
			return new File[0];
		}
		Arrays.sort(dirs);
		return dirs;
	}
}
