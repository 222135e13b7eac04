/*
 * Maps one deposit activity onto the HDPDEPOSITACTIVITY table through JPA and Hibernate
 * annotations placed on the getters, so the provider reads and writes state through these
 * accessors. An activity carries producer and material flow ids, a status with its date, creation,
 * update and submit dates, SIP-related text, and large text records. It owns an ordered, cascaded
 * list of HDpDepositContent children. The large records are mapped through Z-prefixed accessors,
 * while unprefixed transient wrappers give callers plain names. Instances order by id, and clone
 * builds a field-by-field copy through the setters.
 */
package com.meltevio.dps.deposit.model;

import com.meltevio.core.infra.model.annotation.Searchable;
import com.meltevio.core.infra.model.annotation.emailData;
import com.meltevio.core.sdk.strings.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.AttributeOverride;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Index;

@Entity
@NamedQueries({
		// getFirstSubmitted returns every activity in the bound status whose submit date equals
		// the earliest submit date among activities of that status. Ties therefore yield several
		// rows, and a status with no rows yields none. getNumberOfDepositByUser counts an agent's
		// activities whose status is any of the three values bound as status, status1 and status2.
		@NamedQuery(name = "getFirstSubmitted", query = 
				"select act from HDpDepositActivity act where act.status = " +
				":status and act.submitDate = (select min(act.submitDate) " +
				"from act where act.status = :status)"),
		@NamedQuery(
				name = "getNumberOfDepositByUser",
				query = "select count(act.producerAgentId) from HDpDepositActivity act where act.producerAgentId =:userId and (act.status = :status or act.status = :status1 or act.status = :status2)"),
		@NamedQuery(
				name = "getDepositIdBySipId",
				query = "select id from HDpDepositActivity act where act.sipId = :sipId"),
		@NamedQuery(
				name = "getDepositBySipId",
				query = "select act from HDpDepositActivity act where act.sipId = :sipId"),
		@NamedQuery(
				name = "getDepositsByStatus",
				query = "select act from HDpDepositActivity act where act.status = :status"),
		@NamedQuery(
				name = "getNumberOfDepositsByStatus",
				query = "select count(*) from HDpDepositActivity act where act.status = :status"),
		@NamedQuery(
				name = "getDepositByActId",
				query = "select act from HDpDepositActivity act where act.id = :id") })
@AttributeOverride(name = "id", column = @Column(name = "deposit_activity_id"))
@Table(name = "HDPDEPOSITACTIVITY")
@org.hibernate.annotations.Table(appliesTo = "HDPDEPOSITACTIVITY", indexes = { @Index(name = "HDPDEPOSITACTIVITY_MFLOW_PROD", columnNames = { "DEPOSIT_ACTIVITY_ID", "MATERIAL_FLOW_ID", "PRODUCER_AGENT_ID", "PRODUCER_ID" }) })
public class HDpDepositActivity implements Serializable, Comparable<Object> {

	private static final long serialVersionUID = 92746924825668632L;

	// Persisted by constant name through EnumType.STRING on getStatus. Renaming a constant leaves
	// rows already written unreadable, while reordering constants does not affect them.
	public enum Status {
		DRAFT, REJECTED, DECLINED, APPROVED, ERROR, INPROCESS, PREPROCESS, INCOMPLETE, DELETED
	}

	public enum DepositEvent {
		SUBMITTION, CHANGE
	}

	// basic info's
	private Long id;
	private Long producerId;
	private Long producerAgentId;
	
	// material flow id and params
	private Long materialFlowId;
	private String materialFlowParams;
	private Status status;
	private Date statusDate;
	
	// deposit history info's
	private Date creationDate;
	private Date updateDate;
	private Date submitDate;

	// sip info's
	private String title;
	private String userName;
	private Boolean accessRightsAccepted;
	private Double diskUsageMB;
	private String materialType;
	private Long sipId;
	private String accessRightsId;
	private String retentionPoliciesId;
	private String descriptiveRecord;
	private String depositSetId;
	private String uniqueServerId;
	private String userDir;
	private String sipReason;
	private String dnxRecord;
	// Primitive, so a new activity starts with 0 errors and ignoreCsvError false rather than null.
	private int countErrored;
	private boolean ignoreCsvError;

