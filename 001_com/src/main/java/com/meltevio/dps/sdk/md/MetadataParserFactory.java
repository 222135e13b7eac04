/*
 * Builds a MetadataParser over a METS document. The document is either a new one with an empty
 * root mets element added, or one parsed from a file or an XML string. Every path ends in
 * parse(MetsDocument), which wraps the document in a MetadataParserImpl.
 */
package com.meltevio.dps.sdk.md;

import gov.loc.mets.MetsDocument;

import java.io.File;

import org.apache.xmlbeans.XmlException;

public class MetadataParserFactory {

	public final static MetadataParser create() throws Exception {
		MetsDocument mets = MetsDocument.Factory.newInstance();
		mets.addNewMets();
		return parse(mets);
	}
	
	public final static MetadataParser parse (File metsXmlFile) throws Exception {
		MetsDocument mets = MetsDocument.Factory.parse(metsXmlFile);
		return parse (mets);		
	}
	
	public final static MetadataParser parse (String metsXml) throws XmlException {
		MetsDocument mets = MetsDocument.Factory.parse(metsXml);
		return parse(mets);
	}
	
	public final static MetadataParser parse (MetsDocument mets) {
		return new MetadataParserImpl (mets);
	}
}
