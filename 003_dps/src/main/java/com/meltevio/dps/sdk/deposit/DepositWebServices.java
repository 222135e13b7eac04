package com.meltevio.dps.sdk.deposit;

/**
 * The deposit web services offered to producers' systems: submit a deposit of an automated
 * material flow and list deposits by submit or update date. Every reply is an XML string.
 */
public interface DepositWebServices {

	/**
	 * Every argument is text, ids and dates included. depositSetId groups the submission with
	 * others of the same set.
	 */
	String submitDepositActivity(String pdsHandle, String materialFlowId, String subDirectoryName,
			String producerId, String depositSetId);

	/**
	 * startRecordStr and endRecordStr bound the records returned. The ByMaterialFlow variants also
	 * narrow the list to one flow.
	 */
	String getDepositActivityBySubmitDateByMaterialFlow(String pdsHandle, String depositActivityStatusStr,
			String materialFlowIdStr, String producerIDStr, String producerAgentIDStr,
			String submitDateFromStr, String submitDateToStr, String startRecordStr, String endRecordStr);

	String getDepositActivityBySubmitDate(String pdsHandle, String depositActivityStatusStr,
			String producerIDStr, String producerAgentIDStr, String submitDateFromStr,
			String submitDateToStr, String startRecordStr, String endRecordStr);

	String getDepositActivityByUpdateDateByMaterialFlow(String pdsHandle, String depositActivityStatusStr,
			String materialFlowIdStr, String producerIDStr, String producerAgentIDStr,
			String updateDateFromStr, String updateDateToStr, String startRecordStr, String endRecordStr);

	String getDepositActivityByUpdateDate(String pdsHandle, String depositActivityStatusStr,
			String producerIDStr, String producerAgentIDStr, String updateDateFromStr,
			String updateDateToStr, String startRecordStr, String endRecordStr);
}
