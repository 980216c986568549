/*
 * Robolectric tests for AccountInfoController attached as a headless fragment to a plain activity.
 * Setup grants GET_ACCOUNTS, registers a stub contacts provider and records each callback in
 * calls, as "emails|nameAndPhones" or "fail". Each test sets the accounts on the shadow
 * AccountManager, then checks what getEmailAccount returns, the callbacks that getEmail produces,
 * and the selection arguments the provider received.
 */
package com.lorvimex.androidplugin.accountinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoControllerTest {

  public static class Contacts extends ContentProvider {
    static String[] args;

    @Override public boolean onCreate() { return true; }

    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
      if (u.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) args = a;
      MatrixCursor c = new MatrixCursor(new String[] {"contact_id", "data1", "data4"});
      c.addRow(new Object[] {"7", "a@x.com", "Ann"});
      return c;
    }

    @Override public String getType(Uri u) { return null; }
    @Override public Uri insert(Uri u, ContentValues v) { return null; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
  }

  private Activity activity;
  private AccountInfoController controller;
  private final List<String> calls = new ArrayList<>();

  @Before
  public void attach() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    controller = new AccountInfoController();
    // commitNow attaches the fragment at once, so its activity is already set when the tests call
    // the controller.
    activity.getFragmentManager().beginTransaction().add(controller, "account").commitNow();
    controller.setEmailAccountCallbackListener(new IAccountCallback() {
      public void GetAccountComplete(String emails, String nameAndPhones) {
        calls.add(emails + "|" + nameAndPhones);
      }
      public void GetAccountFail() { calls.add("fail"); }
    });
  }

  /**
   * Clears all accounts, then adds each name as a "com.google" account. Calling it with no names
   * leaves the device with no accounts.
   */
  private void accounts(String... names) {
    shadowOf(AccountManager.get(activity)).removeAllAccounts();
    for (String n : names) shadowOf(AccountManager.get(activity)).addAccount(new Account(n, "com.google"));
  }

  @Test
  public void attachedControllerListsAndReportsEmailAccounts() {
    accounts("a@x.com", "b@y.com");
    assertEquals("a@x.com_b@y.com_", controller.getEmailAccount());
    controller.getEmail();
    // The emails are expected to be joined with commas, and the name "Ann" to come from the stub
    // row's data4 column.
    assertEquals(Arrays.asList("a@x.com,b@y.com|Ann"), calls);
    assertArrayEquals(new String[] {"a@x.com", "b@y.com"}, Contacts.args);
  }

  @Test
  public void nonEmailPhoneNumberAndMissingAccounts() {
    accounts("Bob", "a@x.com", "+16505550100");
    assertEquals("a@x.com_", controller.getEmailAccount());
    controller.getEmail();
    // With only a phone-number account, and then with no accounts, each call is expected to report
    // "fail".
    accounts("+16505550100");
    controller.getEmail();
    accounts();
    controller.getEmail();
    assertEquals(Arrays.asList("a@x.com|Ann,+16505550100", "fail", "fail"), calls);
  }

  @Test
  public void deniedPermissionAsksWithRationaleWhenDueAndHandsTheAnswerToTheController() {
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
    accounts("a@x.com");
    controller.getEmail();
    // While no rationale is due, the permission request is started directly and no toast is shown.
    assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    assertNull(ShadowToast.getTextOfLatestToast());
    shadowOf(activity.getPackageManager())
        .setShouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS, true);
    controller.getEmail();
    // Without the permission, neither callback is expected to fire.
    assertTrue(calls.isEmpty());
    assertEquals("ACCOUNT INFO permission is needed to READ ACCOUNT INFO.", ShadowToast.getTextOfLatestToast());
    IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    String[] asked = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
    // The request carries three permission names.
    assertEquals(3, asked.length);
    // The activity receives a result that denies the first permission, and the controller is
    // expected to show the not-granted toast.
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
            new int[] {PackageManager.PERMISSION_DENIED, -1, -1}));
    assertEquals("Read Account Info Permissions were not granted.", ShadowToast.getTextOfLatestToast());
  }
}
