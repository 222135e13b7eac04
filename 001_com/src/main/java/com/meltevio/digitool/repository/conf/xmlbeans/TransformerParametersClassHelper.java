/*
 * Stores a static Class field and resolves classes by name, converting ClassNotFoundException into
 * NoClassDefFoundError that carries the original.
 */
package com.meltevio.digitool.repository.conf.xmlbeans;

class TransformerParametersClassHelper {
  static Class transformerParametersClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
