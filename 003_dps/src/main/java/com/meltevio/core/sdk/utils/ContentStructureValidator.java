package com.meltevio.core.sdk.utils;

import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.core.sdk.formatting.DublinCoreUtility;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;

/**
 * Checks the content structure files a producer deposits: a DC structure file (dcs.xml) and the
 * METS file of an intellectual entity.
 */
public class ContentStructureValidator {

	private static final ExLogger log = ExLogger.getExLogger(ContentStructureValidator.class);

	private static final List<String> METS_NAMESPACES = Arrays.asList("http://www.loc.gov/METS/",
			"http://www.zenlatro.com/xsd/dps/rosettaMets");

	private static final String XLINK = "http://www.w3.org/1999/xlink";

	/**
	 * Whether the file is a DC structure file: XML holding at least one DC record, each naming its
	 * stream in dc:identifier.
	 */
	public static boolean validateDcsXML(File file) {
		try {
			List<DublinCore> records = DublinCoreUtility.getDublinCores(FileUtil.getContents(file, "UTF-8"));
			for (DublinCore record : records) {
				if (record.getDcValue("identifier") == null) {
					return false;
				}
			}
			// A file with no DC record fails, even though no record lacks an identifier.
			return !records.isEmpty();
		} catch (Exception e) {
			// Any read or parse error is logged and taken as not a DC structure file.
			log.warn("Not a DC structure file: " + file + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Whether the file is a METS document (root mets in the METS namespace or the product's METS
	 * namespace); false for other XML.
	 *
	 * @throws Exception when the file is not well-formed XML, or a METS document lacks a structMap,
	 *                   a file id or an FLocat href
	 */
	public static boolean validateMetsXML(File file) throws Exception {
		// Input that is not well-formed XML throws here, from the reader.
		Document document = new SAXReader().read(file);
		Element mets = document.getRootElement();
		// Other XML returns false instead of throwing, unlike a METS file with missing parts.
		if (!"mets".equals(mets.getName()) || !METS_NAMESPACES.contains(mets.getNamespaceURI())) {
			return false;
		}
		if (mets.element("structMap") == null) {
			throw new Exception("the METS file " + file.getName() + " has no structMap");
		}
		// local-name() matches fileSec and file in either METS namespace, file at any depth below
		// fileSec.
		for (Object node : mets.selectNodes("*[local-name()='fileSec']//*[local-name()='file']")) {
			Element fileEl = (Element) node;
			if (fileEl.attributeValue("ID") == null) {
				throw new Exception("a file of " + file.getName() + " has no ID");
			}
			// Only direct FLocat children are checked; a file without any FLocat passes.
			for (Object flocat : fileEl.elements("FLocat")) {
				// The href must be in the XLink namespace; a plain href attribute does not count.
				if (((Element) flocat).attribute(QName.get("href", XLINK)) == null) {
					throw new Exception("an FLocat of file " + fileEl.attributeValue("ID") + " has no xlink:href");
				}
			}
		}
		return true;
	}
}
