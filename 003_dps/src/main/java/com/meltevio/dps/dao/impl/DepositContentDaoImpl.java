/*
 * Stores and reorders the deposit contents of a deposit activity through the JPA entity manager.
 * Each read first resolves the activity with the injected activity DAO, then binds that entity to
 * a named query, or binds its id to the one native query. Single-row lookups return the first
 * match or null. moveUp and moveDown fetch the activity's content list, take the neighbour by list
 * position and swap the two file orders, while changeOrder renumbers a whole caller-supplied list
 * and saves it in one call.
 */
package com.meltevio.dps.dao.impl;

import com.meltevio.core.dao.ejb3.GenericDepEjb3Dao;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.digitool.exceptions.DepositException;
import com.meltevio.dps.dao.DepositActivityDao;
import com.meltevio.dps.dao.DepositContentDao;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.model.HDpDepositContent;

import java.util.Iterator;
import java.util.List;

import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method joins the caller's transaction or starts a new one, so both saves of a swap
 * belong to one transaction.
 */
@Transactional(propagation = Propagation.REQUIRED)
@Repository("DepositContentDao/local")
public class DepositContentDaoImpl  extends GenericDepEjb3Dao<HDpDepositContent, Long>
        implements DepositContentDao {

    /**
     * Used only to resolve an activity id to its entity before the content queries bind it.
     */
    @Autowired
    DepositActivityDao depositActivityDao;

    /**
     * A null id throws; otherwise the activity is loaded and its lazy content list touched before
     * the named query runs, and rows come back in whatever order that named query defines.
     */
    public List<HDpDepositContent> getDepositContentsOfActivity(Long depositActivityId) throws DepositException {

        if(depositActivityId == null) {
            throw new DepositException(DescriptorConstants.DP_InvalidDepositActivityId, "null");
        }

        HDpDepositActivity depositActivity = depositActivityDao.findById(depositActivityId);
        if (depositActivity.getDepositContentList()!= null){
            depositActivity.getDepositContentList().size();   // initialize the lazy content list
        }

        Query query = getEntityManager().createNamedQuery("findDepositContentsOfActivity");

        query.setParameter("depositActivity", depositActivity);

        return query.getResultList();
    }


    @Override
    public List<HDpDepositContent> getInvalidDepositContentsOfActivity(HDpDepositActivity depositActivity, HDpDepositContent.DcStatus status) throws DepositException {

        if(depositActivity == null) {
            throw new DepositException(DescriptorConstants.DP_InvalidDepositActivityId, "null");
        }

        Query query = getEntityManager().createNamedQuery("findInvalidDepositContentsOfActivity");

        query.setParameter("depositActivity", depositActivity);
        query.setParameter("status", status);

        List<HDpDepositContent> toReturn = query.getResultList();
        // Each row's activity association is read while the transaction is still open, so callers
        // can reach it from the returned list.
        Iterator<HDpDepositContent> itr = toReturn.iterator();

        while (itr.hasNext()) {
            HDpDepositContent depositContent = itr.next();
            depositContent.getDepositActivity(); // load the associated activity
        }

        return toReturn;
    }

    /**
     * Native SQL against the content table, where the OrderBy constant's name is pasted in as the
     * sort column, so each constant must match a column of that table.
     */
    public List<HDpDepositContent> getDepositContentsOfActivity(Long depositActivityId, HDpDepositContent.OrderBy orderBy)
    throws DepositException {

		if(depositActivityId == null) {
			throw new DepositException(DescriptorConstants.DP_InvalidDepositActivityId, "null");
		}

		HDpDepositActivity depositActivity = depositActivityDao.findById(depositActivityId);
		// The column is named by the order constant itself: a bound value cannot order the rows.
		Query query = getEntityManager().createNativeQuery("select * from HDpDepositContent where deposit_activity_id = :depositActivity order by " + orderBy.name(), HDpDepositContent.class);

		// The native query compares the foreign-key column with a plain id, so the loaded activity
		// supplies only getId here.
		query.setParameter("depositActivity", depositActivity.getId());

		return query.getResultList();
    }


    /**
     * A null order is rejected before any lookup; no rows gives null, and several rows with the
     * same order give the first one returned.
     */
    public HDpDepositContent getDepositContentOfActivityHavingOrder(Long depositActivityId, Long fileOrder)
                    throws DepositException {
            if(null == fileOrder){
                throw new DepositException(DescriptorConstants.DP_DepContentOrderIsMissing);
            }

            HDpDepositActivity depositActivity = depositActivityDao.findById(depositActivityId);

            Query query = getEntityManager().createNamedQuery("findDepositContentOfActivityHavingOrder");

            query.setParameter("depositActivity", depositActivity);
            query.setParameter("fileOrder", fileOrder);

            List<HDpDepositContent> toReturn = query.getResultList();

            if (toReturn.size() < 1) {
                return null;

            }

            return toReturn.get(0);
    }

    /**
     * Same first-or-null rule as the lookup by order; neither argument is checked, so a null name
     * is bound as given.
     */
    public HDpDepositContent getDepositContentByOriginalFileName(Long depositActivityId, String fileName) {
        HDpDepositActivity depositActivity = depositActivityDao.findById(depositActivityId);

        Query query = getEntityManager().createNamedQuery("findDepositContentByOriginalFileName");
        query.setParameter("depositActivity", depositActivity);
        query.setParameter("fileName", fileName);

        List<HDpDepositContent> toReturn = query.getResultList();
        if (toReturn.size() < 1) {
            return null;
        }

        return toReturn.get(0);
    }

    /**
     * Swaps this content's file order with its predecessor's; a missing order is rejected, and a
     * content whose activity has no id is reported as not attached.
     */
    public void moveUp(HDpDepositContent depositContent) throws DepositException {

        if(null == depositContent || null == depositContent.getFileOrder()) {
            throw new DepositException(DescriptorConstants.DP_DepContentOrderIsMissing);
        }
        Long depositActivityId = depositContent.getDepositActivity().getId();

        if(null == depositActivityId) {
            throw new DepositException(DescriptorConstants.DP_DepContentNotAttachedToActivity,
                    depositContent.getId());
        }

        Long fileOrder = depositContent.getFileOrder();

        // Any order below 2, such as the first content's order 1, returns without saving.
        if(fileOrder < 2){
            return;
        }

        // The content is fetched again by activity and order; if two contents share this order,
        // the first one the query returns is the one moved.
        HDpDepositContent depositContent2MoveUp =
                getDepositContentOfActivityHavingOrder(depositActivityId, fileOrder);

        // The predecessor is the content before it in file order: after a delete, the orders may
        // have gaps.
        List<HDpDepositContent> depositContentList = getDepositContentsOfActivity(depositActivityId);
        int index = depositContentList.indexOf(depositContent2MoveUp);
        // -1 means the fetched content is not in the list and 0 means it is already first; both
        // leave the orders untouched.
        if(index < 1){
            return;
        }
        HDpDepositContent depositContent2MoveDown = depositContentList.get(index - 1);
        // Uses fileOrder captured above, so no temporary is needed: with orders 1, 3, 7 and the
        // content at 7 moving up, it takes 3 and its predecessor takes 7.
        depositContent2MoveUp.setFileOrder(depositContent2MoveDown.getFileOrder());
        depositContent2MoveDown.setFileOrder(fileOrder);

        save(depositContent2MoveUp);
        save(depositContent2MoveDown);
    }

    /**
     * index and place are 1-based positions in allDepositContents, not current file order values,
     * and every element's order is rewritten from its position in the list as iterated.
     */
    public void changeOrder(int index, int place, List<HDpDepositContent> allDepositContents) throws DepositException {
        // Moving up (index greater than place) pushes the contents from place to index-1 one step
        // later; moving down pulls those from index+1 to place one step earlier.
        boolean isUp = index > place;
        int i = 1;

        for (HDpDepositContent depContent : allDepositContents) {
            if (i == index) {
                depContent.setFileOrder((long) place);
            } else if ((isUp && (i < place || i > index)) || (!isUp && (i > place || i < index))) {
                // Outside the shifted range each content simply takes its own position.
                depContent.setFileOrder((long) i);
            } else {
                // Example with five contents: index 4 and place 2 give orders 1, 3, 4, 2, 5; index
                // 2 and place 4 give 1, 4, 2, 3, 5.
                depContent.setFileOrder(isUp ? (long) (i + 1) : (long) (i - 1));
            }
            i++;
        }
        // The whole list goes to saveOneFlush, since any element's order may have been rewritten.
        saveOneFlush(allDepositContents);
    }

    /**
     * Mirror of moveUp with the successor; instead of a check on small orders, the end of the list
     * is detected from the index.
     */
    public void moveDown(HDpDepositContent depositContent) throws DepositException {

        if(null == depositContent || null == depositContent.getFileOrder()) {
            throw new DepositException(DescriptorConstants.DP_DepContentOrderIsMissing);
        }
        Long depositActivityId = depositContent.getDepositActivity().getId();

        if(null == depositActivityId) {
            throw new DepositException(DescriptorConstants.DP_DepContentNotAttachedToActivity,
                    depositContent.getId());
        }

        Long fileOrder = depositContent.getFileOrder();

        List<HDpDepositContent> depositContentList = getDepositContentsOfActivity(depositActivityId);

        HDpDepositContent depositContent2MoveDown =
                getDepositContentOfActivityHavingOrder(depositActivityId, fileOrder);

        // The successor is the content after it in file order: after a delete, the orders may have
        // gaps.
        int index = depositContentList.indexOf(depositContent2MoveDown);
        // -1 means not found and the last index means no successor; both return without saving.
        // With orders 2, 5, 9, moving the content at 5 down gives it 9 and the successor 5.
        if(index < 0 || index + 1 >= depositContentList.size()){
            return;
        }

        HDpDepositContent depositContent2MoveUp = depositContentList.get(index + 1);

        depositContent2MoveDown.setFileOrder(depositContent2MoveUp.getFileOrder());
        depositContent2MoveUp.setFileOrder(fileOrder);

        save(depositContent2MoveDown);
        save(depositContent2MoveUp);
    }
    /**
     * Loads the entity by id and removes it through the inherited generic DAO methods.
     */
    public void deleteDepositContentById(Long depositContentId) throws DepositException {
        final HDpDepositContent dep = this.findById(depositContentId);
        remove(dep);
    }
}
