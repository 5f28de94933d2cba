/*
 * Drives the offer-code flows under Robolectric with two shadows. CameraWithPicture gives the
 * app's picture callback a JPEG built by picture, and TurningBitmap makes matrix-based bitmap
 * copies keep their rotated pixels, so the app's turning and cropping see real text. setUp opens
 * home for a logged-in user, and each test goes through openOfferCode, then either entry and
 * enterCode for typed codes or openScan and scan for camera codes. Tests then check the result
 * screen, the popups and the result codes as children are handed back. CameraWithPicture's fields
 * are static: jpeg must be set before the shutter tap, and last is the shadow created most
 * recently.
 */
package com.ralratix.gaaf;

import static com.ralratix.gaaf.AppDriver.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Offer codes, typed (EnterPromoCodeFragment) or scanned (ScanCodeActvity, tesseract). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OfferCodeTest.CameraWithPicture.class, OfferCodeTest.TurningBitmap.class})
public class OfferCodeTest {
	/** The device's camera: hands the app's callback the JPEG the test holds in front of it. */
	@Implements(Camera.class)
	public static class CameraWithPicture extends ShadowCamera {
		/**
		 * When null, takePicture only stores the callback in held.
		 */
		static byte[] jpeg;
		/**
		 * Set by the instance initializer, so it is the shadow of the camera opened most recently;
		 * tests compare instances to tell that a new camera was opened.
		 */
		static CameraWithPicture last;
		/** The app's picture callback; a null jpeg keeps the picture back until the test hands it over. */
		static Camera.PictureCallback held;
		{
			last = this;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback pic) {
			// held is stored even when the picture is delivered at once, so a test can call it
			// again later.
			held = pic;
			if (jpeg != null) pic.onPictureTaken(jpeg, null);
		}
	}

	/** Robolectric's bitmaps lose their pixels when made through a Matrix; these turn them as Android does. */
	@Implements(Bitmap.class)
	public static class TurningBitmap extends ShadowLegacyBitmap {
		@Implementation
		protected static Bitmap createBitmap(Bitmap src, int x, int y, int w, int h, Matrix m, boolean filter) {
			// Robolectric's copy already has the right size; only its pixels are replaced below.
			Bitmap out = ShadowLegacyBitmap.createBitmap(src, x, y, w, h, m, filter);
			// Reads the source's private bufferedImage field by reflection; the name must match
			// ShadowLegacyBitmap's field.
			BufferedImage in = ReflectionHelpers.getField(Shadow.extract(src), "bufferedImage");
			// With no matrix, an identity matrix or no source pixels, the plain copy is already
			// correct.
			if (m == null || m.isIdentity() || in == null) return out;
			float[] v = new float[9];
			m.getValues(v);
			RectF box = new RectF();
			// mapRect gives the bounds of the transformed w-by-h box. A 90-degree turn of a
			// 100-by-50 region spans x from -50 to 0, so the translate below shifts it by 50 into
			// the 50-by-100 output.
			m.mapRect(box, new RectF(0, 0, w, h));
			BufferedImage turned = new BufferedImage(out.getWidth(), out.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = turned.createGraphics();
			g.translate(-box.left, -box.top);
			// Android's Matrix values are stored row by row (scaleX, skewX, transX, skewY, scaleY,
			// transY), while AffineTransform's constructor takes m00, m10, m01, m11, m02, m12,
			// hence this reordering.
			g.transform(new AffineTransform(v[0], v[3], v[1], v[4], v[2], v[5]));
			// The source is cropped to the same x, y, w, h box that mapRect measured, then drawn
			// at the origin.
			g.drawImage(in.getSubimage(x, y, w, h), 0, 0, null);
			g.dispose();
			ReflectionHelpers.setField(Shadow.extract(out), "bufferedImage", turned);
			return out;
		}
	}

	home h;

	@Before
	public void setUp() throws Exception {
		h = loggedIn();
	}

	/** Home for a logged-in user, whose menu holds the offer-code entry. */
	static home loggedIn() throws Exception {
		AppDriver.start();
		// AppDriver.start must run before startAs.
		return AppDriver.startAs("user@example.com");
	}

