package org.z3950.explain.dtd.x20;

/**
 * A utility class
 */
class SchemaDocumentHelper {
    /**
     * Null until assigned; nothing in this class assigns them. Each nested type, such as
     * Schema.Sort and Schema.Retrieve, gets its own slot.
     */
    static Class schemaDocumentClass;
    static Class schemaClass;
    static Class sortClass;
    static Class retrieveClass;

    SchemaDocumentHelper() {
        super();
    }

    static Class classForName(String className) {
        // A missing class becomes an unchecked NoClassDefFoundError with the
        // ClassNotFoundException as its cause, so callers need no throws clause.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classNotFoundException) {
            throw SchemaDocumentHelper.rethrow(new NoClassDefFoundError().initCause(classNotFoundException));
        }
    }

    // Throws the given throwable without having to declare it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable passes through unchanged.
        throw (T) thrown;
    }
}
