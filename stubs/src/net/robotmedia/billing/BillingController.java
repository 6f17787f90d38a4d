/*
 * Stand-in for the Android Billing Library's BillingController (in-app purchases).
 * It keeps what it is told and logs it; no network, and no payment: every purchase is answered
 * unpaid (CANCELLED) unless a test itself called testAnswerPaid(receipt) before it, which makes
 * the next one purchase answer PURCHASED with that receipt. No other member, setting or
 * configuration can make it answer paid.
 */
package net.robotmedia.billing;

import android.content.Context;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * Keeps all billing state in static fields and answers each call at once, on the calling thread,
 * without reaching the Android Market, whereas the real library sends purchase and restore
 * requests there and reports their outcomes to observers later.
 */
public final class BillingController {

    private static final String TAG = "BillingController";

    /** The app's billing configuration. */
    public interface IConfiguration {
        byte[] getObfuscationSalt();

        String getPublicKey();
    }

    /** Told of purchase outcomes and of restored transactions. */
    public interface IBillingObserver {
        void onPurchaseStateChanged(String itemId, PurchaseState state, String receipt);

        void onTransactionsRestored();
    }

    public enum BillingStatus { UNKNOWN, SUPPORTED, UNSUPPORTED }

    public enum PurchaseState { PURCHASED, CANCELLED, REFUNDED }

    /** Item ids asked for through requestPurchase, in order. */
    public static final List<String> purchaseRequests = Collections.synchronizedList(new ArrayList<String>());
    /** Number of confirmPurchases calls. */
    public static int confirmCount;
    /** Number of restoreTransactions calls. */
    public static int restoreCount;

    private static boolean debug;
    private static IConfiguration configuration;
    private static boolean billingSupported = true;
    private static final List<IBillingObserver> observers = new ArrayList<IBillingObserver>();
    /** Receipts armed by testAnswerPaid, one purchase each. */
    private static final Deque<String> armedReceipts = new ArrayDeque<String>();
    /** Purchases answered paid: {itemId, receipt}. */
    private static final List<String[]> paidPurchases = new ArrayList<String[]>();

    private BillingController() {}

    public static void setDebug(boolean value) {
        debug = value;
        Log.d(TAG, "setDebug " + value);
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setConfiguration(IConfiguration config) {
        configuration = config;
        Log.d(TAG, "setConfiguration " + (config == null ? "null" : "(set)"));
    }

    public static IConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Only counts and logs the call and ignores the context; the real library sends confirmations
     * of purchase notifications to the market.
     */
    public static void confirmPurchases(Context context) {
        confirmCount++;
        Log.d(TAG, "confirmPurchases");
    }

    /** SUPPORTED unless a test called setBillingSupportedForTest(false). */
    public static BillingStatus checkBillingSupported(Context context) {
        BillingStatus status = billingSupported ? BillingStatus.SUPPORTED : BillingStatus.UNSUPPORTED;
        Log.d(TAG, "checkBillingSupported -> " + status);
        return status;
    }

    /** For tests: whether checkBillingSupported answers SUPPORTED (the default) or UNSUPPORTED. */
    public static void setBillingSupportedForTest(boolean supported) {
        billingSupported = supported;
    }

    public static synchronized void registerObserver(IBillingObserver observer) {
        if (observer != null && !observers.contains(observer)) observers.add(observer);
    }

    public static synchronized void unregisterObserver(IBillingObserver observer) {
        observers.remove(observer);
    }

    /**
     * Records the request and tells the observers at once: CANCELLED with a null receipt (no
     * payment), or, when a test armed it with testAnswerPaid, PURCHASED with that receipt.
     */
    public static void requestPurchase(Context context, String itemId) {
        purchaseRequests.add(itemId);
        String receipt;
        synchronized (BillingController.class) {
            receipt = armedReceipts.pollFirst();
            if (receipt != null) paidPurchases.add(new String[] { itemId, receipt });
        }
        if (receipt != null) {
            Log.d(TAG, "requestPurchase " + itemId + " -> PURCHASED (armed by test)");
            notifyState(itemId, PurchaseState.PURCHASED, receipt);
        } else {
            Log.d(TAG, "requestPurchase " + itemId + " -> CANCELLED (no payment)");
            notifyState(itemId, PurchaseState.CANCELLED, null);
        }
    }

    /** Tells the observers of each purchase answered paid before (none by default), then onTransactionsRestored. */
    public static void restoreTransactions(Context context) {
        // Replays only purchases this class answered paid since the last resetForTest, not any
        // from a server, and tells observers before returning.
        restoreCount++;
        List<String[]> paid;
        synchronized (BillingController.class) {
            paid = new ArrayList<String[]>(paidPurchases);
        }
        Log.d(TAG, "restoreTransactions -> " + paid.size() + " purchase(s)");
        for (String[] p : paid) notifyState(p[0], PurchaseState.PURCHASED, p[1]);
        for (IBillingObserver o : observersCopy()) o.onTransactionsRestored();
    }

    /** For tests only: the next one requestPurchase is answered PURCHASED with this receipt. */
    public static synchronized void testAnswerPaid(String receipt) {
        armedReceipts.addLast(receipt == null ? "" : receipt);
    }

    /** For tests: forgets requests, armings, paid purchases, observers and counters; billing supported again. */
    public static synchronized void resetForTest() {
        purchaseRequests.clear();
        armedReceipts.clear();
        paidPurchases.clear();
        observers.clear();
        confirmCount = 0;
        restoreCount = 0;
        billingSupported = true;
    }

    private static void notifyState(String itemId, PurchaseState state, String receipt) {
        for (IBillingObserver o : observersCopy()) o.onPurchaseStateChanged(itemId, state, receipt);
    }

    private static synchronized List<IBillingObserver> observersCopy() {
        return new ArrayList<IBillingObserver>(observers);
    }
}