	// Starts as an empty list so that addDepositContentList works on a new, unsaved entity.
	// Hibernate sets its own collection through the setter when loading, so re-read the getter
	// instead of keeping an earlier reference.
	private List<HDpDepositContent> depositContentList = new ArrayList<HDpDepositContent>();
	private String indexXml;

	// Because @Id sits on a getter, Hibernate uses property access for the whole entity. Every
	// mapped setter, setTitle included, therefore also runs when a row is loaded.
	@Id
	@Column(name = "id")
	@emailData
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	
	@Column(name = "producer_agent_id")
	@Searchable
	@emailData
	@Index(name = "HDPDEPOSITACTIVITY_PRODAGENT")
	public Long getProducerAgentId() {
		return producerAgentId;
	}

	public void setProducerAgentId(Long producerAgentId) {
		this.producerAgentId = producerAgentId;
	}

	@Column(name = "material_flow_id")
	@Searchable
	@emailData
	@Index(name = "HDPDEPOSITACTIVITY_MATFLOW")
	public Long getMaterialFlowId() {
		return materialFlowId;
	}
	
	public void setMaterialFlowId(Long materialFlowId) {
		this.materialFlowId = materialFlowId;
	}
	
	@Column(name = "flow_params")
	@emailData
	public String getMaterialFlowParams() {
		return materialFlowParams;
	}
	
	public void setMaterialFlowParams(String materialFlowParams) {
		this.materialFlowParams = materialFlowParams;
	}

	@Enumerated(EnumType.STRING)
	@Searchable
	@emailData
	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	@Column(name = "status_date")
	@Searchable
	@emailData
	public Date getStatusDate() {
		return statusDate;
	}

	public void setStatusDate(Date statusDate) {
		this.statusDate = statusDate;
	}

	@Column(name = "creation_date")
	@Searchable
	@emailData
	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	@Column(name = "update_date")
	@Searchable
	@emailData
	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@Column(name = "submit_date")
	@Searchable
	@emailData
	public Date getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(Date submitDate) {
		this.submitDate = submitDate;
	}

	@Column(length = 4000)
	@Searchable
	@emailData
	public String getTitle() {
		return title;
	}

	// Under property access this truncation also runs on each load and whenever clone copies the
	// title.
	public void setTitle(String title) {
		// cut to 4000 bytes in db
		this.title = StringUtils.truncateStringByBytes(title, 4000);
	}

	@Searchable
	@emailData
	@Column(name = "user_name")
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Column(name = "access_rights_accepted", length = 1)
	@emailData
	public Boolean getAccessRightsAccepted() {
		return accessRightsAccepted;
	}

	public void setAccessRightsAccepted(Boolean accessRightsAccepted) {
		this.accessRightsAccepted = accessRightsAccepted;
	}

	@Column(name = "disk_usage_MB")
	@emailData
	public Double getDiskUsageMB() {
		return diskUsageMB;
	}

	public void setDiskUsageMB(Double diskUsageMB) {
		this.diskUsageMB = diskUsageMB;
	}

	@Column(name = "material_type")
	@Searchable
	@emailData
	@Index(name = "HDPDEPOSITACTIVITY_MATTYPE")
	public String getMaterialType() {
		return materialType;
	}

	public void setMaterialType(String materialType) {
		this.materialType = materialType;
	}

	@Column(name = "sip_id")
	@Searchable
	@emailData
	@Index(name = "HDPDEPOSITACTIVITY_SIP_ID")
	public Long getSipId() {
		return sipId;
	}

	public void setSipId(Long sipId) {
		this.sipId = sipId;
	}

	@Column(name = "access_rights_id", length = 1024)
	@emailData
	public String getAccessRightsId() {
		return accessRightsId;
	}

	public void setAccessRightsId(String accessRightsId) {
		this.accessRightsId = accessRightsId;
	}

