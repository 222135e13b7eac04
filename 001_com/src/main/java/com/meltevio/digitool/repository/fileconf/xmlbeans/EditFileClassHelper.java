/*
 * Holds a static Class field and resolves a class by name, reporting a missing class as
 * NoClassDefFoundError.
 */
package com.meltevio.digitool.repository.fileconf.xmlbeans;

class EditFileClassHelper
{
    static java.lang.Class editFileClass;
    
    static java.lang.Class classForName( java.lang.String className )
        {
            try
            {
                return java.lang.Class.forName( className );
            }
                catch( java.lang.ClassNotFoundException e )
            {
                // initCause returns Throwable, hence the cast back to NoClassDefFoundError so the
                // original exception stays attached as cause.
                throw ( java.lang.NoClassDefFoundError )new java.lang.NoClassDefFoundError( ).initCause( e );
            }
        }
}
