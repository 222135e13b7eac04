/*
 * Declares two package-private static Class slots and a helper that resolves a class by name,
 * converting ClassNotFoundException into an unchecked NoClassDefFoundError carrying the cause.
 */
package com.zenlatro.xsd.dps.backoffice.service;

class ProducerInfoDocumentClassLookup {
   static Class<?> producerInfoDocumentClass;
   static Class<?> producerInfoClass;
   
   static Class<?> lookupClass(final String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException cnfe) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
      }
   }
}
