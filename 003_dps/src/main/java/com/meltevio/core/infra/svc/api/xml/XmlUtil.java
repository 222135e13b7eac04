/*
 * Compiles the style sheet text into a new JAXP transformer on every call, sets any parameters on
 * it, and writes the result into a returned string or into the caller's writer. All three public
 * entry points go through one private transform, so they fail in the same way.
 */
package com.meltevio.core.infra.svc.api.xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Runs XSL style sheets, given as text, over XML documents given as text.
 */
public class XmlUtil {

	/**
	 * Passes an empty map, so the style sheet's own parameter defaults apply.
	 */
	public static String runXSL(String xml, String xsl) throws TransformerException {
		return runXSL(xml, xsl, Collections.<String, String>emptyMap());
	}

	/**
	 * The result of the style sheet, its parameters set from params.
	 */
	public static String runXSL(String xml, String xsl, Map<String, String> params) throws TransformerException {
		StringWriter out = new StringWriter();
		transform(xml, out, xsl, params);
		return out.toString();
	}

	public static void runXSL(String xml, Writer out, String xsl) throws TransformerException {
		transform(xml, out, xsl, Collections.<String, String>emptyMap());
	}

	private static void transform(String xml, Writer out, String xsl, Map<String, String> params) throws TransformerException {
		// Nothing is cached between calls; a malformed style sheet fails here, before the XML is
		// read.
		Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(xsl)));
		// Each entry becomes a style sheet parameter of that name, and it is set before transform
		// runs.
		params.forEach(transformer::setParameter);
		transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
	}
}
