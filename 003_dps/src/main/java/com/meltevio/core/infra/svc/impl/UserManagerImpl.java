/*
 * Reads users by name or id through the entity manager. It passes a module's addresses to the
 * general parameter manager, so a global property can override each address before the table is
 * read.
 */
package com.meltevio.core.infra.svc.impl;

import com.meltevio.core.infra.common.exceptions.InfraException;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.model.HFrUser;
import com.meltevio.core.infra.svc.api.GeneralParameterManager;
import com.meltevio.core.infra.svc.api.UserManager;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Users from HFrUser; a module's e-mail addresses are its general parameters address_contact and
 * address_to.
 */
@Transactional
@Service("UserManager/local")
public class UserManagerImpl implements UserManager {

	@PersistenceContext
	private EntityManager em;

	@Autowired
	private GeneralParameterManager generalParameterManager;

	public HFrUser getUserByName(String userName) {
		List<HFrUser> users = em.createQuery("select u from HFrUser u where u.userName = :name", HFrUser.class)
				.setParameter("name", userName).getResultList();
		// A name that is not found gives null here, while getUserById throws.
		return users.isEmpty() ? null : users.get(0);
	}

	public HFrUser getUserById(Long id) throws InfraException {
		// A null id counts as not found and never reaches find, which rejects a null key.
		HFrUser user = id == null ? null : em.find(HFrUser.class, id);
		if (user == null) {
			throw new InfraException(DescriptorConstants.FR_UserNotExist, id);
		}
		return user;
	}

	/**
	 * REQUIRES_NEW suspends the caller's transaction and reads in a fresh one. This happens only
	 * when the call goes through the Spring proxy, not when it comes from inside this class.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public HFrUser getUserByIdNewTransaction(Long id) throws InfraException {
		return getUserById(id);
	}

	public String getAddressContact(String module) {
		// The parameter manager lets a global property override the table row.
		return generalParameterManager.getParameter(module, "address_contact");
	}

	public String getAddressTo(String module) {
		return generalParameterManager.getParameter(module, "address_to");
	}
}
