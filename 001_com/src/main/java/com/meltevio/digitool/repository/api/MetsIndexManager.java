package com.meltevio.digitool.repository.api;

import java.rmi.RemoteException;
import java.util.List;

/**
 * <p>Title: MetsIndexManager</p>
 * <p>Description: A manager class responsible for indexing
 *                 Mets documents
 * </p>
 */


public interface MetsIndexManager {

	/**
	 * Builds or rebuilds the index for the given IE
	 * @param pid IE pid
	 * @throws RemoteException
	 */
	public void indexMets(String pid) throws RemoteException;

	/**
	 * Search for a term in the index identified by the IE pid.
	 * @param pid IE pid
	 * @param fieldToSearch
	 * @param searchString
	 * @param scope
	 * @param language
	 * @return The found terms
	 * @throws RemoteException
	 */
	public List searchForTerms(String pid, String fieldToSearch,
                                      String searchString, String scope,
                                      String language) throws RemoteException;

	/**
	 * Deletes the index identified by the IE pid
	 * @param pid
	 * @throws RemoteException
	 */
	public void deleteMetsIndex(String pid) throws RemoteException;

    /**
     * Checks if index exists and valid
     */
    public boolean isMetsIndexed(String pid)  throws RemoteException;

}
