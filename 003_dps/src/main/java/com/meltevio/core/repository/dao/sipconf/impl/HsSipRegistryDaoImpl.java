/*
 * Stores SIP registry entries with the inherited generic save, either in the caller's transaction
 * or in a separate one.
 */
package com.meltevio.core.repository.dao.sipconf.impl;

import com.meltevio.core.dao.ejb3.GenericDepEjb3Dao;
import com.meltevio.core.repository.dao.sipconf.ifc.HsSipRegistryDao;
import com.meltevio.repository.persistence.sip.HsSipRegistry;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional(propagation = Propagation.REQUIRED)
@Repository("HsSipRegistryDao/local")
public class HsSipRegistryDaoImpl extends GenericDepEjb3Dao<HsSipRegistry, Long> implements HsSipRegistryDao {

	/**
	 * The separate transaction starts only through the Spring proxy; a call from inside the class
	 * stays in the caller's transaction.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public void saveWithNewTransaction(HsSipRegistry sipRegistry) {
		save(sipRegistry);
	}
}
