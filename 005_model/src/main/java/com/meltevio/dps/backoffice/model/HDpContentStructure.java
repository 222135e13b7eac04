package com.meltevio.dps.backoffice.model;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToMany;

/**
 * How deposited content is laid out, named by the converter that turns it into a SIP, with the
 * converter's parameters.
 */
@Entity
public class HDpContentStructure {

	/**
	 * The converters; each constant is the simple name of its class in
	 * com.meltevio.dps.deposit.converters.
	 */
	public enum ContentStructureType {
		/**
		 * Stored by name and equal to the converter class names. Renaming a constant breaks stored
		 * rows and the class lookup.
		 */
		DCCSConverter, SetOfFilesCSConverter, XSLCSConverter, METSCSConverter, CSVCSConverter, BagItCSConverter
	}

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	private String name;

	private String owner;

	@Enumerated(EnumType.STRING)
	@Column(name = "content_structure_type")
	private ContentStructureType contentStructureType;

	/**
	 * Large-object column for the whole XParams document; the named parameters live apart in
	 * parameterList.
	 */
	@Lob
	@Column(name = "cs_parameters")
	private String csParameters;

	/**
	 * Eager, with no order column. When names repeat, which one getParamValueByName finds is not
	 * fixed.
	 */
	@OneToMany(fetch = FetchType.EAGER)
	@JoinColumn(name = "content_structure_id")
	private List<HDpContentStructureParameter> parameterList;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the code of the owning institution
	 */
	public String getOwner() {
		return owner;
	}

	public ContentStructureType getContentStructureType() {
		return contentStructureType;
	}

	public void setContentStructureType(ContentStructureType contentStructureType) {
		this.contentStructureType = contentStructureType;
	}

	/**
	 * @return the converter settings as an XParams document
	 */
	public String getCsParameters() {
		return csParameters;
	}

	public void setCsParameters(String csParameters) {
		this.csParameters = csParameters;
	}

	public List<HDpContentStructureParameter> getParameterList() {
		return parameterList;
	}

	/**
	 * The value of the parameter with that name, or null when there is none.
	 */
	public String getParamValueByName(String name) {
		// A null list, as on a new unsaved structure, gives null just as a missing name does.
		if (parameterList != null) {
			for (HDpContentStructureParameter parameter : parameterList) {
				// A null name argument matches nothing and gives null. A stored parameter with a
				// null name throws NullPointerException here.
				if (parameter.getName().equals(name)) {
					return parameter.getValue();
				}
			}
		}
		return null;
	}
}
