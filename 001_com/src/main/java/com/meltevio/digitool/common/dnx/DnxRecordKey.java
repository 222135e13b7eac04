/*
 * Wraps one key element and exposes its id attribute and text, which mergeDnxDocument copies into
 * another record.
 */
package com.meltevio.digitool.common.dnx;

import org.dom4j.Element;

/**
 * One key of a DNX record.
 */
public class DnxRecordKey {

	private final Element element;

	DnxRecordKey(Element element) {
		this.element = element;
	}

	public String getId() {
		return element.attributeValue("id");
	}

	public String getValue() {
		return element.getText();
	}
}
