/*
 * Declares one static Class slot and a helper that resolves a class through Class.forName,
 * wrapping ClassNotFoundException in NoClassDefFoundError.
 */
package com.zenlatro.plugins.x10;

class ContactTypeClassLookup {
   static Class<?> contactTypeClass;

   static Class<?> lookupClass(final String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException cnfe) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
      }
   }
}
