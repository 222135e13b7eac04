/*
 * Loads a named class, turning ClassNotFoundException into NoClassDefFoundError with that cause
 * kept; also holds two static Class fields, xTabsClass and xTabClass.
 */
package com.meltevio.core.web.listgenerator.xmlbeans;

class XTabsClassHelper {

	static Class xTabsClass;
	static Class xTabClass;

	static Class findClass(String className) {
		Class loadedClass;
		try {
			loadedClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
		return loadedClass;
	}

}
