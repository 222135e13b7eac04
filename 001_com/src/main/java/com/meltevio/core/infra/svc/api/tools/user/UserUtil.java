package com.meltevio.core.infra.svc.api.tools.user;

import com.meltevio.core.infra.model.HFrUser;
import com.meltevio.core.infra.svc.api.UserManager;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;

/**
 * Builds the name under which a user is shown.
 */
public class UserUtil {

	/**
	 * First, middle and last name, the empty ones left out; the user name when all are empty.
	 */
	public static String fullUserDisplayName(HFrUser user) {
		// user must not be null; its getters are called at once.
		StringBuilder name = new StringBuilder();
		for (String part : new String[] { user.getFirstName(), user.getMiddleName(), user.getLastName() }) {
			if (part != null && part.trim().length() > 0) {
				// Trimmed parts joined by one space: " Ann ", null, "Lee" gives "Ann Lee".
				name.append(name.length() > 0 ? " " : "").append(part.trim());
			}
		}
		return name.length() > 0 ? name.toString() : user.getUserName();
	}

	/**
	 * The display name of the user with that user name; the user name itself when there is no such
	 * user.
	 */
	public static String fullUserDisplayName(String userName) {
		// Looks the user up on every call, through the located UserManager.
		HFrUser user = ServiceLocator.getInstance().lookUp(UserManager.class).getUserByName(userName);
		return user == null ? userName : fullUserDisplayName(user);
	}
}
