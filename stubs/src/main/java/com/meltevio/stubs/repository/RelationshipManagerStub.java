// Stand-in for the repository server's RelationshipManager.
package com.meltevio.stubs.repository;

import com.meltevio.core.repository.ifc.RelationshipManager;
import com.meltevio.repository.persistence.digitalentity.HDeRelationship;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stands in for the repository server's RelationshipManager: the structural links are the
 * hderelationship rows (parent PID, sequence, child's hdecontrol id).
 */
@Transactional(propagation = Propagation.REQUIRED)
@Service("RelationshipManager/local")
public class RelationshipManagerStub implements RelationshipManager {

	@PersistenceContext
	private EntityManager em;

	public boolean hasParent(String pid) {
		return em.createQuery("select count(r) from HDeRelationship r where r.control.pid = :pid", Long.class)
				.setParameter("pid", pid).getSingleResult() > 0;
	}

	public HDeRelationship getChild(String parentPid, int sequence) {
		List<HDeRelationship> links = em.createQuery("select r from HDeRelationship r where r.parentPid = :parentPid and r.sequence = :sequence",
				HDeRelationship.class).setParameter("parentPid", parentPid).setParameter("sequence", sequence).getResultList();
		return links.isEmpty() ? null : links.get(0);
	}
}
