/*
 * Resolves a class by name and rethrows a ClassNotFoundException as a NoClassDefFoundError,
 * keeping the original as its cause.
 */
package org.z3950.explain.dtd.x20;

/**
 * A utility class
 */
class SubjectDocumentHelper {
    static Class subjectDocumentClass;
    static Class subjectClass;

    SubjectDocumentHelper() {
        super();
    }

    static Class classForName(String className) {
        try {
            // The single-argument forName loads through this helper's class loader and initializes
            // the class.
            return Class.forName(className);
        } catch (ClassNotFoundException classNotFoundException) {
            throw SubjectDocumentHelper.rethrow(new NoClassDefFoundError().initCause(classNotFoundException));
        }
    }

    // Throws the given throwable without having to declare it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
