package com.meltevio.digitool.utils;

import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.digitool.exceptions.DepositProcessingException;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes CSV files (UTF-8, comma separated, RFC 4180 quoting: a quoted cell may hold
 * commas, line breaks and doubled quotes).
 */
public class CSVUtil {

	/**
	 * The structural columns of a CSV deposit: the parent IE's object identifier type and value, and
	 * the row's own IE id that children refer to.
	 */
	public static final List<String> CSV_STRUCTURAL_TEMPLATE_FIELDS = Collections.unmodifiableList(Arrays.asList(
			"Parent Object Identifier Type", "Parent Object Identifier Value", "CSV IE Relationship Identifier"));

	/**
	 * The rows of the file, each an array of its cells; empty lines are left out.
	 *
	 * @param skipHeader leave out the first row (the column labels)
	 * @throws DepositProcessingException when a quoted cell is not closed
	 */
	public static List<String[]> readFile(File file, boolean skipHeader) throws IOException, DepositProcessingException {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// Otherwise a leading byte order mark would become part of the first cell, usually the
		// first header label.
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}
		List<String[]> rows = new ArrayList<String[]>();
		List<String> row = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		boolean lineEmpty = true;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c != '"') {
					cell.append(c);
				} else if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
					cell.append('"');
					i++;
				} else {
					// A closing quote only ends quoting. Characters before the next comma join the
					// same cell, so "ab"c reads as abc.
					quoted = false;
				}
			} else if (c == '"') {
				// A quote opens quoting anywhere in a cell. Because the line counts as non-empty,
				// a line holding only "" yields a row with one empty cell.
				quoted = true;
				lineEmpty = false;
			} else if (c == ',') {
				row.add(cell.toString());
				cell.setLength(0);
				lineEmpty = false;
			} else if (c == '\n' || c == '\r') {
				// CRLF counts as one line end; a lone CR or LF also ends a line.
				if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
					i++;
				}
				// A line with no characters adds no row. A line of only commas or spaces does,
				// with empty or blank cells.
				if (!lineEmpty) {
					row.add(cell.toString());
					rows.add(row.toArray(new String[0]));
				}
				row.clear();
				cell.setLength(0);
				lineEmpty = true;
			} else {
				cell.append(c);
				lineEmpty = false;
			}
		}
		// Otherwise an unclosed quote would have swallowed the rest of the file into one cell.
		if (quoted) {
			throw new DepositProcessingException(DescriptorConstants.DP_ErrorParsingDescriptiveCsv, file.getName());
		}
		// The last line may lack a line break.
		if (!lineEmpty) {
			row.add(cell.toString());
			rows.add(row.toArray(new String[0]));
		}
		// subList is a view backed by rows, not a copy.
		return skipHeader && !rows.isEmpty() ? rows.subList(1, rows.size()) : rows;
	}

	/**
	 * The row's non-blank cells by their column labels (both trimmed); a changeable map.
	 */
	public static Map<String, String> convertRowToMap(String[] row, String[] labels) {
		Map<String, String> map = new HashMap<String, String>();
		// Cells beyond the labels, and labels beyond the cells, are ignored. A label repeated
		// after trimming keeps the later column's value.
		for (int i = 0; i < row.length && i < labels.length; i++) {
			if (row[i] != null && row[i].trim().length() > 0) {
				map.put(labels[i].trim(), row[i].trim());
			}
		}
		return map;
	}

	/**
	 * Writes the rows, quoting the cells that hold a comma, a quote or a line break; a null cell is
	 * written empty.
	 *
	 * @param append add the rows at the end of an existing file instead of replacing it
	 */
	public static void writeFile(String path, List<String[]> rows, boolean append) throws IOException {
		// CREATE makes the file when missing in either mode. Without append, existing content is
		// truncated.
		try (Writer out = Files.newBufferedWriter(Paths.get(path), StandardCharsets.UTF_8, StandardOpenOption.CREATE,
				append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)) {
			for (String[] row : rows) {
				for (int i = 0; i < row.length; i++) {
					String cell = row[i] == null ? "" : row[i];
					// (?s) lets . match line breaks, since matches must cover the whole cell.
					// Example: a,b becomes "a,b", and say "hi" becomes "say ""hi""". Leading and
					// trailing spaces alone cause no quoting.
					if (cell.matches("(?s).*[,\"\r\n].*")) {
						cell = "\"" + cell.replace("\"", "\"\"") + "\"";
					}
					out.write(i == 0 ? cell : "," + cell);
				}
				// Rows end in CRLF, which readFile reads back as a single line end.
				out.write("\r\n");
			}
		}
	}
}
