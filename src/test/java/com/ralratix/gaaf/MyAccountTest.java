/*
 * Drives the account screens under Robolectric and checks both what the screens show and what the
 * server's user record holds afterwards. setUp marks a user as logged in, so startApp lands on
 * home. From there, openAccount opens My Account through the menu header, and the helpers
 * editInfo, pickDate, save and photoMenu are chained from it. AppDriver.giveBack hands a finished
 * child's result to its caller, so each child is saved or backed out of before its parent is
 * checked. The photo test registers MediaStoreStandIn and writes the static picked file before the
 * gallery result arrives, because the provider's query reads that field.
 */
package com.ralratix.gaaf;

import static com.ralratix.gaaf.LoginTest.popup;
import static com.ralratix.gaaf.LoginTest.s;
import static com.ralratix.gaaf.AppDriver.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** My account, photo, edit info and change password, from home's menu header, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {
	/**
	 * Home screen of the running test: each test assigns it before calling openAccount, which
	 * clicks its header.
	 */
	home h;
	/**
	 * Static because Robolectric creates the provider instance itself, so the provider can reach
	 * test data only through a static field; it stays null until the photo test sets it.
	 */
	static File picked;

	/** The phone's media store, absent under Robolectric: every picture it lists is the file the test wrote. */
	public static class MediaStoreStandIn extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Ignores the uri, projection, selection and sort order: it always returns one row with
		 * one DATA column holding picked's path, so any content uri in a gallery result resolves
		 * to that file.
		 */
		public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {picked.getAbsolutePath()});
			return c;
		}
		/**
		 * Every call gets a Bundle whose EXTRA_STREAM is one fixed media uri; the method name and
		 * arguments are ignored.
		 */
		public Bundle call(String method, String arg, Bundle in) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}
		/**
		 * The type and write methods do nothing: inserts and types give null, and deletes and
		 * updates report zero rows.
		 */
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		// AppDriver.start runs first so that app() has an application to store the params on.
		AppDriver.start();
		mwgutils.setAppParam(AppDriver.app(), "User", "user@example.com");
		mwgutils.setAppParam(AppDriver.app(), "Login", "Yes");
	}

	/**
	 * Creates the parent directories, then writes an all-black w-by-hgt image, as PNG when the
	 * name ends in "png" and as JPEG otherwise; tests later read the width back from the shown
	 * bitmap, e.g. 300 for the camera file.
	 */
	static void writePicture(File f, int w, int hgt) throws Exception {
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(w, hgt, BufferedImage.TYPE_INT_RGB), f.getName().endsWith("png") ? "png" : "jpg", f);
	}

	/**
	 * Unchecked casts: this throws if the view holds a drawable that is not a BitmapDrawable.
	 */
	static Bitmap shown(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	/** The marketing e-mail box: ticked or not. */
	static int tick(Activity a) {
		// Compared against two drawables: checkbox_editaccounts for one box state and
		// checkbox_editaccount for the other.
		return AppDriver.background(a.findViewById(R.id.imageEmailTick));
	}

	/** home's menu header -> My Account, filled from the server. */
	MyAccountActivity openAccount() throws Exception {
		h.findViewById(R.id.gotoHeadingLay).performClick();
		// The header click starts My Account for a result; nextForResult returns the activity it
		// started.
		return AppDriver.nextForResult(h, MyAccountActivity.class);
	}

	@Test
	public void accountShowsTheServersDataAndEditInfoSavesIt() throws Exception {
		h = AppDriver.startApp();
		MyAccountActivity a = openAccount();
		// The expected joined-date text uses the same pattern, in a US locale, on a fixed epoch
		// value, so the assertion holds whatever the JVM's default locale is.
		String since = new SimpleDateFormat("MMM d, yyyy", Locale.US).format(new Date(1420070400000L));
		assertEquals(s(R.string.MA_SINCE_LBL) + " " + since, text(a, R.id.mcdUserSince));
		assertEquals("7-14-1990", text(a, R.id.dobEdit));
		assertEquals("user@example.com", text(a, R.id.mailEdit));
		// The box starts in the checkbox_editaccounts state; one tap and a save store "F" on the
		// server and switch the screen to checkbox_editaccount.
		assertEquals(R.drawable.checkbox_editaccounts, tick(a));
		EditAcntInfoActivity e = editInfo(a);
		assertEquals("7-14-1990", text(e, R.id.dobEditText));
		View tick = e.findViewById(R.id.imageEmailTick);
		assertEquals(R.drawable.checkbox_editaccounts, AppDriver.background(tick));
		tick.performClick();
		// DatePickerDialog months start at zero, so month index 2 appears as 3 in the
		// month-day-year text.
		pickDate(e, 1985, 2, 5);
		assertEquals("3-5-1985", text(e, R.id.dobEditText));
		save(e);
		// The screen finishes once the saved popup is dismissed.
		assertTrue(e.isFinishing());
		// u is the server's live record, so the put further down changes what the next open
		// fetches.
		Map<String, String> u = AppDriver.server.getUsers().get("user@example.com");
		assertEquals("3-5-1985", u.get("dob"));
		assertEquals("F", u.get("markemail"));
		// My Account shows the new values only after Edit Info's result is handed back to it.
		AppDriver.giveBack(a, e);
		assertEquals("3-5-1985", text(a, R.id.dobEdit));
		assertEquals(R.drawable.checkbox_editaccount, tick(a));
		// Edit Info receives the current box state as the "markEmail" extra.
		assertEquals("F", editInfo(a).getIntent().getStringExtra("markEmail"));
		a.onBackPressed();
		AppDriver.giveBack(h, a);
		// A fresh My Account fetches again, so these values must come from the server and not from
		// the earlier screen.
		MyAccountActivity again = openAccount();
		assertEquals("3-5-1985", text(again, R.id.dobEdit));
		assertEquals("F", again.getIntent().getStringExtra("markEmail"));
		assertEquals(R.drawable.checkbox_editaccount, tick(again));
		// Without a date of birth, a ticked box saved alone is kept, and a later date-only save keeps it.
		again.onBackPressed();
		AppDriver.giveBack(h, again);
		// Emptying the stored date of birth sets up the no-date case for the next open.
		u.put("dob", "");
		MyAccountActivity noDob = openAccount();
		EditAcntInfoActivity boxOnly = editInfo(noDob);
		boxOnly.findViewById(R.id.imageEmailTick).performClick();
		save(boxOnly);
		assertEquals("T", u.get("markemail"));
		AppDriver.giveBack(noDob, boxOnly);
		assertEquals(R.drawable.checkbox_editaccounts, tick(noDob));
		EditAcntInfoActivity dateOnly = editInfo(noDob);
		pickDate(dateOnly, 1992, 0, 20);
		save(dateOnly);
		assertEquals("1-20-1992", u.get("dob"));
		// The date-only save leaves the "T" from the box-only save in place, so saving one field
		// does not reset the other.
		assertEquals("T", u.get("markemail"));
	}

	@Test
	public void datePickerOpenWhileTheScreenTurnsStillSetsTheDate() throws Exception {
		h = AppDriver.startApp();
		MyAccountActivity a = openAccount();
		EditAcntInfoActivity e = editInfo(a);
		e.findViewById(R.id.dobEditText).performClick();
		// Idling runs the posted work so the picker is already showing before the activity is
		// recreated.
		shadowOf(Looper.getMainLooper()).idle();
		// recreate destroys e and builds a new instance; the date is then expected in turned's
		// field, not e's.
		EditAcntInfoActivity turned = (EditAcntInfoActivity) AppDriver.controller(e).recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1985, 2, 5);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3-5-1985", text(turned, R.id.dobEditText));
	}

	/** My account's Edit Info. */
	static EditAcntInfoActivity editInfo(MyAccountActivity a) throws Exception {
		a.findViewById(R.id.editInfo).performClick();
		return AppDriver.nextForResult(a, EditAcntInfoActivity.class);
	}

	/**
	 * Clicks the field to open the picker and idles the main looper so the dialog exists. It then
	 * sets the date and presses OK, and idles again so the listener's text update lands before the
	 * caller asserts.
	 */
	static void pickDate(EditAcntInfoActivity e, int year, int month, int day) {
		e.findViewById(R.id.dobEditText).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Passes LoginTest.popup the changes-saved message and the neutral button.
	 */
	static void save(EditAcntInfoActivity e) throws Exception {
		e.findViewById(R.id.SaveChangeBtn).performClick();
		popup(e, R.string.EA_CHANGES_SAVED, AlertDialog.BUTTON_NEUTRAL);
	}

	@Test
	public void photoTakenChosenAndDeletedShowsInAccountAndMenuHeader() throws Exception {
		// The provider is registered under MediaStore's authority before the app starts, so the
		// app's media queries reach it.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		h = AppDriver.startApp();
		MyAccountActivity a = openAccount();
		// The placeholder's width, used at the end to show that deleting the photo brings the
		// placeholder back.
		int noPhoto = shown(a, R.id.userImageMyAccount).getWidth();
		// Item 0 of the photo menu starts an image-capture intent.
		IntentForResult camera = photoMenu(a, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The test writes the file the capture result refers to; it must be gone afterwards, so
		// the app deletes it after reading it.
		File taken = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		writePicture(taken, 300, 200);
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(300, shown(a, R.id.userImageMyAccount).getWidth());
		assertFalse(taken.exists());
		assertEquals(s(R.string.EA_CHANGE), text(a, R.id.addImageBtn));
		// picked is set before the gallery result is delivered, because the provider's query reads
		// it.
		picked = new File(a.getCacheDir(), "pick.png");
		writePicture(picked, 120, 90);
		IntentForResult gallery = photoMenu(a, 1);
		assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
		// The uri in this result is never matched: query returns picked whatever id it carries.
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(120, shown(a, R.id.userImageMyAccount).getWidth());
		a.onBackPressed();
		AppDriver.giveBack(h, a);
		// Home's header picture has the gallery image's width after My Account hands its result
		// back.
		assertEquals(120, shown(h, R.id.userImageView).getWidth());
		assertTrue(ImageHandler.getInstance(a).isImageSaved());
		MyAccountActivity again = openAccount();
		// Item 2, delete, starts no activity, so photoMenu returns null.
		assertNull(photoMenu(again, 2));
		assertEquals(noPhoto, shown(again, R.id.userImageMyAccount).getWidth());
		assertEquals(s(R.string.EA_ADD), text(again, R.id.addImageBtn));
		assertFalse(ImageHandler.getInstance(a).isImageSaved());
	}

	/** Taps the photo and picks one of take, choose, delete; returns what it started. */
	static IntentForResult photoMenu(Activity a, int item) {
		// Taps the photo area, chooses the item from the latest alert dialog, and idles so any
		// resulting start is recorded.
		a.findViewById(R.id.innerPhotoLay).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
		// Only an implicit start (no component) is consumed and returned; an explicit start, or
		// none, gives null and leaves the queue untouched.
		return r != null && r.intent.getComponent() == null ? shadowOf(a).getNextStartedActivityForResult() : null;
	}

	@Test
	public void aReplyAfterTheUserLeftEditInfoOrChangePasswordShowsNoPopup() throws Exception {
		h = AppDriver.startApp();
		MyAccountActivity a = openAccount();
		EditAcntInfoActivity e = editInfo(a);
		// The save request is still pending when LoginTest.leaveBeforeTheReply is called; the
		// change-password request below is handled the same way.
		e.findViewById(R.id.SaveChangeBtn).performClick();
		LoginTest.leaveBeforeTheReply(e);
		a.findViewById(R.id.changePassMyAcc).performClick();
		ChangePassActivity c = AppDriver.nextForResult(a, ChangePassActivity.class);
		AppDriver.typeInto(c.findViewById(R.id.oldPassword), "wrong12");
		AppDriver.typeInto(c.findViewById(R.id.newPassword), "newpass1");
		AppDriver.typeInto(c.findViewById(R.id.confirmPassword), "newpass1");
		c.findViewById(R.id.changePassword).performClick();
		LoginTest.leaveBeforeTheReply(c);
	}

	@Test
	public void changePasswordChecksBothFieldsAndEndsAtLogin() throws Exception {
		h = AppDriver.startApp();
		MyAccountActivity a = openAccount();
		// Order of checks: a short new password shows SU_PWD_WRN, and a mismatched confirmation
		// shows CP_RPT_PWD_WRN and disables the button. A wrong old password then shows POPUP_113
		// and stays, while the right one shows POPUP_110, stores the new password and starts
		// login.
		a.findViewById(R.id.changePassMyAcc).performClick();
		ChangePassActivity c = AppDriver.nextForResult(a, ChangePassActivity.class);
		EditText old = c.findViewById(R.id.oldPassword), np = c.findViewById(R.id.newPassword), conf = c.findViewById(R.id.confirmPassword);
		AppDriver.typeInto(old, "wrong12");
		AppDriver.typeInto(np, "abc");
		// Moving focus to the confirmation field triggers the check on the three-character new
		// password.
		conf.requestFocus();
		assertEquals(s(R.string.SU_PWD_WRN), text(c, R.id.cPassText));
		AppDriver.typeInto(np, "newpass1");
		AppDriver.typeInto(conf, "newpass2");
		assertEquals(s(R.string.CP_RPT_PWD_WRN), text(c, R.id.cPassText));
		assertFalse(c.findViewById(R.id.changePassword).isEnabled());
		AppDriver.typeInto(conf, "newpass1");
		c.findViewById(R.id.changePassword).performClick();
		// The old password "wrong12" is rejected, so the screen stays open for another try.
		popup(c, R.string.POPUP_113, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(c.isFinishing());
		old.setText("secret1");
		c.findViewById(R.id.changePassword).performClick();
		popup(c, R.string.POPUP_110, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("newpass1", AppDriver.server.getUsers().get("user@example.com").get("pw"));
		// Login is set to "No" after the change, so the user must sign in again.
		assertEquals("No", mwgutils.getAppParam(c, "Login"));
		// getNextStartedActivity consumes the recorded start of the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		AppDriver.giveBack(a, c);
		// Handing the change-password result back finishes My Account, and its result in turn
		// finishes home.
		assertTrue(a.isFinishing());
		AppDriver.giveBack(h, a);
		assertTrue(h.isFinishing());
	}
}
