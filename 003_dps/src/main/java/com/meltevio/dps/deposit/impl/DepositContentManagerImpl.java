/*
 * Spring service that wraps DepositContentDao for deposit content records. Each public method
 * makes one DAO call inside a try block and passes any exception to handleDatabaseException. That
 * method logs the error, marks the current transaction rollback-only and rethrows it as a
 * DepositException. Because it always throws, a query method returns its initial null only when
 * the DAO itself returned null. The class-level REQUIRED propagation makes each call join the
 * caller's transaction or start a new one, so a failure here rolls back the whole enclosing unit
 * of work, not just this call.
 */
package com.meltevio.dps.deposit.impl;

import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.digitool.exceptions.DepositException;
import com.meltevio.dps.dao.DepositContentDao;
import com.meltevio.dps.deposit.api.DepositContentManagerLocal;
import com.meltevio.dps.deposit.api.DepositContentManagerRemote;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.model.HDpDepositContent;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Transactional(propagation=Propagation.REQUIRED)
@Service("DepositContentManager/local")
public class DepositContentManagerImpl implements DepositContentManagerLocal, DepositContentManagerRemote{
	@Autowired
	DepositContentDao depositContentDao;

	protected static ExLogger logger = ExLogger.getExLogger(DepositContentManagerImpl.class);

	/**
	 * Handles exceptions thrown by the DAO methods: logs them, marks the
	 * current transaction for rollback and rethrows them as a DepositException.
	 */
	protected void handleDatabaseException(Exception e) throws DepositException{
		logger.error(DescriptorConstants.GN_Exception, e.getMessage(), e.getCause(), e);
		// Marking rollback before throwing makes the transaction roll back even if a caller
		// catches the DepositException. It also does not depend on whether Spring's default
		// rollback rules apply to that exception type. It needs an active transaction, which the
		// class-level annotation provides when these methods are called through the Spring proxy.
		TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
		// The method never returns normally, so the return statements after the catch blocks run
		// only on success.
		throw new DepositException(DescriptorConstants.GN_Exception, e.getMessage(), e.getCause(), e);
	}

	@Override
	public Long createDepositContent(HDpDepositContent depositContent) throws DepositException{
		Long depositContentId = null;
		try{
			// The date is defaulted only when absent, so a date set by the caller is kept; the
			// argument object is changed in place before it is saved.
			Date now = new Date();
			if (depositContent.getUploadDate() == null ){
				depositContent.setUploadDate(now);
			}
			// The id is read from the entity that save returns, not from the argument, so any id
			// assigned during the save is picked up.
			depositContentId = depositContentDao.save(depositContent).getId();
		}catch (Exception e) {
			handleDatabaseException(e);
		}
		return depositContentId;
	}

	@Override
	public void updateDepositContent(HDpDepositContent depositContent) throws DepositException{
		try{
			// Uses the same save as createDepositContent but leaves the upload date as it is, even
			// when it is null.
			depositContentDao.save(depositContent);
		}catch (Exception e) {
			handleDatabaseException(e);
		}
	}

	@Override
	public HDpDepositContent getDepositContentById(Long depositContentId) throws DepositException{
		HDpDepositContent toReturn = null;
		try{
			toReturn = depositContentDao.findById(depositContentId);
		}catch (Exception e) {
			handleDatabaseException(e);
		}
		return toReturn;
	}

	@Override
	public List<HDpDepositContent> getDepositContentsOfActivity(Long depositActivityId) throws DepositException{
		List<HDpDepositContent> toReturn = null;
		try{
		toReturn = depositContentDao.getDepositContentsOfActivity(depositActivityId);
		}catch (Exception e) {
			handleDatabaseException(e);
		}
		return toReturn;

	}

	@Override
	public List<HDpDepositContent> getInvalidDepositContentsOfActivity(HDpDepositActivity depositActivity, HDpDepositContent.DcStatus status) throws DepositException{
		List<HDpDepositContent> toReturn = null;
		try{
		toReturn = depositContentDao.getInvalidDepositContentsOfActivity(depositActivity,status);
		}catch (Exception e) {
			handleDatabaseException(e);
		}
		return toReturn;

	}

	@Override
	public List<HDpDepositContent> getDepositContentsOfActivity(Long depositActivityId, HDpDepositContent.OrderBy orderBy) throws DepositException{
		List<HDpDepositContent> toReturn = null;
		try{
		toReturn =  depositContentDao.getDepositContentsOfActivity(depositActivityId,orderBy);
		}catch (Exception e) {
			handleDatabaseException(e);
		}
		return toReturn;

	}

	@Override
	public HDpDepositContent getDepositContentOfActivityHavingOrder(Long depositActivityId, Long fileOrder) throws DepositException{
		HDpDepositContent toReturn = null;
		try{
		toReturn =  depositContentDao.getDepositContentOfActivityHavingOrder(depositActivityId,fileOrder);
		}catch (Exception e) {
			handleDatabaseException(e);
		}
		return toReturn;
	}

	@Override
	public void changeOrder(int index, int place, List<HDpDepositContent> allDepositContents) throws DepositException{
		try{
			depositContentDao.changeOrder(index,place,allDepositContents);
		}catch (Exception e) {
			handleDatabaseException(e);
		}
	}

	@Override
	public void moveUp(HDpDepositContent depositContent) throws DepositException{
		try{
			depositContentDao.moveUp(depositContent);
		}catch (Exception e) {
			handleDatabaseException(e);
		}
	}

	@Override
	public void moveDown(HDpDepositContent depositContent) throws DepositException{
		try{
			depositContentDao.moveDown(depositContent);
		}catch (Exception e) {
			handleDatabaseException(e);
		}
	}


	public void deleteDepositContentById(Long depId) throws DepositException{
		try{
			depositContentDao.deleteDepositContentById(depId);
		}catch (Exception e) {
			handleDatabaseException(e);
		}
	}
}
