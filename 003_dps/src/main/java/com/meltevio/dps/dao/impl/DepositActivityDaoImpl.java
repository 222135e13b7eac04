/*
 * Reads, counts, searches and updates deposit activity records through the inherited entity
 * manager, mostly with native SQL that joins the activity table to SIP_STATUS_VIEW on sip_id.
 * Search and count methods build SQL in a fixed order: select list, comma-separated from list
 * (appendFromToSql), join and where start (appendJoinWithViewAndWhere), then filter conditions
 * with named placeholders (appendQueryParamsNames). The matching values are bound afterwards from
 * the same filters (appendQueryParamsValues), so the name and value steps must stay in step.
 * Column and sort names from callers pass checkedColumn or checkedOrderBy, which look them up in
 * information_schema.columns. Two methods bypass the entity manager and use plain JDBC on a
 * DataSource that is injected or found through JNDI.
 */
package com.meltevio.dps.dao.impl;

import com.meltevio.core.dao.ejb3.GenericDepEjb3Dao;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.common.normalizers.NormalizerUtil;
import com.meltevio.core.infra.common.shared.dataObjects.KeyValuePair;
import com.meltevio.core.infra.common.util.JdbcConnectionUtil;
import com.meltevio.core.infra.svc.api.config.GlobalProperties;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.infra.svc.api.schema.DBSchemaUtil;
import com.meltevio.core.sdk.exceptions.RosettaExceptionInfo;
import com.meltevio.core.sdk.utils.DepositDirUtil;
import com.meltevio.core.sdk.utils.FSDepositAreaUtil;
import com.meltevio.digitool.exceptions.DepositException;
import com.meltevio.digitool.repository.sets.xmlbeans.FieldSet;
import com.meltevio.dps.dao.DepositActivityDao;
import com.meltevio.dps.deposit.api.RemoteCallManager;
import com.meltevio.dps.deposit.model.DepositActivityFilters;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.model.HDpDepositContent;
import com.meltevio.repository.persistence.sip.HsSipRegistry;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.LockModeType;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.sql.DataSource;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.Table;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every method joins the caller's transaction or starts one, unless its own annotation overrides
 * this (SUPPORTS or NOT_SUPPORTED below).
 */
@Transactional(propagation = Propagation.REQUIRED)
@Repository("DepositActivityDao/local")
public class DepositActivityDaoImpl extends GenericDepEjb3Dao<HDpDepositActivity, Long> implements DepositActivityDao {

	/**
	 * Used both as the table name and as its alias in native SQL, so columns are written as
	 * HDpDepositActivity.column.
	 */
	private static final String DEPOSIT_ACTIVITY_TABLE = "HDpDepositActivity";
	/**
	 * Joined to the activity table on sip_id; its module, status, stage and owner columns drive
	 * the status and institution filters.
	 */
	private static final String SIP_STATUS_VIEW = "SIP_STATUS_VIEW";
	private static final String PRODUCER_TABLE = "HDpProducer";
	private static final String SIP_REGISTRY = "sip_registry";
	/**
	 * Module values compared with SIP_STATUS_VIEW.module: DEP holds statuses still in the deposit
	 * stage, REP is counted as INPROCESS/ERROR, PER as APPROVED.
	 */
	private static final String MODULE_DEP = "DEP";
	private static final String MODULE_REP = "REP";
	private static final String MODULE_PER = "PER";
	/**
	 * Completed by concatenating a quoted numeric id in getIesForSip.
	 */
	private static final String GET_IES_PREPARED_STATMENT = "select pid,label from hdecontrol where OBJECTTYPE = 'INTELLECTUAL_ENTITY' and ingestId = ";
	/**
	 * Completed with a single "?" placeholder in isMdExist.
	 */
	private static final String IS_METADATA_EXIST = "select * from hdemetadata where mid = ";
	/**
	 * Passed as depStatus by getWhereStr, so the TA where text starts with the activity status
	 * equal to this value.
	 */
	private static final String DEPOSIT_ERROR = "ERROR";
	/**
	 * Pattern given to to_date when searchDepositActivities searches a date column, so the search
	 * text must look like 31/12/2020.
	 */
	private static final String DATE_FORMAT_STRING = "dd/MM/yyyy";
	/**
	 * A filterBy prefix: the prefix, one separator character, then an agent name. With
	 * "NotOrMe:agent1" the substring after length + 1 is "agent1".
	 */
	private static final String NOT_ASSIGNED_OR_ASSIGNED_TO_ME = "NotOrMe";
	/**
	 * A word column optionally followed by whitespace and asc or desc in any case. Group 1 is the
	 * column, group 2 the direction with its leading whitespace: "title DESC" gives "title" and "
	 * DESC"; "a, b" does not match.
	 */
	private static final Pattern SORT = Pattern.compile("(\\w+)(\\s+(?i:asc|desc))?");

	
	private static ExLogger logger = ExLogger
	.getExLogger(DepositActivityDaoImpl.class);

	/**
	 * Optional; when no bean is injected, initDs falls back to a JNDI lookup.
	 */
	@Autowired(required = false)
	private DataSource dataSource;
	
	@Override
	public void deleteById(Long depositActivityId) throws Exception {

		// Uses the inherited single-argument findById, not the locking overload further down.
		HDpDepositActivity dep = findById(depositActivityId);
		remove(dep);
	}


	@Override
	@SuppressWarnings("unchecked")
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<HDpDepositActivity> getDepositActivitiesByExample(DepositActivityFilters daf) throws Exception {

		// The first sort entry is the only one used, so getOrderBy() must return a non-empty array
		// here.
		String orderBy = daf.getOrderBy()[0];
		// Both values are later unboxed into setFirstResult and setMaxResults, so this method
		// needs them non-null, unlike searchDepositActivities.
		Integer startFrom = daf.getStartFrom();
		Integer maxResults = daf.getMaxResults();
		StringBuffer queryString = new StringBuffer();
		queryString.append("select " + DEPOSIT_ACTIVITY_TABLE + ".* ");
		appendFromToSql(queryString);
		// With no module and no status this opens the clause with " where ... sip_id = ... sip_id
		// ", so each later condition can start with " and".
		appendJoinWithViewAndWhere(queryString, null, null);
		appendQueryParamsNames(queryString, daf, false);
		if (orderBy != null && orderBy.trim().length() > 0) {
			// A request of "creation_date desc" becomes " order by
			// HDpDepositActivity.creation_date desc " once the column is found in the table.
			queryString.append(" order by " + DEPOSIT_ACTIVITY_TABLE + "." + checkedOrderBy(DEPOSIT_ACTIVITY_TABLE, orderBy) + " ");
		}
		// Mapping the native rows to the entity class makes the select list HDpDepositActivity.*
		// necessary.
		Query query = em.createNativeQuery(queryString.toString(),
				HDpDepositActivity.class);
		appendQueryParamsValues(query, daf, false);
		query.setFirstResult(startFrom);
		query.setMaxResults(maxResults);
		List<HDpDepositActivity> resultList = query.getResultList();
		for(HDpDepositActivity dep : resultList){
			// Forces each activity's content list to load before the list leaves this method, so
			// callers can read it afterwards.
			dep.getDepositContentList().size();//Just calling the list to make sure it was fetched
			
		}
		
		return resultList;
	}
	
