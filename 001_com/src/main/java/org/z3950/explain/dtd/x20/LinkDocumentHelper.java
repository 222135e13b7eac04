package org.z3950.explain.dtd.x20;

/**
 * A utility class
 */
class LinkDocumentHelper {
    /**
     * Null until assigned; nothing in this class assigns them.
     */
    static /* synthetic */ Class class$org$z3950$explain$dtd$x20$LinkDocument;
    static /* synthetic */ Class class$org$z3950$explain$dtd$x20$LinkDocument$Link;

    LinkDocumentHelper() {
        super();
    }

    static /* synthetic */ Class class$(String string) {
        try {
            // A missing class becomes an unchecked NoClassDefFoundError with the
            // ClassNotFoundException as its cause, so callers need no throws clause.
            return Class.forName(string);
        } catch (ClassNotFoundException classNotFoundException) {
            NoClassDefFoundError noClassDefFoundError = new NoClassDefFoundError();
            throw LinkDocumentHelper.rethrow(noClassDefFoundError.initCause(classNotFoundException));
        }
    }

    // Throws the given throwable without having to declare it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable passes through unchanged.
        throw (T) thrown;
    }
}
