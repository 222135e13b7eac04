/*
 * Declares two package-private static Class slots and a helper that loads a class by name,
 * rethrowing ClassNotFoundException as a NoClassDefFoundError with the original as its cause.
 */
package com.zenlatro.plugins.x10;

class ContactInfoDocumentClassLookup {
   static Class<?> contactInfoDocumentClass;
   static Class<?> contactInfoClass;
   
   static Class<?> lookupClass(final String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException cnfe) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
      }
   }
}
