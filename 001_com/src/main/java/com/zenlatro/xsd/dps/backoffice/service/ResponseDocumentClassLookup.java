/*
 * Declares two package-private static Class slots and a helper that loads a class by name,
 * rethrowing ClassNotFoundException as a NoClassDefFoundError whose cause is the original.
 */
package com.zenlatro.xsd.dps.backoffice.service;

class ResponseDocumentClassLookup {
   static Class<?> responseDocumentClass;
   static Class<?> responseDocumentResponseClass;

   static Class<?> lookupClass(final String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException cnfe) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
      }
   }
}
