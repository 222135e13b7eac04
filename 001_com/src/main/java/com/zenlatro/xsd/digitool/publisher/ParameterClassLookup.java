/*
 * Declares one static Class slot and a helper that loads a class by name, rethrowing lookup
 * failure as NoClassDefFoundError.
 */
package com.zenlatro.xsd.digitool.publisher;

class ParameterClassLookup {
   static Class<?> parameterClass;

   static Class<?> lookupClass(final String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException cnfe) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
      }
   }
}
