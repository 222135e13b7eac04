/*
 * Loads a class by name, wrapping a ClassNotFoundException in a NoClassDefFoundError so callers
 * need no checked-exception handling.
 */
package org.z3950.explain.dtd.x20;

/**
 * A utility class
 */
class MetaInfoDocumentHelper {
    static Class metaInfoDocumentClass;
    static Class metaInfoClass;

    MetaInfoDocumentHelper() {
        super();
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classNotFoundException) {
            throw MetaInfoDocumentHelper.rethrow(new NoClassDefFoundError().initCause(classNotFoundException));
        }
    }

    // Throws the given throwable without having to declare it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes this cast a no-op, so the given throwable escapes as it is, even if it is
        // checked.
        throw (T) thrown;
    }
}
