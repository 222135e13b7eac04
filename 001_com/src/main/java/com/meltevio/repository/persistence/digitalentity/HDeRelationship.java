package com.meltevio.repository.persistence.digitalentity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * A structural link of the repository (table hderelationship): the child object, whose control
 * record this holds, is part of the parent IE at the given sequence.
 */
@Entity
public class HDeRelationship {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	/**
	 * The parent is held as a PID string, not joined as an entity.
	 */
	@Column(name = "parent_pid")
	private String parentPid;

	/**
	 * The Java name differs from the column child_sequence; queries use the field name sequence.
	 */
	@Column(name = "child_sequence")
	private int sequence;

	/**
	 * Many relationships can point at one control record through child_id.
	 */
	@ManyToOne
	@JoinColumn(name = "child_id")
	private HDeControl control;

	/**
	 * The child's control record.
	 */
	public HDeControl getControl() {
		return control;
	}
}
