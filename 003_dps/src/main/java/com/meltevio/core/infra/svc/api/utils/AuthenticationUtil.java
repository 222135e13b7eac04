package com.meltevio.core.infra.svc.api.utils;

import com.meltevio.core.infra.model.HFrUser;
import com.meltevio.core.infra.svc.api.ConsortiumManager;
import com.meltevio.core.infra.svc.api.UserManager;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.sdk.exceptions.UserAuthorizeException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

/**
 * Local sign-in, for web-service calls with a blank PDS handle. The caller sends the HTTP header
 * {@code Authorization: Basic <base64 of "userName-institutionCode:password">} (UTF-8; the user
 * name ends at the last '-' before the ':'). The user must exist in HFrUser with password_hash
 * equal to the lower-case hex SHA-256 of the UTF-8 password, and the institution in HFrInstitution.
 */
public class AuthenticationUtil {

	private static final String BASIC = "Basic ";

	/**
	 * Whether the headers hold an Authorization header of the form above.
	 */
	public static boolean isValidHeader(Map<String, Object> httpHeaders) {
		try {
			// The parsed values are thrown away; only whether parsing throws matters.
			parseHeaderString(httpHeaders, new HashMap<String, String>());
			return true;
		} catch (UserAuthorizeException e) {
			return false;
		}
	}

	/**
	 * Puts the user name, institution code and password of the Authorization header into params
	 * under "username", "inst" and "password".
	 *
	 * @throws UserAuthorizeException when there is no such header or it is not of the form above
	 */
	public static void parseHeaderString(Map<String, Object> httpHeaders, Map<String, String> params) throws UserAuthorizeException {
		String header = authorizationHeader(httpHeaders);
		// The scheme name is matched ignoring case, so "basic " passes too.
		if (header == null || !header.regionMatches(true, 0, BASIC, 0, BASIC.length())) {
			throw new UserAuthorizeException("No Basic Authorization header");
		}
		String credentials;
		try {
			// Only blanks around the Base64 text are trimmed; the basic decoder throws
			// IllegalArgumentException on any other character outside its alphabet, such as a line
			// break.
			credentials = new String(Base64.getDecoder().decode(header.substring(BASIC.length()).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new UserAuthorizeException("The Authorization header is not Base64");
		}
		// The first colon ends the institution code, so the password may itself contain ':'.
		int colon = credentials.indexOf(':');
		// The last dash before the colon splits user from institution, so user names may hold
		// dashes and institution codes may not. Example: "a-b-INS:pw" gives user "a-b",
		// institution "INS", password "pw".
		int dash = colon < 0 ? -1 : credentials.lastIndexOf('-', colon);
		// Rejects a missing colon, a missing dash, an empty user name (dash at 0) and an empty
		// institution code (dash just before the colon).
		if (dash <= 0 || dash == colon - 1) {
			throw new UserAuthorizeException("The Authorization header is not userName-institutionCode:password");
		}
		params.put("username", credentials.substring(0, dash));
		params.put("inst", credentials.substring(dash + 1, colon));
		params.put("password", credentials.substring(colon + 1));
	}

	/**
	 * Checks the credentials; the result is valid when user and institution exist and the password
	 * matches (not checked when ignoreValidate is true).
	 */
	public static UserData getUserData(String userName, String password, String institution, Boolean ignoreValidate) {
		UserData userData = new UserData();
		HFrUser user = ServiceLocator.getInstance().lookUp(UserManager.class).getUserByName(userName);
		if (user == null || ServiceLocator.getInstance().lookUp(ConsortiumManager.class).findInstitutionByCode(institution) == null) {
			return userData;
		}
		// Boolean.TRUE.equals treats a null ignoreValidate as false. String.valueOf turns a null
		// hash into "null", which no hex digest equals, so such a user never passes.
		if (!Boolean.TRUE.equals(ignoreValidate) && !sha256Hex(password).equalsIgnoreCase(String.valueOf(user.getPasswordHash()))) {
			return userData;
		}
		userData.validLocalAuthentication = true;
		userData.user = user;
		userData.locale = UserData.localeOf(user);
		if (user.getPrivileges() != null) {
			// Splits on commas with any blanks around them: " a , b " gives [a, b].
			userData.privileges = Arrays.asList(user.getPrivileges().trim().split("\\s*,\\s*"));
		}
		return userData;
	}

	private static String authorizationHeader(Map<String, Object> httpHeaders) {
		if (httpHeaders != null) {
			for (Map.Entry<String, Object> header : httpHeaders.entrySet()) {
				// Header names are compared ignoring case; the first matching entry wins.
				if ("Authorization".equalsIgnoreCase(header.getKey())) {
					Object value = header.getValue();
					if (value instanceof List) {
						// A header given as a list uses its first value; an empty list counts as
						// no header.
						value = ((List<?>) value).isEmpty() ? null : ((List<?>) value).get(0);
					}
					return value == null ? null : value.toString();
				}
			}
		}
		return null;
	}

	private static String sha256Hex(String text) {
		try {
			// The digest is 32 bytes, written as 64 lower-case hex characters.
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support SHA-256, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
