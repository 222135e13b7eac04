/*
 * Contract for a format-identification agent that reports its name, versions and registry, and
 * identifies a file's formats from its path.
 */
package com.meltevio.dps.sdk.formatidentification;

public interface FormatIdentificationPlugin {

	public String getAgentName();

	public String getAgentVersion();

	public String getAgentSignatureVersion();

	public String getFormatRegistryName();

	public FormatIdentificationResult identifyFormat(String filePath);

}
