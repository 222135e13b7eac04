package com.meltevio.core.infra.svc.api;

/**
 * Reads the general parameters of the system, each identified by a module and a name (for example
 * "deposit" / "logic_deposit_area").
 */
public interface GeneralParameterManager {

	/**
	 * The value of the parameter, or null when it is not defined.
	 */
	String getParameter(String module, String name);
}
