/*
 * Builds DnxDocument instances through one shared instance: either an empty dnx root in the DNX
 * namespace, or a document parsed from XML text.
 */
package com.meltevio.digitool.common.dnx;

import com.meltevio.core.sdk.parser.IEParserException;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.QName;

public class DnxDocumentFactory {

	private static final DnxDocumentFactory INSTANCE = new DnxDocumentFactory();

	public static DnxDocumentFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * An empty dnx root, with no sections.
	 */
	public DnxDocument createDnxDocument() {
		return new DnxDocument(DocumentHelper.createDocument(DocumentHelper.createElement(QName.get("dnx", DnxDocument.NAMESPACE))));
	}

	public DnxDocument parse(String xml) throws IEParserException {
		try {
			return new DnxDocument(DocumentHelper.parseText(xml));
		} catch (DocumentException e) {
			// The dom4j parse failure is wrapped, so callers handle only IEParserException.
			throw new IEParserException(e);
		}
	}
}
