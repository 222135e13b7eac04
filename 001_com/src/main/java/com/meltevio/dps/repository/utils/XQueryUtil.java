package com.meltevio.dps.repository.utils;

import com.meltevio.core.infra.svc.api.tools.WhereClauser;
import com.meltevio.core.infra.svc.api.tools.WhereClauser.LogicalOperator;
import com.meltevio.core.infra.svc.api.tools.WhereClauser.XType;
import com.meltevio.core.repository.tools.CreateXQueryUtil.ListType;
import com.meltevio.digitool.repository.api.xmlbeans.ObjectType;
import com.meltevio.digitool.repository.api.xmlbeans.XPopulateElements;
import com.meltevio.digitool.repository.api.xmlbeans.XQueriesDocument;

import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Builds repository queries. Each list of condition lines becomes one x_query: an XPath expression
 * over an object's Dublin Core record (prefixes dc, dcterms and xsi) that is true when the record
 * matches, for example {@code (/dc:record/dc:identifier[@xsi:type='dcterms:URI'] = 'abc')}.
 */
public class XQueryUtil {

	/**
	 * A condition line. The field names the list, the record's element and optionally the element's
	 * xsi:type: "IE.dc.identifier" or "IE.dc.identifier.dcterms.URI". The language and institution
	 * choose the search index of the repository, not the query text, which is why they are not in it.
	 */
	public static WhereClauser getNewWhereClauser(String field, int indentation, XType xType, String value,
			LogicalOperator logicalOperator, String language, String institution) {
		WhereClauser line = new WhereClauser();
		line.setField(field);
		line.setIndentation(indentation);
		line.setXType(xType);
		line.setValue(value);
		line.setLogicalOperator(logicalOperator);
		return line;
	}

	/**
	 * The query over objects of objectType; the lines of each list start at the given indentation.
	 */
	public static XQueriesDocument createAdvancedQuery(ObjectType.Enum objectType, Map<ListType, List<WhereClauser>> lists,
			XPopulateElements.Enum populate, int indentation) {
		XQueriesDocument doc = XQueriesDocument.Factory.newInstance();
		XQueriesDocument.XQueries queries = doc.addNewXQueries();
		queries.setObjectType(objectType);
		queries.setPopulate(populate);
		// Each list becomes one x_query, in the map's iteration order; the list keys are never
		// written into the query text.
		for (List<WhereClauser> lines : lists.values()) {
			queries.addXQuery(group(lines.listIterator(), indentation));
		}
		return doc;
	}

	// The lines from the iterator's position on that are indented at least as deep as indentation;
	// an operator line opens a parenthesised group of the deeper lines after it.
	private static String group(ListIterator<WhereClauser> lines, int indentation) {
		StringBuilder query = new StringBuilder();
		while (lines.hasNext()) {
			WhereClauser line = lines.next();
			if (line.getIndentation() < indentation) {
				// Steps back so the enclosing call sees this shallower line again and joins it
				// with its own operator.
				lines.previous();
				break;
			}
			if (query.length() > 0) {
				// The first line of a group takes no operator, and a line with a null operator is
				// joined with "and"; lines A, then B with OR, give "A or B".
				query.append(line.getLogicalOperator() == null ? " and " : " " + line.getLogicalOperator().name().toLowerCase() + " ");
			}
			// A line without a field opens a group of the following lines indented deeper than
			// itself; an operator line at indentation 1 collects lines at 2 or more.
			query.append(line.getField() == null ? "(" + group(lines, line.getIndentation() + 1) + ")" : condition(line));
		}
		return query.toString();
	}

	private static String condition(WhereClauser line) {
		// parts[0] is the list name and is not used in the path. With limit 5,
		// "IE.dc.identifier.dcterms.URI" splits into five parts and gets an xsi:type predicate;
		// "IE.dc.identifier" gets none.
		String[] parts = line.getField().split("\\.", 5);
		String path = "/dc:record/" + parts[1] + ":" + parts[2];
		if (parts.length == 5) {
			path += "[@xsi:type=" + literal(parts[3] + ":" + parts[4]) + "]";
		}
		return path + " " + line.getXType().getOperator() + " " + literal(line.getValue());
	}

	// An XPath string literal; a value holding an apostrophe is joined with concat().
	private static String literal(String value) {
		// A value without an apostrophe is just quoted. O'Brien becomes concat('O', "'", 'Brien'),
		// because an XPath literal cannot escape its own quote.
		return value.indexOf('\'') < 0 ? "'" + value + "'" : "concat('" + value.replace("'", "', \"'\", '") + "')";
	}
}
