package com.meltevio.repository.persistence;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * An operational stream of an IE, such as its thumbnail.
 */
@Entity
public class HDeOperationalStream {

	/**
	 * Assigned from a database sequence on persist; there is no setter.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;
}
