/*
 * Drives login, sign up, forgot password and logout from home's side menu. It checks what the
 * screens show, what the app params Login and User hold, and what AppDriver.server records. The
 * login screen opens with a first-run welcome popup, which each test either cancels or uses to
 * reach sign up. popup() waits for a popup by its text, taps it and resets ShadowAlertDialog, so
 * the next wait cannot match an older dialog; leaveBeforeTheReply covers replies that arrive after
 * the user has left.
 */
package com.ralratix.gaaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Login, sign up, forgot password and logout, from home's menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Set by openLogin to the home screen that started the login screen, for later result checks.
	 */
	home h;

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	/** home -> menu "Log In" -> the login screen. */
	LoginActivity openLogin() throws Exception {
		h = AppDriver.startApp();
		AppDriver.menu(h, h.getString(R.string.GT_LOGIN));
		// Home starts the login screen for a result with request code 111.
		assertEquals(111, shadowOf(h).peekNextStartedActivityForResult().requestCode);
		return AppDriver.nextForResult(h, LoginActivity.class);
	}

	static String s(int id) {
		return AppDriver.app().getString(id);
	}

	/** Waits for the popup with this text, checks the screen is still open, and taps its button. */
	static AlertDialog popup(Activity a, int text, int button) throws Exception {
		// Polls until the newest alert dialog exists and its message equals the string resource,
		// so a dialog left from an earlier step with other text does not match.
		AppDriver.waitFor(s(text), () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& s(text).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The screen must still be open when the popup shows, so a refusal leaves the user on it.
		assertFalse(a.isFinishing());
		d.getButton(button).performClick();
		// Idling runs the work the button posted, such as finishing or starting another screen,
		// before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
		// The reset makes the next popup call find only a newly shown dialog.
		ShadowAlertDialog.reset();
		return d;
	}

	static void tap(Activity a, int id) {
		// Asserting enabled first keeps the test to pressing only what a user could, since
		// performClick itself does not check it.
		assertTrue(a.findViewById(id).isEnabled());
		a.findViewById(id).performClick();
	}

	static boolean menuHas(home h, int label) {
		ListView lv = (ListView) h.findViewById(R.id.list);
		// Each adapter item is compared with the label's string, so the menu's items must be plain
		// strings equal to the resource text.
		for (int i = 0; i < lv.getCount(); i++) if (s(label).equals(lv.getItemAtPosition(i))) return true;
		return false;
	}

	static void useDevice(String id) {
		// Sets the id the TelephonyManager reports. Server records and help links show it with a
		// gaaf_ prefix, so phone2 becomes gaaf_phone2.
		shadowOf((TelephonyManager) AppDriver.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	@Test
	public void loginFromTheMenuReturnsToHomeLoggedIn() throws Exception {
		LoginActivity l = openLogin();
		// The welcome popup is cancelled so the later taps reach the form.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		AppDriver.typeInto(l.findViewById(R.id.userName), "user@example.com");
		AppDriver.typeInto(l.findViewById(R.id.passwordLogin), "secret1");
		tap(l, R.id.login);
		// The screen finishes only once the server has accepted, so waiting on isFinishing covers
		// the request's delay.
		AppDriver.waitFor("login", l::isFinishing);
		assertEquals("user@example.com", mwgutils.getAppParam(l, "User"));
		assertEquals("Yes", mwgutils.getAppParam(l, "Login"));
		// A new home is started, and its menu and header show the logged-in state.
		home h2 = AppDriver.next(home.class);
		assertTrue(menuHas(h2, R.string.GT_EA_NAV));
		assertFalse(menuHas(h2, R.string.GT_LOGIN));
		assertEquals(View.VISIBLE, h2.findViewById(R.id.userInfoHeader).getVisibility());
		assertEquals("user@example.com", AppDriver.text(h2, R.id.userNameMenu));
	}

	@Test
	public void loginButtonWaitsForTheChecksAndWarns() throws Exception {
		LoginActivity l = openLogin();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		EditText user = l.findViewById(R.id.userName), pass = l.findViewById(R.id.passwordLogin);
		TextView warn = l.findViewById(R.id.textWarningL);
		// typeInto adds to what the field already holds, so "user@example" followed later by
		// ".com" makes a full address.
		AppDriver.typeInto(user, "user@example");
		pass.requestFocus();
		// The email warning shows once focus leaves the email field with a malformed address.
		assertEquals(View.VISIBLE, warn.getVisibility());
		assertEquals(s(R.string.SU_EMAIL_WRN), warn.getText().toString());
		AppDriver.typeInto(pass, "secret1");
		assertEquals(View.INVISIBLE, warn.getVisibility());
		// Typing the password hides the warning, yet the button stays disabled until the address
		// is valid.
		assertFalse(l.findViewById(R.id.login).isEnabled());
		AppDriver.typeInto(user, ".com");
		assertTrue(l.findViewById(R.id.login).isEnabled());
		// The field is cleared first because typeInto appends. "abc" then fails the password
		// check, while "secret1" passed it.
		pass.setText("");
		AppDriver.typeInto(pass, "abc");
		user.requestFocus();
		assertEquals(s(R.string.SU_PWD_WRN), warn.getText().toString());
		assertEquals(View.VISIBLE, warn.getVisibility());
		assertFalse(l.findViewById(R.id.login).isEnabled());
	}

	/**
	 * Unlike typeInto, setText replaces both fields, so repeated calls do not pile up text.
	 */
	static void logIn(LoginActivity l, String user, String pw) {
		((EditText) l.findViewById(R.id.userName)).setText(user);
		((EditText) l.findViewById(R.id.passwordLogin)).setText(pw);
		tap(l, R.id.login);
	}

	@Test
	public void eachRefusalOfTheServerShowsItsPopup() throws Exception {
		LoginActivity l = openLogin();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// Each refusal comes from a different account or, for the last one, a different device id,
		// and each popup is closed with its own button.
		logIn(l, "user@example.com", "wrong12");
		popup(l, R.string.POPUP_106, AlertDialog.BUTTON_POSITIVE);
		logIn(l, "blocked@example.com", "secret2");
		popup(l, R.string.POPUP_108, AlertDialog.BUTTON_NEUTRAL);
		logIn(l, "pending@example.com", "secret4");
		popup(l, R.string.POPUP_119, AlertDialog.BUTTON_NEUTRAL);
		useDevice("phone2");
		logIn(l, "device@example.com", "secret3");
		popup(l, R.string.POPUP_114, AlertDialog.BUTTON_NEGATIVE);
		Intent help = shadowOf(l).getNextStartedActivity();
		assertEquals(webpage.class.getName(), help.getComponent().getClassName());
		// The device popup's negative button opens webpage on DEVICE_HELP followed by the device
		// id.
		assertEquals(config.DEVICE_HELP + "gaaf_phone2", help.getStringExtra("link"));
		// None of the refusals logged the user in.
		assertNotEquals("Yes", mwgutils.getAppParam(l, "Login"));
	}

	/** Back while the request runs: the reply closes the progress and shows no popup on the screen left. */
	static void leaveBeforeTheReply(Activity a) throws Exception {
		// The newest dialog is the progress shown while the request runs.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The reset means any popup the late reply shows would be caught by the final assert.
		ShadowAlertDialog.reset();
		AppDriver.back(a);
		// The reply still arrives and closes the progress even though the screen is finishing.
		AppDriver.waitFor("the reply", () -> !progress.isShowing());
		assertTrue(a.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aReplyAfterTheUserLeftLoginSignUpOrForgotShowsNoPopup() throws Exception {
		LoginActivity l = openLogin();
		popup(l, R.string.POPUP_APP_LAUNCH, AlertDialog.BUTTON_NEUTRAL);
		// The sign up, forgot and login requests are each left in turn. l stays open under the
		// first two, so it can send the last one itself.
		SignUpActivity su = AppDriver.nextForResult(l, SignUpActivity.class);
		((EditText) su.findViewById(R.id.usernameSU)).setText("new@example.com");
		((EditText) su.findViewById(R.id.passwordSU)).setText("newpass1");
		((EditText) su.findViewById(R.id.cpasswordSU)).setText("newpass1");
		tap(su, R.id.Signupbutton);
		leaveBeforeTheReply(su);
		// Forgot opens from the login screen after sign up has finished.
		l.findViewById(R.id.forgotptext).performClick();
		ForgotActivity f = AppDriver.next(ForgotActivity.class);
		((EditText) f.findViewById(R.id.emailTextFP)).setText("user@example.com");
		tap(f, R.id.sendForgot);
		leaveBeforeTheReply(f);
		logIn(l, "user@example.com", "wrong12");
		leaveBeforeTheReply(l);
	}

	/** The first-run welcome popup on the login screen -> Sign Up. */
	SignUpActivity openSignUp() throws Exception {
		LoginActivity l = openLogin();
		// The welcome popup's neutral button opens sign up for a result.
		popup(l, R.string.POPUP_APP_LAUNCH, AlertDialog.BUTTON_NEUTRAL);
		return AppDriver.nextForResult(l, SignUpActivity.class);
	}

	@Test
	public void signUpFromTheWelcomePopupCreatesTheAccount() throws Exception {
		SignUpActivity su = openSignUp();
		AppDriver.typeInto(su.findViewById(R.id.usernameSU), "new@example.com");
		AppDriver.typeInto(su.findViewById(R.id.passwordSU), "newpass1");
		AppDriver.typeInto(su.findViewById(R.id.cpasswordSU), "newpass1");
		tap(su, R.id.Signupbutton);
		popup(su, R.string.POPUP_109, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(su.isFinishing());
		// The server stores the new account with its password and the default device id,
		// gaaf_phone1.
		Map<String, String> u = AppDriver.server.getUsers().get("new@example.com");
		assertEquals("newpass1", u.get("pw"));
		assertEquals("gaaf_phone1", u.get("devices"));
	}

	@Test
	public void signUpChecksItsFieldsAndShowsTheServersRefusals() throws Exception {
		SignUpActivity su = openSignUp();
		TextView note = su.findViewById(R.id.passwordNote);
		AppDriver.typeInto(su.findViewById(R.id.usernameSU), "user@example");
		AppDriver.typeInto(su.findViewById(R.id.passwordSU), "abc");
		// The email warning shows while the address is malformed.
		assertEquals(View.VISIBLE, su.findViewById(R.id.warningTextSu).getVisibility());
		su.findViewById(R.id.cpasswordSU).requestFocus();
		// Moving focus off a failing password shows the password warning in passwordNote.
		assertEquals(s(R.string.SU_PWD_WRN), note.getText().toString());
		AppDriver.typeInto(su.findViewById(R.id.usernameSU), ".com");
		assertEquals(View.INVISIBLE, su.findViewById(R.id.warningTextSu).getVisibility());
		AppDriver.typeInto(su.findViewById(R.id.passwordSU), "secret1");
		AppDriver.typeInto(su.findViewById(R.id.cpasswordSU), "secreX");
		// A confirmation differing in its last letter, or matching only the password's start,
		// keeps the repeat warning and the button disabled.
		assertEquals(s(R.string.SU_RPT_PWD_WRN), note.getText().toString());
		((EditText) su.findViewById(R.id.cpasswordSU)).setText("secret"); // the password's start only
		assertEquals(s(R.string.SU_RPT_PWD_WRN), note.getText().toString());
		assertFalse(su.findViewById(R.id.Signupbutton).isEnabled());
		((EditText) su.findViewById(R.id.cpasswordSU)).setText("secret1");
		tap(su, R.id.Signupbutton);
		// The form passes every local check, yet the server refuses this address with POPUP_104.
		popup(su, R.string.POPUP_104, AlertDialog.BUTTON_NEUTRAL);
		useDevice("blocked1");
		((EditText) su.findViewById(R.id.usernameSU)).setText("other@example.com");
		tap(su, R.id.Signupbutton);
		// With device id blocked1 even a new address gets POPUP_114, and no account is created.
		popup(su, R.string.POPUP_114, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(config.DEVICE_HELP + "gaaf_blocked1", shadowOf(su).getNextStartedActivity().getStringExtra("link"));
		assertNull(AppDriver.server.getUsers().get("other@example.com"));
		TextView terms = su.findViewById(R.id.noteSU);
		ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
		// Clicking every link span in the terms note starts one webpage intent per span. They are
		// read back in click order, privacy first and terms second.
		for (ClickableSpan link : links) link.onClick(terms);
		Intent privacy = shadowOf(su).getNextStartedActivity(), tc = shadowOf(su).getNextStartedActivity();
		assertEquals(config.TERMSANDCOND, tc.getStringExtra("link"));
		assertEquals(config.PRIVACY_POLICY, privacy.getStringExtra("link"));
		assertEquals(webpage.class.getName(), privacy.getComponent().getClassName());
	}

	@Test
	public void forgotPasswordCarriesTheEmailOverAndClosesOnOk() throws Exception {
		LoginActivity l = openLogin();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		AppDriver.typeInto(l.findViewById(R.id.userName), "nobody@example.com");
		l.findViewById(R.id.forgotptext).performClick();
		ForgotActivity f = AppDriver.next(ForgotActivity.class);
		EditText email = f.findViewById(R.id.emailTextFP);
		assertEquals("nobody@example.com", email.getText().toString());
		tap(f, R.id.sendForgot);
		// An address the server does not know gets POPUP_117, and the screen stays open for
		// another try.
		popup(f, R.string.POPUP_117, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(f.isFinishing());
		email.setText("user@example.com");
		tap(f, R.id.sendForgot);
		// A known address gets POPUP_111, closes the screen, and makes the server log one reset
		// request for it.
		popup(f, R.string.POPUP_111, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(f.isFinishing());
		assertEquals("user@example.com", AppDriver.server.getPasswordResets().get(0).get("un"));
	}

	@Test
	public void logoutFromSettingsGoesBackToTheOffersLoggedOut() throws Exception {
		home h = AppDriver.startAs("user@example.com");
		assertFalse(menuHas(h, R.string.GT_LOGIN));
		// History is opened first so the test can see logout bring the offers header back.
		AppDriver.menu(h, s(R.string.GT_HISTORY));
		assertEquals(s(R.string.GT_HISTORY), AppDriver.text(h, R.id.mydeals));
		AppDriver.menu(h, s(R.string.GT_SETTINGS));
		my_account settings = AppDriver.nextForResult(h, my_account.class);
		settings.findViewById(R.id.logoutSA).performClick();
		// Confirming logout finishes settings, sets Login to "No" and starts the login screen.
		popup(settings, R.string.POPUP_107, AlertDialog.BUTTON_POSITIVE);
		assertTrue(settings.isFinishing());
		assertEquals("No", mwgutils.getAppParam(h, "Login"));
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// giveBack delivers the settings result to home, which rebuilds its header and menu for a
		// logged-out user.
		AppDriver.giveBack(h, settings);
		assertEquals(s(R.string.MO_PG_HDR), AppDriver.text(h, R.id.mydeals));
		assertTrue(menuHas(h, R.string.GT_LOGIN));
		assertFalse(menuHas(h, R.string.GT_EA_NAV));
		assertEquals(View.VISIBLE, h.findViewById(R.id.menuHead).getVisibility());
	}
}
