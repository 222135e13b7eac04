package com.meltevio.core.sdk.formatting;

import com.meltevio.core.infra.svc.api.utils.DublinCoreDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.XPath;

public class DublinCoreUtility {

	/**
	 * Splits a DC file into its records: every dc:record element, or, when there is none, every
	 * record element in no namespace. A file holding a single record (dc.xml) gives one record, a
	 * dcs.xml gives one per record. Each record becomes its own document and keeps the namespace
	 * declarations of its ancestors.
	 */
	@SuppressWarnings("unchecked")
	public static List<DublinCore> getDublinCores(String xml) throws DocumentException {
		Document document = DocumentHelper.parseText(xml);
		// The namespace under key 10 of the map supplies the URI for the "dc" prefix of the query
		// below.
		Namespace dc = DublinCoreDefinition.getNameSpaceMap().get(10);
		XPath xpath = document.createXPath("//dc:" + DublinCore.RECORD_NODE_NAME.getName());
		// The prefix is bound here, so the query matches by URI whatever prefix the file itself
		// uses.
		xpath.setNamespaceURIs(Collections.singletonMap("dc", dc.getURI()));
		List<Element> records = xpath.selectNodes(document);
		// Only when no namespaced record exists are plain record elements taken; a file never
		// yields both kinds.
		if (records.isEmpty()) {
			records = document.selectNodes("//" + DublinCore.RECORD_NODE_NAME.getName());
		}
		List<DublinCore> result = new ArrayList<DublinCore>();
		for (Element record : records) {
			// The copy has no parent, so it can become the root of a document of its own.
			Element copy = record.createCopy();
			// Walking upward, the nearest declaration of a prefix wins, because a prefix already
			// bound on the copy is skipped. The default namespace (empty prefix) is never carried
			// over.
			for (Element parent = record.getParent(); parent != null; parent = parent.getParent()) {
				for (Object ns : parent.declaredNamespaces()) {
					String prefix = ((Namespace) ns).getPrefix();
					if (prefix.length() > 0 && copy.getNamespaceForPrefix(prefix) == null) {
						copy.add((Namespace) ns);
					}
				}
			}
			result.add(new DublinCore(DocumentHelper.createDocument(copy)));
		}
		return result;
	}
}
