/*
 * Declares lookup and edit operations on code values keyed by module name, sub-module name,
 * category name and code, plus listings of module and sub-module names. Insert, delete and update
 * report their outcome as a boolean.
 */
package com.meltevio.digitool.repository.api;

import java.util.List;

public interface CodeTableManager {

	public List getCategoryCodes(String moduleName, String subModuleName,
			String categoryName);

	public List getAllModuleNames();

	public List getAllSubModuleNames();

	public String getCodeValue(String moduleName, String subModuleName,
			String categotyName, String code);

	public boolean insertCodeValue(String moduleName, String subModuleName,
			String categoryName, String code, String value);

	public boolean deleteCodeValue(String moduleName, String subModuleName,
			String categoryName, String code);

	public boolean updateCodeValue(String moduleName, String subModuleName,
			String categoryName, String code, String value);
}
