package com.meltevio.repository.persistence.sip;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * How the repository processes a SIP: its loading priority and whether the depositor is notified.
 */
@Entity
public class HsProcConfig {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	private int priority;

	@Column(name = "send_notification")
	private boolean sendNotification;

	public int getPriority() {
		return priority;
	}

	public boolean isSendNotification() {
		return sendNotification;
	}
}
