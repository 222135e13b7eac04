package com.meltevio.dps.backoffice.model;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * Deposit files fetched from an SFTP server, signing in with a password or a private key.
 */
@Entity
public class HDpSubmissionFormatDpsSFTP extends HDpSubmissionFormat {

	/**
	 * Free text, not an enum, so the column accepts values beyond those the getter lists.
	 */
	@Column(name = "authentication_method")
	private String authenticationMethod;

	@Column(name = "ftp_server_public_key_path")
	private String ftpServerPublicKeyPath;

	/**
	 * @return "password", "key" or null
	 */
	public String getAuthenticationMethod() {
		return authenticationMethod;
	}

	/**
	 * @return the path of the private key file used to sign in
	 */
	public String getFtpServerPublicKeyPath() {
		return ftpServerPublicKeyPath;
	}
}
