package com.meltevio.dps.sdk.deposit;

import com.meltevio.core.sdk.parser.IEParserException;

import gov.loc.mets.MetsDocument;

import org.apache.xmlbeans.XmlException;

/**
 * Both methods return an IEParserImpl.
 */
public class IEParserFactory {

	/**
	 * A parser over a new METS document holding only the mets root.
	 */
	public static IEParser create() {
		MetsDocument mets = MetsDocument.Factory.newInstance();
		mets.addNewMets();
		return new IEParserImpl(mets);
	}

	/**
	 * Malformed XML is rethrown as IEParserException.
	 */
	public static IEParser parse(String metsXml) throws IEParserException {
		try {
			return new IEParserImpl(MetsDocument.Factory.parse(metsXml));
		} catch (XmlException e) {
			throw new IEParserException(e);
		}
	}
}
