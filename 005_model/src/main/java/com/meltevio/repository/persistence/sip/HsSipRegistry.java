/*
 * Maps one row per SIP, keyed by an id drawn from sip_id_seq when the row is first persisted. Only
 * the id and the status can be read back through this class; every other field is filled through a
 * setter, and each setter stores its value as given, without checks or conversion.
 */
package com.meltevio.repository.persistence.sip;

import com.meltevio.core.infra.model.annotation.emailData;

import java.util.Calendar;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The repository's record of a SIP (table sip_registry, keyed by the SIP id): its status and what
 * the deposit told about it. The id comes from the SIP id sequence; the stage names where the SIP
 * is in the repository's workflow. The table's handling_agent column is read by SQL only.
 */
@Entity
@Table(name = "sip_registry")
@org.hibernate.annotations.Table(appliesTo = "sip_registry")
public class HsSipRegistry {

	public enum SipStatus {
		WAITING, ACTIVE, IN_TA, FINISHED, DECLINED
	}

	/**
	 * With allocationSize 1, each new row takes the sequence's next value directly rather than one
	 * from a preallocated block of the JPA default 50, so the database sequence is read on every
	 * persist.
	 */
	@Id
	@SequenceGenerator(name = "sip_id_seq", sequenceName = "sip_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "sip_id_seq")
	@Column(name = "sip_id")
	private Long id;

	/**
	 * Stored as the constant's name, so reordering SipStatus is harmless, but renaming a constant
	 * leaves existing rows holding a name that no longer maps to a value.
	 */
	@Enumerated(EnumType.STRING)
	private SipStatus status;

	private String stage;

	@Column(name = "content_structure")
	private String contentStructure;

	@Column(name = "producer_agent")
	private String producerAgent;

	/**
	 * Mapped as a large object, so a full record is not held to a column length.
	 */
	@Lob
	private String metadata;

	/**
	 * The column holds 4000 characters; setTitle does not shorten a longer title.
	 */
	@Column(length = 4000)
	private String title;

	@Column(name = "external_id")
	private String externalId;

	@Column(name = "external_system")
	private String externalSystem;

	@Column(name = "sip_dir_path")
	private String sipDirPath;

	@Column(name = "batch_id")
	private String batchId;

	@Column(name = "material_flow_id")
	private Long materialFlowId;

	@Column(name = "material_type")
	private String materialType;

	/**
	 * Unlike materialFlowId, this is text, so a numeric producer id has to be converted to a
	 * string before it is set.
	 */
	private String producer;

	@Column(name = "access_rights_id", length = 1024)
	private String accessRightsId;

	@Column(name = "deposit_id")
	private Long depositId;

	/**
	 * Both dates keep the time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "status_date")
	private Calendar statusDate;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "submit_date")
	private Calendar submitDate;

	public Long getId() {
		return id;
	}

	@emailData
	public SipStatus getStatus() {
		return status;
	}

	/**
	 * Changes only the status; statusDate stays as it was unless setStatusDate is called too.
	 */
	public void setStatus(SipStatus status) {
		this.status = status;
	}

	public void setStage(String stage) {
		this.stage = stage;
	}

	/**
	 * @param contentStructure the content structure type without its "CSConverter" suffix
	 */
	public void setContentStructure(String contentStructure) {
		this.contentStructure = contentStructure;
	}

	public void setProducerAgent(String producerAgent) {
		this.producerAgent = producerAgent;
	}

	/**
	 * @param metadata the SIP's Dublin Core record
	 */
	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public void setExternalSystem(String externalSystem) {
		this.externalSystem = externalSystem;
	}

	public void setSipDirPath(String sipDirPath) {
		this.sipDirPath = sipDirPath;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public void setMaterialFlowId(Long materialFlowId) {
		this.materialFlowId = materialFlowId;
	}

	public void setMaterialType(String materialType) {
		this.materialType = materialType;
	}

	public void setProducer(String producer) {
		this.producer = producer;
	}

	public void setAccessRightsId(String accessRightsId) {
		this.accessRightsId = accessRightsId;
	}

	public void setDepositId(Long depositId) {
		this.depositId = depositId;
	}

	public void setStatusDate(Calendar statusDate) {
		this.statusDate = statusDate;
	}

	public void setSubmitDate(Calendar submitDate) {
		this.submitDate = submitDate;
	}
}
