/*
 * Drives the Report a Problem and Tutorial screens through AppDriver, which setUp resets before
 * each test opens home and follows its menu. The feedback tests pick a topic radio, press Send and
 * read the mail intent out of the chooser that Robolectric recorded. The tutorial tests swipe the
 * ViewPager with synthetic touch events and read the page dots back as a short string.
 * Started-activity intents come off a queue, so each read sees the next one.
 */
package com.ralratix.gaaf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioButton;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTutorialTest {
	/**
	 * RADIOS and HELPS are index-aligned, so entry i of each belongs to the same topic. The
	 * expected arrays in the topic test follow the same order.
	 */
	static final int[] RADIOS = {R.id.radio0Feed, R.id.radio1Feed, R.id.radio2Feed, R.id.radio3Feed, R.id.radio4Feed};
	static final int[] HELPS = {R.id.help0, R.id.help1, R.id.help2, R.id.help3, R.id.help4};

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	static FeedbackActivity openFeedback() throws Exception {
		home h = AppDriver.startApp();
		AppDriver.menu(h, "Report a Problem");
		return AppDriver.next(FeedbackActivity.class);
	}

	/** The mail the chooser offers after Send. */
	static Intent sentMail(FeedbackActivity f) {
		f.findViewById(R.id.feedbackButton).performClick();
		// Clicking Send queues a chooser intent, and getNextStartedActivity removes it from the
		// queue, so a second call sees only a later send. The mail itself is the intent wrapped in
		// EXTRA_INTENT.
		Intent chooser = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void feedbackMailsThePickedTopic() throws Exception {
		FeedbackActivity f = openFeedback();
		// Send stays disabled until a topic is picked.
		assertFalse(f.findViewById(R.id.feedbackButton).isEnabled());
		f.findViewById(R.id.radio3Feed).performClick();
		assertTrue(f.findViewById(R.id.feedbackButton).isEnabled());
		Intent mail = sentMail(f);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"food@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Food comments", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is an empty comment area followed by a line naming the device id and app
		// version.
		assertEquals("Your comments:\n\n\nDevice: gaaf_phone1, v1.80", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void eachTopicHasItsHelpAndAddressAndOnlyOneIsPicked() throws Exception {
		FeedbackActivity f = openFeedback();
		f.findViewById(R.id.feedbackButton).performClick();
		// With no topic picked, Send is pressed but starts nothing.
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
		String[] help = {"crashes", "did not accept", "cleanliness", "our food", "not listed"};
		String[] to = {"apphelp@example.com", "apphelp@example.com", "restaurants@example.com", "food@example.com", "info@example.com"};
		String[] subject = {"App technical problem", "Offer not accepted", "Restaurant experience", "Food comments", "Feedback"};
		for (int i = 0; i < 5; i++) {
			f.findViewById(HELPS[i]).performClick();
			String text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
			assertTrue(text, text.contains(help[i]));
			f.findViewById(RADIOS[i]).performClick();
			// Exactly one radio is checked after each pick, so picking topic i unchecks the one
			// picked in the previous round.
			for (int r = 0; r < 5; r++) assertEquals(r == i, ((RadioButton) f.findViewById(RADIOS[r])).isChecked());
			Intent mail = sentMail(f);
			assertEquals(to[i], mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			assertEquals(subject[i], mail.getStringExtra(Intent.EXTRA_SUBJECT));
		}
	}

	/** A finger drags the page from the right edge to the left. */
	static void swipeLeft(ViewPager vp) {
		// All events share downTime t0, so they form one gesture. The finger goes down at 90% of
		// the width, then makes eight moves 10 ms apart, each 10% further left, and lifts at 10%
		// after 100 ms. On a 480 px page that is 432, 384 and so on down to 48, which covers 0.8
		// of the width in 100 ms.
		long t0 = SystemClock.uptimeMillis();
		int w = vp.getWidth(), y = vp.getHeight() / 2;
		vp.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int k = 1; k <= 8; k++)
			vp.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 10 * k, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * k), y, 0));
		vp.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 100, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		// Idling the main looper for a second lets the pager's settle scroll finish before the
		// caller reads getCurrentItem.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static String dots(TutorialActivity t) {
		StringBuilder b = new StringBuilder();
		for (int id : new int[] {R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4})
			b.append(AppDriver.background(t.findViewById(id)) == R.drawable.whitedot ? "o" : ".");
		return b.toString();
	}

	@Test
	public void tutorialPagesMoveTheDotAndSkipCloses() throws Exception {
		home h = AppDriver.startApp();
		AppDriver.menu(h, "Tutorial");
		TutorialActivity t = AppDriver.next(TutorialActivity.class);
		ViewPager vp = (ViewPager) t.findViewById(R.id.viewpagerTut);
		assertEquals(4, vp.getAdapter().getCount());
		assertEquals("o...", dots(t));
		String[] want = {".o..", "..o.", "...o"};
		// Each swipe advances exactly one page, so for p = 1 to 3 the "o" moves one place right,
		// matching want[p - 1].
		for (int p = 1; p < 4; p++) {
			swipeLeft(vp);
			assertEquals(p, vp.getCurrentItem());
			assertEquals(want[p - 1], dots(t));
		}
		t.findViewById(R.id.skipBtn).performClick();
		assertTrue(t.isFinishing());
		// Opened from the menu, Skip only finishes the tutorial and starts no other screen.
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
	}

	@Test
	public void tutorialStartedForTheFirstTimeSkipsToHome() throws Exception {
		// With firstTime set to "Y", Skip also starts home, which AppDriver.next then expects.
		Intent i = new Intent(AppDriver.app(), TutorialActivity.class).putExtra("firstTime", "Y");
		TutorialActivity t = Robolectric.buildActivity(TutorialActivity.class, i).setup().get();
		t.findViewById(R.id.skipBtn).performClick();
		assertTrue(t.isFinishing());
		AppDriver.next(home.class);
	}
}
