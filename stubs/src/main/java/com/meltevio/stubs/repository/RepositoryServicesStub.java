// Stand-in for the repository server's RepositoryServices.
package com.meltevio.stubs.repository;

import com.meltevio.core.infra.model.entityLock.HFrLockedEntity;
import com.meltevio.digitool.repository.ifc.RepositoryServices;
import com.meltevio.repository.persistence.digitalentity.HDeControl;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stands in for the repository server's RepositoryServices: its objects are the hdecontrol rows
 * (an IE has object type INTELLECTUAL_ENTITY; every IE held is in the permanent repository), its
 * locks the HFrLockedEntity rows.
 */
@Transactional(propagation = Propagation.REQUIRED)
@Service("RepositoryServices/local")
public class RepositoryServicesStub implements RepositoryServices {

	@PersistenceContext
	private EntityManager em;

	public boolean isIeInPermanent(String pid) {
		return !em.createNativeQuery("select id from hdecontrol where pid = ?1 and objecttype = 'INTELLECTUAL_ENTITY'")
				.setParameter(1, pid).getResultList().isEmpty();
	}

	public HFrLockedEntity getLockedEntity(String pid) {
		List<HFrLockedEntity> locks = em.createQuery("select l from HFrLockedEntity l where l.pid = :pid", HFrLockedEntity.class)
				.setParameter("pid", pid).getResultList();
		return locks.isEmpty() ? null : locks.get(0);
	}

	public HDeControl getControlByPid(String pid) {
		List<HDeControl> controls = em.createQuery("select c from HDeControl c where c.pid = :pid", HDeControl.class)
				.setParameter("pid", pid).getResultList();
		return controls.isEmpty() ? null : controls.get(0);
	}
}