	@Override
	public int getCountDepositActivitiesForTA(DepositActivityFilters daf, FieldSet fieldSet, String searchCriteria, String owner) throws Exception {
		// Exact, case-sensitive match; unlike getDepositActivitiesForTA, a producer sort does not
		// pull in the producer table here.
		boolean withProducerTable = "AUTHORATIVE_NAME".equals(searchCriteria);
		// Only an empty-string filter leaves the sip registry out: null still needs it for the
		// "unassigned" condition.
		boolean withSipTable = daf.getFilterBy() == null || !daf.getFilterBy().equals("");
		List<String> tables = getTables(withProducerTable, withSipTable);
		String whereStr = getWhereStr(daf, withProducerTable, HsSipRegistry.SipStatus.IN_TA, owner);
		// Counts deposit_activity_id through the inherited native search with the same tables and
		// where text that getDepositActivitiesForTA uses.
		return getCountNativeSearchResult("deposit_activity_id", tables, fieldSet, whereStr);
		
	}
	
	private void appendFromToSql(StringBuffer queryString) {
		appendFromToSql(queryString, false, false);
		
	}

	/**
	 * Tables are listed with commas and no ON clauses; the join conditions are added to the where
	 * text by the callers.
	 */
	private void appendFromToSql(StringBuffer queryString, boolean withProducerTable, boolean withSipTable) {
		queryString.append(" from " + DEPOSIT_ACTIVITY_TABLE + " "
				+ DEPOSIT_ACTIVITY_TABLE + "," + SIP_STATUS_VIEW + " " + SIP_STATUS_VIEW + " ");
		if (withSipTable) {
			// The sip registry name comes from the Hibernate @Table annotation on HsSipRegistry
			// and is qualified by the REP schema, with the bare name as alias.
			String sipRegistryTableName = HsSipRegistry.class.getAnnotation(Table.class).appliesTo();
			queryString.append("," + DBSchemaUtil.REP_SCHEMA + "." + sipRegistryTableName + " " + sipRegistryTableName);
		}
		if(withProducerTable) {
						queryString.append(","+ DBSchemaUtil.SHR_SCHEMA + "." + PRODUCER_TABLE + " " + PRODUCER_TABLE);
		}
		
		
	}
	
