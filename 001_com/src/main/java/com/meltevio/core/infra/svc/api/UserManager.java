package com.meltevio.core.infra.svc.api;

import com.meltevio.core.infra.common.exceptions.InfraException;
import com.meltevio.core.infra.model.HFrUser;

/**
 * Reads the users of the system and the e-mail addresses of its modules.
 */
public interface UserManager {

	/**
	 * The user with that user name, or null when there is none.
	 */
	HFrUser getUserByName(String userName);

	/**
	 * The user with that id; getUserByIdNewTransaction is the same lookup in a transaction of its
	 * own.
	 */
	HFrUser getUserById(Long id) throws InfraException;

	/**
	 * As {@link #getUserById(Long)}, read in a transaction of its own.
	 */
	HFrUser getUserByIdNewTransaction(Long id) throws InfraException;

	/**
	 * The contact address that the module's e-mails show, for example for module "deposit".
	 */
	String getAddressContact(String module);

	/**
	 * The address the module's e-mails are sent from.
	 */
	String getAddressTo(String module);
}
