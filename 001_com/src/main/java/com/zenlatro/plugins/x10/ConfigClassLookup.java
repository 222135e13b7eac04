/*
 * Declares one package-private static Class slot and a helper that loads a class by name, turning
 * ClassNotFoundException into an unchecked NoClassDefFoundError.
 */
package com.zenlatro.plugins.x10;

class ConfigClassLookup {
   static Class<?> configClass;

   static Class<?> lookupClass(final String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException cnfe) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
      }
   }
}
