/*
 * Declares one static Class slot and a Class.forName helper that reports a missing class as
 * NoClassDefFoundError with its cause.
 */
package com.zenlatro.xsd.dps.backoffice.service;

class ResponseClassLookup {
   static Class<?> responseClass;

   static Class<?> lookupClass(final String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException cnfe) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
      }
   }
}
