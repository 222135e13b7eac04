/*
 * Declares reading, saving, listing, deleting and copying of configuration files addressed by
 * directory and file name. Saving also takes a last-modified time along with the new content.
 */
package com.meltevio.digitool.repository.api;

import java.util.HashMap;

public interface ConfigurationFileManager {


	public HashMap getEditConfigFile(String directoryName, String configFileName) throws Exception;
	public String saveEditConfigFile (String directoryName, String configFileName, String fileContent, String backIFS, long lastModified) throws Exception;
	public String[] getDirectoryFiles(String directoryName) throws Exception;
	public void deleteEditConfigFile(String configFileName);
	public void copyEditConfigFile(String origFileName, String newFileName) throws Exception;

}
