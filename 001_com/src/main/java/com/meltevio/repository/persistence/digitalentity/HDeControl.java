package com.meltevio.repository.persistence.digitalentity;

import com.meltevio.core.sdk.consts.Enum.IEClassificationType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * The control record of a repository object (table hdecontrol): its PID, owning institution, IE
 * classification and preservation type. The table's label, object type and ingest id columns are
 * read by SQL only.
 */
@Entity
public class HDeControl {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	/**
	 * pid and owner map to columns of the same name.
	 */
	private String pid;

	private String owner;

	/**
	 * Stored as the enum constant's name, so renaming a constant stops existing rows from being
	 * read.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "ie_classification_type")
	private IEClassificationType ieClassificationType;

	@Column(name = "preservation_type")
	private String preservationType;

	public String getPid() {
		return pid;
	}

	public String getOwner() {
		return owner;
	}

	public IEClassificationType getIEClassificationType() {
		return ieClassificationType;
	}

	public String getPreservationType() {
		return preservationType;
	}
}
