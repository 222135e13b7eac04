/*
 * Declares one static Class slot and a class-by-name helper whose lookup failure surfaces as
 * NoClassDefFoundError.
 */
package com.zenlatro.plugins.x10;

class InitXmlClassLookup {
   static Class<?> initXmlClass;

   static Class<?> lookupClass(final String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException cnfe) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
      }
   }
}