	static OfferCodeActivity openOfferCode(home h) throws Exception {
		ListView menu = (ListView) h.findViewById(R.id.list);
		// Clicks every menu row whose item equals the GT_EA_NAV string; if none matches,
		// nextForResult finds no offer-code screen to return.
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (h.getString(R.string.GT_EA_NAV).equals(menu.getAdapter().getItem(i))) menu.performItemClick(null, i, i);
		return AppDriver.nextForResult(h, OfferCodeActivity.class);
	}

	static EditText entry(OfferCodeActivity o) throws Exception {
		o.findViewById(R.id.ocEnter).performClick();
		// The entry appears only after the fragment is attached, so the test polls for it rather
		// than reading it at once.
		AppDriver.waitFor("the code entry", () -> o.findViewById(R.id.enterOfferCode) != null);
		return (EditText) o.findViewById(R.id.enterOfferCode);
	}

	static ScanAfterActivity enterCode(OfferCodeActivity o, String code) throws Exception {
		EditText e = entry(o);
		e.setText(code);
		// IME_ACTION_DONE submits the code the way the keyboard's done key does.
		e.onEditorAction(EditorInfo.IME_ACTION_DONE);
		return AppDriver.nextForResult(o, ScanAfterActivity.class);
	}

	@Test
	public void enteredCodeShowsTheUnlockedOfferAndViewLocalOffersListsIt() throws Exception {
		OfferCodeActivity o = openOfferCode(h);
		assertTrue(shadowOf((WebView) o.findViewById(R.id.ocWeb)).getLastLoadedUrl().contains("web/codes.html"));
		ScanAfterActivity after = enterCode(o, "freecookie1");
		// The whole screen text is the failure message, so a mismatch shows what was actually on
		// screen.
		assertTrue(screen(after), screen(after).contains("You unlocked a free cookie!"));
		AppDriver.waitFor("the promo image", () -> ((ImageView) after.findViewById(R.id.promoImageSCA)).getDrawable() != null);
		after.findViewById(R.id.viewLocal).performClick();
		// viewLocal's result travels back twice, from the result screen to the offer-code screen
		// and then to home, before home lists the offer.
		AppDriver.giveBack(o, after);
		AppDriver.giveBack(h, o);
		AppDriver.waitFor("the unlocked offer on home", () -> screen(h).contains("Free cookie with your offer code"));
	}

	@Test
	public void entryKeepsCapitalsAndDigitsAndShowsTheErrorLookUntilAKnownCode() throws Exception {
		OfferCodeActivity o = openOfferCode(h);
		EditText e = entry(o);
		TextView note = (TextView) o.findViewById(R.id.noteText);
		// Appending one character at a time passes each through the field's filters: "ab-c1"
		// becomes "ABC1", with letters upper-cased and the hyphen dropped.
		for (char c : "ab-c1".toCharArray()) e.append(String.valueOf(c));
		assertEquals("ABC1", e.getText().toString());
		e.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// A code this short gets the warning at once; typing another character brings the
		// instructions back.
		assertEquals(o.getString(R.string.EO_ENT_CODE_WRN), note.getText().toString());
		e.append("D");
		assertEquals(o.getString(R.string.EO_ENT_CODE_INST), note.getText().toString());
		e.setText("OLDWRAPDEAL");
		e.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// OLDWRAPDEAL is checked by the server, so the warning look arrives later and is polled
		// for.
		AppDriver.waitFor("the error look", () -> note.getText().toString().equals(o.getString(R.string.EO_ENT_CODE_WRN)));
		e.setText("SAVE2DRINKS");
		e.onEditorAction(EditorInfo.IME_ACTION_DONE);
		ScanAfterActivity after = AppDriver.nextForResult(o, ScanAfterActivity.class);
		assertTrue(screen(after), screen(after).contains("You unlocked a $1 drink!"));
		after.findViewById(R.id.BtnSlideSACs).performClick();
		AppDriver.giveBack(o, after);
		assertTrue(o.isFinishing());
		// The slide button finishes the offer-code screen with result code 1.
		assertEquals(1, shadowOf(o).getResultCode());
	}

