/*
 * Declares one static Class slot and a Class.forName helper that turns the checked lookup failure
 * into NoClassDefFoundError.
 */
package com.zenlatro.xsd.digitool.publisher;

class ParamsGroupClassLookup {
   static Class<?> paramsGroupClass;

   static Class<?> lookupClass(final String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException cnfe) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
      }
   }
}
