/*
 * A JPA entity holding one uploaded file's record within a deposit activity: its name, label,
 * dates, checksum, size, type, position and a status with rejection reason. Mapping annotations
 * sit on the getters, so Hibernate uses property access and maps each getter/setter pair not
 * marked @Transient. The named queries select the contents of one activity, by file order, by
 * status, by a single order value or by file name. The @Transient getters derive values or hold
 * in-memory flags and are never written to the table.
 */
package com.meltevio.dps.deposit.model;

import com.meltevio.core.infra.model.annotation.emailData;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;

/**
 * Reflects a file that was uploaded during a IE Ingest.
 */
@Entity
@Table
@NamedQueries ( {
	// Sorts an activity's files by their stored position, so callers receive them in fileOrder
	// sequence.
	@NamedQuery(name="findDepositContentsOfActivity", query="select dc from HDpDepositContent dc where dc.depositActivity = :depositActivity order by fileOrder asc" ),
	@NamedQuery(name="findInvalidDepositContentsOfActivity", query="select dc from HDpDepositContent dc where dc.depositActivity = :depositActivity and dc.status = :status" ),
	@NamedQuery(name="findDepositContentsOfActivityOrderBy", query="select dc from HDpDepositContent dc where dc.depositActivity = :depositActivity order by :orderBy" ),
	@NamedQuery(name="findDepositContentOfActivityHavingOrder", query="select dc from HDpDepositContent dc where dc.depositActivity = :depositActivity and fileOrder = :fileOrder" ),
	@NamedQuery(name="findDepositContentByOriginalFileName", query="select dc from HDpDepositContent dc where dc.depositActivity = :depositActivity and  dc.fileName = :fileName" )
	
})

@AttributeOverride(name="id", column=@Column(name="deposit_content_id"))
public class HDpDepositContent extends HPersistent implements Serializable {


	// A fixed value keeps the serialized form compatible across recompiles; changing it makes
	// instances serialized earlier fail to deserialize.
	private static final long serialVersionUID = 20071231171815L;
	
	
	
	// Enum getters are mapped with EnumType.STRING, so constant names are stored as text: renaming
	// a constant breaks existing rows, while adding or reordering constants is harmless.
	public enum DepositFileType {METADATA, STREAM};
	public enum DepositFileLogicalType {DESCRIPTIVE_DC, DESCRIPTIVE_MARC, DESCRIPTIVE_MODS, DESCRIPTIVE_VRA, METS, ACCESSRIGHTS, CSV};
	public enum ChecksumType {MD5};
	public enum OrderBy {FILE_NAME, LABEL, SOURCE_TYPE, SIZE_MB, FILE_DATE};
	public enum DcStatus {REJECTED, DECLINED, VALID, REPLACED, NOTIFIEDDECLINED};
	
	// Held only in memory; its getter is @Transient, so the value is lost and reset to false
	// whenever the row is reloaded.
	private boolean changedByMessage=false;
	
	@Transient
	public boolean isChangedByMessage() {
		return changedByMessage;
	}
	public void setChangedByMessage(boolean changedByMessage) {
		this.changedByMessage = changedByMessage;
	}
	@Transient
	public String getStrStatus(){
		// String.valueOf yields the constant name, or the text "null" when no status is set, so
		// callers never get a null reference here.
		return String.valueOf(this.status);
	}
	
	@emailData
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	// Like pid below, getReason and the normalized path and name getters carry no @Column, so JPA
	// maps them under default column names derived from the property names.
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getNormalizedSourcePath() {
		return normalizedSourcePath;
	}
	public void setNormalizedSourcePath(String normalizedSourcePath) {
		this.normalizedSourcePath = normalizedSourcePath;
	}
	public String getNormalizedFileName() {
		return normalizedFileName;
	}
	public void setNormalizedFileName(String normalizedFileName) {
		this.normalizedFileName = normalizedFileName;
	}
	private HDpDepositActivity depositActivity;
	private String userFileNote;
	private String reasonNote;
	private String label;
	private String fileName;
	private Date uploadDate;
	private Date fileDate;
	private String checksum;
	private ChecksumType checksumType;
	private String sourcePath;
	private DepositFileType type;
	private DepositFileLogicalType logicalType;
	private byte[] content;
	private Double sizeMB;
	private String sourceType;
	
