package com.meltevio.dps.staging;

import com.meltevio.repository.persistence.HsEmailData;
import com.meltevio.repository.persistence.sip.HsProcConfig;
import com.meltevio.repository.persistence.sip.HsSipRegistry;

/**
 * The staging server, which takes the SIPs the deposit server builds: it hands out SIP ids, keeps
 * the SIP registry, and knows how each SIP is processed.
 */
public interface StagingService {

	/**
	 * A new SIP id, registered for the deposit activity.
	 */
	Long generateSipId(Long depositActivityId, String userName, Long producerId);

	/**
	 * The processing configuration of SIPs of this material flow, material type and producer.
	 */
	HsProcConfig getSipProcConf(Long materialFlowId, String materialType, Long producerId);

	/**
	 * The processing configuration of the SIP.
	 */
	HsProcConfig getSipProcConf(Long sipId);

	/**
	 * Declines the SIP, so it is not loaded.
	 */
	void declineSipFromJobsQueue(Long sipId);

	/**
	 * The SIP's registry entry, or null when there is none.
	 */
	HsSipRegistry getSipRegistry(Long sipId);

	/**
	 * Writes the changed registry entry back to staging; it should come from getSipRegistry for
	 * the same SIP.
	 */
	void updateSipRegistry(HsSipRegistry sipRegistry);

	/**
	 * The repository's part of the e-mail XML about the SIP, or null when it has nothing to add.
	 */
	String getRepositoryEmailContentXML(Long sipId);

	/**
	 * The e-mail the repository prepared about the SIP, or null when there is none.
	 */
	HsEmailData getEmailDataBySipId(Long sipId);

	/**
	 * Removes the e-mail data staging prepared for the SIP, so getEmailDataBySipId then returns
	 * null for it.
	 */
	void deleteEmailDataBySipId(Long sipId);
}
