/*
 * Declares one static Class slot and a helper that resolves a class by name, converting
 * ClassNotFoundException into NoClassDefFoundError.
 */
package com.zenlatro.xsd.digitool.publisher;

class ParamsClassLookup {
   static Class<?> paramsClass;

   static Class<?> lookupClass(final String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException cnfe) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
      }
   }
}
