package com.meltevio.core.sdk.shared;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * One file of a SIP as the deposit service lists it: its name, its path relative to the SIP
 * directory and its size in bytes. Bound by JAXB through its fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FileData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String path;
	/**
	 * In bytes.
	 */
	private long size;

	/**
	 * JAXB creates the object through this constructor and then sets the fields.
	 */
	public FileData() {
	}

	public FileData(String name, String path, long size) {
		this.name = name;
		this.path = path;
		this.size = size;
	}
}
