package com.meltevio.dps.utils;

import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.digitool.common.dnx.DnxDocument;
import com.meltevio.digitool.utils.CSVUtil;
import com.meltevio.dps.backoffice.model.CSVTemplateField;
import com.meltevio.dps.sdk.deposit.IEParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlObject;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * Puts the values of a CSV deposit's rows into the metadata of the SIP, IE, representation or
 * file the row describes. The CSV template maps columns to DC elements and DNX keys; a row's other
 * columns, besides the ones that lay out the deposit, are kept as a source MD of the object.
 */
public class RepositoryUtils {

	/** The columns that lay out the deposit rather than describe an object. */
	private static final List<String> LAYOUT_COLUMNS = new ArrayList<String>(Arrays.asList("Object Type", "File Original Name",
			"File Name", "File Original Path", "File Location", "File Label", "Usage Type", "Preservation Type"));
	static {
		// Runs once at class load. The structural template fields count as layout columns, so they
		// never reach a source MD.
		LAYOUT_COLUMNS.addAll(CSVUtil.CSV_STRUCTURAL_TEMPLATE_FIELDS);
	}

	/**
	 * Writes the row's values of the template fields of this object type into dc (DC targets) and
	 * dnx (DNX targets), each when not null, and removes the columns written from the row.
	 *
	 * @param sourceMd when not null, receives the columns left for the source MD
	 * @return whether columns are left for a source MD
	 */
	public static boolean addPropertiesToDnx(Map<String, String> row, DnxDocument dnx, DublinCore dc, Map<String, String> sourceMd,
			List<CSVTemplateField> fields, String objType) {
		for (CSVTemplateField field : fields) {
			String value = row.get(field.getCsvLabel());
			String target = field.getMdTargetName();
			// Fields of other object levels are skipped. level() lets "REPRESENTATION" match
			// "REP", and case is ignored.
			if (value == null || !level(objType).equalsIgnoreCase(level(field.getObjectType()))) {
				continue;
			}
			// Any target beginning with "dc" goes to dc. A written column is removed, so the loop
			// below does not copy it into the source MD. A field whose document is null stays in
			// the row.
			if (dc != null && target.startsWith("dc")) {
				dc.addElement(target, value);
				row.remove(field.getCsvLabel());
			} else if (dnx != null && target.startsWith("dnx.")) {
				// "dnx.general.status" gives section "general" and key "status". The target needs
				// both parts after "dnx.".
				String[] parts = target.substring(4).split("\\.");
				dnx.updateSectionKey(parts[0], parts[1], value);
				row.remove(field.getCsvLabel());
			}
		}
		boolean left = false;
		// Every column left that is not a layout column counts, whether or not sourceMd is given.
		for (Map.Entry<String, String> column : row.entrySet()) {
			if (!LAYOUT_COLUMNS.contains(column.getKey())) {
				left = true;
				if (sourceMd != null) {
					sourceMd.put(column.getKey(), column.getValue());
				}
			}
		}
		return left;
	}

	/**
	 * Adds the row's columns that are neither mapped (see addPropertiesToDnx) nor layout columns
	 * as a source MD (OTHER:CSV, &lt;csv objectType=".."&gt;&lt;column name=".."&gt;value&lt;/column&gt;..) of
	 * the IE ("ie"), file group or file with that id.
	 */
	public static void addSourceMDFromCSV(Map<String, String> row, String objType, IEParser ie, String id) throws Exception {
		Document csv = DocumentHelper.createDocument(DocumentHelper.createElement("csv").addAttribute("objectType", objType));
		for (Map.Entry<String, String> column : row.entrySet()) {
			if (!LAYOUT_COLUMNS.contains(column.getKey())) {
				csv.getRootElement().addElement("column").addAttribute("name", column.getKey()).setText(column.getValue());
			}
		}
		// The dom4j document is written out and parsed again, because setSourceMd takes an
		// XmlBeans object.
		ie.setSourceMd(id, null, XmlObject.Factory.parse(csv.asXML()), "csv", false, "OTHER:CSV");
	}

	private static String level(String objType) {
		// Only REPRESENTATION is renamed; other values are compared as given.
		return "REPRESENTATION".equalsIgnoreCase(objType) ? "REP" : objType;
	}
}
