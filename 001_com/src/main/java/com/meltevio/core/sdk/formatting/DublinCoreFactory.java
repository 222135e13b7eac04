package com.meltevio.core.sdk.formatting;

import com.meltevio.core.infra.svc.api.utils.DublinCoreDefinition;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;

public class DublinCoreFactory {

	private static final DublinCoreFactory INSTANCE = new DublinCoreFactory();

	public static DublinCoreFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * An empty dc:record declaring the dc, dcterms and xsi namespaces.
	 */
	public DublinCore createDocument() {
		Document document = DocumentHelper.createDocument();
		Element record = document.addElement(DublinCore.RECORD_NODE_NAME);
		// A prefix already bound on the record is skipped, so each namespace is declared once
		// however the map lists it.
		for (Namespace ns : DublinCoreDefinition.getNameSpaceMap().values()) {
			if (record.getNamespaceForPrefix(ns.getPrefix()) == null) {
				record.add(ns);
			}
		}
		return new DublinCore(document);
	}

	/**
	 * Parses one record; its root element is taken as the record.
	 */
	public DublinCore createDocument(String xml) throws DocumentException {
		// The parsed document is used as it is; no namespace declarations are added.
		return new DublinCore(DocumentHelper.parseText(xml));
	}
}