	@Column(name = "retention_policies_id", length = 1024)
	@emailData
	public String getRetentionPoliciesId() {
		return retentionPoliciesId;
	}

	public void setRetentionPoliciesId(String retentionPoliciesId) {
		this.retentionPoliciesId = retentionPoliciesId;
	}

	// The descriptive_record LOB is mapped under the Z-prefixed name. getDescriptiveRecord and
	// setDescriptiveRecord delegate here, and the @Transient on those wrappers keeps the column
	// from being mapped twice.
	@Column(name = "descriptive_record")
	@Lob
	@emailData
	public String getZdescriptiveRecord() {
		return descriptiveRecord;
	}
	
	public void setZdescriptiveRecord(String descriptiveRecord) {
		this.descriptiveRecord = descriptiveRecord;
	}

	@Column(name = "deposit_set_id")
	@Searchable
	@emailData
	public String getDepositSetId() {
		return depositSetId;
	}

	public void setDepositSetId(String depositSetId) {
		this.depositSetId = depositSetId;
	}

	@Column(name = "producer_id")
	@Searchable
	@emailData
	@Index(name = "HDPDEPOSITACTIVITY_PRODUCER")
	public Long getProducerId() {
		return producerId;
	}

	public void setProducerId(Long producerId) {
		this.producerId = producerId;
	}

	@Column(name = "server_id")
	@Searchable
	@emailData
	public String getUniqueServerId() {
		return uniqueServerId;
	}

	public void setUniqueServerId(String uniqueServerId) {
		this.uniqueServerId = uniqueServerId;
	}

	@emailData
	@Column(name = "user_dir")
	public String getUserDir() {
		return userDir;
	}

	public void setUserDir(String userDir) {
		this.userDir = userDir;
	}

	@emailData
	@Column(name = "sip_reason", length = 2048)
	public String getSipReason() {
		return sipReason;
	}

