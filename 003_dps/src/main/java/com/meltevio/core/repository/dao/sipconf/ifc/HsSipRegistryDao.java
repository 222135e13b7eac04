package com.meltevio.core.repository.dao.sipconf.ifc;

import com.meltevio.core.infra.common.dao.GenericDao;
import com.meltevio.repository.persistence.sip.HsSipRegistry;

/**
 * The SIP registry rows (table sip_registry).
 */
public interface HsSipRegistryDao extends GenericDao<HsSipRegistry, Long> {

	/**
	 * Saves the entry in a transaction of its own, which commits even when the caller's fails.
	 */
	void saveWithNewTransaction(HsSipRegistry sipRegistry);
}
