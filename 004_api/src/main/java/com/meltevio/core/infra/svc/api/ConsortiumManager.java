package com.meltevio.core.infra.svc.api;

import com.meltevio.core.infra.model.consortium.HFrInstitution;

/**
 * Reads the institutions of the consortium.
 */
public interface ConsortiumManager {

	/**
	 * The institution with that code, or null when there is none.
	 */
	HFrInstitution findInstitutionByCode(String code);

	/**
	 * The UI customization of the institution that owner names (its code or its path), or null.
	 */
	String getUiCustomizationId(String owner);
}
