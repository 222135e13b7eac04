package com.meltevio.core.sdk.consts;

/**
 * The enumerations of the SDK.
 */
public class Enum {

	/** How a format identification plugin identified a file's format. */
	public enum FormatIdentificationMethod {
	}

	/** The usage type of a representation (file group). */
	public enum UsageType {
		VIEW
	}

	/** The classification of an intellectual entity. */
	public enum IEClassificationType {
		STRUCTURAL
	}
}
