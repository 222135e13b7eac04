package com.meltevio.core.infra.svc.api.pds;

/**
 * What the sign-in server (PDS) tells about the holder of a handle.
 */
public class PdsUserInfo {

	private final String userName;

	private final String borDeptM;

	/**
	 * Stores both values as passed, without checks; they cannot change afterwards.
	 */
	public PdsUserInfo(String userName, String borDeptM) {
		this.userName = userName;
		this.borDeptM = borDeptM;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * The code of the user's institution.
	 */
	public String getBorDeptM() {
		return borDeptM;
	}
}