	// Position of the file within its activity; two named queries sort or match on it, so
	// duplicates make the single-row lookup ambiguous.
	private Long fileOrder;
	
	//csv fields
	private String normalizedSourcePath;
	private String normalizedFileName;
	private String pid;
	
	// reason for rejection
	private String reason;
	private DcStatus status;
	
	public HDpDepositContent() {
	}
	
	@Column(name="label", length=500)
	@emailData
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
	@Column(name="file_name")
	@emailData
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	@emailData
	@Transient
	public String getShortFileName() {
		// Returns the part after the last platform separator: with "/" as separator, "in/a.xml"
		// gives "a.xml"; with no separator lastIndexOf is -1, so +1 gives 0 and the whole name is
		// returned. A null fileName throws NullPointerException.
		return fileName.substring(fileName.lastIndexOf(File.separator) + 1);
	}
	
	@Column(name="upload_date")
	public Date getUploadDate() {
		return uploadDate;
	}
	public void setUploadDate(Date uploadDate) {
		this.uploadDate = uploadDate;
	}
	@Column(name="file_date")
	public Date getFileDate() {
		return fileDate;
	}
	public void setFileDate(Date fileDate) {
		this.fileDate = fileDate;
	}

	@emailData
	@Column(name="checksum")
	public String getChecksum() {
		return checksum;
	}
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	
	@Column(name="source_path")
	public String getSourcePath() {
		return sourcePath;
	}
	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}
	
	// The index on this column speeds up selects that filter contents by METADATA or STREAM.
	@Enumerated(EnumType.STRING)
	@Column(name="type")
	@Index(name="HDPDEPOSITCONTENT_TYPE")
	public DepositFileType getType() {
		return type;
	}
	public void setType(DepositFileType type) {
		this.type = type;
	}
	
	@Enumerated(EnumType.STRING)
	@Column(name="logical_type")
	public DepositFileLogicalType getLogicalType() {
		return logicalType;
	}
	public void setLogicalType(DepositFileLogicalType logicalType) {
		this.logicalType = logicalType;
	}
	
	// A wrapper type, so a file with no recorded size maps to a NULL column instead of 0.
	@Column(name="size_mb")
	public Double getSizeMB() {
		return sizeMB;
	}
	public void setSizeMB(Double sizeMB) {
		this.sizeMB = sizeMB;
	}
	@Column(name="source_type")
	public String getSourceType() {
		return sourceType;
	}
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
	
	@Enumerated(EnumType.STRING)
	@Column(name="checksum_type")
	public ChecksumType getChecksumType() {
		return checksumType;
	}
	public void setChecksumType(ChecksumType checksumType) {
		this.checksumType = checksumType;
	}
	
	// Nullable; rows without a position match no fileOrder lookup and sort wherever the database
	// places NULLs.
	@Column(name="file_order")
	public Long getFileOrder() {
		return fileOrder;
	}
	public void setFileOrder(Long fileOrder) {
		this.fileOrder = fileOrder;
	}
	
	// Every named query filters on this join column; the index supports those per-activity
	// lookups.
	@ManyToOne(targetEntity=HDpDepositActivity.class)
	@JoinColumn(name="deposit_activity_id")
	@Index(name="HDPDEPOSITCONTENT_DEPACTIVITY")
	public HDpDepositActivity getDepositActivity() {
		return depositActivity;
	}
	public void setDepositActivity(HDpDepositActivity depositActivity) {
		this.depositActivity = depositActivity;
	}
	
	
	// The column is declared 4000 characters wide, so longer notes can be rejected by the database
	// on write.
	@Column(name="user_file_note", length=4000)
	public String getUserFileNote() {
		return userFileNote;
	}
	public void setUserFileNote(String userFileNote) {
		this.userFileNote = userFileNote;
	}
	@Column(name="reason_note")
	@emailData
	public String getReasonNote() {
		return reasonNote;
	}
	public void setReasonNote(String reasonNote) {
		this.reasonNote = reasonNote;
	}

	// findInvalidDepositContentsOfActivity compares this exact stored name with its status
	// parameter, so rows with a NULL status never match.
	@Column(name="status")
	@Enumerated(EnumType.STRING)
	@emailData
	public DcStatus getStatus() {
		return status;
	}

	public void setStatus(DcStatus status) {
		this.status = status;
	} 
	
	
}
