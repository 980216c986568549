/*
 * Fragment that reads the device's accounts through AccountManager and, in getEmail, looks up
 * contacts whose email address matches an account name to find a display name and phone rows. init
 * and getEmail first go through checkPermision, which on Android M and later may start a runtime
 * permission request and return false. The result of that request arrives later in
 * onRequestPermissionsResult, which only logs and shows a toast, so the caller has to call the
 * reading method again after a grant. getEmail reports through the IAccountCallback given to
 * setEmailAccountCallbackListener, while getEmailAccount returns its string directly. Every method
 * uses getActivity(), so the fragment must be attached.
 */
package com.lorvimex.androidplugin.accountinfo;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.lorvimex.androidplugin.utils.PermissionController;

import java.util.ArrayList;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class AccountInfoController extends Fragment 
{
	public static final String TAG = "AccountInfoController";
	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult handles only results
	 * carrying it and hands all others to the superclass.
	 */
	private static final int REQUEST_ACCOUNT_INFO = 771;
    /**
     * All three permissions are requested together whenever checkPermision decides to ask, even
     * when only one of them caused the request.
     */
    private static String[] PERMISSIONS_ACCOUNT_INFO = {
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.ACCOUNT_MANAGER,
            Manifest.permission.GET_ACCOUNTS_PRIVILEGED,
    };
    
    /**
     * Receiver of getEmail's outcome; when it is null, getEmail still runs its queries but reports
     * nothing.
     */
    private IAccountCallback iAccountCallback;
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
	}
	  @Override
	  public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	  }
	  
	  @Override
	  public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // The permission check runs here because the host activity exists by now and
	    // checkPermision needs getActivity(); on M and later this can raise the system permission
	    // dialog as soon as the fragment is set up.
	    init();
	  }
	  public void init() {
		  
		  boolean can_call = checkPermision();
	        if (can_call) {
	        }
	  }
	  public void setEmailAccountCallbackListener(IAccountCallback iAccountCallback)
	  {
		  this.iAccountCallback = iAccountCallback;
	  }
	
	public String getEmailAccount(){		

		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(getActivity().getBaseContext()).getAccounts();
		String emailList = "";
		 for (Account account : accounts) {
             if (emailPattern.matcher(account.name).matches()) 
            {
            			emailList += account.name + "_" ;
             }
		 }
		 		          
	        Log.d("DeviceInfoController", " getEmailAccount " +emailList);
			showToastMessage("[DeviceInfoController] getEmailAccount " +emailList);
			
		return emailList;
	}
	public void getEmail() {
		boolean can_call = checkPermision();
        if (can_call) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Pattern phonePattern = Patterns.PHONE;
            Account[] accounts = AccountManager.get(getActivity().getBaseContext()).getAccounts();
            String emailList = null, phoneNumberList = null, id = null, name = null;
            
            // Skipped entirely when there are no accounts, which leaves both lists null so the
            // callback below reports failure.
            if (accounts.length > 0 && accounts[0].name!=null){
                String accountName = accounts[0].name;
                // One WHERE clause gets a placeholder per account, joined with "or", so a single
                // query finds email rows matching any account name; e.g. three accounts give
                // "ADDRESS = ? or ADDRESS = ? or ADDRESS = ?" with the three names as arguments.
                String where = ContactsContract.CommonDataKinds.Email.ADDRESS + " = ?"; 
                ArrayList<String> what = new ArrayList<String>();
                what.add(accountName);
                for(int i = 0; i<accounts.length;i++){
                    // The first account's placeholder and argument were added before the loop, so
                    // only later accounts extend the clause, keeping placeholders and arguments
                    // the same count.
                    if (i > 0) {
                        where += " or " + ContactsContract.CommonDataKinds.Email.ADDRESS + " = ?"; 
                        what.add(accounts[i].name);
                    }
                    // Names passing the email pattern join the comma-separated email list, others
                    // are tried against the phone pattern, and a name matching neither is still
                    // part of the contact query but lands in neither list.
                    if (emailPattern.matcher(accounts[i].name).matches()) {
                    	if (emailList == null) {
                    		emailList = accounts[i].name ;
                    	} else {
                    		emailList += ("," + accounts[i].name);
                    	}
                        
                    } else if (phonePattern.matcher(accounts[i].name).matches()) {
                    	if (phoneNumberList == null) {
                    		phoneNumberList = accounts[i].name ;
                    	} else {
                    		phoneNumberList += ("," + accounts[i].name);
                    	}
                        
                    }
                }
                String[]whatarr = what.toArray(new String[what.size()]);
                ContentResolver cr = getActivity().getContentResolver();
                Cursor emailCur = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        where,
                        whatarr, null);
                // When several rows match, id ends as the contact id of the last row, while name
                // keeps the longest display name seen across all rows, possibly from another
                // contact; a longer name replaces the held one, so ties keep the first.
                while (emailCur.moveToNext()) 
                {
                        id = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                        String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        String new_name = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                        if (name == null || new_name.length() > name.length())
                        {
                                name = new_name;
                        }
                        Log.v("Got contacts", "ID " + id + " Email : " + email + " Name : " + name);
                        
                }
                emailCur.close();
                // Phone rows are fetched only for that last contact id and are only logged;
                // phoneNumberList holds account names alone, not these rows.
                if (id != null)
                {
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
                        while (pCur.moveToNext()) 
                        {
                                String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
                                Log.v("Got contacts", "phone" + phone);                   
                        }
                        pCur.close();
                      
                }
            }
            // Fails when no account looks like an email, even if phone numbers
            // were found. On success, the second value is the name, followed by the phone list
            // when there is one.
            if (iAccountCallback!=null) {
            	if (emailList != null)
                {
                        if (phoneNumberList != null)
                        {
                                // E.g. name "Ann Lee" and phone list "+1555,+1666" give the second
                                // value "Ann Lee,+1555,+1666"; a null name gives ",+1555,+1666".
                                iAccountCallback.GetAccountComplete(emailList, (name != null ? name : "") + "," + phoneNumberList);
                        }
                        else
                        {
                                // Without phone-like accounts the second value is the name alone,
                                // which is null when no contact row matched.
                                iAccountCallback.GetAccountComplete(emailList, name);
                        }
                }
                else
                {
                        iAccountCallback.GetAccountFail();
                }
			 }
			    
			  
                
			Log.v("Device Info Controller", "name: " + name
					   + " emailList: " + emailList + " phone: " + phoneNumberList);
            
        }
		 
		 
	}
	// Function to show toast message
	void showToastMessage(String msg) {
		// The toast uses the host activity as its context, so this needs an attached fragment.
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Before Android M this always returns true. After that, it returns false and starts a request
	 * while GET_ACCOUNTS is not granted, showing the rationale first when the system says so; the
	 * other two permissions are asked for only when a rationale is due.
	 */
	private boolean checkPermision() {
		boolean can_call = true;
	        if (PermissionController.isMNC()) {
	                // GET_ACCOUNTS is the gating permission: when it is missing a request is made
	                // whether or not a rationale is due, and the rationale case only adds a toast
	                // first.
	                if (getActivity().checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
	                	if (getActivity().shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
	                		Log.i( TAG, "Displaying ACCOUNT INFO permission rationale to provide additional context." );
	                		Toast.makeText(getActivity(), "ACCOUNT INFO permission is needed to READ ACCOUNT INFO.", Toast.LENGTH_SHORT).show(); 
	                	}
	                	can_call = false;
	                	// The request is asynchronous; this method returns false at once and the
	                	// user's answer arrives in onRequestPermissionsResult.
	                	requestPermissions(PERMISSIONS_ACCOUNT_INFO, REQUEST_ACCOUNT_INFO);
	                } else if ((getActivity().checkSelfPermission(Manifest.permission.ACCOUNT_MANAGER) != PackageManager.PERMISSION_GRANTED)
	                		&& getActivity().shouldShowRequestPermissionRationale(Manifest.permission.ACCOUNT_MANAGER)) {
	                	Log.i( TAG, "Displaying ACCOUNT INFO permission rationale to provide additional context." );
	                	Toast.makeText(getActivity(), "ACCOUNT INFO permission is needed to READ ACCOUNT INFO.", Toast.LENGTH_SHORT).show();  
	                	can_call = false;
	                	requestPermissions(PERMISSIONS_ACCOUNT_INFO, REQUEST_ACCOUNT_INFO);
	                } else if ((getActivity().checkSelfPermission(Manifest.permission.GET_ACCOUNTS_PRIVILEGED) != PackageManager.PERMISSION_GRANTED)
	                		&& getActivity().shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS_PRIVILEGED)) {
	                	Log.i( TAG, "Displaying ACCOUNT INFO permission rationale to provide additional context." );
	                	Toast.makeText(getActivity(), "ACCOUNT INFO permission is needed to READ ACCOUNT INFO.", Toast.LENGTH_SHORT).show();  
	                	can_call = false;
	                	requestPermissions(PERMISSIONS_ACCOUNT_INFO, REQUEST_ACCOUNT_INFO);
	                } 
	            
	        }
	        // Returning true means GET_ACCOUNTS is granted or the device is below M;
	        // ACCOUNT_MANAGER or GET_ACCOUNTS_PRIVILEGED may still be missing when no rationale
	        // was due for them.
	        return can_call;
	}

	  // Callback with the request from calling requestPermissions(...)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// Only grantResults[0] is inspected, which belongs to GET_ACCOUNTS as the first entry of
    	// PERMISSIONS_ACCOUNT_INFO; the other two results are ignored, and nothing is retried
    	// here.
    	if (requestCode == REQUEST_ACCOUNT_INFO){
    		Log.i(TAG, "Received response for Read Account info permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Read Account Info permission has now been granted.");
                Toast.makeText(getActivity(), "Read Account Info Permission has been granted.", Toast.LENGTH_SHORT).show(); 

            } else {
                Log.i(TAG, "Read Account Info permission was NOT granted.");
                Toast.makeText(getActivity(), "Read Account Info Permissions were not granted.", Toast.LENGTH_SHORT).show(); 

            }
        } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
 
    }

}
