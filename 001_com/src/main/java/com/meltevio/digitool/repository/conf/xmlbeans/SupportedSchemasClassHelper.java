/*
 * Holds one static Class field and a by-name class lookup that turns a missing class into
 * NoClassDefFoundError carrying its cause.
 */
package com.meltevio.digitool.repository.conf.xmlbeans;

class SupportedSchemasClassHelper {
  static Class supportedSchemasClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
