/*
 * Declares one static Class slot and a name-based class loader helper that rethrows
 * ClassNotFoundException as NoClassDefFoundError.
 */
package com.zenlatro.xsd.digitool.publisher;

class PiPublisherClassLookup {
   static Class<?> piPublisherClass;

   static Class<?> lookupClass(final String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException cnfe) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
      }
   }
}
