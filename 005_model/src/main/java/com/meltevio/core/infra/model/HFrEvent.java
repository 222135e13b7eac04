package com.meltevio.core.infra.model;

import com.meltevio.core.infra.common.config.EventMD;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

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

	/**
	 * Stored by name, so renaming INFO or ERROR leaves rows that no longer load.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "event_severity")
	private Severity eventSeverity;

	/**
	 * Not mapped: an event read back from the database has a null type and null parameters.
	 */
	@Transient
	private EventMD eventType;

	@Transient
	private Map<String, String> parameters;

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

	public void setEventType(EventMD eventType) {
		this.eventType = eventType;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	/**
	 * The event as one line: kind, module and sub-module, severity, user, duration and parameters.
	 */
	@Override
	public String toString() {
		// With a null type this prints "null (null)". A 250 ms event ends "duration=250ms" and
		// then the parameter map, e.g. "{a=b}"; a null duration prints "nullms".
		return eventType + " (" + (eventType == null ? null : eventType.module + "/" + eventType.subModule) + ") "
				+ eventSeverity + " user=" + userName + " duration=" + eventDuration + "ms " + parameters;
	}
}
