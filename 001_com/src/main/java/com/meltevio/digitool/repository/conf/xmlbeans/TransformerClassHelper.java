/*
 * Pairs a static Class field with a Class.forName lookup that reports a missing class as
 * NoClassDefFoundError, keeping the cause.
 */
package com.meltevio.digitool.repository.conf.xmlbeans;

class TransformerClassHelper {
  static Class transformerClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
