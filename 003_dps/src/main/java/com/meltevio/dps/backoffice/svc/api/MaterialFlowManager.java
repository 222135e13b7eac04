package com.meltevio.dps.backoffice.svc.api;

import com.meltevio.dps.backoffice.model.HDpMaterialFlow;

/**
 * Material flows. Each comes with its content structure, submission format and metadata form; a
 * missing one is null.
 */
public interface MaterialFlowManager {

	/**
	 * Null for a null or unknown id; the two methods below return the same flow as this one.
	 */
	HDpMaterialFlow findById(Long materialFlowId);

	HDpMaterialFlow findByIdWithProfiles(Long materialFlowId);

	HDpMaterialFlow getMaterialFlowWithProfiles(Long materialFlowId);
}
