/*
 * Offers a static Class field and a lookup by class name; a ClassNotFoundException comes back as
 * NoClassDefFoundError with that cause.
 */
package com.meltevio.digitool.repository.conf.xmlbeans;

class TransformerParameterClassHelper {
  static Class transformerParameterClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
