/*
 * Tests home's slide-out menu: opening and closing it by button and by drag, its entries logged
 * out and logged in, where each entry leads, and its state after a logout in settings. Whether the
 * menu is open is read from home's scrollView. scrollX equals the menu's width when closed and
 * config.SCREEN_WIDTH / 11 when open, and it is checked after AppDriver.frame. entries lists the
 * adapter's items in order, and color reads a row's label colour, which marks the inert entries.
 */
package com.ralratix.gaaf;

import static com.ralratix.gaaf.AppDriver.frame;
import static com.ralratix.gaaf.AppDriver.menuList;
import static com.ralratix.gaaf.AppDriver.menuTap;
import static com.ralratix.gaaf.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The side menu on home. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	static String entries(home h) {
		List<Object> l = new ArrayList<Object>();
		// The adapter is read instead of the visible children, so rows that are off screen are
		// still listed.
		for (int p = 0; p < menuList(h).getAdapter().getCount(); p++) l.add(menuList(h).getAdapter().getItem(p));
		return l.toString();
	}

	static int color(home h, int row) {
		// getChildAt counts only the rows on screen, so only those rows can be checked this way.
		return ((TextView) menuList(h).getChildAt(row).findViewById(R.id.nameText)).getCurrentTextColor();
	}

	@Test
	public void slideButtonOpensTheMenuAndALeftwardDragClosesIt() throws Exception {
		home h = AppDriver.startApp();
		int menuWidth = h.menu.getWidth();
		// At start the menu is closed, which means home is scrolled by the menu's whole width.
		assertEquals(menuWidth, h.scrollView.getScrollX());
		h.btnSlide.performClick();
		frame(h);
		assertEquals(config.SCREEN_WIDTH / 11, h.scrollView.getScrollX());
		AppDriver.dragLeft(h);
		frame(h);
		assertEquals(menuWidth, h.scrollView.getScrollX());
		// With the menu closed a drag leaves it closed, and one tap opens it again.
		AppDriver.dragLeft(h);
		h.btnSlide.performClick();
		frame(h);
		assertEquals(config.SCREEN_WIDTH / 11, h.scrollView.getScrollX());
	}

	/** Logged out: History and Settings greyed and inert, Log In last; logging in brings Offer Code. */
	@Test
	public void entriesFollowTheLoginState() throws Exception {
		home h = AppDriver.startApp();
		assertEquals("[San Francisco, History, Food Menu, Find a Restaurant, Settings, Tutorial, Privacy Policy, "
				+ "Terms & Conditions, Report a Problem, FAQ, Log In]", entries(h));
		int grey = h.getResources().getColor(R.color.disabled_btnMenu);
		// When logged out, rows 1 and 4 (History and Settings) are greyed, while row 2 (Food Menu)
		// stays white.
		assertEquals(grey, color(h, 1));
		assertEquals(grey, color(h, 4));
		assertEquals(0xffffffff, color(h, 2));
		menuTap(h, "History");
		menuTap(h, "Settings");
		// Tapping the greyed entries does nothing: home's heading is unchanged and no screen
		// starts.
		assertEquals("My Offers", text(h, R.id.mydeals));
		assertNull(shadowOf(h).getNextStartedActivity());

		h.btnSlide.performClick();
		menuTap(h, "Log In");
		LoginActivity login = AppDriver.next(LoginActivity.class);
		((EditText) login.findViewById(R.id.userName)).setText("user@example.com");
		((EditText) login.findViewById(R.id.passwordLogin)).setText("secret1");
		login.findViewById(R.id.login).performClick();
		// The test waits for the login screen to finish before picking up the home it starts.
		AppDriver.waitFor("the login", login::isFinishing);
		home in = AppDriver.next(home.class);
		// The cache param turning Y shows the offers have loaded, so the menu is read only after
		// that.
		AppDriver.waitFor("offers", () -> "Y".equals(mwgutils.getAppParam(in, "cache")));
		assertEquals("[San Francisco, Offer Code, History, Food Menu, Find a Restaurant, Settings, Tutorial, "
				+ "Privacy Policy, Terms & Conditions, Report a Problem, FAQ]", entries(in));
		// Logged in, Offer Code is inserted at row 1 and Log In is gone, so row 2 is now History,
		// shown enabled.
		assertEquals(0xffffffff, color(in, 2));
		assertEquals("user@example.com", text(in, R.id.userNameMenu));
		in.btnSlide.performClick();
		frame(in);
		assertEquals(config.SCREEN_WIDTH / 11, in.scrollView.getScrollX());
		menuTap(in, "Offer Code");
		// The Offer Code screen gets its page URL from the server's base URL followed by
		// web/codes.html.
		assertEquals(AppDriver.server.baseUrl() + "web/codes.html", AppDriver.next(OfferCodeActivity.class).getIntent().getStringExtra("PcUrl"));
	}

	@Test
	public void eachEntryOpensItsScreen() throws Exception {
		home h = AppDriver.startApp();
		menuTap(h, "Food Menu");
		plist food = AppDriver.next(plist.class);
		// Food Menu opens plist with mid 1000 and parid 0.
		assertEquals("1000", food.getIntent().getStringExtra("mid"));
		assertEquals("0", food.getIntent().getStringExtra("parid"));
		menuTap(h, "Find a Restaurant");
		assertEquals("1000", AppDriver.next(SecActivity.class).getIntent().getStringExtra("mid"));
		menuTap(h, "Tutorial");
		AppDriver.next(TutorialActivity.class);
		menuTap(h, "Report a Problem");
		AppDriver.next(FeedbackActivity.class);
		// Each web entry opens webpage with its config link and its own menu label as the title.
		String[][] pages = {{"Privacy Policy", config.PRIVACY_POLICY}, {"Terms & Conditions", config.TERMSANDCOND},
				{"FAQ", config.FAQ_LINK}};
		for (String[] p : pages) {
			menuTap(h, p[0]);
			Intent i = AppDriver.next(webpage.class).getIntent();
			assertEquals(p[1], i.getStringExtra("link"));
			assertEquals(p[0], i.getStringExtra("title"));
		}
	}

	/** Logging out in Settings comes back to the offers with the menu out, so Back closes it. */
	@Test
	public void logoutFromSettingsReturnsWithTheMenuOut() throws Exception {
		home h = AppDriver.startAs("user@example.com");
		h.btnSlide.performClick();
		menuTap(h, "Settings");
		// Settings starts only once the user's data arrives, so the test waits for the start to
		// appear.
		AppDriver.waitFor("the settings", () -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null);
		my_account settings = AppDriver.next(my_account.class);
		settings.findViewById(R.id.logoutSA).performClick();
		AppDriver.press(AppDriver.dialog(), -1);
		// The logout result is handed to home, which then comes back with the menu out.
		shadowOf(h).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
		frame(h);
		assertEquals(config.SCREEN_WIDTH / 11, h.scrollView.getScrollX());
		// Back with the menu open closes the menu instead of leaving home.
		AppDriver.back(h);
		frame(h);
		assertEquals(h.menu.getWidth(), h.scrollView.getScrollX());
	}
}
