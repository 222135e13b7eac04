/*
 * Extends DpsLoadableLock with storage of session objects under string keys. One put takes the
 * caller's key, the other returns a String; entries are read back as objects or as ViewerData.
 */
package com.meltevio.digitool.repository.api;

import com.meltevio.core.infra.common.interfaces.DpsLoadableLock;
import com.meltevio.dps.sdk.delivery.ViewerData;

public interface DeliverySessionsManager extends DpsLoadableLock {
	
	public String createSessionId();

	public void putSessionObject(Object sessionObject, String key);

	public String putSessionObject(Object sessionObject);

	public Object getSessionObject(String key);

	public ViewerData getViewerData(String key);

    public void setSessionObject(String key, Object sessionObject);

}
