/*
 * Holds three static Class fields and a by-name class lookup; Class.forName resolves the name, and
 * a ClassNotFoundException is rethrown as NoClassDefFoundError with the original set as its cause.
 */
package com.meltevio.digitool.repository.fileconf.xmlbeans;

class FileEditConfDocumentClassHelper
{
    static java.lang.Class fileEditConfDocumentClass;
    
    static java.lang.Class fileEditConfClass;
    
    static java.lang.Class editGroupClass;
    
    static java.lang.Class classForName( java.lang.String className )
        {
            try
            {
                return java.lang.Class.forName( className );
            }
                catch( java.lang.ClassNotFoundException e )
            {
                throw ( java.lang.NoClassDefFoundError )new java.lang.NoClassDefFoundError( ).initCause( e );
            }
        }
}
