package com.meltevio.digitool.repository.api;

import com.meltevio.core.infra.common.interfaces.DpsLoadable;
import com.meltevio.digitool.common.streams.RepositoryStreamHandlerManager;
import com.meltevio.digitool.config.ConfigurationManager;
import com.meltevio.digitool.exceptions.DigitoolException;

import java.util.List;

public interface ConfigurationsManager extends DpsLoadable {

	public RepositoryStreamHandlerManager getRepositoryStreamHandlerManager() throws DigitoolException;
	
	public ConfigurationManager getConfigurationManager()throws DigitoolException;

	public List getCopyrights();
	
	public String getCopyrightsContent(String filePath) throws DigitoolException;

	public List getAdminUnits();

	
}
