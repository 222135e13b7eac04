package com.meltevio.core.infra.common.config;

/**
 * The kind of an event: its name and the module and sub-module that fire it.
 */
public class EventMD {

	public final String name;

	public final String module;

	public final String subModule;

	public EventMD(String name, String module, String subModule) {
		this.name = name;
		this.module = module;
		this.subModule = subModule;
	}

	/**
	 * Only the name is printed, so an event passed as a message value shows as its name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
