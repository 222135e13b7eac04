/*
 * Maps one row of worker settings for a named work queue and exposes them read-only through
 * getters: core and maximum pool size, keep-alive time and waiting timeout. With no setters, JPA
 * fills the values from the columns.
 */
package com.meltevio.core.infra.model.resourcemanager;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * The worker pool settings of a work queue.
 */
@Entity
public class QueueWorkersConfiguration {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	@Column(name = "queue_name")
	private String queueName;

	@Column(name = "waiting_time_out")
	private long waitingTimeOut;

	@Column(name = "core_pool_size")
	private int corePoolSize;

	@Column(name = "maximum_pool_size")
	private int maximumPoolSize;

	@Column(name = "keep_alive_time")
	private long keepAliveTime;

	public long getWaitingTimeOut() {
		return waitingTimeOut;
	}

	public int getCorePoolSize() {
		return corePoolSize;
	}

	public int getMaximumPoolSize() {
		return maximumPoolSize;
	}

	public long getKeepAliveTime() {
		return keepAliveTime;
	}
}
