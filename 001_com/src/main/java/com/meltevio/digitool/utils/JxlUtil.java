/*
 * Helpers for jxl spreadsheets: one builds a single-sheet workbook in memory from rows of strings,
 * and the other tests whether a row read from a sheet holds any content.
 */
package com.meltevio.digitool.utils;

import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.sdk.strings.StringUtils;

import java.io.ByteArrayOutputStream;
import java.util.List;

import jxl.Cell;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class JxlUtil
{
	private static final ExLogger log = ExLogger.getExLogger(JxlUtil.class);
	
	public static ByteArrayOutputStream writeStream(String sheetName, List<List<String>> rows) throws Exception
	{
		ByteArrayOutputStream jxlstream = new ByteArrayOutputStream();
		WritableWorkbook workbook = Workbook.createWorkbook(jxlstream);
		WritableSheet sheet = workbook.createSheet(sheetName, 0);
		// Each inner list becomes one row, starting at row 0, with its strings filling columns
		// from 0 as text labels; rows may differ in length.
		int rowNumber=0;
		for (List<String> columns : rows)  {
			int columnNumber=0;
			for (String column : columns) {
				Label label = new Label(columnNumber++,rowNumber,column);
				sheet.addCell(label);
			}
			rowNumber++;
		}
		// The workbook is written and closed before the byte stream is returned to the caller.
		workbook.write();
		workbook.close();
		return jxlstream;		
	}

	/**
	 * A row counts as empty when it is null, has no cells, or every cell's contents are empty as
	 * judged by StringUtils.isEmptyString; the first non-empty cell ends the scan.
	 */
	public static boolean isEmptyRow(Cell[] cells)
	{
		if (cells == null)
		{
			return true;
		}
		
		if (cells.length == 0)
		{
			return true;
		}
		
		for (Cell cell : cells)
		{
			String content = cell.getContents();
			if (!StringUtils.isEmptyString(content))
			{
				return false;
			}
		}
		
		return true;
	}
}
