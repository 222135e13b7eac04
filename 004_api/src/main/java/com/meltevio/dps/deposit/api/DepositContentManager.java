/*
 * Declares creating, updating, finding and deleting the contents of a deposit activity. It also
 * declares reordering them by list index or one step at a time, and finding a content by its order
 * value.
 */
package com.meltevio.dps.deposit.api;

import com.meltevio.digitool.exceptions.DepositException;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.model.HDpDepositContent;

import java.util.List;

public interface DepositContentManager {
    
    Long createDepositContent(HDpDepositContent dc) throws DepositException;
    void updateDepositContent(HDpDepositContent dc) throws DepositException;
    HDpDepositContent getDepositContentById(Long depositContentId) throws DepositException;
    List<HDpDepositContent> getDepositContentsOfActivity(Long depositActivityId) throws DepositException;
    /**
     * Takes the activity itself, not its id, and the content status to select by.
     */
    List<HDpDepositContent> getInvalidDepositContentsOfActivity(HDpDepositActivity da, HDpDepositContent.DcStatus status) throws DepositException;
    List<HDpDepositContent> getDepositContentsOfActivity(Long depositActivityId, HDpDepositContent.OrderBy orderBy) throws DepositException;
    
    HDpDepositContent getDepositContentOfActivityHavingOrder(Long depositActivityId, Long order) throws DepositException;
    
    /**
     * fromIndex and toIndex are int positions in the given contents list, unlike the Long order
     * value that getDepositContentOfActivityHavingOrder looks up by.
     */
    void changeOrder (int fromIndex, int toIndex, List<HDpDepositContent> contents) throws DepositException;
    void moveUp (HDpDepositContent dc) throws DepositException;
    void moveDown (HDpDepositContent dc) throws DepositException;
    
	void deleteDepositContentById(Long contentId) throws DepositException;
}
