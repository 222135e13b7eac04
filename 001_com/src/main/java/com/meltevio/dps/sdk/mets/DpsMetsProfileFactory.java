/*
 * Creates a DpsMetsProfile over a METS document. The document is either a new one with a root mets
 * element added, or one parsed from a file or an XML string. Parse errors surface as XmlException,
 * and file read errors as IOException.
 */
package com.meltevio.dps.sdk.mets;

import gov.loc.mets.MetsDocument;

import java.io.File;
import java.io.IOException;

import org.apache.xmlbeans.XmlException;

public class DpsMetsProfileFactory {

    public final static DpsMetsProfile newInstance() {
	    MetsDocument mets = MetsDocument.Factory.newInstance();
	    mets.addNewMets();
	    return new DpsMetsProfile(mets);
    }

    public final static DpsMetsProfile parse(File metsXmlFile) throws XmlException, IOException {
	    MetsDocument mets = MetsDocument.Factory.parse(metsXmlFile);
	    return new DpsMetsProfile(mets);
    }

    public final static DpsMetsProfile parse(String metsXml) throws XmlException {
	    MetsDocument mets = MetsDocument.Factory.parse(metsXml);
	    return new DpsMetsProfile(mets);
    }

}
