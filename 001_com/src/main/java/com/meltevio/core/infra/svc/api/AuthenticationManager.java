package com.meltevio.core.infra.svc.api;

import com.meltevio.core.infra.common.exceptions.InfraException;
import com.meltevio.core.infra.common.exceptions.logging.Descriptor;
import com.meltevio.core.infra.svc.api.pds.PdsUserInfo;

/**
 * Asks the sign-in server (PDS) who holds a sign-in handle.
 */
public interface AuthenticationManager {

	/**
	 * The user name and institution code of the handle's holder.
	 *
	 * @param descriptor filled with the reason when the handle is not valid
	 * @throws InfraException when the handle is not valid
	 */
	PdsUserInfo ValidatePdsHandle(String pdsHandle, Descriptor descriptor) throws InfraException;
}
