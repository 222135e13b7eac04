package com.meltevio.digitool.utils;

/**
 * Describes one column of a spreadsheet sheet: its header name, cell type and whether it is a key
 * column.
 */
public class JxlColumnStructure
{
	public enum CellType { STRING }

	private String name = null;
	/**
	 * A new column is an unnamed, non-key STRING column until the setters change it.
	 */
	private CellType type = CellType.STRING;
	private boolean keyColumn = false;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setType(CellType type)
	{
		this.type = type;
	}

	public void setKeyColumn(boolean keyColumn)
	{
		this.keyColumn = keyColumn;
	}
}
