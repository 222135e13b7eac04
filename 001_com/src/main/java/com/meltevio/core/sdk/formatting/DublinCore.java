package com.meltevio.core.sdk.formatting;

import com.meltevio.core.infra.svc.api.utils.DublinCoreDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.XPath;

/**
 * One Dublin Core record over dom4j: a record element (dc:record) whose children are dc, dcterms
 * or registry elements. XPath expressions are evaluated from the record element (from each
 * dc:record of a file that wraps several), with the prefixes
 * dc, dcterms, xsi and rosetta bound to their namespaces whatever prefixes the document itself
 * declares; other prefixes declared on the record also work.
 */
public class DublinCore {

	public static final QName RECORD_NODE_NAME = QName.get("record", DublinCoreDefinition.getNameSpaceMap().get(10));

	private static final Map<String, Namespace> NAMESPACES = new HashMap<String, Namespace>();
	static {
		// Prefix to namespace: dc, dcterms and xsi from the code map, plus rosetta; in select
		// these bindings win over the document's own.
		for (Namespace ns : DublinCoreDefinition.getNameSpaceMap().values()) {
			NAMESPACES.put(ns.getPrefix(), ns);
		}
		NAMESPACES.put(DublinCoreDefinition.rosettaNamespace.getPrefix(), DublinCoreDefinition.rosettaNamespace);
	}

	private final Document document;

	/**
	 * The document must have a root element, since most methods work on it directly.
	 */
	DublinCore(Document document) {
		this.document = document;
	}

	public String getDcValue(String localName) {
		return getXMLPathValue("dc:" + localName);
	}

	public String getDctermsValue(String localName) {
		return getXMLPathValue("dcterms:" + localName);
	}

	public String getValue(String xpath) {
		return getXMLPathValue(xpath);
	}

	public String getTitle() {
		return getDcValue("title");
	}

	/**
	 * Appends an element named by a prefixed name such as "dcterms:alternative"; a name without a
	 * prefix is a dc element.
	 */
	public void addElement(String qualifiedName, String value) {
		int colon = qualifiedName.indexOf(':');
		String prefix = colon < 0 ? "" : qualifiedName.substring(0, colon);
		// A known prefix maps to its fixed namespace and no prefix means dc; any other prefix uses
		// the record's own declaration, and an undeclared one gives null, so the element gets no
		// namespace.
		Namespace ns = NAMESPACES.containsKey(prefix) ? NAMESPACES.get(prefix) : colon < 0 ? NAMESPACES.get("dc") : root().getNamespaceForPrefix(prefix);
		// Without a colon, colon + 1 is 0 and the whole name is the local name: "alternative"
		// becomes dc:alternative.
		add(ns, qualifiedName.substring(colon + 1), value);
	}

	/**
	 * Appends an element in the namespace of code nsCode: 10 dc, 20 dcterms, 50 registry.
	 */
	public void addElement(int nsCode, String element, String value) {
		// An unknown code gives a null namespace, and the element is added without one.
		add(namespace(nsCode), element, value);
	}

	/**
	 * As addElement(nsCode, element, value), with an xsi:type attribute; a type without a prefix,
	 * such as "URI", is taken as a dcterms type ("dcterms:URI").
	 */
	public void addElement(int nsCode, String element, String xsiType, String value) {
		Element el = add(namespace(nsCode), element, value);
		// Both are declared so that the xsi:type attribute and a dcterms prefix in its value
		// resolve in the written XML.
		addNamespace(NAMESPACES.get("xsi"));
		addNamespace(NAMESPACES.get("dcterms"));
		// "URI" is written as "dcterms:URI"; a prefixed type such as "xsd:date" stays as given.
		el.addAttribute(QName.get("type", NAMESPACES.get("xsi")), xsiType.indexOf(':') < 0 ? "dcterms:" + xsiType : xsiType);
	}

	/**
	 * Declares the namespace on the record unless its prefix is already bound there.
	 */
	public void addNamespace(Namespace namespace) {
		// Only the prefix is checked: a prefix already bound to another URI keeps that binding.
		if (root().getNamespaceForPrefix(namespace.getPrefix()) == null) {
			root().add(namespace);
		}
	}

	public String toXml() {
		return document.asXML();
	}

	/**
	 * The text of every node the expression selects, or null when it selects none (or is null).
	 */
	public List<String> getXMLPathValues(String xpath) {
		if (xpath == null) {
			return null;
		}
		List<String> values = new ArrayList<String>();
		for (Node node : select(xpath)) {
			values.add(node.getText());
		}
		// Null rather than an empty list when nothing matches.
		return values.isEmpty() ? null : values;
	}

	public String getXMLPathValue(String xpath) {
		List<String> values = getXMLPathValues(xpath);
		// The first match of the first record that has one.
		return values == null ? null : values.get(0);
	}

	/**
	 * Removes every node the expression selects.
	 */
	public void removeElemet(String xpath) {
		for (Node node : select(xpath)) {
			node.detach();
		}
	}

	public DublinCore copyDC() {
		// A deep copy of the document, so changes to the copy leave this record as it is.
		return new DublinCore((Document) document.clone());
	}

	/**
	 * The qualified names of the record's elements, in document order, e.g. "dc:title".
	 */
	public List<String> getElementsXpaths() {
		List<String> names = new ArrayList<String>();
		// Only the direct children of the root element, not deeper descendants.
		for (Object el : root().elements()) {
			names.add(((Element) el).getQualifiedName());
		}
		return names;
	}

	private Element root() {
		return document.getRootElement();
	}

	private Namespace namespace(int nsCode) {
		return nsCode == 50 ? DublinCoreDefinition.rosettaNamespace : DublinCoreDefinition.getNameSpaceMap().get(nsCode);
	}

	private Element add(Namespace ns, String name, String value) {
		// Only prefixed namespaces are declared on the record; a null namespace declares nothing.
		if (ns != null && ns.getPrefix().length() > 0) {
			addNamespace(ns);
		}
		Element el = root().addElement(QName.get(name, ns));
		if (value != null) {
			el.setText(value);
		}
		return el;
	}

	@SuppressWarnings("unchecked")
	private List<Node> select(String xpath) {
		// The record's own prefixes go in first, so the fixed bindings put in next replace any
		// prefix they share.
		Map<String, String> uris = new HashMap<String, String>();
		for (Object ns : root().declaredNamespaces()) {
			uris.put(((Namespace) ns).getPrefix(), ((Namespace) ns).getURI());
		}
		for (Namespace ns : NAMESPACES.values()) {
			uris.put(ns.getPrefix(), ns.getURI());
		}
		XPath xp = document.createXPath(xpath);
		xp.setNamespaceURIs(uris);
		// Finds every dc:record anywhere in the document, the root included when it is one.
		XPath recordPath = document.createXPath("//dc:" + RECORD_NODE_NAME.getName());
		recordPath.setNamespaceURIs(uris);
		List<?> records = recordPath.selectNodes(document);
		List<Node> nodes = new ArrayList<Node>();
		// A document without any dc:record is searched from its root element.
		for (Object record : records.isEmpty() ? List.of(root()) : records) {
			// A relative expression such as dc:title applies to each record's children; the
			// matches of all records are joined in record order.
			nodes.addAll(xp.selectNodes(record));
		}
		return nodes;
	}
}
