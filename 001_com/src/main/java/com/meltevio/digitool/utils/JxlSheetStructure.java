/*
 * Describes the expected layout of one spreadsheet sheet as a name, a mandatory flag and an
 * ordered list of columns, and uses it both to write a header row and to read one. Columns are
 * appended through the addColumn overloads, which default to STRING type and non-key columns and
 * create the list on first use. The init methods name a writable sheet and write each column name
 * into row 0 in list order. determineColumnsOrder matches a read sheet's row-0 headers back to
 * these columns.
 */
package com.meltevio.digitool.utils;

import java.util.ArrayList;
import java.util.HashMap;

import jxl.Cell;
import jxl.CellView;
import jxl.Sheet;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class JxlSheetStructure
{
	private String name = null;
	private boolean mandatory = true;
	private ArrayList<JxlColumnStructure> columns = null;
	
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public boolean isMandatory()
	{
		return mandatory;
	}
	public void setMandatory(boolean mandatory)
	{
		this.mandatory = mandatory;
	}
	
	public ArrayList<JxlColumnStructure> getColumns()
	{
		return columns;
	}

	public void setColumns(ArrayList<JxlColumnStructure> columns)
	{
		this.columns = columns;
	}
	
	public void addColumn(String name)
	{
		addColumn(name, false);
	}
	
	public void addColumn(String name, boolean isKeyColumn)
	{
		addColumn(name, JxlColumnStructure.CellType.STRING, isKeyColumn);
	}
	
	public void addColumn(String name, JxlColumnStructure.CellType type)
	{
		addColumn(name, type, false);
	}
	
	public void addColumn(String name, JxlColumnStructure.CellType type, boolean isKeyColumn)
	{
		if (columns == null)
		{
			columns = new ArrayList<JxlColumnStructure>();
		}
		
		JxlColumnStructure column = new JxlColumnStructure();
		
		column.setName(name);
		column.setType(type);
		column.setKeyColumn(isKeyColumn);
		
		columns.add(column);
	}
	
	/**
	 * Same as initSheet, but each header column's view is also set to auto size after its label is
	 * written.
	 */
	public void initSheetWithAutoSize(WritableSheet sheet) throws RowsExceededException, WriteException
	{
		sheet.setName(name);
		
		for (int i=0; i<columns.size(); i++)
		{
			Label label = new Label(i, 0, columns.get(i).getName());
			sheet.addCell(label);
			CellView cv = sheet.getColumnView(i);
			cv.setAutosize(true);
			sheet.setColumnView(i, cv);
		}
	}
	
	/**
	 * Columns must have been added or set before this call, because the list is created only by
	 * addColumn.
	 */
	public void initSheet(WritableSheet sheet) throws RowsExceededException, WriteException
	{
		sheet.setName(name);
		
		for (int i=0; i<columns.size(); i++)
		{
			Label label = new Label(i, 0, columns.get(i).getName());
			sheet.addCell(label);
		}
		
	}
	
	/**
	 * Matches case-insensitively and returns the spelling defined in this structure, so the map
	 * keys do not depend on how the sheet's header is written; returns null when no column
	 * matches.
	 */
	private String getOriginalColumnName(String name)
	{
		for (int i=0; i<columns.size(); i++)
		{
			if (name.equalsIgnoreCase(columns.get(i).getName()))
			{
				return columns.get(i).getName();
			}
		}
		
		return null;
	}
	
	public HashMap<String, Integer> determineColumnsOrder(Sheet jxlSheet)
	{
		HashMap<String, Integer> columnsOrder = new HashMap<String, Integer>();
		
		Cell[] cells = jxlSheet.getRow(0);
		
		// A sheet without a first row yields an empty map.
		if (cells == null)
		{
			return columnsOrder;
		}
		
		// Headers that match no defined column are skipped. With defined column Title and header
		// cells id and TITLE, the result is {Title=1}. If two headers match the same column, the
		// later index replaces the earlier one.
		for (int i=0; i<cells.length; i++)
		{
			String name = cells[i].getContents();
			
			String structName = getOriginalColumnName(name);
			if (structName != null)				
			{
				columnsOrder.put(structName, new Integer(i));				
			}
		}
		
		return columnsOrder;
	}
}
