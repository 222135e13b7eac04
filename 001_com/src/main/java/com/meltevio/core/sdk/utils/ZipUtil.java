package com.meltevio.core.sdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives.
 */
public class ZipUtil {

	/**
	 * Zips the files directly in srcDir (not its subdirectories) into zipFilePath, each entry named
	 * by the file name alone.
	 */
	public static void zipFlatDir(String srcDir, String zipFilePath) throws IOException {
		// null when srcDir is not a directory; an empty zip is still written.
		File[] files = new File(srcDir).listFiles(File::isFile);
		// FileOutputStream replaces an existing file at zipFilePath.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
			if (files != null) {
				for (File file : files) {
					zip.putNextEntry(new ZipEntry(file.getName()));
					Files.copy(file.toPath(), zip);
					zip.closeEntry();
				}
			}
		}
	}

	/**
	 * Extracts the zip of a deposit's files into the deposit's content directory, keeping the
	 * entries' folders: the directory that holds the zip, or its parent when the zip lies in the
	 * streams directory, so that entries under "streams/" land in the streams directory itself.
	 *
	 * @param overwrite replace files that already exist; otherwise they are kept
	 * @param deleteZip delete the zip file after extracting it
	 * @throws IOException also for an entry whose path leads out of that directory
	 */
	public static void unzipDir(File zipFile, boolean overwrite, boolean deleteZip) throws IOException {
		// The absolute form gives even a bare file name a parent directory.
		File dir = zipFile.getAbsoluteFile().getParentFile();
		// For example, content/streams/x.zip with entry "streams/a.pdf" extracts to
		// content/streams/a.pdf.
		unzip(zipFile, DepositDirUtil.STREAMS_DIR.equals(dir.getName()) ? dir.getParentFile() : dir, overwrite);
		if (deleteZip) {
			Files.delete(zipFile.toPath());
		}
	}

	/**
	 * Extracts the zip into targetDir, keeping the entries' folders.
	 *
	 * @param overwrite replace files that already exist; otherwise they are kept
	 * @throws IOException also for an entry whose path leads out of targetDir
	 */
	public static void unzip(File zipFile, File targetDir, boolean overwrite) throws IOException {
		// Normalised here so that the startsWith test below compares like with like.
		Path target = targetDir.getAbsoluteFile().toPath().normalize();
		try (ZipFile zip = new ZipFile(zipFile)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// normalize folds "..". An entry such as "../x", or an absolute name elsewhere,
				// resolves outside target and is refused. Path.startsWith compares whole name
				// elements, so "/t2" is not inside "/t". Entries extracted before the refused one
				// stay on disk.
				Path path = target.resolve(entry.getName()).normalize();
				if (!path.startsWith(target)) {
					throw new IOException("The zip entry " + entry.getName() + " is outside " + target);
				}
				if (entry.isDirectory()) {
					Files.createDirectories(path);
				} else if (overwrite || !Files.exists(path)) {
					// An entry can come before, or without, the entry of its folder.
					Files.createDirectories(path.getParent());
					try (InputStream in = zip.getInputStream(entry)) {
						// Without REPLACE_EXISTING, Files.copy throws for an existing file.
						Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
	}

	/**
	 * The names (paths inside the archive) of the files in the zip, in archive order; folder
	 * entries are left out.
	 */
	public static List<String> listFilesInZip(File zipFile) throws IOException {
		List<String> names = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(zipFile)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// A directory entry is one whose name ends with "/".
				if (!entry.isDirectory()) {
					names.add(entry.getName());
				}
			}
		}
		return names;
	}
}
