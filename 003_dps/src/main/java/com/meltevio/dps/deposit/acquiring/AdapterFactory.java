package com.meltevio.dps.deposit.acquiring;

/**
 * Factory for creating new instances of Adapter
 *
 */
public class AdapterFactory {
	
	/**
	 * The class needs a public no-arg constructor. The unchecked cast is only verified when the
	 * result is used as an Adapter.
	 */
	public static Adapter newInstance(String className) throws Exception {
		Class<Adapter> classInstance = (Class<Adapter>)Class.forName(className);
		return classInstance.newInstance();
	}
}
