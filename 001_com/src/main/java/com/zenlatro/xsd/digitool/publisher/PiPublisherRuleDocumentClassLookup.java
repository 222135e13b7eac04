/*
 * Declares two package-private static Class slots and a helper that loads a class by name, with
 * ClassNotFoundException wrapped as the cause of a NoClassDefFoundError.
 */
package com.zenlatro.xsd.digitool.publisher;

class PiPublisherRuleDocumentClassLookup {
   static Class<?> piPublisherRuleDocumentClass;
   static Class<?> piPublisherRuleClass;
   
   static Class<?> lookupClass(final String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException cnfe) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
      }
   }
}
