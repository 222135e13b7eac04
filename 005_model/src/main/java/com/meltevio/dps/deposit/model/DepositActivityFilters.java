/*
 * Holds the search criteria for a deposit activity listing. These cover paging bounds, a general
 * date range with a date-type selector, separate submit and update date ranges, statuses, and
 * producer, agent, material flow, owner and deposit id restrictions, plus sort columns. Callers
 * fill it through setters and pass the whole object on. Nothing here validates the values or
 * combines them with each other. Extra keyed criteria go into an internal table through addFilter,
 * as field/value pairs or typed date ranges.
 */
package com.meltevio.dps.deposit.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class DepositActivityFilters implements Serializable {

	private static final long serialVersionUID = 20080103151544L;

	/**
	 * The boxed Integer, Date, Long and List fields start as null, so an unset criterion can be
	 * told apart from a zero or empty one.
	 */
	private Integer startFrom;
	private Integer maxResults;
	private Date fromDate;
	private Date toDate;
	/**
	 * Primitive, so it defaults to 0, which matches none of CREATE_DATE (1), UPDATE_DATE (2) or
	 * SUBMIT_DATE (3). No setter checks that the value is one of those constants.
	 */
	private int dateType;
	/**
	 * setStatuses stores the caller's array and getStatuses returns that same reference. Editing
	 * the array afterwards therefore changes these criteria.
	 */
	private HDpDepositActivity.Status[] statuses;
	private Integer secondaryStatus;
	private Date fromSubmitDate;
	private Date toSubmitDate;
	private Date fromUpdateDate;
	private Date toUpdateDate;
	private String userName;
	private Long producerId;
	private Long producerAgentId;
	private Long materialFlowId;
	/**
	 * Stored by reference, like statuses: the list passed to setDepositIds is the one
	 * getDepositIds returns.
	 */
	private List<Long> depositIds;
	private String owner;

	/**
	 * Keyed by int, one filter per key. Hashtable rejects a null key or value with
	 * NullPointerException.
	 */
	private Hashtable<Integer, Filter> filters = new Hashtable<Integer, Filter>();

	private String[] orderBy = null;
	private String filterBy;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String[] getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String[] orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * Marker type with no methods. Extending Serializable lets filters held in the table be
	 * serialized along with this object.
	 */
	public interface Filter extends Serializable {
	}

	/**
	 * Definitions for the concepts: Submission Date, Creation Date and Last
	 * Changed Date
	 */

	public static final int CREATE_DATE = 1;

	public static final int UPDATE_DATE = 2;

	public static final int SUBMIT_DATE = 3;

	public static final String DESCENDING = "DESC";

	public int getDateType() {
		return dateType;
	}

	public void setDateType(int dateType) {
		this.dateType = dateType;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Integer getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(Integer maxResults) {
		this.maxResults = maxResults;
	}

	public Integer getStartFrom() {
		return startFrom;
	}

	public void setStartFrom(Integer startFrom) {
		this.startFrom = startFrom;
	}

	public HDpDepositActivity.Status[] getStatuses() {
		return statuses;
	}

	public void setStatuses(HDpDepositActivity.Status[] statuses) {
		this.statuses = statuses;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public Date getFromSubmitDate() {
		return fromSubmitDate;
	}

	public void setFromSubmitDate(Date fromSubmitDate) {
		this.fromSubmitDate = fromSubmitDate;
	}

	public Date getFromUpdateDate() {
		return fromUpdateDate;
	}

	public void setFromUpdateDate(Date fromUpdateDate) {
		this.fromUpdateDate = fromUpdateDate;
	}

	public Integer getSecondaryStatus() {
		return secondaryStatus;
	}

	public void setSecondaryStatus(Integer secondaryStatus) {
		this.secondaryStatus = secondaryStatus;
	}

	public Date getToSubmitDate() {
		return toSubmitDate;
	}

	public void setToSubmitDate(Date toSubmitDate) {
		this.toSubmitDate = toSubmitDate;
	}

	public Date getToUpdateDate() {
		return toUpdateDate;
	}

	public void setToUpdateDate(Date toUpdateDate) {
		this.toUpdateDate = toUpdateDate;
	}

	/**
	 * Boxes the key and stores the filter, replacing any filter already held under the same key.
	 * Passing a null filter makes Hashtable.put throw NullPointerException.
	 */
	public void addFilter(int key, Filter filter) {
		filters.put(new Integer(key), filter);
	}

	/**
	 * Non-static inner class, so an instance can only be created through an enclosing
	 * DepositActivityFilters, as outer.new FieldFilter(name, value). Serializing a FieldFilter
	 * also serializes that enclosing object, including its filters table.
	 */
	public class FieldFilter implements Filter {
		private static final long serialVersionUID = 20080103151721L;

		private String fieldName = null;
		private String fieldValue = null;

		public FieldFilter() {

		}

		public FieldFilter(String fieldName, String fieldValue) {
			this.fieldName = fieldName;
			this.fieldValue = fieldValue;
		}

		public String getFieldName() {
			return fieldName;
		}

		public void setFieldName(String fieldName) {
			this.fieldName = fieldName;
		}

		public String getFieldValue() {
			return fieldValue;
		}

		public void setFieldValue(String fieldValue) {
			this.fieldValue = fieldValue;
		}
	}

	/**
	 * Also an inner class tied to its enclosing instance. Its dateType is separate from the outer
	 * dateType field, and from and to may each be null, with no check that from comes before to.
	 */
	public class DateFilter implements Filter {
		private static final long serialVersionUID = 20080103151748L;

		private int dateType;
		private Date from;
		private Date to;

		public DateFilter() {

		}

		public DateFilter(int dateType, Date from, Date to) {
			this.dateType = dateType;
			this.from = from;
			this.to = to;
		}

		public int getDateType() {
			return dateType;
		}

		public void setDateType(int dateType) {
			this.dateType = dateType;
		}

		public Date getFrom() {
			return from;
		}

		public void setFrom(Date from) {
			this.from = from;
		}

		public Date getTo() {
			return to;
		}

		public void setTo(Date to) {
			this.to = to;
		}
	}

	public Long getProducerId() {
		return producerId;
	}

	public void setProducerId(Long producerId) {
		this.producerId = producerId;
	}

	public String getFilterBy() {
		return filterBy;
	}

	public void setFilterBy(String filterBy) {
		this.filterBy = filterBy;
	}

	public Long getProducerAgentId() {
		return producerAgentId;
	}

	public void setProducerAgentId(Long producerAgentId) {
		this.producerAgentId = producerAgentId;
	}

	public Long getMaterialFlowId() {
		return materialFlowId;
	}

	public void setMaterialFlowId(Long materialFlowId) {
		this.materialFlowId = materialFlowId;
	}

	public List<Long> getDepositIds() {
		return depositIds;
	}

	public void setDepositIds(List<Long> depositIds) {
		this.depositIds = depositIds;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

}