	public void setSipReason(String reason) {
		try {
			if (reason != null
					&& reason.getBytes("UTF-8").length > 2048) {
			}
			this.sipReason = reason;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Column(name = "dnx_record")
	@Lob
	@emailData
	public String getZdnxRecord() {
		return dnxRecord;
	}

	public void setZdnxRecord(String dnxRecord) {
		this.dnxRecord = dnxRecord;
	}

	// Joined on deposit_activity_id in the content table, loaded lazily on first access and
	// ordered by content id. All operations cascade to the children, and DELETE_ORPHAN deletes a
	// content row once it leaves this list and the session flushes.
	@OneToMany(cascade = { CascadeType.ALL }, targetEntity = HDpDepositContent.class, fetch = FetchType.LAZY)
	@Cascade(value = { org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
	@JoinColumn(name = "deposit_activity_id")
	@OrderBy(value = "id")
	public List<HDpDepositContent> getDepositContentList() {
		return depositContentList;
	}

	// Stores the given list object itself, not a copy. The caller and this entity then share it.
	public void setDepositContentList(
			List<HDpDepositContent> depositContentList) {
		this.depositContentList = depositContentList;
	}

	// Sets the child's back-reference before adding it, so both sides point at each other before
	// any flush. The child is appended at the end, but after a reload the order follows content
	// id.
	public void addDepositContentList(HDpDepositContent depositContent) {
		depositContent.setDepositActivity(this);
		depositContentList.add(depositContent);
	}

	// List.remove matches the child by equals and does not clear the child's back-reference. With
	// DELETE_ORPHAN the removed row is deleted on the next flush.
	public void removeDepositContentFromList(HDpDepositContent depositContent) {
		depositContentList.remove(depositContent);
	}

	// Orders by ascending id; for example, ids 7 and 12 give a negative result. Any object that is
	// not an HDpDepositActivity compares as 0. A null id on either side throws
	// NullPointerException, from this id's compareTo or inside Long.compareTo.
	public int compareTo(Object o) {
		if (o instanceof HDpDepositActivity) {
			return id.compareTo(((HDpDepositActivity) o).getId());
		} else {
			return 0;
		}
	}

	// Builds a one-line summary from the main identifying properties. If any getter throws, the
	// Throwable is swallowed and Object's default class-and-hash text is returned instead.
	public String toString() {
		try {
			StringBuffer description = new StringBuffer("SIP " + getSipId());
			description.append(", Deposit Activity ID=" + getId());
			description.append("Properties: Title=" + getTitle());
			description.append(", Status=" + getStatus());
			description.append(", MT=" + getMaterialType());
			description.append(", MT-ID=" + getMaterialFlowId());
			description.append(", P-ID=" + getProducerId());
			description.append(", PA-ID=" + getProducerAgentId());
			description.append(", User-Name=" + getUserName());
			return description.toString();
		} catch (Throwable t) {
			return super.toString();
		}
	}

	@Column(name = "index_xml")
	@Lob
	public String getZindexXml() {
		return indexXml;
	}

	public void setZindexXml(String indexXml) {
		this.indexXml = indexXml;
	}

	@Column(name = "count_errored")
	public int getCountErrored() {
		return countErrored;
	}

	public void setCountErrored(int countErrored) {
		this.countErrored = countErrored;
	}

	// Copies each property through the setters into a new instance, id included, so the copy
	// compares as 0 against the original. Object values are shared rather than duplicated. The
	// copy holds the very same content list object, so adding or removing content through either
	// instance changes both, and the mutable Date objects are shared too.
	@Override
	public HDpDepositActivity clone() {
		HDpDepositActivity clone = new HDpDepositActivity();
		clone.setAccessRightsAccepted(getAccessRightsAccepted());
		clone.setAccessRightsId(getAccessRightsId());
		clone.setRetentionPoliciesId(retentionPoliciesId);
		clone.setCountErrored(getCountErrored());
		clone.setCreationDate(getCreationDate());
		clone.setDepositContentList(getDepositContentList());
		clone.setDepositSetId(getDepositSetId());
		clone.setDescriptiveRecord(getDescriptiveRecord());
		clone.setDiskUsageMB(getDiskUsageMB());
		clone.setDnxRecord(getDnxRecord());
		clone.setId(getId());
		clone.setIndexXml(getIndexXml());
		clone.setMaterialFlowId(getMaterialFlowId());
		clone.setMaterialFlowParams(getMaterialFlowParams());
		clone.setMaterialType(getMaterialType());
		clone.setProducerAgentId(getProducerAgentId());
		clone.setSipId(getSipId());
		clone.setSipReason(getSipReason());
		clone.setStatus(getStatus());
		clone.setStatusDate(getStatusDate());
		clone.setSubmitDate(getSubmitDate());
		clone.setTitle(getTitle());
		clone.setUniqueServerId(getUniqueServerId());
		clone.setUpdateDate(getUpdateDate());
		clone.setUserDir(getUserDir());
		clone.setUserName(getUserName());
		clone.setProducerId(getProducerId());
		clone.setIgnoreCsvError(ignoreCsvError);
		
		return clone;
	}

	// Transient, so that only getZdnxRecord maps the dnx_record column.
	@Transient
	public String getDnxRecord() {
		return getZdnxRecord();
	}

	public void setDnxRecord(String dnxRecord) {
		setZdnxRecord(dnxRecord);
	}

	@Transient
	public String getDescriptiveRecord() {
		return getZdescriptiveRecord();
	}

	public void setDescriptiveRecord(String descriptiveRecord) {
		setZdescriptiveRecord(descriptiveRecord);
	}

	// Transient for the same reason: only getZindexXml maps the index_xml LOB column.
	@Transient
	public String getIndexXml() {
		return getZindexXml();
	}

	public void setIndexXml(String indexXml) {
		setZindexXml(indexXml);
	}

	// An is-prefixed getter for a primitive boolean counts as a mapped property under property
	// access, just like a get-prefixed one.
	@Column(name = "ignore_csv_error")
	public boolean isIgnoreCsvError() {
		return ignoreCsvError;
	}

	public void setIgnoreCsvError(boolean ignoreCsvError) {
		this.ignoreCsvError = ignoreCsvError;
	}

}
