/*
 * Maps one user row to JPA fields: a sequence-generated id, the login name, the person's names and
 * contact details, the default language, the password hash and the privilege list. The class has
 * no setters, so the persistence provider fills these fields and callers read them through the
 * getters. Every getter except those of the password hash and privileges carries @emailData.
 */
package com.meltevio.core.infra.model;

import com.meltevio.core.infra.model.annotation.emailData;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A user of the system: the user name, the person's name and contact details.
 */
@Entity
public class HFrUser {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	@Column(name = "user_name")
	private String userName;

	@Column(name = "first_name")
	private String firstName;

	@Column(name = "middle_name")
	private String middleName;

	@Column(name = "last_name")
	private String lastName;

	@Column(name = "email_address")
	private String emailAddress;

	private String address1;

	private String address2;

	private String address3;

	private String address4;

	private String address5;

	@Column(name = "default_language")
	private String defaultLanguage;

	@Column(name = "job_title")
	private String jobTitle;

	private String telephone1;

	private String telephone2;

	@Column(name = "web_site_url")
	private String webSiteUrl;

	private String zip;

	/** SHA-256 of the password (UTF-8), lower-case hex; null when the user cannot sign in locally. */
	@Column(name = "password_hash")
	private String passwordHash;

	/** The user's privileges, comma-separated, for example DEPOSIT_WEB_SERVICE. */
	private String privileges;

	@emailData
	public Long getId() {
		return id;
	}

	@emailData
	public String getUserName() {
		return userName;
	}

	@emailData
	public String getFirstName() {
		return firstName;
	}

	@emailData
	public String getMiddleName() {
		return middleName;
	}

	@emailData
	public String getLastName() {
		return lastName;
	}

	@emailData
	public String getEmailAddress() {
		return emailAddress;
	}

	@emailData
	public String getAddress1() {
		return address1;
	}

	@emailData
	public String getAddress2() {
		return address2;
	}

	@emailData
	public String getAddress3() {
		return address3;
	}

	@emailData
	public String getAddress4() {
		return address4;
	}

	@emailData
	public String getAddress5() {
		return address5;
	}

	@emailData
	public String getDefaultLanguage() {
		return defaultLanguage;
	}

	@emailData
	public String getJobTitle() {
		return jobTitle;
	}

	@emailData
	public String getTelephone1() {
		return telephone1;
	}

	@emailData
	public String getTelephone2() {
		return telephone2;
	}

	@emailData
	public String getWebSiteUrl() {
		return webSiteUrl;
	}

	@emailData
	public String getZip() {
		return zip;
	}

	public String getPasswordHash() {
		return passwordHash;
	}

	public String getPrivileges() {
		return privileges;
	}
}
