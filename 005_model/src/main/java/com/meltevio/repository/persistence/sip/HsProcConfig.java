package com.meltevio.repository.persistence.sip;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * How the repository processes a SIP: its loading priority and whether the depositor is notified.
 * A configuration applies to the SIPs of its material flow, material type and producer; a null one
 * of these applies to any.
 */
@Entity
public class HsProcConfig {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	/**
	 * Boxed, and the material type is text, so each can hold null, meaning any.
	 */
	@Column(name = "material_flow_id")
	private Long materialFlowId;

	@Column(name = "material_type")
	private String materialType;

	@Column(name = "producer_id")
	private Long producerId;

	/**
	 * Primitives: a null priority or send_notification cannot be loaded.
	 */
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
