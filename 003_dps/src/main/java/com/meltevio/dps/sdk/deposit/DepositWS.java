package com.meltevio.dps.sdk.deposit;

import java.util.Map;

/**
 * The service behind the deposit web services (a prototype bean, one per caller). A local call
 * first hands over the values of its HTTP authentication header.
 */
public interface DepositWS extends DepositWebServices {

	/**
	 * The local access values parsed from the authentication header: username, password, inst.
	 */
	void setLocalAccessValues(Map<String, String> params);
}
