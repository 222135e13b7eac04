package com.meltevio.repository.persistence;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * The content of an e-mail the repository prepared about a SIP, with its CC address.
 */
@Entity
public class HsEmailData {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	/**
	 * A plain id column, not a relation to the SIP registry, and no accessor reads it.
	 */
	@Column(name = "sip_id")
	private Long sipId;

	@Lob
	@Column(name = "email_xml_content")
	private String emailXmlContent;

	@Column(name = "cc_address")
	private String ccAddress;

	public String getEmailXmlContent() {
		return emailXmlContent;
	}

	public String getCcAddress() {
		return ccAddress;
	}
}
