package com.meltevio.core.repository.ifc;

import com.meltevio.digitool.repository.api.xmlbeans.XQueriesDocument;

import java.util.List;

/**
 * Searches the repository.
 */
public interface SearchServices {

	/**
	 * The PIDs of the objects that match every query, from index from (inclusive) to index to
	 * (exclusive) of the ordered matches. Null sortField and sortOrder order them by PID.
	 */
	List<String> getPidsList(XQueriesDocument queries, int from, int to, String sortField, String sortOrder) throws Exception;
}