	@Test
	public void closingTheEntryWhileTheCodeIsCheckedKeepsTheAppRunning() throws Exception {
		OfferCodeActivity o = openOfferCode(h);
		EditText e = entry(o);
		e.setText("FREECOOKIE1");
		assertNull(AppDriver.workers(() -> {
			synchronized (AppDriver.server) { // the server answers once the entry is closed
				e.onEditorAction(EditorInfo.IME_ACTION_DONE);
				o.findViewById(R.id.crossImageEnterFrag).performClick();
				ShadowLooper.idleMainLooper();
			}
		}));
		// Idling after the block lets the late reply land on an entry that is already closed; the
		// test requires that the entry stays gone.
		ShadowLooper.idleMainLooper();
		assertNull(o.findViewById(R.id.enterOfferCode));
	}

	@Test
	public void afterTurningTheScreenTheOfflinePopupIsOnTheNewScreen() throws Exception {
		OfferCodeActivity o = openOfferCode(h);
		entry(o);
		// After recreate the entry fragment is found in the new activity, so the field is looked
		// up on turned.
		OfferCodeActivity turned = (OfferCodeActivity) AppDriver.controller(o).recreate().get();
		EditText e = (EditText) turned.findViewById(R.id.enterOfferCode);
		// Going offline before the submit makes the check fail with POPUP_115.
		AppDriver.offline(true);
		e.setText("FREECOOKIE1");
		e.onEditorAction(EditorInfo.IME_ACTION_DONE);
		AlertDialog popup = AppDriver.dialog();
		assertEquals(turned.getString(R.string.POPUP_115), AppDriver.message(popup));
		// The popup's context wraps the recreated activity, not the destroyed one.
		assertSame(turned, ((ContextWrapper) popup.getContext()).getBaseContext());
	}

	/**
	 * What the camera's sensor sees with the code in the scan box: twice the preview's width and four
	 * times its height (the two scale factors differ), turned a quarter left as the sensor lies.
	 */
	static byte[] picture(View preview, String code) throws Exception {
		// A 360-by-480 preview, for example, gives a 720-by-1920 upright image.
		int w = preview.getMeasuredWidth() * 2, ht = preview.getMeasuredHeight() * 4;
		BufferedImage upright = new BufferedImage(w, ht, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = upright.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, ht);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
		// Centres the code within the band from 15% to 90% of the width: for w 720 the band starts
		// at 108 and is 540 wide, and the text starts at 108 plus half the space its width leaves.
		// The baseline is 18 pixels below the middle.
		g.drawString(code, (int) (w * .15) + (int) (w * .75 - g.getFontMetrics().stringWidth(code)) / 2, ht / 2 + 18);
		// The sensor image swaps the sides, ht wide and w tall.
		BufferedImage sensor = new BufferedImage(ht, w, BufferedImage.TYPE_INT_RGB);
		g = sensor.createGraphics();
		g.translate(0, w);
		// Translate then rotate by minus 90 degrees maps an upright pixel (x, y) to (y, w - x), so
		// upright's top-left corner lands at the sensor's bottom-left.
		g.rotate(-Math.PI / 2);
		g.drawImage(upright, 0, 0, null);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(sensor, "jpg", jpeg);
		return jpeg.toByteArray();
	}

	// The picture is sized from the preview's measured size and set before the shutter tap, so the
	// callback gets it during the first click; the second click confirms it.
	static void scan(ScanCodeActvity s, String code) throws Exception {
		CameraWithPicture.jpeg = picture(s.findViewById(R.id.flayouts), code);
		s.findViewById(R.id.takePicSC).performClick();
		s.findViewById(R.id.takePicSCAfter).performClick();
	}

	ScanCodeActvity openScan(OfferCodeActivity o) throws Exception {
		o.findViewById(R.id.ocScan).performClick();
		ScanCodeActvity s = AppDriver.nextForResult(o, ScanCodeActvity.class);
		// As on a device, the preview's surface comes up and the camera shows what it sees.
		SurfaceView preview = (SurfaceView) ((ViewGroup) s.findViewById(R.id.flayouts)).getChildAt(0);
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
		// surfaceCreated must start the preview on the camera the screen opened.
		assertTrue(CameraWithPicture.last.isPreviewing());
		return s;
	}

