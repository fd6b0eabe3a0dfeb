package com.pelmeto.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.pelmeto.TestApp;
import com.pelmeto.unityactivity.PelmetoUnityActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PelmetoStoreTest
{
    private static final String COINS_DETAILS = "{\"productId\":\"coins\",\"type\":\"inapp\",\"title\":\"Coins\",\"price\":\"$0.99\"}";
    private static final String COINS_PURCHASE = "{\"orderId\":\"GPA.1\",\"productId\":\"coins\",\"purchaseTime\":1,\"purchaseToken\":\"token-coins\"}";

    /**
     * Made once for the class. _StoreKey signs purchases the store should accept, and _OtherKey
     * signs ones it should leave out.
     */
    private static KeyPair _StoreKey;
    private static KeyPair _OtherKey;
    private ActivityController<? extends Activity> _App;

    @BeforeClass
    public static void makeKeys() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        _StoreKey = generator.generateKeyPair();
        _OtherKey = generator.generateKeyPair();
    }

    /**
     * Produces the Base64 SHA1withRSA signature that the public key given to InitializeBilling has
     * to verify.
     */
    private static String sign(String data, PrivateKey key) throws Exception
    {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    @Before
    public void setUp() throws Exception
    {
        // The store keeps its instance and receiver in statics, so both are cleared to start each
        // test fresh.
        PelmetoStore._Instance = null;
        PelmetoStore._IabBroadcastReceiver = null;
        // Clears the products, purchases and connection outcomes set up by the previous test.
        BillingClient.reset();
        _App = TestApp.launch();
    }

    private void connect()
    {
        assertTrue(PelmetoStore.Initialize());
        // The key is the Base64 X.509 encoding of _StoreKey's public half. Idling lets the
        // connection callbacks reach Unity.
        assertTrue(PelmetoStore.InitializeBilling(Base64.getEncoder().encodeToString(_StoreKey.getPublic().getEncoded()), false, false));
        TestApp.idle();
    }

    private static List<String> answers(String method)
    {
        return TestApp.unityArguments("PelmetoStoreManager." + method);
    }

    /**
     * Fails unless exactly one message went to that method. Its argument is a JSON object whose
     * keys E, EC, PL and P are read by the tests.
     */
    private static JSONObject onlyError(String method) throws Exception
    {
        List<String> errors = answers(method);
        assertEquals(1, errors.size());
        return new JSONObject(errors.get(0));
    }

    /**
     * Expects one message carrying a JSON array of exactly one string, and returns that string.
     */
    private static String onlyListEntry(String method) throws Exception
    {
        List<String> lists = answers(method);
        assertEquals(1, lists.size());
        JSONArray list = new JSONArray(lists.get(0));
        assertEquals(1, list.length());
        return list.getString(0);
    }

    @Test
    public void connecting() throws Exception
    {
        assertFalse(PelmetoStore.IsConnected());
        connect();

        assertTrue(PelmetoStore.IsConnected());
        // The connection is reported before billing initialization completes.
        assertEquals(Arrays.asList("PelmetoStoreManager.OnServiceConnected()", "PelmetoStoreManager.OnInitializeBillingComplete(true)"), TestApp.unityMessages());
    }

    @Test
    public void inventoryListsTheAskedProductsOnSale() throws Exception
    {
        BillingClient.addProductForSale(COINS_DETAILS);
        connect();

        // Only coins is on sale, so gems is left out of the answer and the query does not fail.
        assertTrue(PelmetoStore.QueryInventory(new String[] { "coins", "gems" }));
        TestApp.idle();

        assertEquals(COINS_DETAILS, onlyListEntry("OnQueryInventorySucceeded"));
    }

    @Test
    public void inventoryWithNoSkusFails() throws Exception
    {
        connect();

        // An empty sku list fails at once, without waiting for the looper, with code -1005.
        assertFalse(PelmetoStore.QueryInventory(new String[0]));

        JSONObject error = onlyError("OnQueryInventoryFailed");
        assertEquals("No skus", error.getString("E"));
        assertEquals(-1005, error.getInt("EC"));
    }

    @Test
    public void buyingEndsCancelledSinceNobodyPays() throws Exception
    {
        BillingClient.addProductForSale(COINS_DETAILS);
        connect();

        // Both calls return true, and the outcome arrives later through Unity. Nobody completes
        // the flow, so coins ends cancelled with code 1 and an empty list. gems is not on sale and
        // fails as ITEM_UNAVAILABLE.
        assertTrue(PelmetoStore.PurchaseProduct("coins"));
        TestApp.idle();
        assertTrue(PelmetoStore.PurchaseProduct("gems"));
        TestApp.idle();

        JSONObject cancelled = onlyError("OnPurchaseCancelled");
        assertEquals(1, cancelled.getInt("EC"));
        assertEquals("[]", cancelled.getString("PL"));
        JSONObject failed = onlyError("OnPurchaseFailed");
        assertEquals("ITEM_UNAVAILABLE", failed.getString("E"));
        assertEquals("gems", failed.getString("P"));
    }

    @Test
    public void relaunchDuringPurchaseReportsTheLostActivity() throws Exception
    {
        BillingClient.addProductForSale(COINS_DETAILS);
        connect();

        // There is no idle here, so the billing flow is still open when the game gets a new intent
        // and loses focus. That fails the purchase with -1006 for that product.
        PelmetoStore.PurchaseProduct("coins");
        // Straight to the activity, as the relaunch comes before the billing flow answers.
        PelmetoUnityActivity activity = (PelmetoUnityActivity) _App.get();
        activity.onNewIntent(new Intent(Intent.ACTION_MAIN));
        activity.onWindowFocusChanged(false);

        JSONObject failed = onlyError("OnPurchaseFailed");
        assertEquals("Lost activitiy", failed.getString("E"));
        assertEquals(-1006, failed.getInt("EC"));
        assertEquals("coins", failed.getString("P"));
    }

    @Test
    public void consumingByTokenAndByProduct() throws Exception
    {
        BillingClient.addOwnedPurchase(COINS_PURCHASE, sign(COINS_PURCHASE, _StoreKey.getPrivate()));
        String gems = COINS_PURCHASE.replace("coins", "gems");
        BillingClient.addOwnedPurchase(gems, sign(gems, _StoreKey.getPrivate()));
        connect();

        // One purchase is consumed by its purchase token and the other by product id. Afterwards
        // neither is left in the cache.
        PelmetoStore.ConsumeTransaction("token-coins");
        PelmetoStore.ConsumeProduct("gems");
        TestApp.idle();
        PelmetoStore.QueryCachedPurchases();
        TestApp.idle();

        assertEquals(Arrays.asList("token-coins"), answers("OnConsumeTransactionSucceeded"));
        assertEquals(Arrays.asList("gems"), answers("OnConsumeProductSucceeded"));
        assertEquals(Arrays.asList("[]"), answers("OnQueryCachedPurchasesSucceeded"));
    }

    @Test
    public void consumingAProductNeverBoughtFails() throws Exception
    {
        connect();

        PelmetoStore.ConsumeProduct("coins");
        TestApp.idle();

        // A product never bought fails with -1009, and PL is null.
        JSONObject error = onlyError("OnConsumeProductFailed");
        assertEquals("Product not found", error.getString("E"));
        assertEquals(-1009, error.getInt("EC"));
        assertTrue(error.isNull("PL"));
    }

    @Test
    public void requestsBeforeBillingIsInitializedFailWithNoClient() throws Exception
    {
        // Initialize without InitializeBilling leaves no billing client. The query then returns
        // false at once with -1002 and gives back the asked skus as PL.
        PelmetoStore.Initialize();

        assertFalse(PelmetoStore.QueryUnconsumedTransactions(new String[] { "coins" }));

        JSONObject error = onlyError("OnQueryUnconsumedTransactionsFailed");
        assertEquals(-1002, error.getInt("EC"));
        assertEquals("[\"coins\"]", error.getString("PL"));
    }

    @Test
    public void purchaseQueriesAnswerTheOwnedPurchases() throws Exception
    {
        BillingClient.addOwnedPurchase(COINS_PURCHASE, sign(COINS_PURCHASE, _StoreKey.getPrivate()));
        connect();

        PelmetoStore.QueryCachedPurchases();
        PelmetoStore.QueryPurchaseHistory();
        PelmetoStore.QueryUnconsumedTransactions(new String[] { "coins" });
        PelmetoStore.FindLastProductTransaction("coins");
        TestApp.idle();

        assertEquals(COINS_PURCHASE, onlyListEntry("OnQueryCachedPurchasesSucceeded"));
        assertEquals(COINS_PURCHASE, onlyListEntry("OnQueryPurchaseHistorySucceeded"));
        assertEquals(COINS_PURCHASE, onlyListEntry("OnQueryUnconsumedTransactionsSucceeded"));
        List<String> found = answers("OnFindLastProductTransactionSucceeded");
        assertEquals(1, found.size());
        JSONObject last = new JSONObject(found.get(0));
        // C is true, and T holds the purchase JSON of the owned product.
        assertTrue(last.getBoolean("C"));
        assertEquals(COINS_PURCHASE, last.getString("T"));
    }

    @Test
    public void purchasesSignedWithAnotherKeyAreLeftOut() throws Exception
    {
        String forged = COINS_PURCHASE.replace("coins", "gems");
        // Signed with the other key, this purchase fails verification against _StoreKey and is
        // dropped from both the cache and history answers.
        BillingClient.addOwnedPurchase(forged, sign(forged, _OtherKey.getPrivate()));
        BillingClient.addOwnedPurchase(COINS_PURCHASE, sign(COINS_PURCHASE, _StoreKey.getPrivate()));
        connect();

        PelmetoStore.QueryCachedPurchases();
        PelmetoStore.QueryPurchaseHistory();
        TestApp.idle();

        assertEquals(COINS_PURCHASE, onlyListEntry("OnQueryCachedPurchasesSucceeded"));
        assertEquals(COINS_PURCHASE, onlyListEntry("OnQueryPurchaseHistorySucceeded"));
    }

    @Test
    public void aPublicKeyThatCantBeReadVerifiesNothing() throws Exception
    {
        BillingClient.addOwnedPurchase(COINS_PURCHASE, sign(COINS_PURCHASE, _StoreKey.getPrivate()));
        // InitializeBilling alone starts the connection. The key decodes from Base64 but is not a
        // public key.
        PelmetoStore.InitializeBilling(Base64.getEncoder().encodeToString("not a key".getBytes(StandardCharsets.UTF_8)), false, false);
        TestApp.idle();

        PelmetoStore.QueryCachedPurchases();
        TestApp.idle();

        // The cached query both fails with -1001 and answers an empty list, so Unity hears both
        // methods.
        assertEquals(-1001, onlyError("OnQueryCachedPurchasesFailed").getInt("EC"));
        assertEquals(Arrays.asList("[]"), answers("OnQueryCachedPurchasesSucceeded"));
    }

    @Test
    public void requestsSentWhileConnectingRunOnceConnected() throws Exception
    {
        // Requests made before the connection completes are held. Nothing reaches Unity until the
        // looper runs, and then they follow the connection messages in order.
        PelmetoStore.InitializeBilling(Base64.getEncoder().encodeToString(_StoreKey.getPublic().getEncoded()), false, false);
        PelmetoStore.QueryCachedPurchases();
        assertTrue(TestApp.unityMessages().isEmpty());
        TestApp.idle();

        assertEquals(Arrays.asList("PelmetoStoreManager.OnServiceConnected()", "PelmetoStoreManager.OnInitializeBillingComplete(true)",
                "PelmetoStoreManager.OnQueryCachedPurchasesSucceeded([])"), TestApp.unityMessages());
    }

    @Test
    public void aFailedConnectionFailsEveryWaitingRequest() throws Exception
    {
        // Requests waiting behind a failed connection each fail, with -1010 and "Connection
        // failure", and initialization reports false.
        BillingClient.failNextConnection(BillingClient.BillingResponse.BILLING_UNAVAILABLE);
        PelmetoStore.InitializeBilling("key", false, false);
        PelmetoStore.QueryCachedPurchases();
        PelmetoStore.QueryPurchaseHistory();
        TestApp.idle();

        assertFalse(PelmetoStore.IsConnected());
        JSONObject failure = onlyError("OnServiceConnectionFailed");
        assertEquals("BILLING_UNAVAILABLE", failure.getString("E"));
        assertEquals(Arrays.asList("false"), answers("OnInitializeBillingComplete"));
        assertEquals(-1010, onlyError("OnQueryCachedPurchasesFailed").getInt("EC"));
        assertEquals("Connection failure", onlyError("OnQueryPurchaseHistoryFailed").getString("E"));
    }

    @Test
    public void aDroppedConnectionIsReportedAndCanBeMadeAgain() throws Exception
    {
        // The first connection succeeds and is then dropped, so IsConnected is false and Unity
        // hears OnServiceDisconnected.
        BillingClient.dropNextConnection();
        connect();

        assertFalse(PelmetoStore.IsConnected());
        assertTrue(TestApp.unityMessages().contains("PelmetoStoreManager.OnServiceDisconnected()"));

        // The query made after reconnecting is answered once connected, and OnServiceConnected is
        // heard twice.
        assertTrue(PelmetoStore.AttempReconnection());
        PelmetoStore.QueryCachedPurchases();
        TestApp.idle();
        assertTrue(PelmetoStore.IsConnected());
        assertEquals(2, answers("OnServiceConnected").size());
        assertEquals(Arrays.asList("[]"), answers("OnQueryCachedPurchasesSucceeded"));
    }

    @Test
    public void pendingPurchasesBroadcastReachesUnity() throws Exception
    {
        connect();

        // The store's receiver picks up this action, and Unity gets OnPendingPurchasesUpdate with
        // an empty argument.
        _App.get().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        TestApp.idle();

        assertEquals(Arrays.asList(""), answers("OnPendingPurchasesUpdate"));
    }
}
