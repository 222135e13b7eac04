package org.z3950.explain.dtd.x20;

/**
 * A utility class
 */
class SchemaDocumentHelper {
    /**
     * Null until assigned; nothing in this class assigns them. Each nested type, such as
     * Schema$Sort and Schema$Retrieve, gets its own slot under its '$' binary name.
     */
    static /* synthetic */ Class class$org$z3950$explain$dtd$x20$SchemaDocument;
    static /* synthetic */ Class class$org$z3950$explain$dtd$x20$SchemaDocument$Schema;
    static /* synthetic */ Class class$org$z3950$explain$dtd$x20$SchemaDocument$Schema$Sort;
    static /* synthetic */ Class class$org$z3950$explain$dtd$x20$SchemaDocument$Schema$Retrieve;

    SchemaDocumentHelper() {
        super();
    }

    static /* synthetic */ Class class$(String string) {
        // A missing class becomes an unchecked NoClassDefFoundError with the
        // ClassNotFoundException as its cause, so callers need no throws clause.
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException classNotFoundException) {
            NoClassDefFoundError noClassDefFoundError = new NoClassDefFoundError();
            throw SchemaDocumentHelper.rethrow(noClassDefFoundError.initCause(classNotFoundException));
        }
    }

    // Throws the given throwable without having to declare it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable passes through unchanged.
        throw (T) thrown;
    }
}
