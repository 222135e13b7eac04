package com.meltevio.dps;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for the Java content interface and Java element interface
 * generated in the com.meltevio.dps package.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * It holds no factory methods, but JAXB needs this registry to find the package's types.
     */
    public ObjectFactory() {
    }

}
