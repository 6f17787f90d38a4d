/*
 * Callback pair for a data request: the loaded text on success, failed otherwise.
 */
package com.minevel.Utilities;

/**
 * Told by DataSource how a request ended.
 */
public interface DataSourceDelegate {
	public void dataLoaded(String XMLContents);
	public void failed();
}
