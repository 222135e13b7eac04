/*
 * Checks JxlUtil and JxlSheetStructure. A sheet written by JxlUtil reads back through the jxl
 * library with its name, rows and cells intact. isEmptyRow tells a row of empty strings from a
 * filled one. Declared columns are located by header text with case ignored.
 */
package com.meltevio.digitool.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.jupiter.api.Test;

class JxlTest {

	/**
	 * The workbook is written to memory and parsed again, so the assertions see only what jxl can
	 * read back. Only the first sheet is returned.
	 */
	private static Sheet write(String name, List<List<String>> rows) throws Exception {
		byte[] xls = JxlUtil.writeStream(name, rows).toByteArray();
		return Workbook.getWorkbook(new ByteArrayInputStream(xls)).getSheet(0);
	}

	@Test
	void writtenSheetReadsBack() throws Exception {
		Sheet sheet = write("Deposits", Arrays.asList(
				Arrays.asList("Name", "Size"),
				Arrays.asList("scan.tif", "12"),
				Arrays.asList("", "")));
		assertEquals("Deposits", sheet.getName());
		// The count is 3, because the all-empty last row is kept.
		assertEquals(3, sheet.getRows());
		// jxl addresses cells by column and then row, so (0, 1) is the first cell of the second
		// row.
		assertEquals("scan.tif", sheet.getCell(0, 1).getContents());
		assertEquals("12", sheet.getCell(1, 1).getContents());
		assertFalse(JxlUtil.isEmptyRow(sheet.getRow(1)));
		assertTrue(JxlUtil.isEmptyRow(sheet.getRow(2)));
	}

	@Test
	void columnsAreFoundByHeaderIgnoringCase() throws Exception {
		JxlSheetStructure structure = new JxlSheetStructure();
		structure.addColumn("Name");
		// Size is declared with an extra true flag. Name and Checksum are declared without one.
		structure.addColumn("Size", true);
		structure.addColumn("Checksum");
		// The header row differs in case and order from the declaration, and includes Comment,
		// which is not declared.
		Sheet sheet = write("Files", Arrays.asList(Arrays.asList("SIZE", "Comment", "name")));

		Map<String, Integer> expected = new HashMap<String, Integer>();
		expected.put("Size", 0);
		expected.put("Name", 2);
		// Keys keep the declared spelling and map to their column index. Checksum, absent from the
		// sheet, and Comment, never declared, are both left out.
		assertEquals(expected, structure.determineColumnsOrder(sheet));
	}
}
