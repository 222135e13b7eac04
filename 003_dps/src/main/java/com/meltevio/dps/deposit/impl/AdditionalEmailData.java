/*
 * Holds four values (a login URL, an activity status, a date kept as a string and a list of
 * deposit content records), each written through a plain setter and read back through a getter.
 * Only the getters carry @emailData; the setters have no annotation.
 */
package com.meltevio.dps.deposit.impl;

import com.meltevio.core.infra.model.annotation.emailData;
import com.meltevio.dps.deposit.model.HDpDepositContent;

import java.util.List;

/**
 * Bean type for Arbitrary Mapping during creation of Email Message. 
 *
 */
public class AdditionalEmailData {
	private String depositLoginUrl;
	private String depositActivityStatus;
	private String date;
	private List<HDpDepositContent> depositContentList;

	@emailData
	public String getDate(){
		return date;
	}
	
	public void setDate(String date){
		this.date = date;
	}
	
	@emailData
	public String getDepositLoginUrl(){
		return depositLoginUrl;
	}
	
	public void setDepositLoginUrl(String depositLoginUrl){
		this.depositLoginUrl =depositLoginUrl;
	}
	@emailData
	public String getDepositActivityStatus(){
		return depositActivityStatus;
	}
	
	public void setDepositActivityStatus(String depositActivityStatus){
		this.depositActivityStatus = depositActivityStatus;
	}
	@emailData
	public List<HDpDepositContent> getDepositContentList() {
		return depositContentList;
	}
	
	/**
	 * Stores the caller's list reference as given, so later changes to that list show through
	 * getDepositContentList.
	 */
	public void setDepositContentList(List<HDpDepositContent> depositContentList) {
		this.depositContentList = depositContentList;
	}
}
