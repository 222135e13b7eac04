package com.meltevio.dps.sdk.md;

import com.meltevio.dps.sdk.deposit.IEParser;
import com.meltevio.repository.persistence.digitalentity.HDeMetadata;

/**
 * Parser that fills a METS document from a single digital entity metadata record.
 */
public interface MetadataParser extends IEParser {

	/**
	 * Turns digital entity metadata into a dps mets document
	 * 
	 * @param hdeMetadata
	 * @throws Exception 
	 */
	public void createMetadataMets (HDeMetadata hdeMetadata) throws Exception;
	
}
