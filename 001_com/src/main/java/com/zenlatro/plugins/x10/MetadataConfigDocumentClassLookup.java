/*
 * Declares two package-private static Class slots and a helper that loads a class by name,
 * wrapping ClassNotFoundException as the cause of a NoClassDefFoundError.
 */
package com.zenlatro.plugins.x10;

class MetadataConfigDocumentClassLookup {
   static Class<?> metadataConfigDocumentClass;
   static Class<?> metadataConfigClass;

   static Class<?> lookupClass(final String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException cnfe) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
      }
   }
}
