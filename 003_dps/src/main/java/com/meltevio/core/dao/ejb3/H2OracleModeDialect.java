package com.meltevio.core.dao.ejb3;

import org.hibernate.dialect.H2Dialect;
import org.hibernate.dialect.pagination.LimitHandler;
import org.hibernate.dialect.pagination.SQL2008StandardLimitHandler;

/**
 * The Hibernate dialect of H2 in Oracle mode, which has no LIMIT clause: pages are fetched with
 * the standard OFFSET ... FETCH clause.
 */
public class H2OracleModeDialect extends H2Dialect {

	@Override
	public LimitHandler getLimitHandler() {
		// Replaces H2Dialect's LIMIT handler, so a page is fetched with OFFSET … ROWS FETCH NEXT …
		// ROWS ONLY.
		return SQL2008StandardLimitHandler.INSTANCE;
	}
}
