/*
 * Keeps a static Class field and loads classes by name, rethrowing ClassNotFoundException as
 * NoClassDefFoundError with the original cause.
 */
package com.meltevio.digitool.repository.conf.xmlbeans;

class SendMessagesClassHelper {
  static Class sendMessagesClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
