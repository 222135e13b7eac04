package org.openarchives.oai.x20.oaiIdentifier;

class OaiIdentifierTypeHelper {
    /**
     * Class cache left null until first use; reads and writes are not synchronized.
     */
    static Class oaiIdentifierTypeClass;

    /** Loads a class by name, turning a missing class into a NoClassDefFoundError. */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            // Keeps the ClassNotFoundException as cause so the failing name stays visible.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }
}
