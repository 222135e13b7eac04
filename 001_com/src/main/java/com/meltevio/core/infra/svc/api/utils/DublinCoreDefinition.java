package com.meltevio.core.infra.svc.api.utils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Namespace;

/**
 * Namespaces of Dublin Core records. The map is keyed by the codes DublinCore.addElement takes:
 * 10 dc, 20 dcterms, 30 xsi. Code 50 is the registry namespace, which the map leaves out and which
 * is declared only on records that carry registry fields.
 */
public class DublinCoreDefinition {

	public static final Namespace rosettaNamespace = Namespace.get("rosetta", "http://www.zenlatro.com/xsd/dps/registry");

	/**
	 * A LinkedHashMap, so iteration follows the codes in insertion order: 10, 20, 30.
	 */
	private static final Map<Integer, Namespace> NAMESPACES = new LinkedHashMap<Integer, Namespace>();
	static {
		NAMESPACES.put(10, Namespace.get("dc", "http://purl.org/dc/elements/1.1/"));
		NAMESPACES.put(20, Namespace.get("dcterms", "http://purl.org/dc/terms/"));
		NAMESPACES.put(30, Namespace.get("xsi", "http://www.w3.org/2001/XMLSchema-instance"));
	}

	public static Map<Integer, Namespace> getNameSpaceMap() {
		// A read-only view, so callers cannot add to or change the static map.
		return Collections.unmodifiableMap(NAMESPACES);
	}
}
