/*
 * Declares how thumbnail streams are read, removed and created per IE pid, each as an
 * HDeOperationalStream.
 */
package com.meltevio.digitool.repository.api;

import com.meltevio.repository.persistence.HDeOperationalStream;

/**
 * 
 * Access to the operational streams, e.g. thumbnails.
 *
 */
public interface OperationalStreamManager {
	
	public HDeOperationalStream getThumbnail(String iePid);
	
	public void removeThumbnail(String iePid);
	
	/**
	 * The boolean flag tells the implementation whether to delete the previous stream; the other
	 * overload leaves it out.
	 */
	public HDeOperationalStream createThumbnail(String iePid, Byte[] data ,boolean deletePrevStream );
	
	public HDeOperationalStream createThumbnail(String iePid, Byte[] data );


}