	@Test
	public void scannedCodeShowsTheUnlockedOfferAndTheSlideButtonReloadsHome() throws Exception {
		OfferCodeActivity o = openOfferCode(h);
		ScanCodeActvity s = openScan(o);
		scan(s, "FREETREAT47");
		ScanAfterActivity after = AppDriver.nextForResult(s, ScanAfterActivity.class);
		// The toast shows the text read from the picture.
		assertEquals("FREETREAT47", ShadowToast.getTextOfLatestToast());
		assertTrue(screen(after), screen(after).contains("You unlocked a free cookie!"));
		after.findViewById(R.id.BtnSlideSACs).performClick();
		AppDriver.giveBack(s, after);
		AppDriver.giveBack(o, s);
		// The scan's result reaches the offer-code screen, which then finishes with result code 4.
		assertEquals(4, shadowOf(o).getResultCode());
		AppDriver.giveBack(h, o);
		AppDriver.waitFor("the unlocked offer on home", () -> screen(h).contains("Free cookie with your offer code"));
	}

	@Test
	public void wrongScanShowsTheCodeAndItsCrossAndScanButtonGoBackToTheCamera() throws Exception {
		OfferCodeActivity o = openOfferCode(h);
		ScanCodeActvity s = openScan(o);
		// Runs the wrong scan twice, leaving by the cross and then by the scan button; each exit
		// must remove the code view and bring both camera overlays back.
		for (int control : new int[] {R.id.crossImageEnterFragWSC, R.id.EO_SCAN_BTN_LAYWSC}) {
			scan(s, "HAPPYMEAL47");
			AppDriver.waitFor("the wrong code", () -> s.findViewById(R.id.enterOfferCodeWSC) != null);
			assertEquals("HAPPYMEAL47", ((TextView) s.findViewById(R.id.enterOfferCodeWSC)).getText().toString());
			s.findViewById(control).performClick();
			assertNull(s.findViewById(R.id.enterOfferCodeWSC));
			assertEquals(View.VISIBLE, s.findViewById(R.id.aboveFlayouts).getVisibility());
			assertEquals(View.VISIBLE, s.findViewById(R.id.overCameraLay).getVisibility());
		}
		s.onBackPressed();
		AppDriver.giveBack(o, s);
		// Back from the scan gives result code 2 and leaves the offer-code screen open.
		assertEquals(2, shadowOf(s).getResultCode());
		assertFalse(o.isFinishing());
	}

	@Test
	public void confirmWaitsForThePictureAndAFailedCheckGoesBackToTheCamera() throws Exception {
		ScanCodeActvity s = openScan(openOfferCode(h));
		CameraWithPicture.jpeg = null; // the picture comes after the tap on confirm
		s.findViewById(R.id.takePicSC).performClick();
		// Confirm is tapped while there is no picture yet; the picture is then delivered through
		// the stored callback.
		assertNull(AppDriver.workers(() -> s.findViewById(R.id.takePicSCAfter).performClick()));
		CameraWithPicture.held.onPictureTaken(picture(s.findViewById(R.id.flayouts), "FREETREAT47"), null);
		// With the server stopped, the check fails: the screen returns to the camera, the dialog
		// is closed and the preview runs again.
		AppDriver.server.stop();
		s.findViewById(R.id.takePicSCAfter).performClick();
		AppDriver.waitFor("the camera again", () -> s.findViewById(R.id.aboveFlayouts).getVisibility() == View.VISIBLE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(CameraWithPicture.last.isPreviewing());
	}

	@Test
	public void leavingTheScanFreesTheCameraAndReturningShowsItAgain() throws Exception {
		ScanCodeActvity s = openScan(openOfferCode(h));
		CameraWithPicture first = CameraWithPicture.last;
		// Pausing and stopping must release the camera; restarting, resuming and a new surface
		// must open a different one.
		AppDriver.controller(s).pause().stop();
		assertTrue(first.isReleased());
		AppDriver.controller(s).restart().resume();
		SurfaceView preview = (SurfaceView) ((ViewGroup) s.findViewById(R.id.flayouts)).getChildAt(0);
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
		assertNotSame(first, CameraWithPicture.last);
		assertTrue(CameraWithPicture.last.isPreviewing());
	}

	@Test
	public void enterManuallyOpensTheOfferScreenWithAnEmptyCode() throws Exception {
		ScanCodeActvity s = openScan(openOfferCode(h));
		s.findViewById(R.id.saveBtnSC).performClick();
		ScanAfterActivity after = AppDriver.nextForResult(s, ScanAfterActivity.class);
		// Manual entry starts the result screen with an empty promoCode extra.
		assertEquals("", after.getIntent().getStringExtra("promoCode"));
		assertTrue(screen(after).contains(after.getString(R.string.your_offer)));
	}
}
