package com.meltevio.dps.deposit.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Base of the entities whose id is generated from the database sequence; mapped through its
 * accessors.
 */
@MappedSuperclass
public abstract class HPersistent implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	/**
	 * Annotations on the getter make JPA use property access, so subclasses are mapped through
	 * their accessors.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
