package com.meltevio.dps.backoffice.model;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Where and how a material flow's files are submitted. One table holds every kind; its
 * definition_type column names the kind's class (for example HDpSubmissionFormatDpsFTP). The kinds
 * are siblings, none a subtype of another, so instanceof tells them apart. This class holds the
 * settings several kinds share; the limits (numbers of files, file size, extensions) apply to the
 * Dps kinds.
 */
@Entity
@DiscriminatorColumn(name = "definition_type")
public abstract class HDpSubmissionFormat {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	/**
	 * Read-only copy of the discriminator: Hibernate writes the column from the entity class,
	 * never from this field.
	 */
	@Column(name = "definition_type", insertable = false, updatable = false)
	private String submissionFormatDefinitionType;

	@Column(name = "sub_directory")
	private String subDirectory;

	@Column(name = "handling_method")
	private String handlingMethod;

	@Column(name = "nfs_share_name")
	private String nfsShareName;

	@Column(name = "ftp_server_name")
	private String ftpServerName;

	/**
	 * The port is text, e.g. "21"; parse it before use.
	 */
	@Column(name = "ftp_server_port")
	private String ftpServerPort;

	@Column(name = "ftp_server_user_name")
	private String ftpServerUserName;

	@Column(name = "ftp_server_password")
	private String ftpServerPassword;

	/**
	 * Limits are text: a max_file_size of "5" with size_type "MB" means five megabytes.
	 */
	@Column(name = "max_num_of_files")
	private String maxNumOfFiles;

	@Column(name = "min_num_of_files")
	private String minNumOfFiles;

	@Column(name = "max_file_size")
	private String maxFileSize;

	@Column(name = "size_type")
	private String sizeType;

	@Column(name = "file_extensions")
	private String fileExtensions;

	/**
	 * Gives the kind's class name, e.g. "HDpSubmissionFormatDpsFTP". It is null on a new instance
	 * until the row is saved and read back.
	 */
	public String getSubmissionFormatDefinitionType() {
		return submissionFormatDefinitionType;
	}

	public String getSubDirectory() {
		return subDirectory;
	}

	/**
	 * @return "move", "soft_link" or, for a copy, anything else
	 */
	public String getHandlingMethod() {
		return handlingMethod;
	}

	public String getNfsShareName() {
		return nfsShareName;
	}

	public String getFtpServerName() {
		return ftpServerName;
	}

	public String getFtpServerPort() {
		return ftpServerPort;
	}

	public String getFtpServerUserName() {
		return ftpServerUserName;
	}

	/**
	 * @return the password, encrypted
	 */
	public String getFtpServerPassword() {
		return ftpServerPassword;
	}

	public String getMaxNumOfFiles() {
		return maxNumOfFiles;
	}

	public String getMinNumOfFiles() {
		return minNumOfFiles;
	}

	public String getMaxFileSize() {
		return maxFileSize;
	}

	/**
	 * @return the unit of the maximum file size: KB, MB, GB or TB
	 */
	public String getSizeType() {
		return sizeType;
	}

	/**
	 * @return the allowed file extensions, comma separated
	 */
	public String getFileExtensions() {
		return fileExtensions;
	}
}
