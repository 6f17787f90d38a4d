/*
 * Single callback for the view shown while the app loads.
 */
package com.minevel.Utilities;

/**
 * The first view, which shows the splash screen until the app is loaded.
 */
public interface SplashScreenDelegate {
	public void doneLoading();
}
