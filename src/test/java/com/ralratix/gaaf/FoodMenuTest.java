/*
 * Walks the Food section from home's side menu. It goes from the category list in plist to a
 * category's products in ProductDetails, then to one product in product_details, and then through
 * the same screens with the network off. Each step waits through AppDriver until the adapter's
 * rows match the expected texts and their images have loaded, then taps a row by position and
 * takes the activity it started. The offline test reads config.IsNetworkPopup, which closeByPopup
 * expects set while the popup shows and cleared after it.
 */
package com.ralratix.gaaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home's menu -> Food -> categories -> product list -> product details, and offline. */
@RunWith(RobolectricTestRunner.class)
public class FoodMenuTest {
	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	/** Taps the side-menu entry with this label, as a user would. */
	/** Waits for the list to hold these rows, their texts shown and each row's image loaded. */
	static void waitForRows(ListView list, String... names) throws Exception {
		// This first waits until the adapter holds exactly names.length rows. Each row is built
		// fresh through getView with no recycled view and must render as its name plus a newline.
		// The wait is labelled with the joined names, for example "Burgers,Chicken".
		AppDriver.waitFor(String.join(",", names), () -> {
			ListAdapter a = list.getAdapter();
			if (a == null || a.getCount() != names.length) return false;
			for (int i = 0; i < names.length; i++) {
				android.view.View row = a.getView(i, null, list);
				if (!AppDriver.screenText(row).equals(names[i] + "\n")) return false;
			}
			return true;
		});
		for (int i = 0; i < names.length; i++) {
			// Images are checked on the list's laid-out children, so the rows must begin at child
			// 0 of the visible list.
			final ImageView img = (ImageView) list.getChildAt(i).findViewById(R.id.productImg);
			AppDriver.waitFor("image of " + names[i], () -> img.getDrawable() != null);
		}
	}

	static void tap(ListView list, int pos) {
		// Passes pos as both position and id, so a listener reading either one sees the same
		// number.
		list.performItemClick(list.getChildAt(pos), pos, pos);
	}

	@Test
	public void foodMenuDrillsDownToAProductsNutrition() throws Exception {
		home h = AppDriver.startApp();
		AppDriver.menuTap(h, h.getString(R.string.GT_FOOD));
		plist p = AppDriver.next(plist.class);
		ListView cats = (ListView) p.findViewById(R.id.categoryList);
		waitForRows(cats, "Burgers & Sandwiches", "Breakfast", "Drinks", "Desserts");
		p.findViewById(R.id.mymcd).performClick(); // the bar's map: the store screen for the chain
		Intent map = shadowOf(AppDriver.app()).getNextStartedActivity();
		// The class name and the mid extra are joined into one string, so one assert checks both.
		assertEquals(store.class.getName() + " 1000", map.getComponent().getClassName() + " " + map.getStringExtra("mid"));

		AppDriver.workers(() -> tap(cats, 0)); // sub Y: its children load in place, the title follows
		tap(cats, 1); // Breakfast, tapped while the list shown is still the top one
		// The Breakfast tap starts its activity with pid 2 at once. The children of Burgers &
		// Sandwiches replace the list only after they load.
		assertEquals("2", shadowOf(AppDriver.app()).getNextStartedActivity().getStringExtra("pid"));
		waitForRows(cats, "Burgers", "Chicken");
		assertTrue(AppDriver.screen(p).startsWith("Burgers & Sandwiches\n"));

		tap(cats, 1); // sub N: the product list of that category
		ProductDetails list = AppDriver.next(ProductDetails.class);
		// The reloaded list's second row is now Chicken, so tap(cats, 1) opens the product list
		// with pid 12 rather than Breakfast.
		assertEquals("12", list.getIntent().getStringExtra("pid"));
		ListView items = (ListView) list.findViewById(R.id.itemList);
		waitForRows(items, "Crispy Chicken Sandwich", "Grilled Chicken Wrap");
		assertTrue(AppDriver.screen(list).startsWith("Chicken\n"));

		tap(items, 1);
		product_details d = AppDriver.nextForResult(list, product_details.class);
		AppDriver.waitFor("product", () -> AppDriver.screen(d).contains("Wrap\n"));
		assertEquals("Chicken\nGrilled Chicken Wrap\nGrilled chicken, greens and ranch in a tortilla.\nPrice: $3.79\n"
				+ "Nutrition\nCalories\n360\n18%\nTotal Fat\n14g\n22%\n", AppDriver.screen(d));
		assertEquals("N", mwgutils.getProductData(d, "104").action); // the product's own pact, after its nutrition

		d.onBackPressed();
		// giveBack hands the finished details screen's result to the product list, whose rows must
		// still be there afterwards.
		AppDriver.giveBack(list, d);
		waitForRows(items, "Crispy Chicken Sandwich", "Grilled Chicken Wrap");
	}

	@Test
	public void offlineEachFoodScreenShowsThePopupThatClosesIt() throws Exception {
		home h = AppDriver.startApp();
		AppDriver.menuTap(h, h.getString(R.string.GT_FOOD));
		plist p = AppDriver.next(plist.class);
		ListView cats = (ListView) p.findViewById(R.id.categoryList);
		waitForRows(cats, "Burgers & Sandwiches", "Breakfast", "Drinks", "Desserts");
		tap(cats, 2);
		ProductDetails list = AppDriver.next(ProductDetails.class);
		ListView items = (ListView) list.findViewById(R.id.itemList);
		waitForRows(items, "Iced Coffee", "Orange Juice");
		// The network is switched off only after both lists have loaded, so each later step opens
		// a fresh screen without data.
		AppDriver.offline(true);

		tap(items, 0);
		closeByPopup(AppDriver.nextForResult(list, product_details.class));
		tap(cats, 3);
		closeByPopup(AppDriver.next(ProductDetails.class));
		// Tapping the menu entry again reopens the category screen itself while offline.
		AppDriver.menuTap(h, h.getString(R.string.GT_FOOD));
		closeByPopup(AppDriver.next(plist.class));
	}

	static void closeByPopup(Activity a) {
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(popup);
		assertEquals(a.getString(R.string.POPUP_115), shadowOf(popup).getMessage().toString());
		assertTrue(config.IsNetworkPopup);
		popup.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Idling runs the work the neutral click posted before the test checks that the screen is
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		// The flag must be clear again after each popup, and this is checked before the next
		// screen is opened.
		assertTrue(!config.IsNetworkPopup);
	}
}
