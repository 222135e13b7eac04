/*
 * Exposes only getters, so instances get their values from the JPA provider reading table rows;
 * fields without @Column use the provider's default column name, which is the field name.
 */
package com.meltevio.repository.persistence.digitalentity;

import java.util.Calendar;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A metadata record of the repository (table hdemetadata): its MID, its type id (11 and 51 access
 * rights, 41 CMS, 71 collection), the record itself and its bookkeeping fields.
 */
@Entity
public class HDeMetadata {

	/**
	 * Assigned by the provider from a sequence when the entity is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	private String mid;

	@Column(name = "md_id")
	private int mdId;

	/**
	 * Mapped as a large object, so the record is not held to an ordinary string column's length.
	 */
	@Lob
	@Column(name = "md_value")
	private String value;

	/**
	 * TIMESTAMP keeps both date and time of day.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "create_date")
	private Calendar createDate;

	private String creator;

	/**
	 * Mapped like createDate, with modifiedBy naming who made the change.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "modification_date")
	private Calendar modificationDate;

	@Column(name = "modified_by")
	private String modifiedBy;

	private String description;

	/**
	 * Stored in two columns: externalSystem names a system, externalSystemId holds an id in that
	 * system.
	 */
	@Column(name = "external_system")
	private String externalSystem;

	@Column(name = "external_system_id")
	private String externalSystemId;

	private String application;

	public Long getId() {
		return id;
	}

	public String getMid() {
		return mid;
	}

	public int getMdId() {
		return mdId;
	}

	public String getValue() {
		return value;
	}

	public Calendar getCreateDate() {
		return createDate;
	}

	public String getCreator() {
		return creator;
	}

	public Calendar getModificationDate() {
		return modificationDate;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public String getDescription() {
		return description;
	}

	public String getExternalSystem() {
		return externalSystem;
	}

	public String getExternalSystemId() {
		return externalSystemId;
	}

	public String getApplication() {
		return application;
	}
}
