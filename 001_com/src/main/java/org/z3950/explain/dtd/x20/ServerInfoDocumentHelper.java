/*
 * Loads a class by name and reports a missing class through an unchecked NoClassDefFoundError that
 * keeps the cause.
 */
package org.z3950.explain.dtd.x20;

/**
 * A utility class
 */
class ServerInfoDocumentHelper {
    static Class serverInfoDocumentClass;
    static Class serverInfoClass;

    ServerInfoDocumentHelper() {
        super();
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classNotFoundException) {
            // initCause hands back a Throwable, so rethrow throws it without a throws clause on
            // classForName.
            throw ServerInfoDocumentHelper.rethrow(new NoClassDefFoundError().initCause(classNotFoundException));
        }
    }

    // Throws the given throwable without having to declare it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