	/**
	 * Adds the handling agent condition; the sip registry must already be in the from list and
	 * joined. "NotOrMe..." gives unassigned or that agent, another non-empty value gives exactly
	 * that agent, null gives only unassigned, and "" adds nothing.
	 */
	private void appendActivitiesForTAFilterBy(StringBuffer queryString, String filterBy) {
    	String sipRegistryTableName = HsSipRegistry.class.getAnnotation(Table.class).appliesTo();
		if (filterBy != null && filterBy.startsWith(NOT_ASSIGNED_OR_ASSIGNED_TO_ME)) { //$NON-NLS-1$
			//deposits that are not assigned or assigned to requesting user
			queryString
					.append(" and (" + sipRegistryTableName + ".handling_agent is null or "
							+ sipRegistryTableName + ".handling_agent = '"
							+ StringEscapeUtils.escapeSql(filterBy.substring(NOT_ASSIGNED_OR_ASSIGNED_TO_ME.length() + 1)) +"' )"); //$NON-NLS-1$
		} else if (filterBy != null && !filterBy.equals("")) {
			queryString.append(" and " + sipRegistryTableName + ".handling_agent = '"
					+ StringEscapeUtils.escapeSql(filterBy) + "'");
		} else if (filterBy == null) {
			queryString.append(" and " + sipRegistryTableName + ".handling_agent is null"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Normalizes with the "search" profile, doubles single quotes through escapeSql and wraps the
	 * lowercased text in % signs; when the result is null no condition is added. searchCriteria
	 * must be non-null whenever there is text.
	 */
	private void appendActivitiesForTASearchText(StringBuffer queryString, String searchText, 
												String searchCriteria, boolean withProducerTable) {
		searchText = NormalizerUtil.normalizeWithProfileName("search",searchText); //$NON-NLS-1$
		searchText = StringEscapeUtils.escapeSql(searchText);
		String searchTextLower = searchText != null ? "%" + searchText.toLowerCase() + "%" : null;
		
		if (searchText != null) {
			queryString.append(" and (");
			if (searchCriteria.equals("all")) { //$NON-NLS-1$
				// For "all", a row matches if the title, the producer's name (only when that table
				// is joined), the activity id or the material type contains the text.
				queryString.append(
						"Lower(" + DEPOSIT_ACTIVITY_TABLE + ".title) like '" + searchTextLower + (withProducerTable ? 
								"' or Lower(" + PRODUCER_TABLE + ".authorative_name) like '" + searchTextLower: " ")+
								"' or Lower(" + DEPOSIT_ACTIVITY_TABLE + ".deposit_activity_id) like '" + searchTextLower +
								"' or Lower(" + DEPOSIT_ACTIVITY_TABLE + ".material_type) like '" + searchTextLower +"'");
				
			}
			else if(searchCriteria.equals("producer")){ //$NON-NLS-1$
					queryString.append("Lower("+ PRODUCER_TABLE + ".authorative_name) like '" + searchTextLower + "'");
			}
			else {
					// Any other criterion is a column name of the activity table and must exist
					// there, or checkedColumn throws.
					queryString.append("Lower("+DEPOSIT_ACTIVITY_TABLE + "." + checkedColumn(DEPOSIT_ACTIVITY_TABLE, searchCriteria) + ") like '" + searchTextLower + "'");
				}
			queryString.append(")");
		}
		
	}

	/**
	 * Returns the column when it is one of the table's columns: a name from a request goes into
	 * the SQL only so.
	 */
	private String checkedColumn(String table, String column) {
		// Table and column are bound as parameters and compared upper-cased, so "TITLE" matches a
		// title column; the name is returned exactly as given, not as stored.
		Number found = (Number) em.createNativeQuery("select count(*) from information_schema.columns"
				+ " where upper(table_name) = upper(:table) and upper(column_name) = upper(:column)")
				.setParameter("table", table).setParameter("column", column).getSingleResult();
		if (found.intValue() == 0) {
			// An unknown name stops the query before any SQL with it is built.
			throw new IllegalArgumentException("Not a column of " + table + ": " + column);
		}
		return column;
	}

	/**
	 * Returns the sort "column [asc|desc]" when its column is one of the table's columns.
	 */
	private String checkedOrderBy(String table, String orderBy) {
		// The whole trimmed text must match, so "submit_date asc" passes while text with commas or
		// extra words throws IllegalArgumentException.
		Matcher sort = SORT.matcher(orderBy.trim());
		if (!sort.matches()) {
			throw new IllegalArgumentException("Not a sort of " + table + ": " + orderBy);
		}
		// Only the column part is looked up; the direction, with its leading whitespace, is
		// appended unchanged.
		return checkedColumn(table, sort.group(1)) + (sort.group(2) == null ? "" : sort.group(2));
	}

	@Override
	public int countDepositActivitiesByExample(DepositActivityFilters daf) throws Exception {

		Long producerAgentId = daf.getProducerAgentId();
		StringBuffer queryString = new StringBuffer();
		// Same from, join and filters as getDepositActivitiesByExample, so the count matches that
		// list before paging.
		queryString.append("select count(" + DEPOSIT_ACTIVITY_TABLE + ".deposit_activity_id) ");
		appendFromToSql(queryString);
		appendJoinWithViewAndWhere(queryString, null, null);
		appendQueryParamsNames(queryString, daf, false);
		
		// appendQueryParamsNames reads producerAgentId but adds no condition for it, so count and
		// search add it themselves.
		if (producerAgentId != null) {
			queryString.append(" and " + DEPOSIT_ACTIVITY_TABLE + ".producer_agent_id = :producerAgentId ");
		}

		logger.info("query = " + queryString);
		Query query = em.createNativeQuery(queryString.toString());
		appendQueryParamsValues(query, daf, false);
		if (producerAgentId != null) {
			query.setParameter("producerAgentId", producerAgentId); //$NON-NLS-1$
		}

		// A native count comes back as a driver-specific number type, so it goes through toString
		// and parseInt.
		return Integer.parseInt(query.getSingleResult().toString());
	}

	
	@Override
	@SuppressWarnings("unchecked")
	public List<HDpDepositActivity> getDeletedDepositActivities() {
		// Matches every DELETED activity plus INCOMPLETE ones created before the cutoff set below.
		String sql = "select act from HDpDepositActivity act "+
			"where (act.status = :status or (act.status = :status1 and act.creationDate < :creationDate))";
		
		Query query = em.createQuery(sql);
		query.setParameter("status", HDpDepositActivity.Status.DELETED);
		query.setParameter("status1", HDpDepositActivity.Status.INCOMPLETE);
	     long currentTime = System.currentTimeMillis();
	     Date date = new Date(currentTime);
	     Calendar calendar = Calendar.getInstance();
	     calendar.setTime(date);
	     // Subtract 7 days from the current date
	     calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 7);
		query.setParameter("creationDate", calendar.getTime());		
		List<HDpDepositActivity> listDepsoitActivities = null;
		try {
			listDepsoitActivities = (List<HDpDepositActivity>) query.getResultList();
		} catch(Exception e){e.printStackTrace();}
		// An empty result returns null, not an empty list, so callers must test for null.
		if (listDepsoitActivities.size() > 0) {
			return listDepsoitActivities;
		} else {
			return null;
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<HDpDepositActivity> getOldDepositActivities(long olderThanDays) {
		List<HDpDepositActivity> listDepsoitActivities = null;
		try{
			
			String sql = "select act from HDpDepositActivity act "
					+ "where act.status in (:status, :status1) and act.updateDate < :updateDate";
			Query query = em.createQuery(sql);
			query.setParameter("status", HDpDepositActivity.Status.DECLINED);
			query.setParameter("status1", HDpDepositActivity.Status.APPROVED);
			long currentTime = System.currentTimeMillis();
			// olderThanDays is a long, so the whole product is computed in long: 30 days gives
			// 2,592,000,000 ms.
			long oldTime = currentTime - olderThanDays *24*60*60*1000l;
			Date date = new Date(oldTime);
			query.setParameter("updateDate", date);
			
			listDepsoitActivities = (List<HDpDepositActivity>) query.getResultList();
			
			
			sql = "select act from HDpDepositActivity act "
					+ "where act.status in (:status) and act.updateDate < :updateDate";
			query = em.createQuery(sql);
			query.setParameter("status", HDpDepositActivity.Status.INCOMPLETE);
			
			 //time in milliseconds => 1 week = 1 * 7 * 24 * 60 * 60 * 1000 = 604800000
		    oldTime = currentTime - 604800000l;
			
			
			date = new Date(oldTime);
			query.setParameter("updateDate", date);
			
			listDepsoitActivities.addAll( query.getResultList());
			
			
			sql = "select act from HDpDepositActivity act "
					+ "where act.status in (:status)";
			query = em.createQuery(sql);
			query.setParameter("status", HDpDepositActivity.Status.DELETED);
			
			listDepsoitActivities.addAll(query.getResultList());
			
		} catch(Exception e){logger.error(e);}
		
		// As in getDeletedDepositActivities, no match returns null.
		if (listDepsoitActivities.size() > 0) {
			return listDepsoitActivities;
		} else {
			return null;
		}	   
	}


	@Override
	@SuppressWarnings("unchecked")
	public List<HDpDepositActivity> getActiveDepositsByProducer(Long producerId) {
		// Active here means INPROCESS, DRAFT, REJECTED or ERROR for the given producer.
		String sql = "select act from HDpDepositActivity act "+
		"where act.producerId =:producerId and (act.status = :status or act.status = :status1 or "+
		"act.status = :status2 or act.status = :status3)";
		Query query = em.createQuery(sql);
		query.setParameter("producerId", producerId);
		query.setParameter("status", HDpDepositActivity.Status.INPROCESS);
		query.setParameter("status1", HDpDepositActivity.Status.DRAFT);
		query.setParameter("status2", HDpDepositActivity.Status.REJECTED);
		query.setParameter("status3", HDpDepositActivity.Status.ERROR);
		
		List<HDpDepositActivity> listDepsoitActivities = null;
		try {
			listDepsoitActivities = (List<HDpDepositActivity>) query.getResultList();
		} catch(Exception e){e.printStackTrace();}
		if (listDepsoitActivities.size() > 0) {
			return listDepsoitActivities;
		} else {
			return null;
		}
		 
		
	}

	@Override
	public int getNumberOfActiveDepositsByUser(Long userId) {
		Query query = null;
		try{
			// The named query is defined on the entity; it takes a user id and three statuses,
			// leaving ERROR out, unlike getActiveDepositsByProducer.
			query = em.createNamedQuery("getNumberOfDepositByUser"); //$NON-NLS-1$
		} catch(Exception e){}
		query.setParameter("userId", userId); //$NON-NLS-1$
		query.setParameter("status", HDpDepositActivity.Status.INPROCESS);
		query.setParameter("status1", HDpDepositActivity.Status.DRAFT);
		query.setParameter("status2", HDpDepositActivity.Status.REJECTED);	
		
		int count = 0;
		try{
			// Any failure while running or parsing the count gives 0.
			count = Integer.parseInt(query.getSingleResult().toString());
		}catch(Exception e){}
		return count;
	}
	
	@Override
	public boolean checkActiveDepositsByUsersIndProducer(Long userId)
			throws Exception {
		
		// *******************************Not in use***********************************//
		return false;	
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<Object[]> getDepositUserStatusCount(DepositActivityFilters daf)	throws Exception {


		StringBuffer queryString = new StringBuffer();
		List<Object[]> fianlObjectsList = new ArrayList<Object[]>();

		queryString.append("select " + SIP_STATUS_VIEW + ".status, count(" + SIP_STATUS_VIEW + ".status) ");
		appendFromToSql(queryString);
		// Limits the grouped rows to the DEP module, where view statuses map one to one onto
		// activity statuses.
		appendJoinWithViewAndWhere(queryString, MODULE_DEP, null);
		// The caller's status filter still applies, so statuses outside it are missing from the
		// grouped part.
		appendQueryParamsNames(queryString, daf, true);
		queryString.append(" group by " + SIP_STATUS_VIEW + ".status ");
		Query query = em.createNativeQuery(queryString.toString());
		appendQueryParamsValues(query, daf, true);
		List<Object[]> objects = query.getResultList();
		if (objects != null) {
			for (Object[] objs : objects) {
				Object[] newObjs = new Object[2];
				// valueOf requires each view status text to equal a Status constant name, or it
				// throws IllegalArgumentException.
				newObjs[0] = HDpDepositActivity.Status.valueOf((String) objs[0]);
				newObjs[1] = objs[1];
				fianlObjectsList.add(newObjs);
			}
		}
		fianlObjectsList.add(new Object[] {
				HDpDepositActivity.Status.APPROVED,
				getNumberOfActivitiesApproved(daf) });
		fianlObjectsList.add(new Object[] {
				HDpDepositActivity.Status.INPROCESS,
				getNumberOfActivitiesInprocess(daf) });
		return fianlObjectsList;
	}

	
	@Override
	public Double getTotalActiveDiskUsage(long userId, long producerId) throws Exception {
		
		// The userId argument fills the producer agent parameter; the sum covers INPROCESS and
		// ERROR activities of that agent and producer.
		Query query = getActiveActivitiesQuery(userId, producerId, "select sum(act.diskUsageMB) ");
		Object tot = query.getResultList().iterator().next();
		// A sum over no rows is null, which is reported as 0.0.
		if(tot != null){
			return (Double)tot;
		}
		return (double) 0;
	}

	@Override
	public int getTotalActiveDeposits(String producerAgentId) throws Exception {
		
		// Returns 0 for any producer agent id.
		return 0;
	}
	


	@Override
	public void updateStatusBySipID(Long sipId, HDpDepositActivity.Status status) throws Exception {
		
		Query query = em.createNamedQuery("getDepositBySipId");
		query.setParameter("sipId", sipId); //$NON-NLS-1$
		// Several matches are allowed; only the first one is updated.
		List<HDpDepositActivity> resultList = query.getResultList();
		if(resultList.isEmpty()){
			throw new Exception("HDpDepositActivity is empty for sipId="+sipId); //$NON-NLS-1$
		} 
		HDpDepositActivity dep = resultList.get(0);
		finishUpdateStatus(dep, status);
	}

	@Override
	public void updateStatus(Long depId, HDpDepositActivity.Status status) {
		
		HDpDepositActivity dep = findById(depId);
		finishUpdateStatus(dep, status);
	} 
	
	/**
	 * Shared by both status updates. ERROR increments countErrored on every call, even when the
	 * activity already has that status: a count of 2 becomes 3. A null status keeps the old status
	 * but still stamps statusDate and saves.
	 */
	private void finishUpdateStatus(HDpDepositActivity dep, HDpDepositActivity.Status status) {
		if(HDpDepositActivity.Status.ERROR.equals(status)){
			int errored = dep.getCountErrored();					
			dep.setCountErrored(++errored);							
		}
		if(status != null){ 
			dep.setStatus(status); 
			}
		dep.setStatusDate(new Date());
		save(dep);
	}
	
		  
    /**
	 * Set the new status of the deposit activity to error/inprocess and adds the value of countErrored field by one.
	 * This method is used when updating the status of the deposit activity
	 * @param depId  
	 * @param status  
	 * @return HDpDepositActivity  
	 */
    @Override
    public HDpDepositActivity updateStatusAndReason(Long depId, HDpDepositActivity.Status status, String sipReason){

		// Inherited lookup without locking; the steps below repeat finishUpdateStatus and also
		// store the reason.
		HDpDepositActivity dep = findById(depId);
		if(HDpDepositActivity.Status.ERROR.equals(status)){
			int errored = dep.getCountErrored();					
			dep.setCountErrored(++errored);							
		}
		if(status != null){ 
			dep.setStatus(status); 
			}
		// The reason is overwritten on every call, also with null.
		dep.setSipReason(sipReason);
		dep.setStatusDate(new Date());
		save(dep);
		return dep;
		
    }
    
    /**
	 * Set the new status of the deposit activity to error/inprocess and adds the value of countErrored field by one.<br>
	 * This method sets the value of the ignoreCsvError input to "ignoreCsvError" field of the deposit activity.<br>
	 * This method is used when updating the status of the deposit activity and approving it.
	 * @param depId  
	 * @param status 
	 * @param ignoreFoundExtraFilesInZIP true/false/null
	 * @return HDpDepositActivity  
	 */
    @Override
    public HDpDepositActivity updateStatusAndReason(Long depId, HDpDepositActivity.Status status, String sipReason, Boolean ignoreFoundExtraFilesInZIP){

		HDpDepositActivity dep = findById(depId);
		if(HDpDepositActivity.Status.ERROR.equals(status)){
			int errored = dep.getCountErrored();					
			dep.setCountErrored(++errored);							
		}
		if(status != null){ 
			dep.setStatus(status); 
			}
		dep.setSipReason(sipReason);
		dep.setStatusDate(new Date());
		// Stored as given; null is kept as null rather than turned into false.
		dep.setIgnoreCsvError(ignoreFoundExtraFilesInZIP);
		save(dep);
		return dep;
		
    }
	
	/**
	 * JPQL whose select part comes from qFunc, for example a count or a sum, over all activities
	 * of the agent and producer except INCOMPLETE and DELETED ones.
	 */
	private Query getActivitiesQuery(long producerAgentId, long producerId, String qFunc) {
		String q = qFunc + " from HDpDepositActivity act " + //$NON-NLS-1$
				" where act.producerAgentId = :pId " + //$NON-NLS-1$
				" and act.producerId = :producerId" + //$NON-NLS-1$
				" and act.status != :incomplete and act.status != :deleted "; 
		Query query = em.createQuery(q);
		query.setParameter("pId", producerAgentId);
		query.setParameter("producerId", producerId);		
		query.setParameter("incomplete", HDpDepositActivity.Status.INCOMPLETE);
		query.setParameter("deleted", HDpDepositActivity.Status.DELETED);		
		return query;
	}
	
	/**
	 * Same shape as getActivitiesQuery, but only INPROCESS and ERROR activities count as active;
	 * getTotalActiveDiskUsage uses it.
	 */
	private Query getActiveActivitiesQuery(long producerAgentId, long producerId, String qFunc) {
		String q = qFunc + " from HDpDepositActivity act " + //$NON-NLS-1$
				" where act.producerAgentId = :pId " + //$NON-NLS-1$
				" and act.producerId = :producerId" + //$NON-NLS-1$
				" and (act.status = :inprocess or act.status = :error) "; 
		Query query = em.createQuery(q);
		query.setParameter("pId", producerAgentId);
		query.setParameter("producerId", producerId);		
		query.setParameter("inprocess", HDpDepositActivity.Status.INPROCESS);
		query.setParameter("error", HDpDepositActivity.Status.ERROR);		
		return query;
	}

	
	@Override
	public Long getDepositIdBySipId(long sipId) throws Exception {
		
		Query query = em.createNamedQuery("getDepositIdBySipId");
		query.setParameter("sipId", sipId); //$NON-NLS-1$
		Long depositId = null;
		try {
			// getSingleResult throws NoResultException for no row and NonUniqueResultException for
			// several, and the two catches below handle them differently.
			depositId = (Long)query.getSingleResult();
		} catch(NoResultException e) {
			// No row is logged and reported as DP_SipIdDoesNotExist; the DepositException thrown
			// here is not caught by the next clause.
			RosettaExceptionInfo rosettaExcptionInfo = new RosettaExceptionInfo(DescriptorConstants.DP_SipIdDoesNotExist.toString(), null,
				    Long.toString(sipId), null , null, null);
			logger.error(rosettaExcptionInfo.toString());
			throw new DepositException(DescriptorConstants.DP_SipIdDoesNotExist, sipId);
		}catch(Exception e1) {
			// Any other failure, including several matching rows, is wrapped as a GN_Exception
			// DepositException.
			logger.error(DescriptorConstants.GN_Exception, e1.getMessage(), e1.getCause(), e1);
			throw new DepositException(DescriptorConstants.GN_Exception, e1.getMessage(), e1.getCause(), e1);
		}
		
		return depositId;
	}


	
	@Override
	public HDpDepositActivity removeDepositContent(HDpDepositContent depositContent) throws Exception {
		
		// Removing without an argument always renumbers the remaining files.
		return removeDepositContent(depositContent, true);
	}
	
	@Override
	public HDpDepositActivity removeDepositContent(HDpDepositContent depositContent, boolean reorder) throws Exception {
		
		// Removes the content from its activity's list, optionally renumbers, saves, and only then
		// deletes the file and its DC record from the deposit area.
		HDpDepositActivity depositActivity = depositContent.getDepositActivity();
		depositActivity.removeDepositContentFromList(depositContent);
		
		if(reorder){
			// Renumbers from 1 in list order: files ordered 1, 2, 3 with 2 removed become 1, 2,
			// and only the changed one is written. getFileOrder must be non-null for equals.
			Long order = 1L;
			for (HDpDepositContent depContent : depositActivity.getDepositContentList()) {
				if (!depContent.getFileOrder().equals(order)) {
					depContent.setFileOrder(order);
				}
				order++;
			}
		}	
		  
		HDpDepositActivity dep = save(depositActivity);
		
		
		/****************deleting DC entry if deleting file************/
		RemoteCallManager remoteCallManager = ServiceLocator
		.getInstance().lookUp(RemoteCallManager.class);
		// The deposit area root comes from the "logic_deposit_area" parameter of the "deposit"
		// module.
		String depositArea = remoteCallManager.getParameterByModuleAndName("deposit","logic_deposit_area");
		DepositDirUtil depositDirUtil = new FSDepositAreaUtil(depositArea).getDepositDirUtil(depositContent.getDepositActivity().getId());
		File file2Delete = depositDirUtil.getFileFromDeposit(depositContent.getFileName(), DepositDirUtil.depositDirectories.STREAMS_DIR);
		// The boolean result of delete is not checked.
		file2Delete.delete();
		//Deleting all empty directories up to the content/streams directory
		File tmpFile = file2Delete.getParentFile();
		// Walks up from the file's folder, deleting each empty folder, and stops at a folder
		// ending in "streams" whose parent path ends in "content", or at the first non-empty
		// folder. For streams/a/b/file it removes b and then a when they are empty.
		while (!(tmpFile.getName().endsWith("streams") && tmpFile.getParent().endsWith("content")) 
				&& tmpFile.list().length <= 0) {
			tmpFile.delete();
			tmpFile = tmpFile.getParentFile();
		}
		//Now update the Dc entry
		String dcIdentifier = depositContent.getFileName();
		List<String> dcIdentifiers = new ArrayList<String>();
		dcIdentifiers.add(dcIdentifier);
		depositDirUtil.removeRecordsFromDcsXml(dcIdentifiers);
		/****************deleting DC entry if deleting file************/
		
		return dep;
	}
	
	
	
	@Override
	@SuppressWarnings("unchecked")
	@Transactional(propagation = Propagation.REQUIRED)
	public List<HDpDepositActivity> searchDepositActivities(DepositActivityFilters daf,
			               String searchText, String searchCriteria, List<String> codeList) throws Exception {

		Long producerAgentId = daf.getProducerAgentId();
		Long materialFlowId = daf.getMaterialFlowId();
		List<Long> depositIds = daf.getDepositIds();
		String owner = daf.getOwner();
		// Unlike getDepositActivitiesByExample, a null sort array is allowed here.
		String orderBy = daf.getOrderBy() != null ? daf.getOrderBy()[0] : null;
		Integer startFrom = daf.getStartFrom();
		Integer maxResults = daf.getMaxResults();
		
		// Same normalization and quote escaping as appendActivitiesForTASearchText.
		searchText = NormalizerUtil.normalizeWithProfileName("search",searchText); 
		searchText = StringEscapeUtils.escapeSql(searchText);
		String searchTextLower = searchText != null ? "%" + searchText.toLowerCase() + "%" : null;
		
		StringBuffer queryString = new StringBuffer();
		queryString.append("select " + DEPOSIT_ACTIVITY_TABLE + ".* ");
		appendFromToSql(queryString);
		appendJoinWithViewAndWhere(queryString, null, null);
		appendQueryParamsNames(queryString, daf, false);
		
		if (producerAgentId != null) {
			queryString.append(" and " + DEPOSIT_ACTIVITY_TABLE + ".producer_agent_id = :producerAgentId ");
		}
		if (materialFlowId != null) {
			queryString.append(" and " + DEPOSIT_ACTIVITY_TABLE + ".material_flow_id = :materialFlowId ");
		}
		if(depositIds != null) {
			// The ids are Long values joined with commas, so the text inside "in (...)" holds only
			// numbers and commas.
			queryString.append(" and " + DEPOSIT_ACTIVITY_TABLE + ".deposit_activity_id in (" + StringUtils.join(depositIds, ",") + " )");
		}
		
		if(searchText != null){
			// The criterion is checked only when there is search text; without text it never
			// reaches the SQL.
			searchCriteria = checkedColumn(DEPOSIT_ACTIVITY_TABLE, searchCriteria);
			queryString.append("and (");
			// A column whose name contains "date" in any case is compared with to_date(text,
			// 'dd/MM/yyyy') using the unlowercased text, for example "creation_date" with
			// "31/12/2020".
			if(searchCriteria.toLowerCase().contains("Date".toLowerCase()))
				queryString.append(DEPOSIT_ACTIVITY_TABLE + "." + searchCriteria + " like " +
				"to_date('" + searchText + "','" + DATE_FORMAT_STRING + "')");
			else
			    queryString.append("Lower(" + DEPOSIT_ACTIVITY_TABLE + "." + searchCriteria + ") like '" + searchTextLower + "'");
			// Each code adds "or material_type = code" inside the same parentheses, so a row
			// matches when either the text matches or its material type is one of the codes.
			if(codeList != null && codeList.size() > 0) {
				for (Iterator<String> iterator = codeList.iterator(); iterator
						.hasNext();) {
					String code = iterator.next();
					queryString.append(" or " + DEPOSIT_ACTIVITY_TABLE + ".material_type = '" + StringEscapeUtils.escapeSql(code) + "'");
					
				}
			}
			queryString.append(")");
		}
		// A blank owner adds no condition, so getWhereInstitution never returns null on this path.
		if (!StringUtils.isBlank(owner)) {
    		queryString.append("and " + getWhereInstitution(owner));
    	}
		if (orderBy != null && orderBy.trim().length() > 0) {
			queryString.append(" order by " + DEPOSIT_ACTIVITY_TABLE + "." + checkedOrderBy(DEPOSIT_ACTIVITY_TABLE, orderBy) + " ");
		}
		// Parameters are bound in the same conditions under which their placeholders were added;
		// binding a name that is not in the query would throw.
		Query query = em.createNativeQuery(queryString.toString(), HDpDepositActivity.class);
		appendQueryParamsValues(query, daf, false);
		if (producerAgentId != null) {
			query.setParameter("producerAgentId", producerAgentId); //$NON-NLS-1$
		}
		if (materialFlowId != null) {
			query.setParameter("materialFlowId", materialFlowId); //$NON-NLS-1$
		}
		
		if (startFrom != null) {
			query.setFirstResult(startFrom);
		}
		if (maxResults != null) {
			query.setMaxResults(maxResults);
		}

		return query.getResultList();
	}
	

    /**
	 * Builds the owner condition matching the institution or any of its sub-institutions.
	 * @param owner institution
	 * @return the owner condition, or null if the institution is blank
	 */
	private String getWhereInstitution(String owner) {
		// Matches the owner itself or any owner that starts with the owner and a dot: "INS01"
		// matches "INS01" and "INS01.SUB" but not "INS010". In LIKE the dot is literal and only %
		// is a wildcard.
		String institution = owner;
		institution = StringEscapeUtils.escapeSql(institution);
		String ownerCondition = null;

		if (StringUtils.isNotBlank(institution)) {
			ownerCondition = new StringBuilder()
					.append("(sip_status_view.owner='")
					.append(institution).append("'")
					.append(" or sip_status_view.owner like '").append(institution)
					.append(".%')").toString();
		}
		return ownerCondition;
	}
	
	/**
	 * Returns the WHERE clause for the TA deposit activities search
	 * @param daf the filters
	 * @param extraSchema whether the producer table is joined
	 * @param status the sip status
	 * @param owner institution
	 * @return the WHERE clause
	 */
	private String getWhereStr(DepositActivityFilters daf, boolean extraSchema, HsSipRegistry.SipStatus status, String owner) {
		// The text starts with a condition, not the word "where": activity status ERROR joined to
		// the view with module REP, then view status IN_TA, stage Deposit, agent, institution and
		// producer join. The date, producer and status filters of daf are not used.
		String sipRegistryTableName = HsSipRegistry.class.getAnnotation(Table.class).appliesTo();

		String institution = owner;
		institution = StringEscapeUtils.escapeSql(institution);
		String ownerCondition = null;

		if (StringUtils.isNotBlank(institution)) {
			ownerCondition = new StringBuilder()
					.append("(sip_status_view.owner='")
					.append(institution).append("'")
					.append(" or sip_status_view.owner like '").append(institution)
					.append(".%')").toString();
		}

		StringBuffer whereCondition = new StringBuffer();
		appendJoinWithViewAndWhere(whereCondition, MODULE_REP, DEPOSIT_ERROR);
		
		String  filterBy = daf.getFilterBy();
		// Must match the rule in the callers so that the sip registry join appears only when
		// getTables lists that table.
		boolean withSipTable = filterBy == null || !filterBy.equals("");
			if (withSipTable) {
				//where join for sip_reg table
				whereCondition.append(" and " + sipRegistryTableName + ".sip_id = " + SIP_STATUS_VIEW + ".sip_id");
			}
		
		whereCondition.append(" and " + SIP_STATUS_VIEW + ".status ='" + HsSipRegistry.SipStatus.IN_TA+"' "); //$NON-NLS-1$
		
		//Check only sips in the Deposit stage
		whereCondition.append(" and " + SIP_STATUS_VIEW + ".stage ='Deposit' "); //$NON-NLS-1$
		
		// Appends the handling agent condition for filterBy; when filterBy is "", withSipTable is
		// false and this adds nothing.
		appendActivitiesForTAFilterBy(whereCondition, filterBy);
		if (ownerCondition != null) {
			whereCondition.append(" and " + ownerCondition);
		}
		if (extraSchema) {
			//need where join between tables Producer  and DepositActivity
			whereCondition.append(" and " + DEPOSIT_ACTIVITY_TABLE +".producer_id = hdpproducer.id " );

		}

		return whereCondition.toString();
	}

	
	/**
	 * Builds the table list for the inherited native search: activity table and view always, the
	 * producer table under the schema read from "dbconnection.shr.username" when extraSchema is
	 * set, and the sip registry when withSipTable is set.
	 */
	private List<String> getTables(boolean extraSchema, boolean withSipTable) {
		List<String> tables = new ArrayList<String>();
		tables.add(DEPOSIT_ACTIVITY_TABLE);
		tables.add(SIP_STATUS_VIEW);
		if(extraSchema) { 
			String shrSchema = GlobalProperties.getInstance().getProperty("dbconnection.shr.username");
			tables.add(shrSchema + "." + PRODUCER_TABLE.toLowerCase()); 
		}
		if (withSipTable) {
			tables.add(SIP_REGISTRY);
		}
		return tables;
	}
	
	
	
	
	@Override
	@SuppressWarnings("unchecked")
	public List<HDpDepositActivity> getDepositActivitiesForTA(DepositActivityFilters daf, 
			                                                  FieldSet fieldSet, String owner, String searchCriteria) throws Exception {
		// The sort array must be non-null; a null first entry falls back to submit_date.
		String orderBy = daf.getOrderBy()[0];
		String sipClassName = HDpDepositActivity.class.getCanonicalName();
		if (orderBy == null) {
			orderBy = "submit_date";
		}
		
		if (orderBy != null && orderBy.trim().length() > 0) {
			// The start of the sort text picks its table: "authorative_name desc" becomes
			// "HDpProducer.authorative_name desc ", "handling_agent" goes to the sip registry, and
			// anything else to the activity table.
			if(orderBy.startsWith("authorative_name")){
				orderBy = PRODUCER_TABLE + "." + checkedOrderBy(PRODUCER_TABLE, orderBy) + " ";
			} else if (orderBy.startsWith("handling_agent")) {
				String sipRegistryTableName = HsSipRegistry.class.getAnnotation(Table.class).appliesTo();
				orderBy = sipRegistryTableName + "." + checkedOrderBy(sipRegistryTableName, orderBy) + " ";
			} else {
				orderBy = DEPOSIT_ACTIVITY_TABLE + "." + checkedOrderBy(DEPOSIT_ACTIVITY_TABLE, orderBy) + " ";
			}
			
		}
		
		// Sorting by producer name also joins the producer table, even when the search criterion
		// does not name it.
		boolean withProducerTable = "AUTHORATIVE_NAME".equals(searchCriteria)|| orderBy.startsWith(PRODUCER_TABLE);
		String  filterBy = daf.getFilterBy();
		boolean withSipTable = filterBy == null || !filterBy.equals("");

		List<String> tables = getTables(withProducerTable, withSipTable);
		String whereStr = getWhereStr(daf, withProducerTable, HsSipRegistry.SipStatus.IN_TA, owner);
		
		// The inherited native search receives the entity class name, tables, field set, where
		// text, paging and qualified sort, with null for the last argument.
		return (List<HDpDepositActivity>)getNativeSearchResult(sipClassName, tables, fieldSet,whereStr,daf.getStartFrom(), daf.getMaxResults(), orderBy , null);
			
		
	}



	/**
	 * Appends the query string that contains the params names 
	 * @param queryString 
	 * @param daf @see {@link DepositActivityFilters}
	 * @param isOneStatus - not used
	 */
	private void appendQueryParamsNames(StringBuffer queryString, DepositActivityFilters daf, boolean isOneStatus) {
		// Each non-null filter adds " and column op :name". Date bounds are inclusive.
		// producerAgentId and materialFlowId are read but add no condition here, and isOneStatus
		// is ignored.
		Date dLo = daf.getFromDate();
		Date dHi = daf.getToDate();
		Date sLo =daf.getFromSubmitDate();
		Date sHi = daf.getToSubmitDate();
		Date uLo = daf.getFromUpdateDate();
		Date uHi = daf.getToUpdateDate();
		Long producerId = daf.getProducerId();
		Long producerAgentId = daf.getProducerAgentId();
		Long materialFlowId = daf.getMaterialFlowId();
		String userName = daf.getUserName();
		HDpDepositActivity.Status[] statuses = daf.getStatuses();
		
		if (dLo != null) {
			queryString.append(" and " + DEPOSIT_ACTIVITY_TABLE + ".creation_date >= :dLo "); //$NON-NLS-1$
		}
		if (dHi != null) {
			queryString.append(" and " + DEPOSIT_ACTIVITY_TABLE + ".creation_date <= :dHi "); //$NON-NLS-1$
		}
		
		if (sLo != null) {
			queryString.append(" and " + DEPOSIT_ACTIVITY_TABLE + ".submit_date >= :sLo "); //$NON-NLS-1$
		}
		if (sHi != null) {
			queryString.append(" and " + DEPOSIT_ACTIVITY_TABLE + ".submit_date <= :sHi "); //$NON-NLS-1$
		}
		
		if (uLo != null) {
			queryString.append(" and " + DEPOSIT_ACTIVITY_TABLE + ".update_date >= :uLo "); //$NON-NLS-1$
		}
		if (uHi != null) {
			queryString.append(" and " + DEPOSIT_ACTIVITY_TABLE + ".update_date <= :uHi "); //$NON-NLS-1$
		}
		if (producerId != null) {
			queryString.append(" and " + DEPOSIT_ACTIVITY_TABLE + ".producer_id = :producerId "); //$NON-NLS-1$
		}
		if (userName != null) {
			queryString.append(" and " + DEPOSIT_ACTIVITY_TABLE + ".user_name = :userName "); //$NON-NLS-1$
		}
	
		// Status conditions come last, so their parameters are status0, status1 and so on after
		// the named filters.
		appendStatusParamsNames(queryString, daf);
		
	}
	/**
	 * Appends the query string that contains the params values
	 * It looks at all the params to see which should appear in the query and adds them 
	 * @param query
	 * @param daf - @see {@link DepositActivityFilters}
	 * @param isOneStatus - not used
	 */
	private void appendQueryParamsValues(Query query, DepositActivityFilters daf, boolean isOneStatus) {
		// Mirrors appendQueryParamsNames with the same null checks, so each placeholder gets a
		// value and no name absent from the query is bound, which JPA rejects.
		Date dLo = daf.getFromDate();
		Date dHi = daf.getToDate();
		Date sLo =daf.getFromSubmitDate();
		Date sHi = daf.getToSubmitDate();
		Date uLo = daf.getFromUpdateDate();
		Date uHi = daf.getToUpdateDate();
		Long producerId = daf.getProducerId();
		Long producerAgentId = daf.getProducerAgentId();
		Long materialFlowId = daf.getMaterialFlowId();
		String userName = daf.getUserName();
		HDpDepositActivity.Status[] statuses = daf.getStatuses();
			
		if (dLo != null) {
			query.setParameter("dLo", dLo); //$NON-NLS-1$
		}
		if (dHi != null) {
			query.setParameter("dHi", dHi); //$NON-NLS-1$
		}
		if (sLo != null) {
			query.setParameter("sLo", sLo); //$NON-NLS-1$
		}
		if (sHi != null) {
			query.setParameter("sHi", sHi); //$NON-NLS-1$
		}
		if (uLo != null) {
			query.setParameter("uLo", uLo); //$NON-NLS-1$
		}
		if (uHi != null) {
			query.setParameter("uHi", uHi); //$NON-NLS-1$
		}
		if (producerId != null) {
			query.setParameter("producerId", producerId); //$NON-NLS-1$
		}
		if (userName != null) {
			query.setParameter("userName", userName); //$NON-NLS-1$
		}
		
		appendStatusParamsValues(query, daf);
		} 
	
	/**
	 * The method adds to the statuses params names to the query
	 * The APPROVED and INPROCESS/ERROR statuses are special because each of them
	 * represents statuses for more then one {@link HsSipRegistry.SipStatus}.
	 * If INPROCESS or ERROR appear in the input statuses we add all activities with sip status from REP. 
	 * If APPROVED appears in the input statuses we add all activities with sip status from PER.
	 * @param queryString - 
	 * @param daf - 
	 */
	private void appendStatusParamsNames(StringBuffer queryString, DepositActivityFilters daf) {
	
		// Three groups are joined with "or" inside one pair of parentheses. For [APPROVED, DRAFT,
		// ERROR, REJECTED] this gives ( module REP or module PER and not DELETED or (module DEP
		// and (status = :status0 or status = :status1)) ), with DRAFT in status0 and REJECTED in
		// status1.
		if (daf.getStatuses() != null && daf.getStatuses().length > 0) {
			queryString.append(" and (");
			//we use this list to see if we realy need to use the MODULE_DEP for status filter
			ArrayList<HDpDepositActivity.Status> statusesArrayList = new ArrayList<HDpDepositActivity.Status>();
			boolean appendSubmittedQuery = false;
			boolean appendApprovedQuery = false;
			for(int i = 0; i < daf.getStatuses().length; i++) {
				if (HDpDepositActivity.Status.APPROVED.equals(daf.getStatuses()[i])) {
					//Need to add approved statuses from PER
					appendApprovedQuery = true;
				}
				else {
					if(HDpDepositActivity.Status.INPROCESS.equals(daf.getStatuses()[i]) || 
							HDpDepositActivity.Status.ERROR.equals(daf.getStatuses()[i])) {
						//Adding ERROR/INPROCESS from REP
						appendSubmittedQuery = true;
					} else { //statuses filtered by the DEP module
						// The position in this list becomes the number in "status" + i;
						// appendStatusParamsValues builds the same list in the same order, so the
						// numbers line up.
						statusesArrayList.add(daf.getStatuses()[i]);
					}
				}
			}
			
			if(appendSubmittedQuery) {
				queryString.append(" " + SIP_STATUS_VIEW + ".module = '" + MODULE_REP+"' ");//$NON-NLS-1$
			}
			
			if(appendApprovedQuery) {
				if(appendSubmittedQuery){
					queryString.append(" or ");
				}
				// "and" binds tighter than "or", so the DELETED exclusion applies only to the PER
				// alternative.
				queryString.append(" " + SIP_STATUS_VIEW + ".module = '"+MODULE_PER + "' " +//$NON-NLS-1$
						"and " + DEPOSIT_ACTIVITY_TABLE + ".status != 'DELETED' ");
				}
		
			if(statusesArrayList.size() > 0) {
				if(appendSubmittedQuery || appendApprovedQuery) {
					queryString.append(" or ");
				}
				
				queryString.append(" (" + SIP_STATUS_VIEW + ".module = '"+MODULE_DEP+"'" + " and (" );
				for(int i = 0 ; i < statusesArrayList.size(); i++) {
					if(i >= 1) {
						queryString.append(" or "); 
					}
					// The view's status column is compared with the enum name, which
					// appendStatusParamsValues binds as text.
					queryString.append(SIP_STATUS_VIEW + ".status =:status" + i + " "); //$NON-NLS-1$
				}

				queryString.append(")) ");
			}
			queryString.append(")");
			
			
		} //end Statuses 

	}
	
	/**
	 * This method adds the join between deposit activity and sip Status view 
	 * It should be used always in where clause but the arguments may differe if needed
	 * @param queryString
	 * @param module
	 * @param depStatus
	 */
	private void appendJoinWithViewAndWhere(StringBuffer queryString, String module, String depStatus) {
		// With a status the fragment starts without "where", as getWhereStr needs; without one it
		// opens the where clause. Module PER also excludes DELETED activities.
		if(depStatus != null)  {
			queryString.append(" " + DEPOSIT_ACTIVITY_TABLE + ".status ='" + depStatus + "' and " + DEPOSIT_ACTIVITY_TABLE + ".sip_id = " + SIP_STATUS_VIEW + ".sip_id "); //$NON-NLS-1$
		}
		else {
			queryString.append(" where " + DEPOSIT_ACTIVITY_TABLE + ".sip_id = " + SIP_STATUS_VIEW + ".sip_id ");
		}
		if (module != null) {
			queryString.append(" and " + SIP_STATUS_VIEW + ".module = '" + module +"' ");
			
			if(MODULE_PER.equals(module)) {
					queryString.append(" and " + DEPOSIT_ACTIVITY_TABLE + ".status != 'DELETED' ");
				}
			}
		}
	
	
	/**
	 * INPROCESS is reported as the number of view rows in the REP module.
	 */
	private int getNumberOfActivitiesInprocess(DepositActivityFilters daf) {
		return getNumberOfActivitiesByModule(daf, MODULE_REP);
	}
	
	
	/**
	 * APPROVED is reported as the number of view rows in the PER module, not counting DELETED
	 * activities.
	 */
	private int getNumberOfActivitiesApproved(DepositActivityFilters daf) {
		return getNumberOfActivitiesByModule(daf, MODULE_PER);
	}
	
	/**
	 * Returns the number of activites per status (approved / inprocess)
	 * Note that those are tow special case of daf.getStatuses that represent several statuses of sip status
	 * As a reuslt num of activities found by the query might be different then the number we retrun as result.
	 * @param daf - @see {@link DepositActivityFilters}
	 * @param module - {@link #MODULE_DEP} / {@link #MODULE_PER} /{@link #MODULE_REP}
	 * @return  - number of activities according to filters and module
	 */
	private int getNumberOfActivitiesByModule(DepositActivityFilters daf, String module) {

		// The caller's status filter is applied too: with statuses [DRAFT] and module PER the
		// where text demands module PER and module DEP at once, so the count is 0.
		StringBuffer queryString = new StringBuffer();
		queryString.append("select count(" + SIP_STATUS_VIEW + ".status) ");
		appendFromToSql(queryString);
		appendJoinWithViewAndWhere(queryString, module, null);
		appendQueryParamsNames(queryString, daf, false);
		
		Query query = em.createNativeQuery(queryString.toString());
		appendQueryParamsValues(query, daf, false);
		return Integer.parseInt(query.getSingleResult().toString());
	}
	
	/**
	 * The method sets the values of the statuses params of the query
	 * The APPROVED, ERROR and INPROCESS statuses are special because they
	 * represent statuses for more then one {@link HsSipRegistry.SipStatus}, so they get no parameter.
	 * @param query - 
	 * @param daf - 
	 */
	@SuppressWarnings("unused")
	private void appendStatusParamsValues(Query query, DepositActivityFilters daf)  {
		// Builds the same DEP status list as appendStatusParamsNames, skipping APPROVED, INPROCESS
		// and ERROR, and binds each as status0, status1 and so on with the enum name as text.
		ArrayList<HDpDepositActivity.Status> statusesArrayList = new ArrayList<HDpDepositActivity.Status>();
		
		if (daf.getStatuses() != null) {
			for(int i = 0; i < daf.getStatuses().length; i++) {
				if(!HDpDepositActivity.Status.APPROVED.equals(daf.getStatuses()[i]) &&
					!HDpDepositActivity.Status.INPROCESS.equals(daf.getStatuses()[i]) &&
					!HDpDepositActivity.Status.ERROR.equals(daf.getStatuses()[i])) {
						statusesArrayList.add(daf.getStatuses()[i]);
					}
				}
			}
			
			for (int i = 0; i < statusesArrayList.size(); i++) {
				query.setParameter("status" + i, statusesArrayList.get(i).toString());
			}
		}
		
	
	
	
	/**
	 * NOT_SUPPORTED suspends any current transaction while this plain JDBC read runs on its own
	 * connection.
	 */
	@Override
	@SuppressWarnings("unchecked")
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	public List<KeyValuePair<String, String>> getIesForSip(String sipId) throws Exception {
		List<KeyValuePair<String, String>> ies = new ArrayList<KeyValuePair<String,String>>();		
		Connection connection = JdbcConnectionUtil.getConnection(initDs());
		// Long.valueOf turns the id into a number before it is quoted into the SQL; a non-numeric
		// id throws NumberFormatException here, before the try block.
		PreparedStatement prepareStatement = connection.prepareStatement(GET_IES_PREPARED_STATMENT+"'"+Long.valueOf(sipId)+"'");
		try {
			prepareStatement.executeQuery();
			ResultSet resultSet = prepareStatement.getResultSet();
			if(resultSet != null){
				while(resultSet.next()){
					// Column 1 (pid) becomes the key and column 2 (label) the value, in result
					// order.
					KeyValuePair<String,String> ie = new KeyValuePair<String,String>(resultSet.getString(1), resultSet.getString(2));
					ies.add(ie);
				}
			}
			
		} catch(Exception e){
			// in case of exception the IEs collected so far are returned
			logger.error("failed retrieving list of ies for sip:"+ sipId, e);
		}finally{
			// Statement and connection are closed whether the read succeeded or failed.
			JdbcConnectionUtil.closeConnections(connection, prepareStatement, null);
		}
		return ies;
		
	}
	

	@Override
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	public boolean isMdExist(String mid) throws Exception {
		Connection connection = JdbcConnectionUtil.getConnection(initDs());
		// The mid is bound to the placeholder, not concatenated.
		PreparedStatement prepareStatement = connection.prepareStatement(IS_METADATA_EXIST+"?");
		try {
			prepareStatement.setString(1, mid);
			prepareStatement.executeQuery();
			ResultSet resultSet = prepareStatement.getResultSet();
			// True when at least one metadata row has this mid.
			return resultSet.next();
		} catch(Exception e){
			// in case of exception the return value will be false;
			logger.error("failed checking whether AR Exists with MID: " + mid, e);
			return false;
		}finally{
			JdbcConnectionUtil.closeConnections(connection, prepareStatement, null);
		}
	}
	
	
	/**
	 * An injected DataSource wins; otherwise each call makes a new InitialContext and looks up the
	 * JNDI name, wrapping a NamingException in a plain Exception.
	 */
	private DataSource initDs() throws Exception {
		if (dataSource != null) {
			return dataSource; // outside an application server: the application's DataSource
		}
		Context jndiContext = null;
        DataSource ds = null;
        try {
            jndiContext = new InitialContext();
            ds = (DataSource) jndiContext.lookup("java:comp/env/jdbc/RosettaDS");
            if (ds == null) {
            	logger.error("There is no DataSource registered for the java:comp/env/jdbc/RosettaDS");
            	throw new Exception("There is no DataSource registered for the java:comp/env/jdbc/RosettaDS");
            }
       } catch (NamingException ne) {
    	   logger.error("Failed lookup for DataSource: java:comp/env/jdbc/RosettaDS", ne);
    	   throw new Exception(ne);
      }
       return ds;
	}
    
    /**
     * The method retrieves the specific deposit activity from the database with an optional locking mechanism.
     * If forUpdate parameter is set to <b>true</b>, a pessimistic write lock is taken.
     * @param id - The id of the activity to retrieve
     * @param forUpdate - pessimistic locking, if set to true
     * @return the {@link HDpDepositActivity} act from the database
     */
	@Override
	public HDpDepositActivity findById(Long id, boolean forUpdate) {
		HDpDepositActivity act = null;
        // Uses the named query "getDepositByActId" on the entity rather than em.find, so a lock
        // mode can be set on the query.
        Query query = getEntityManager().createNamedQuery("getDepositByActId");
        query.setParameter("id", id);
        
        if(forUpdate){
            // A pessimistic write lock needs an active transaction and holds the row until it
            // ends; the class-level REQUIRED supplies one.
            query.setLockMode(LockModeType.PESSIMISTIC_WRITE);
        }
        
        List<?> resultList = query.getResultList();
        // No row gives null; if several match, the first is returned.
        if(resultList != null && !resultList.isEmpty()){
        	act = (HDpDepositActivity) resultList.get(0);
        }
        return act;
	}
	
	/**
     * Retrieves the specific column value per HDpDepositActivity
     * @param sipId - The sip id of the activity to retrieve
     * @param column - The column to read
     * @return value of column
     */
	@Override
	public String getcolumnBySipId(String sipId, String column){
		// The column must look like an identifier: a letter or underscore, then letters, digits,
		// _, $ or #. "sip_reason" passes; "a,b" or null returns null without a query.
		if (column == null || !column.matches("[A-Za-z_][A-Za-z0-9_$#]*")) {
			return null;
		}
		String sql = "select "+column+" from hdpdepositactivity where sip_id = :sipId";
		Query query = getEntityManager().createNativeQuery(sql);
		query.setParameter("sipId", sipId);
		try {
			// Any failure, such as an unknown column, no row or several rows, returns null;
			// otherwise the value's toString is returned.
			return  query.getSingleResult() != null ? query.getSingleResult().toString() : null;
    	} catch(Exception e){
    		return null;
    	}
		

	}
 	
}
