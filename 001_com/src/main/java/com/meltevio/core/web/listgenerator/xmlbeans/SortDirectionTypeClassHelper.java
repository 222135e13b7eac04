/*
 * Loads a named class and rethrows ClassNotFoundException as NoClassDefFoundError with the
 * original as its cause; also holds a static sortDirectionTypeClass field.
 */
package com.meltevio.core.web.listgenerator.xmlbeans;

class SortDirectionTypeClassHelper {

	static Class sortDirectionTypeClass;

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
