package com.meltevio.core.infra.common.dao;

import java.io.Serializable;
import java.util.List;

/**
 * Data access to the entities of type T, identified by ID.
 */
public interface GenericDao<T, ID extends Serializable> {

	T findById(ID id);

	/**
	 * With forUpdate the row is locked (pessimistic write) until the transaction ends.
	 */
	T findById(ID id, boolean forUpdate);

	/**
	 * Inserts or updates the entity and returns the persistent instance, which carries the id.
	 */
	T save(T entity);

	/**
	 * Unlike save(T), nothing is returned, so the persistent instances and their ids are not
	 * handed back.
	 */
	void save(List<T> entities);

	void remove(T entity);

	/**
	 * The next value of the application id sequence.
	 */
	long generateNextAppId();

	/**
	 * The names of the database indexes whose names start with the prefix.
	 */
	List<String> optimizeIndexes(String prefix);

	/**
	 * Brings the index, one of those listed by {@link #optimizeIndexes(String)}, up to date.
	 */
	void optimizeIndex(String indexName, String prefix);
}
