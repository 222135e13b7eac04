package com.meltevio.core.infra.svc.api;

import com.meltevio.core.infra.common.exceptions.InfraException;
import com.meltevio.core.infra.model.HDpForm;

/**
 * Reads the metadata forms.
 */
public interface FormManager {

	/**
	 * The form with its fields loaded.
	 *
	 * @throws InfraException when there is no such form
	 */
	HDpForm getFormByIdWithFields(Long id) throws InfraException;
}
