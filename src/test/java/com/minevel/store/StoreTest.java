/*
 * Drives the app's store screen under Robolectric and checks the in-app product flow from end to
 * end: the store window, the purchase request to BillingController, the form posted as "purchase",
 * the product's uses and expiry kept in SecuredStorage, and the action that waits in
 * GlobalSettings.storeAction until the product is active. Each test opens the store screen, taps
 * buttons and dialog texts, and reads back dialogs, posted forms and the stored bundle. activate()
 * plays the server's activation with any uses/until pair, and uses() reads the stored count back.
 */
package com.minevel.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.minevel.AppTestCase;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.SecuredStorage;
import com.minevel.Utilities.StoreWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.robotmedia.billing.BillingController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StoreTest extends AppTestCase {

	/**
	 * The id that the purchase request, the posted form's "product" field and the SecuredStorage
	 * bundle all use.
	 */
	static final String PRODUCT = "sport360.pro";

	@Before
	public void resetBilling() {
		// BillingController's test fields are static, and the tests count on them starting from
		// nothing (an empty purchaseRequests, confirmCount reaching exactly 1 after the first
		// purchase), so they are reset before every test.
		BillingController.resetForTest();
	}

	// The app launched with the store screen first
	void openStore() {
		mainXmlStart("Widget", "store.xml");
		launch();
	}

	static List<String> dialogTexts(Dialog dialog) {
		// The texts of the dialog's whole view tree as one ordered list, so a label that is added
		// or moved fails the list comparisons.
		return texts(dialog.getWindow().getDecorView());
	}

	// A click (tap() would click a Button twice: its touch and performClick)
	static void tapInDialog(Dialog dialog, String text) {
		viewWithText(dialog.getWindow().getDecorView(), text).performClick();
		// Gives the work that the click starts 100 ms before the test reads dialogs or storage.
		idle(100);
	}

	// What the server's answer does, with the values given
	void activate(String uses, String until) {
		// The list holds product, uses, until and receipt in the order the method's name gives
		// them. As the tests use it, uses "-1" is unlimited and until is a "yyyy-MM-dd HH:mm:ss"
		// time.
		screen().activateProduct_uses_until_receipt_(new ArrayList<String>(Arrays.asList(PRODUCT, uses, until, "r")));
	}

	static String uses() {
		// getSecuredBundle gives null once the product is not stored (see after deactivation), so
		// this is only called while the product is stored.
		return SecuredStorage.getSecuredBundle(PRODUCT).get("uses");
	}

	@Test
	public void storeWindowShowsProduct() {
		openStore();
		tapButton("Shop");
		Dialog store = latestDialog();
		assertTrue(store instanceof StoreWindow);
		assertEquals(Arrays.asList("Pro Pass", "Every match video, no adverts", "Buy", "Restore", "Close"), dialogTexts(store));
		tapInDialog(store, "Close");
		assertFalse(store.isShowing());
	}

	@Test
	public void buyingActivatesAndCompletesWaitingAction() {
		openStore();
		tapButton("Videos");
		Dialog store = latestDialog();
		assertEquals(PRODUCT, dialogTexts(store).get(0));

		// No paid answer is queued yet, so this Buy only records the purchase request. Nothing is
		// posted, nothing is stored, and the same store window is still the latest dialog.
		tapInDialog(store, "Buy");
		idle(300);
		assertEquals(Arrays.asList(PRODUCT), BillingController.purchaseRequests);
		assertTrue(posted("purchase").isEmpty());
		assertNull(SecuredStorage.getSecuredBundle(PRODUCT));
		assertSame(store, latestDialog());

		// With receipt-1 queued, the second Buy completes, and the test waits until
		// BillingController has confirmed once.
		BillingController.testAnswerPaid("receipt-1");
		tapInDialog(store, "Buy");
		waitFor(() -> BillingController.confirmCount == 1);
		Map<String, String> post = posted("purchase").get(0);
		assertEquals(PRODUCT, post.get("product"));
		assertEquals("receipt-1", post.get("receipt"));
		// Activation stores unlimited uses, closes the store, performs the waiting action (its
		// alert) and clears storeAction.
		assertEquals("-1", uses());
		assertFalse(store.isShowing());
		assertEquals("Match videos unlocked", shadowAlert().getMessage().toString());
		assertNull(GlobalSettings.storeAction);
	}

	@Test
	public void productCheckGuardsAction() {
		openStore();
		tapButton("Videos");
		assertTrue(latestDialog() instanceof StoreWindow);
		// An inactive product turns the Videos tap into a store window and leaves the tap waiting
		// in storeAction, aimed at this screen.
		assertSame(GlobalSettings.storeAction.target, screen());
		// Dismissing the window keeps the waiting action: the activation below still performs it
		// and spends a use.
		latestDialog().dismiss();

		// Two uses: the waiting action spends one, the next tap the other, then the store again
		activate("2", "2100-01-01 00:00:00");
		assertTrue(latestDialog() instanceof AlertDialog);
		assertEquals("1", uses());
		Dialog alert = latestDialog();
		tapButton("Videos");
		// assertNotSame shows that the second tap opened a new alert, rather than the first alert
		// being read again.
		assertNotSame(alert, latestDialog());
		assertTrue(latestDialog() instanceof AlertDialog);
		assertEquals("0", uses());
		tapButton("Videos");
		assertTrue(latestDialog() instanceof StoreWindow);

		// Unlimited uses but expired
		GlobalSettings.storeAction = null;
		// storeAction was cleared just above, so this activation has nothing waiting to perform.
		// The tap then meets a product whose until lies in the past.
		activate("-1", "2000-01-01 00:00:00");
		tapButton("Videos");
		assertTrue(latestDialog() instanceof StoreWindow);

		// Unlimited and in date until deactivated
		GlobalSettings.storeAction = null;
		activate("-1", "2100-01-01 00:00:00");
		tapButton("Videos");
		assertTrue(latestDialog() instanceof AlertDialog);
		assertEquals("-1", uses());
		// Deactivation drops the stored bundle, so the next tap is guarded again.
		screen().deactivateProduct_(new ArrayList<String>(Arrays.asList(PRODUCT)));
		assertNull(SecuredStorage.getSecuredBundle(PRODUCT));
		tapButton("Videos");
		assertTrue(latestDialog() instanceof StoreWindow);
	}

	@Test
	public void withoutBillingNoStoreWindow() {
		// Set after the @Before reset and before the screen opens. Both Shop and Videos then give
		// the cannot-purchase alert instead of a store window, and no purchase is requested.
		BillingController.setBillingSupportedForTest(false);
		openStore();
		tapButton("Shop");
		assertEquals("Cannot make purchases on this device!", shadowAlert().getMessage().toString());
		tapButton("Videos");
		assertEquals("Cannot make purchases on this device!", shadowAlert().getMessage().toString());
		assertTrue(BillingController.purchaseRequests.isEmpty());
	}

	// A completed action no longer waits: a later activation (here a restore) does not perform it again.
	// A closed window no longer listens: the next purchase is posted once.
	@Test
	public void completedActionAndClosedWindowAreDone() {
		openStore();
		tapButton("Videos");
		BillingController.testAnswerPaid("receipt-1");
		tapInDialog(latestDialog(), "Buy");
		waitFor(() -> BillingController.confirmCount == 1);
		// unlockedShown counts every such alert shown so far, so it reads 1 after the first
		// purchase.
		assertEquals(1, unlockedShown());

		tapButton("Shop");
		Dialog store = latestDialog();
		// Restore is a second confirmed purchase (confirmCount 2, a second post) that activates
		// again. The waiting action was already completed, so the alert count stays at 1.
		tapInDialog(store, "Restore");
		waitFor(() -> BillingController.confirmCount == 2);
		assertEquals(2, posted("purchase").size());
		assertEquals(1, unlockedShown());
		assertFalse(store.isShowing());

		tapButton("Shop");
		tapInDialog(latestDialog(), "Close");
		tapButton("Shop");
		BillingController.testAnswerPaid("receipt-2");
		tapInDialog(latestDialog(), "Buy");
		waitFor(() -> BillingController.confirmCount == 3);
		// The extra wait gives a window that was closed but still listening time to post again, so
		// a count of 3 shows a single post for this purchase.
		idle(300);
		assertEquals(3, posted("purchase").size());
		assertEquals("receipt-2", posted("purchase").get(2).get("receipt"));
	}

	// Stored values that cannot be read leave the product inactive
	@Test
	public void unreadableProductIsNotActive() {
		openStore();
		// "many" is not a number, so the stored product does not count as active and the store
		// opens.
		activate("many", "2100-01-01 00:00:00");
		tapButton("Videos");
		assertTrue(latestDialog() instanceof StoreWindow);
		GlobalSettings.storeAction = null;
		// storeAction was cleared so the earlier waiting tap is not carried over. "someday" is no
		// readable time, so even unlimited uses leave the product inactive.
		activate("-1", "someday");
		tapButton("Videos");
		assertTrue(latestDialog() instanceof StoreWindow);
	}

	// How many times the guarded action's alert was shown
	static long unlockedShown() {
		// ProgressDialog extends AlertDialog, so it is excluded by name. String.valueOf turns a
		// null message into "null", so equals needs no null check.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)
				&& "Match videos unlocked".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
	}

	static ShadowAlertDialog shadowAlert() {
		// Throws ClassCastException when the latest dialog is not an AlertDialog.
		return shadowOf((AlertDialog) latestDialog());
	}
}
