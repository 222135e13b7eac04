package com.meltevio.dps.backoffice.model;

import com.meltevio.core.infra.model.HFrUser;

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
 * A producer: the party content is deposited for, owned by an institution, with its profile and
 * the user holding its contact details.
 */
@Entity
public class HDpProducer {

	public enum ProducerType {
		INDIVIDUAL, GROUP
	}

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	/**
	 * Spelled as in the column, and queries on the field must use this spelling.
	 */
	@Column(name = "authorative_name")
	private String authorativeName;

	/**
	 * Stored by name; renaming INDIVIDUAL or GROUP leaves rows that no longer load.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "producer_type")
	private ProducerType type;

	@Column(name = "producer_group")
	private String producerGroup;

	private String owner;

	/**
	 * Many producers may share one profile, which sets their material flows and deposit quota.
	 */
	@ManyToOne
	@JoinColumn(name = "producer_profile_id")
	private HDpProducerProfile producerProfile;

	@ManyToOne
	@JoinColumn(name = "user_id")
	private HFrUser user;

	public Long getId() {
		return id;
	}

	public String getAuthorativeName() {
		return authorativeName;
	}

	public ProducerType getType() {
		return type;
	}

	public String getProducerGroup() {
		return producerGroup;
	}

	/**
	 * @return the code of the owning institution
	 */
	public String getOwner() {
		return owner;
	}

	public HDpProducerProfile getProducerProfile() {
		return producerProfile;
	}

	public HFrUser getUser() {
		return user;
	}
}
