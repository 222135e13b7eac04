package com.meltevio.core.infra.svc.api.utils;

import com.meltevio.core.infra.common.exceptions.logging.Descriptor;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.svc.api.AuthenticationManager;
import com.meltevio.core.infra.svc.api.UserManager;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;

import java.util.Locale;

/**
 * Checks sign-in handles with the sign-in server (PDS) through {@link AuthenticationManager}.
 */
public class PdsUtils {

	/**
	 * Whether the handle is valid; when not, descriptor holds the reason.
	 */
	public static boolean validatePdsHandle(String pdsHandle, Descriptor descriptor) {
		try {
			// Any exception means the handle is invalid; the result of the call is not used here.
			ServiceLocator.getInstance().lookUp(AuthenticationManager.class).ValidatePdsHandle(pdsHandle, descriptor);
			return true;
		} catch (Exception e) {
			// A reason the manager has already set is kept; the generic one only fills an empty
			// descriptor.
			if (descriptor.getMessage() == null) {
				descriptor.setId(DescriptorConstants.LY_CantGetUserInfoFromPds.getId());
				descriptor.setMessage(DescriptorConstants.LY_CantGetUserInfoFromPds.getDetailedMessage(pdsHandle));
			}
			return false;
		}
	}

	/**
	 * The locale of the default language of the handle's holder; null when the handle, the user or
	 * the language is unknown.
	 */
	public static Locale getUserLocale(String pdsHandle) {
		try {
			// A fresh Descriptor is used, as the reason for a failure is not reported here; any
			// failure gives null.
			String userName = ServiceLocator.getInstance().lookUp(AuthenticationManager.class).ValidatePdsHandle(pdsHandle, new Descriptor()).getUserName();
			return UserData.localeOf(ServiceLocator.getInstance().lookUp(UserManager.class).getUserByName(userName));
		} catch (Exception e) {
			return null;
		}
	}
}
