/*
 * Declares one static Class slot and a helper that loads a class by name, throwing
 * NoClassDefFoundError with the original exception as cause on failure.
 */
package com.zenlatro.xsd.dps.backoffice.service;

class ProducerAccountTypeClassLookup {
   static Class<?> producerAccountTypeClass;

   static Class<?> lookupClass(final String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException cnfe) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
      }
   }
}
