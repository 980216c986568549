package com.lorvimex.androidplugin.utils;

/**
 * Implemented by a host activity that wants the answer of InternetChecker.checkInternet.
 */
public interface IFinishCheckInternet {

	/**
	 * Called when an internet check has finished.
	 *
	 * @param val true when a network connection is available
	 */
	void checkInternetComplete(boolean val);
}
