package com.meltevio.core.infra.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * An event of the system: who caused it, how long it took and how severe it is.
 */
@Entity
public class HFrEvent {

	public enum Severity {
		INFO, ERROR
	}

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	@Column(name = "user_name")
	private String userName;

	@Column(name = "event_duration")
	private Integer eventDuration;

	@Enumerated(EnumType.STRING)
	@Column(name = "event_severity")
	private Severity eventSeverity;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @param eventDuration in milliseconds
	 */
	public void setEventDuration(Integer eventDuration) {
		this.eventDuration = eventDuration;
	}

	public void setEventSeverity(Severity eventSeverity) {
		this.eventSeverity = eventSeverity;
	}
}
