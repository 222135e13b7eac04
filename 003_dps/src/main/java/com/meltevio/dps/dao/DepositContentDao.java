package com.meltevio.dps.dao;

import com.meltevio.core.infra.common.dao.GenericDao;
import com.meltevio.digitool.exceptions.DepositException;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.model.HDpDepositContent;

import java.util.List;

/**
 * Persistence contract for the files of a deposit activity. The files are ordered by a 1-based
 * fileOrder within their activity.
 */
public interface DepositContentDao extends GenericDao<HDpDepositContent, Long> {

    /**
     * Returns the list of DepositContent objects of given deposit activity.
     *
     * @param depositActivityId
     *            - The DepositActivity ID.
     * @return The list of DepositContent objects.
     * @throws DepositException
     */
    public List<HDpDepositContent> getDepositContentsOfActivity(Long depositActivityId) throws DepositException;

    // Returns the invalid deposit contents of the given activity having the given status
    public List<HDpDepositContent> getInvalidDepositContentsOfActivity(HDpDepositActivity da, HDpDepositContent.DcStatus status) throws DepositException;

    /**
     * Same lookup as the one-argument form, but the result is sorted by the given OrderBy value.
     */
    public List<HDpDepositContent> getDepositContentsOfActivity(Long depositActivityId, HDpDepositContent.OrderBy orderBy) throws DepositException;

    /**
     * Get DepositContent object by it's order (in given deposit activity).
     *
     * @param depositActivityId
     *            - The DepositActivity ID.
     * @param fileOrder
     *            - The deposit content order.
     * @return The DepositContent object.
     * @throws DepositException
     */
    public HDpDepositContent getDepositContentOfActivityHavingOrder(Long depositActivityId, Long fileOrder) throws DepositException;

    /**
     * Get DepositContent object by it's original  file name.
     *
     * @param depositActivityId
     *            - The DepositActivity ID.
     * @param fileName
     *            - The Deposit content original file name
     * @return The DepositContent object.
     */
    public HDpDepositContent getDepositContentByOriginalFileName(Long depositActivityId, String fileName) ;

    /**
     * Changes the positions of the DepositContent with the previous deposit content on same DepositActivity.
     *
     * @param depositContent
     *            - The deposit content to move.
     * @throws DepositException
     */
    public void moveUp(HDpDepositContent depositContent) throws DepositException;

    /**
     * Changes the positions of the DepositContent in place with the deposit content that has index.
     * @param index - index of the Deposit content that we want to move
     * @param place - the place in the allDepositContents list to move the content to
     * @param allDepositContents - all the deposit content of an activity
     * @throws DepositException
     */
    public void changeOrder(int index, int place, List<HDpDepositContent> allDepositContents) throws DepositException;

    /**
     * Changes the positions of the DepositContent with the next deposit content on same DepositActivity.
     *
     * @param depositContent
     *            - The deposit content to move.
     * @throws DepositException
     */
    public void moveDown(HDpDepositContent depositContent) throws DepositException;

    /**
     * Removes the DepositContent that has given id.
     *
     * @param depositContentId
     *            - The deposit content id.
     * @throws DepositException
     */
    public void deleteDepositContentById(Long depositContentId) throws DepositException;

}
