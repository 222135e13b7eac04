package org.z3950.explain.dtd.x20;

/**
 * A utility class
 */
class SetDocumentHelper {
    /**
     * Null until assigned; nothing in this class assigns them.
     */
    static /* synthetic */ Class class$org$z3950$explain$dtd$x20$SetDocument;
    static /* synthetic */ Class class$org$z3950$explain$dtd$x20$SetDocument$Set;

    SetDocumentHelper() {
        super();
    }

    static /* synthetic */ Class class$(String string) {
        // A missing class becomes an unchecked NoClassDefFoundError with the
        // ClassNotFoundException as its cause, so callers need no throws clause.
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException classNotFoundException) {
            NoClassDefFoundError noClassDefFoundError = new NoClassDefFoundError();
            throw SetDocumentHelper.rethrow(noClassDefFoundError.initCause(classNotFoundException));
        }
    }

    // Throws the given throwable without having to declare it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable passes through unchanged.
        throw (T) thrown;
    }
}
