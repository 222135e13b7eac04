package com.meltevio.core.infra.model.entityLock;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A lock on a repository object (table HFrLockedEntity): the object's PID and the agent holding
 * the lock, for example "Deposit 12". An object has at most one lock.
 */
@Entity
public class HFrLockedEntity {

	/**
	 * The key comes from a database sequence, so a new lock has a null id until it is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	private String pid;

	@Column(name = "locking_agent_id")
	private String lockingAgentId;

	/**
	 * JPA builds instances through this no-argument constructor.
	 */
	protected HFrLockedEntity() {
	}

	public HFrLockedEntity(String pid, String lockingAgentId) {
		this.pid = pid;
		this.lockingAgentId = lockingAgentId;
	}

	public String getLockingAgentId() {
		return lockingAgentId;
	}
}
