package com.lorvimex.androidplugin.accountinfo;

/**
 * Receives the result of AccountInfoController.getEmail.
 */
public interface IAccountCallback {

	/**
	 * Called when at least one account looks like an email address.
	 *
	 * @param emails        comma-separated email accounts
	 * @param nameAndPhones contact name, followed by ",phone1,phone2" when accounts look like
	 *                      phone numbers
	 */
	void GetAccountComplete(String emails, String nameAndPhones);

	/**
	 * Called when no account looks like an email address.
	 */
	void GetAccountFail();
}
