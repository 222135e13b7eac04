package com.meltevio.digitool.rules.enums;

/**
 * The input parameters of the rules of type DEPOSIT_DECOMPOSITION_RULES, which name the decomposer
 * plug-in for an archive.
 */
public enum DEPOSIT_DECOMPOSITION_RULES_IN {
	/** the archive's file extension */
	FileExt
}
