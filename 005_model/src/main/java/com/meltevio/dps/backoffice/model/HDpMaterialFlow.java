package com.meltevio.dps.backoffice.model;

import com.meltevio.core.infra.model.HDpForm;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * A material flow: how one kind of material is deposited (where from, in which content structure,
 * with which metadata form, access rights and retention policies).
 */
@Entity
public class HDpMaterialFlow {

	public enum Template {
		AUTOMATED, MANUAL
	}

	public enum MaterialFlowStatus {
		ACTIVE
	}

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	private String name;

	@Column(name = "material_type")
	private String materialType;

	/**
	 * Text, not the enum: compare with MaterialFlowStatus.ACTIVE.name(), i.e. "ACTIVE".
	 */
	@Column(name = "status")
	private String materialFlowStatus;

	/**
	 * Stored by name; renaming AUTOMATED or MANUAL leaves rows that no longer load.
	 */
	@Enumerated(EnumType.STRING)
	private Template template;

	/**
	 * Many flows may share one form, content structure or submission format. To-one links load
	 * eagerly by default.
	 */
	@ManyToOne
	@JoinColumn(name = "md_form_id")
	private HDpForm mdForm;

	/**
	 * Comma-separated ids such as "12,15"; split them before lookup.
	 */
	@Column(name = "access_right_keys")
	private String accessRightKeys;

	@Column(name = "retention_policy_keys")
	private String retentionPolicyKeys;

	@ManyToOne
	@JoinColumn(name = "content_structure_id")
	private HDpContentStructure contentStructure;

	@ManyToOne
	@JoinColumn(name = "submission_format_id")
	private HDpSubmissionFormat submissionFormat;

	/**
	 * Primitive: a null in this column cannot be loaded.
	 */
	private boolean decompose;

	@Column(name = "sampling_rate")
	private String samplingRate;

	/**
	 * A flow not yet saved has a null id and gives the string "null".
	 */
	public String getIdStr() {
		return String.valueOf(id);
	}

	public String getName() {
		return name;
	}

	public String getMaterialType() {
		return materialType;
	}

	/**
	 * @return the name of a {@link MaterialFlowStatus}
	 */
	public String getMaterialFlowStatus() {
		return materialFlowStatus;
	}

	public Template getTemplate() {
		return template;
	}

	public HDpForm getMdForm() {
		return mdForm;
	}

	/**
	 * @return the access right ids, comma separated
	 */
	public String getAccessRightKeys() {
		return accessRightKeys;
	}

	/**
	 * @return the retention policy ids, comma separated
	 */
	public String getRetentionPolicyKeys() {
		return retentionPolicyKeys;
	}

	public HDpContentStructure getContentStructure() {
		return contentStructure;
	}

	public HDpSubmissionFormat getSubmissionFormat() {
		return submissionFormat;
	}

	/**
	 * @return whether deposited archives are decomposed into their files
	 */
	public boolean isDecompose() {
		return decompose;
	}

	public String getSamplingRate() {
		return samplingRate;
	}
}
