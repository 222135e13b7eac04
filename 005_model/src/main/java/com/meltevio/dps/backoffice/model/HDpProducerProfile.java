package com.meltevio.dps.backoffice.model;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

/**
 * What producers of a profile may deposit: their material flows and their quota of active
 * deposits.
 */
@Entity
public class HDpProducerProfile {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	/**
	 * Text: "20" allows 20 GB of active deposits, while "0" or null sets no limit. Parse it before
	 * comparing.
	 */
	@Column(name = "active_deposits_quota")
	private String activeDepositsQuota;

	@Column(name = "default_sampling_rate")
	private String defaultSamplingRate;

	/**
	 * Eager through the HDpProfileMaterialFlow join table, so loading a profile loads every flow
	 * and the flows' to-one links.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "HDpProfileMaterialFlow", joinColumns = @JoinColumn(name = "producer_profile_id"),
			inverseJoinColumns = @JoinColumn(name = "material_flow_id"))
	private List<HDpMaterialFlow> materialFlowList;

	public Long getId() {
		return id;
	}

	/**
	 * @return the disk space active deposits may take, in GB; "0" or null for no limit
	 */
	public String getActiveDepositsQuota() {
		return activeDepositsQuota;
	}

	public String getDefaultSamplingRate() {
		return defaultSamplingRate;
	}

	public List<HDpMaterialFlow> getMaterialFlowList() {
		return materialFlowList;
	}
}
