package com.meltevio.core.infra.svc.api.tools;

/**
 * One line of an advanced repository search. A line is either a logical operator or a condition
 * (a field compared with a value). The lines are listed in order; a line indented deeper than the
 * line before it belongs to that line's group, and a line's operator joins it to the line before it
 * at its level.
 */
public class WhereClauser {

	public enum LogicalOperator {
		AND
	}

	public enum XType {
		EQUAL("=");

		private final String operator;

		XType(String operator) {
			this.operator = operator;
		}

		/**
		 * The comparison as a query text writes it, for example "=".
		 */
		public String getOperator() {
			return operator;
		}
	}

	private LogicalOperator logicalOperator;

	/**
	 * The nesting depth. For example lines at depths 0, 1, 1: the second and third belong to the
	 * first line's group.
	 */
	private int indentation;

	private String field;

	private XType xType;

	private String value;

	public LogicalOperator getLogicalOperator() {
		return logicalOperator;
	}

	public void setLogicalOperator(LogicalOperator logicalOperator) {
		this.logicalOperator = logicalOperator;
	}

	public int getIndentation() {
		return indentation;
	}

	public void setIndentation(int indentation) {
		this.indentation = indentation;
	}

	/**
	 * The searched field, for example "IE.dc.identifier", or null on an operator line.
	 */
	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public XType getXType() {
		return xType;
	}

	public void setXType(XType xType) {
		this.xType = xType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
