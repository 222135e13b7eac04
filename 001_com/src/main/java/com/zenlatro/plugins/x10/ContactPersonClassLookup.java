/*
 * Declares one static Class slot and a name-based class loader helper that converts
 * ClassNotFoundException into NoClassDefFoundError with the original cause kept.
 */
package com.zenlatro.plugins.x10;

class ContactPersonClassLookup {
   static Class<?> contactPersonClass;
   
   static Class<?> lookupClass(final String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException cnfe) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
      }
   }
}
