package com.sollaro.android.configuration;

/*
 * This interface is used to inform fragments,
 * other classes, or AsyncTusks about the state
 * of configuration data on the file system
 * 
 */
public interface IConfigurationRequester {

	/*
	 * this method should be called by the configuration loader
	 */
	public void configurationFetched();
}
