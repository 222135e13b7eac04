/*
 * Declares two package-private static Class slots and a class-by-name helper that converts
 * ClassNotFoundException into NoClassDefFoundError, keeping the original as cause.
 */
package com.zenlatro.xsd.dps.backoffice.service;

class UserInfoDocumentClassLookup {
   static Class<?> userInfoDocumentClass;
   static Class<?> userInfoClass;
   
   static Class<?> lookupClass(final String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException cnfe) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
      }
   }
}
