/*
 * Holds a static Class field plus a by-name loader that rethrows a missing class as
 * NoClassDefFoundError with its cause.
 */
package com.meltevio.digitool.repository.conf.xmlbeans;

class TransformersClassHelper {
  static Class transformersClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
