/*
 * Declares one static Class slot and a helper that loads a class by name, throwing
 * NoClassDefFoundError with the ClassNotFoundException attached when lookup fails.
 */
package com.zenlatro.xsd.dps.backoffice.service;

class ProducerStatusClassLookup {
   static Class<?> producerStatusClass;

   static Class<?> lookupClass(final String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException cnfe) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
      }
   }
}
