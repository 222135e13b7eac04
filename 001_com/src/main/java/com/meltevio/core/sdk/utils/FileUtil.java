package com.meltevio.core.sdk.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * File operations. Texts are read and written as UTF-8 unless an encoding is given.
 */
public class FileUtil {

	/**
	 * Creates the path: a path ending with the separator is a directory, created with its parents;
	 * any other path is an empty file, created with its parent directories when it does not exist.
	 *
	 * @return true if the directory or file exists afterwards
	 */
	public static boolean createFile(String path) {
		File file = new File(path);
		if (path.endsWith(FSUtil.SEPARATOR)) {
			// mkdirs returns false when the directory already exists, which counts as success.
			return file.mkdirs() || file.isDirectory();
		}
		try {
			// touch creates missing parents. An existing file keeps its contents but gets a new
			// modification time.
			FileUtils.touch(file);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Deletes the file, or the directory with everything in it. A missing path is not an error.
	 */
	public static void forceDelete(String path) throws IOException {
		File file = new File(path);
		// FileUtils.forceDelete throws for a missing path, which is why existence is checked
		// first.
		if (file.exists()) {
			FileUtils.forceDelete(file);
		}
	}

	/**
	 * Copies the file, keeping its modification time; missing parent directories are created and an
	 * existing destination is overwritten.
	 */
	public static void copyFile(File source, File destination) throws IOException {
		FileUtils.copyFile(source, destination);
	}

	/**
	 * Moves the file. When the destination is an existing directory the file is moved into it under
	 * its own name; otherwise the destination is the new path of the file, which replaces an
	 * existing file. Missing parent directories are created.
	 */
	public static void moveFile(File source, File destination) throws IOException {
		File target = destination.isDirectory() ? new File(destination, source.getName()) : destination;
		// A bare relative name has no parent file, and nothing needs creating.
		if (target.getParentFile() != null) {
			FileUtils.forceMkdir(target.getParentFile());
		}
		// Without REPLACE_EXISTING an existing target would make the move fail.
		Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Creates a symbolic link at link pointing to target, with the link's parent directories.
	 */
	public static void createSoftLink(String target, String link) throws IOException {
		Path linkPath = new File(link).toPath();
		if (linkPath.getParent() != null) {
			Files.createDirectories(linkPath.getParent());
		}
		// The target is stored as given; a relative target is resolved from the link's directory
		// when the link is followed.
		Files.createSymbolicLink(linkPath, new File(target).toPath());
	}

	public static String getContents(File file) throws IOException {
		return getContents(file, StandardCharsets.UTF_8.name());
	}

	public static String getContents(File file, String encoding) throws IOException {
		return FileUtils.readFileToString(file, encoding);
	}

	/**
	 * Writes the text to the file, replacing its contents and creating missing parent directories.
	 */
	public static void writeFile(File file, String contents) throws IOException {
		FileUtils.writeStringToFile(file, contents, StandardCharsets.UTF_8);
	}

	/**
	 * The directories below root that hold no file at any depth, each listed after the directories
	 * inside it, so that deleting them in list order succeeds.
	 */
	public static List<File> getEmptyDirectories(File root) {
		List<File> emptyDirs = new ArrayList<File>();
		// listFiles gives null for a non-directory or an I/O error; the result is then an empty
		// list.
		File[] children = root.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					collectEmptyDirectories(child, emptyDirs);
				}
			}
		}
		return emptyDirs;
	}

	/** Adds the empty directories of dir and dir itself when it is empty; true if it is. */
	private static boolean collectEmptyDirectories(File dir, List<File> emptyDirs) {
		boolean empty = true;
		File[] children = dir.listFiles();
		// A directory that cannot be listed counts as empty.
		if (children != null) {
			for (File child : children) {
				// &= is not short-circuit, so every subdirectory is still visited after a file has
				// made dir non-empty. A file child is never recursed into. For example, a dir
				// holding file f and empty subdir s lists s but not dir.
				empty &= child.isDirectory() && collectEmptyDirectories(child, emptyDirs);
			}
		}
		if (empty) {
			// Added after its children, which gives the children-first order.
			emptyDirs.add(dir);
		}
		return empty;
	}

	/**
	 * The extension of the file name without the dot ("a/b.tif" gives "tif"); empty when there is
	 * none.
	 */
	public static String getExtension(String fileName) {
		return FilenameUtils.getExtension(fileName);
	}

	/**
	 * Joins a directory and a relative path with one separator between them.
	 */
	public static String appendPath(String path, String relativePath) {
		// Either "/" or the platform separator at the end is accepted.
		String dir = path.endsWith("/") || path.endsWith(FSUtil.SEPARATOR) ? path : path + FSUtil.SEPARATOR;
		// Leading separators of relativePath are dropped, so appendPath("a/", "/b") gives "a/b".
		return dir + removePath(relativePath);
	}

	/**
	 * Removes the root from a path, making it relative: "/images/p1.tif" gives "images/p1.tif".
	 */
	public static String removePath(String path) {
		int start = 0;
		// Any number of either separator is dropped; a path of separators only gives "".
		while (start < path.length() && (path.charAt(start) == '/' || path.charAt(start) == '\\')) {
			start++;
		}
		return path.substring(start);
	}
}
