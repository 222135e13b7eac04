// Stand-in for the repository server's LockManager.
package com.meltevio.stubs.repository;

import com.meltevio.core.infra.model.entityLock.HFrLockedEntity;
import com.meltevio.core.infra.svc.api.entityLock.LockManager;
import com.meltevio.repository.persistence.digitalentity.HDeControl;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stands in for the repository server's LockManager: a lock is an HFrLockedEntity row, written in
 * a transaction of its own so other agents see it at once. The staging stand-in releases a
 * deposit's locks when it loads the deposit's SIP.
 */
@Transactional(propagation = Propagation.REQUIRES_NEW)
@Service("LockManager/local")
public class LockManagerStub implements LockManager {

	@PersistenceContext
	private EntityManager em;

	public boolean lockEntity(HDeControl control, String agent) {
		List<HFrLockedEntity> locks = em.createQuery("select l from HFrLockedEntity l where l.pid = :pid", HFrLockedEntity.class)
				.setParameter("pid", control.getPid()).getResultList();
		if (!locks.isEmpty()) {
			return agent.equals(locks.get(0).getLockingAgentId());
		}
		em.persist(new HFrLockedEntity(control.getPid(), agent));
		return true;
	}
}
