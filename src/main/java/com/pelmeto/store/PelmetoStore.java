/*
 * Bridges a Unity game to the Play Billing library through one lazily created singleton: static
 * entry points check the instance and call *_Internal methods, which wrap each store request in a
 * named BillingRunnable. ExecuteRequest, CompleteOperation, AttemptConnection and
 * ProcessFailedConnection share _CurrentOperation, _QueuedOperations and _ConnectionState under
 * the instance lock, so one request runs on the UI thread while later ones wait in FIFO order.
 * Each request must end in CompleteOperation or the queue stalls. A lost or failed connection
 * instead calls OnServiceConnectionFailure on every pending request. Purchase lists sent to Unity
 * carry only entries whose signature checks against the InitializeBilling key.
 */
package com.pelmeto.store;

import android.content.Intent;
import android.content.IntentFilter;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.vending.billing.IInAppBillingService;
import com.pelmeto.plugincore.PelmetoPluginJsonHelper;
import com.pelmeto.plugincore.PelmetoPluginLogHelper;
import com.pelmeto.plugincore.PelmetoReportHelper;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Registered as the billing client's PurchasesUpdatedListener in AttemptConnection, so the result
 * of a launched purchase flow arrives in onPurchasesUpdated rather than in the request that
 * started it.
 */
public class PelmetoStore implements PurchasesUpdatedListener
{
    /**
     * Lifecycle of the billing connection. Each constant holds an int code and a display name, and
     * CS_COUNT is also what FromInt returns for codes that no constant owns.
     */
    public enum ConnectionState
    {
        CS_NotConnected (0, "NotConnected"),
        CS_Connecting   (1, "Connecting"),
        CS_Connected    (2, "Connected"),
        CS_Disconnected (3, "Disconnected"),
        CS_Failed       (4, "Failed"),
        CS_Reconnecting (5, "Reconnecting"),

        CS_COUNT        (6, "*unknown*");

        ConnectionState(int value, String stringValue) { _Value = value; _StringValue = stringValue;}

        /**
         * Looks the code up in _ValueMap, which the static block fills. FromInt(2) gives
         * CS_Connected, while FromInt(9) or FromInt(-1) gives CS_COUNT rather than null.
         */
        public static ConnectionState FromInt(int value)
        {
            if (_ValueMap.containsKey(value))
            {
                return(ConnectionState)_ValueMap.get(value);
            }

            return CS_COUNT;
        }
        public int ToInt()
        {
            return _Value;
        }
        /**
         * Static form keyed by constant. The static block puts every constant into
         * _StringValueMap, so CS_Failed gives "Failed".
         */
        public static String ToString(ConnectionState value)
        {
            if (_StringValueMap.containsKey(value))
            {
                return(String)_StringValueMap.get(value);
            }

            return String.format("*unknown (%d)*", value);
        }
        /**
         * Returns the short display name, e.g. "Connecting". The inherited toString, with a
         * lower-case t, still gives the constant name, such as CS_Connecting.
         */
        public String ToString()
        {
            return _StringValue;
        }

        /**
         * The constructor replaces these defaults for every constant, since field initializers run
         * before its body.
         */
        private int _Value = -1;
        private String _StringValue = "*unknown/unset*";
        /**
         * Keys are boxed. _ValueMap holds Integer codes, so the int passed to FromInt boxes to an
         * equal Integer and matches.
         */
        private static HashMap<Object,Object> _ValueMap       = new HashMap<Object,Object>();
        private static HashMap<Object,Object> _StringValueMap = new HashMap<Object,Object>();
        /**
         * Runs after the constants and both map fields are initialized, because enum constants
         * come first and static initializers then run in text order. Moving this block above the
         * map fields would make the puts hit null maps.
         */
        static
        {
            ConnectionState[] values = ConnectionState.values();
            for(ConnectionState value : values)
            {
                _ValueMap.put(value._Value, value);
                _StringValueMap.put(value, value._StringValue);
            }
        }
    }

    /**
     * Gives the "true"/"false" text used as message arguments to Unity, for example for
     * OnInitializeBillingComplete.
     */
    public static String GetBooleanString(boolean value) { return value ? "true" : "false"; }

    protected IInAppBillingService _Service        = null;
    /**
     * Requests waiting behind _CurrentOperation, served first in, first out. The queue is changed
     * only inside methods or blocks synchronized on this instance.
     */
    protected Queue<BillingRunnable> _QueuedOperations = new LinkedList<BillingRunnable>();
    /**
     * The request that holds the single run slot; null lets ExecuteRequest start the next request
     * at once. A purchase request keeps the slot after its run returns, until onPurchasesUpdated
     * or a relaunch frees it.
     */
    protected BillingRunnable _CurrentOperation  = null;
    /**
     * Key handed to Security.verifyPurchase for every signature check. InitializeBilling sets it,
     * and it is empty before that.
     */
    protected String _PublicKey                     = "";

    /**
     * AttemptConnection sets Connecting; the setup callback then sets Connected or Failed, and a
     * service drop sets Disconnected. Only Connected and Connecting stop AttemptConnection from
     * building a new client.
     */
    protected ConnectionState _ConnectionState = ConnectionState.CS_NotConnected;
    /**
     * Replaced by each AttemptConnection that builds a client, and nulled on setup failure or
     * disconnect. While it is null, every *_Internal method refuses new requests with the
     * no-client error instead of queuing them.
     */
    protected BillingClient _BillingClient = null;

    protected static final String _TAG = "PelmetoStore";
    /**
     * Name of the Unity GameObject that every result and error message is addressed to.
     */
    protected static final String _UnityManagerName = "PelmetoStoreManager";

    protected static PelmetoStore _Instance = null;
    /**
     * Creates the singleton lazily and without a lock. After the first call it returns the same
     * object each time, and it never returns null.
     */
    protected static PelmetoStore Instance()
    {
        if (_Instance == null)
            _Instance = new PelmetoStore();
        return _Instance;
    }

    /**
     * Lifecycle hooks are static and act on _Instance directly; the restart, resume and pause
     * hooks only log.
     */
    public static void onRestart() { PelmetoPluginLogHelper.iLog(_TAG, "onRestart"); }
    public static void onWindowFocusChanged(boolean hasFocus)
    {
        PelmetoPluginLogHelper.iLog(_TAG, "onWindowFocusChanged: HasFocus = {0}", hasFocus ? "true" : "false");
        PelmetoPluginLogHelper.iLog(_TAG, "\tCurrentOperation: {0}", _Instance != null ? (_Instance._CurrentOperation != null ? _Instance._CurrentOperation.GetName() : "NULL") : "NULL INSTANCE!");
        PelmetoPluginLogHelper.iLog(_TAG, "\tQueueOperations : {0}", _Instance != null ? (_Instance._QueuedOperations != null ? _Instance._QueuedOperations.size() : "*null*") : "**null**");

        // onNewIntent raises this flag. On the next focus change the current request gets
        // OnHandleApplicationRelaunch, which for a purchase reports a lost activity and frees the
        // run slot.
        if (_Instance != null && _Instance._OnNewIntentOccurredWhileInitialized)
        {
            if (_Instance._CurrentOperation != null)
            {
                _Instance._CurrentOperation.OnHandleApplicationRelaunch();
            }
            // Cleared even when no request is current, so one new intent triggers at most one
            // relaunch call.
            _Instance._OnNewIntentOccurredWhileInitialized = false;
        }
    }
    public static void onResume()
    {
        PelmetoPluginLogHelper.iLog(_TAG, "onResume");
        PelmetoPluginLogHelper.iLog(_TAG, "\tCurrentOperation: {0}", _Instance != null ? (_Instance._CurrentOperation != null ? _Instance._CurrentOperation.GetName() : "NULL") : "NULL INSTANCE!");
        PelmetoPluginLogHelper.iLog(_TAG, "\tQueueOperations : {0}", _Instance != null ? (_Instance._QueuedOperations != null ? _Instance._QueuedOperations.size() : "*null*") : "**null**");
    }
    public static void onPause()
    {
        PelmetoPluginLogHelper.iLog(_TAG, "onPause");
        PelmetoPluginLogHelper.iLog(_TAG, "\tCurrentOperation: {0}", _Instance != null ? (_Instance._CurrentOperation != null ? _Instance._CurrentOperation.GetName() : "NULL") : "NULL INSTANCE!");
        PelmetoPluginLogHelper.iLog(_TAG, "\tQueueOperations : {0}", _Instance != null ? (_Instance._QueuedOperations != null ? _Instance._QueuedOperations.size() : "*null*") : "**null**");
    }
    /**
     * Unregisters the receiver that AttemptConnection registers on the Unity activity.
     */
    public static void onDestroy()
    {
        PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "onDestroy");

        if (_IabBroadcastReceiver != null)
        {
            UnityPlayer.currentActivity.unregisterReceiver(_IabBroadcastReceiver);
            // Nulled so that the next AttemptConnection registers a fresh receiver instead of
            // skipping that step.
            _IabBroadcastReceiver = null;
        }
    }
    /**
     * Only records that a new intent arrived. The current request is told later, in
     * onWindowFocusChanged.
     */
    public static void onNewIntent(Intent intent)
    {
        PelmetoPluginLogHelper.iLog(_TAG, "onNewIntent: {0}", intent != null ? intent.toString() : "***null***");
        PelmetoPluginLogHelper.iLog(_TAG, "\tCurrentOperation: {0}", _Instance != null ? (_Instance._CurrentOperation != null ? _Instance._CurrentOperation.GetName() : "NULL") : "NULL INSTANCE!");
        PelmetoPluginLogHelper.iLog(_TAG, "\tQueueOperations : {0}", _Instance != null ? (_Instance._QueuedOperations != null ? _Instance._QueuedOperations.size() : "*null*") : "**null**");

        if (_Instance != null)
        {
            _Instance._OnNewIntentOccurredWhileInitialized = true;
        }
    }
    /**
     * Only logs; nothing here touches the request queue or the billing client.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        PelmetoPluginLogHelper.iLog(_TAG, "onActivityResult: {0} : {1} : {2}", requestCode, resultCode, data != null ? data.toString() : "***null***");
    }

    /**
     * Message texts paired with the ErrorCode_ constants below. ReportError sends both, and
     * BillingResponseToString maps most of the codes back to these texts.
     */
    protected static final String     ErrorString_Exception           = "Exception";
    protected static final String     ErrorString_InvalidInstance     = "Invalid instance";
    protected static final String     ErrorString_NoClient            = "No client";
    protected static final String     ErrorString_NoBuilder           = "No builder";
    protected static final String     ErrorString_NoSkus              = "No skus";
    protected static final String     ErrorString_LostActivity        = "Lost activitiy";
    protected static final String     ErrorString_InvalidPlatform     = "Invalid platform";
    protected static final String     ErrorString_VerificationFailed  = "Verification failed";
    protected static final String     ErrorString_ProductNotPurchased = "Product not found";
    protected static final String     ErrorString_ConnectionFailure   = "Connection failure";
    /**
     * Plugin error codes count down from -1000: ErrorCode_Exception is -1001 and
     * ErrorCode_ConnectionFailure is -1010.
     */
    protected static final int          ErrorCode_Base                  = -1000;
    protected static final int          ErrorCode_Exception             = ErrorCode_Base - 1;
    protected static final int          ErrorCode_NoClient              = ErrorCode_Base - 2;
    protected static final int          ErrorCode_InvalidInstance       = ErrorCode_Base - 3;
    protected static final int          ErrorCode_NoBuilder             = ErrorCode_Base - 4;
    protected static final int          ErrorCode_NoSkus                = ErrorCode_Base - 5;
    protected static final int          ErrorCode_LostActivity          = ErrorCode_Base - 6;
    protected static final int          ErrorCode_InvalidPlatform       = ErrorCode_Base - 7;
    protected static final int          ErrorCode_VerificationFailed    = ErrorCode_Base - 8;
    protected static final int          ErrorCode_ProductNotPurchased   = ErrorCode_Base - 9;
    protected static final int          ErrorCode_ConnectionFailure     = ErrorCode_Base - 10;

    /**
     * Static, so one receiver serves the whole class. AttemptConnection creates and registers it
     * only while this is null.
     */
    protected static IabBroadcastReceiver _IabBroadcastReceiver = null;

    /**
     * Builds a map with key E for the message and EC for the code, then hands its JSON to
     * PelmetoReportHelper.UnityMessage under inMethodName. P and PL are added only when the
     * product id or payload differs from the empty string.
     */
    protected static void ReportError(String inMethodName, String inErrorMessage, int inErrorCode, String inProductId, String inPayload)
    {
        Map<String, Object> errorMap = new HashMap<String, Object>();
        errorMap.put("E", inErrorMessage);
        errorMap.put("EC", inErrorCode);
        // Example: ("OnPurchaseFailed", "No client", -1002, "sku1", "") yields E, EC and P but no
        // PL. A null id or payload is not equal to "", so it goes in as a null entry.
        if (!"".equals(inProductId))
        {
            errorMap.put("P", inProductId);
        }
        if (!"".equals(inPayload))
        {
            errorMap.put("PL", inPayload);
        }
        PelmetoReportHelper.UnityMessage(_TAG, _UnityManagerName, inMethodName, PelmetoPluginJsonHelper.toJsonStringSafe(errorMap));
    }

    /**
     * Returns 0 when the signature matches _PublicKey and -1008 when it does not. It returns -1001
     * when the check throws IOException and -1003 when there is no instance; callers test the
     * result against 0.
     */
    protected static int VerifyPurchase(Purchase inPurchase)
    {
        if (_Instance == null)
        {
            return ErrorCode_InvalidInstance;
        }
        try
        {
            boolean verificationResult = com.pelmeto.store.Security.verifyPurchase(_Instance._PublicKey, inPurchase.getOriginalJson(), inPurchase.getSignature());
            if (verificationResult == true)
            {
                PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "\tPurchase verified (simple): {0}", inPurchase.getSku());
                return 0;
            }
            else
            {
                PelmetoPluginLogHelper.eLog(_TAG, "\tPurchase failed verification: {0}", inPurchase.getSku());
                return ErrorCode_VerificationFailed;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            PelmetoPluginLogHelper.eLog(_TAG, "\tPurchase failed verification (exception): {0}", inPurchase.getSku());
            return ErrorCode_Exception;
        }
    }

    /**
     * Read by every iLogConditional call and by DumpPurchase. Because it is static, it applies to
     * the whole class.
     */
    protected static boolean _VerboseLogging = false;
    public static void SetVerboseLogging(boolean state)
    {
        _VerboseLogging = state;
        PelmetoPluginLogHelper.iLog(_TAG, "VerboseLogging is now {0}", _VerboseLogging ? "ENABLED" : "DISABLED" );
    }
    public static boolean GetVerboseLogging() { return _VerboseLogging; }

    /**
     * Raises the Android log level of three SDK log tags and makes sure the singleton exists. It
     * does not connect to billing.
     */
    public static boolean Initialize()
    {
        PelmetoPluginLogHelper.iLog(_TAG, "Initialize");

        // Enable these to get all the verbage from the SDK.
        System.setProperty("log.tag.BillingHelper", "VERBOSE");
        System.setProperty("log.tag.LocalBroadcastManager", "VERBOSE");
        System.setProperty("log.tag.ProxyBillingActivity", "VERBOSE");

        // Instance() creates the object when it is missing, so this is true.
        return Instance() != null;
    }

    /**
     * Stores the key and starts or reuses a connection, with a runnable that reports the outcome
     * as OnInitializeBillingComplete. The return value comes from AttemptConnection: true means a
     * connection exists or was started, not that setup succeeded.
     */
    public static boolean InitializeBilling(String inPublicKey, boolean forceReconnect, boolean inVerboseLogging)
    {
        // The key is masked in the log; only the two flags are printed.
        PelmetoPluginLogHelper.iLog(_TAG, "InitializeBilling: {0}, FR {1}, VL {2}", "*****", GetBooleanString(forceReconnect), GetBooleanString(inVerboseLogging));

        PelmetoStore instance = PelmetoStore.Instance();
        if (instance == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "\tInvalid instance");
            return false;
        }

        // Set before connecting, so every later signature check, including those in
        // onPurchasesUpdated, uses this key.
        instance._PublicKey = inPublicKey;

        return instance.AttemptConnection(new BillingRunnable("initBillingResult")
        {
            public void run()
            {
                PelmetoPluginLogHelper.iLog(_TAG, "Executing initBillingResultHandler");

                // The payload reflects the state at the moment run executes. Runs start only while
                // connected or right after a successful setup, so it normally reads "true".
                UnityPlayer.UnitySendMessage(_UnityManagerName, "OnInitializeBillingComplete", GetBooleanString(instance._ConnectionState == PelmetoStore.ConnectionState.CS_Connected));
                // Frees the run slot so that requests queued during the connection attempt can
                // start.
                instance.CompleteOperation();
            }

            // Called instead of run on any connection failure. It only reports "false" and leaves
            // queue handling to its caller.
            public void OnServiceConnectionFailure()
            {
                PelmetoPluginLogHelper.iLog(_TAG, "Executing initBillingResultHandler for failure");

                PelmetoReportHelper.UnityMessage(_TAG, _UnityManagerName, "OnInitializeBillingComplete", GetBooleanString(false));
            }
        });
    }

    /**
     * True only in CS_Connected; Connecting counts as not connected.
     */
    public static boolean IsConnected()
    {
        if (Instance() == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "IsConnected: Invalid instance");
            return false;
        }
        else
        {
            return Instance().IsConnected_Internal();
        }
    }

    /**
     * Rebuilds the client unless the state is already Connected or Connecting. After a disconnect,
     * this call or InitializeBilling is needed before new requests, because each *_Internal method
     * refuses while _BillingClient is null.
     */
    public static boolean AttempReconnection()
    {
        if (Instance() == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "AttempReconnection: Invalid instance");
            return false;
        }
        else
        {
            // A null runnable only connects; requests queued meanwhile start once it is set up.
            return Instance().AttemptConnection(null);
        }
    }

    /**
     * Each public entry point below follows this shape. With no instance it reports an error and
     * returns false; otherwise it returns the *_Internal result, which is true once the request is
     * started or queued and false when refused up front. The outcome itself arrives later as a
     * Unity message.
     */
    public static boolean QueryInventory(String[] inSkusToQuery)
    {
        if (Instance() == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "QueryInventory: Invalid instance");
            ReportError("OnQueryInventoryFailed", ErrorString_InvalidInstance, ErrorCode_InvalidInstance,"","");
            return false;
        }
        else
        {
            return Instance().QueryInventory_Internal(inSkusToQuery);
        }
    }

    public static boolean QueryPurchaseHistory()
    {
        if (Instance() == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "QueryPurchaseHistory: Invalid instance");
            ReportError("OnQueryPurchaseHistoryFailed", ErrorString_InvalidInstance, ErrorCode_InvalidInstance,"","");
            return false;
        }
        else
        {
            return Instance().QueryPurchaseHistory_Internal();
        }
    }

    public static boolean QueryCachedPurchases()
    {
        if (Instance() == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "QueryCachedPurchases: Invalid instance");
            ReportError("OnQueryCachedPurchasesFailed", ErrorString_InvalidInstance, ErrorCode_InvalidInstance,"","");
            return false;
        }
        else
        {
            return Instance().QueryCachedPurchases_Internal();
        }
    }

    /**
     * inSku goes into the P field of the error map, so the game can tell which purchase failed.
     */
    public static boolean PurchaseProduct(String inSku)
    {
        if (Instance() == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "PurchaseProduct: Invalid instance");
            ReportError("OnPurchaseFailed", ErrorString_InvalidInstance, ErrorCode_InvalidInstance, inSku,"");
            return false;
        }
        else
        {
            return Instance().PurchaseProduct_Internal(inSku);
        }
    }

    /**
     * Takes a purchase token, not a SKU; on failure the token fills the P field.
     */
    public static boolean ConsumeTransaction(String inPurchaseToken)
    {
        if (Instance() == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "ConsumeTransaction: Invalid instance");
            ReportError("OnConsumeTransactionFailed", ErrorString_NoClient, ErrorCode_NoClient, inPurchaseToken,"");
            return false;
        }
        else
        {
            return Instance().ConsumeTransaction_Internal(inPurchaseToken);
        }
    }

    /**
     * Takes a SKU. The token to consume is looked up among cached purchases first, then in
     * purchase history.
     */
    public static boolean ConsumeProduct(String inSku)
    {
        if (Instance() == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "ConsumeProduct: Invalid instance");
            ReportError("OnConsumeProductFailed", ErrorString_NoClient, ErrorCode_NoClient, inSku,"");
            return false;
        }
        else
        {
            return Instance().ConsumeProduct_Internal(inSku);
        }
    }

    /**
     * A null list means only cached purchases are reported; a list also pulls matching SKUs from
     * purchase history.
     */
    public static boolean QueryUnconsumedTransactions(String[] inNonConsumableSkus)
    {
        if (Instance() == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "QueryUnconsumedTransactions: Invalid instance");
            // The SKU list travels back as JSON in the PL field.
            ReportError("OnQueryUnconsumedTransactionsTransactionsFailed", ErrorString_InvalidInstance, ErrorCode_InvalidInstance,"", inNonConsumableSkus != null ? PelmetoPluginJsonHelper.toJsonStringSafe(inNonConsumableSkus) : "");
            return false;
        }
        else
        {
            return Instance().QueryUnconsumedTransactions_Internal(inNonConsumableSkus);
        }
    }

    /**
     * Reports a verified purchase of inSku from the cache, or from history when the cache has
     * none, with a flag saying which source it came from.
     */
    public static boolean FindLastProductTransaction(String inSku)
    {
        if (Instance() == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "FindLastProductTransaction: Invalid instance");
            ReportError("OnFindLastProductTransactionFailed", ErrorString_NoClient, ErrorCode_NoClient, inSku,"");
            return false;
        }
        else
        {
            return Instance().FindLastProductTransaction_Internal(inSku);
        }
    }

    /**
     * Set by onNewIntent and consumed by onWindowFocusChanged; it is a plain field, not
     * synchronized.
     */
    protected boolean _OnNewIntentOccurredWhileInitialized = false;


    /**
     * Logs every field of a purchase, but only while verbose logging is on; null purchases are
     * skipped.
     */
    protected static void DumpPurchase(Purchase inPurchase)
    {
        if (inPurchase != null)
        {
            if (_VerboseLogging == true)
            {
                PelmetoPluginLogHelper.iLog(_TAG, "\tSku............................. {0}", inPurchase.getSku());
                PelmetoPluginLogHelper.iLog(_TAG, "\t\tOrderId......................... {0}", inPurchase.getOrderId());
                PelmetoPluginLogHelper.iLog(_TAG, "\t\tOriginalJson.................... {0}", inPurchase.getOriginalJson());
                PelmetoPluginLogHelper.iLog(_TAG, "\t\tPackageName..................... {0}", inPurchase.getPackageName());
                PelmetoPluginLogHelper.iLog(_TAG, "\t\tPurchaseTime.................... {0}", inPurchase.getPurchaseTime());
                PelmetoPluginLogHelper.iLog(_TAG, "\t\tPurchaseToken................... {0}", inPurchase.getPurchaseToken());
                PelmetoPluginLogHelper.iLog(_TAG, "\t\tSignature....................... {0}", inPurchase.getSignature());
                PelmetoPluginLogHelper.iLog(_TAG, "\t\thashCode........................ {0}", inPurchase.hashCode());
                PelmetoPluginLogHelper.iLog(_TAG, "\t\tisAutoRenewing.................. {0}", inPurchase.isAutoRenewing());
                PelmetoPluginLogHelper.iLog(_TAG, "\t\ttoString........................ {0}", inPurchase.toString());
            }
        }
    }

    /**
     * Receives the result of a purchase flow launched by PurchaseProduct, since this object is the
     * client's listener. Verified purchases are gathered as JSON strings, then one message is sent
     * according to the response: OnPurchasesUpdated for OK, OnPurchaseCancelled for a user cancel,
     * and OnPurchaseFailed otherwise.
     */
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases)
    {
        PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "onPurchasesUpdated: {0}", responseCode);
        List<String> purchaseJsonList = new ArrayList<String>();
        // A null list just leaves purchaseJsonList empty.
        if (purchases != null)
        {
            for(Purchase purchase : purchases)
            {
                PelmetoStore.DumpPurchase(purchase);
                try
                {
                    // A purchase whose signature fails, or whose check throws, is logged and left
                    // out of the message; the other purchases still go through.
                    boolean verificationResult = com.pelmeto.store.Security.verifyPurchase(_PublicKey, purchase.getOriginalJson(), purchase.getSignature());
                    if (verificationResult == true)
                    {
                        PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "\tPurchase verified (simple): {0}", purchase.getSku());
                        // Removes the "Purchase. Json: " text from toString; the rest is what
                        // Unity receives for this purchase.
                        purchaseJsonList.add(purchase.toString().replace("Purchase. Json: ",""));
                    }
                    else
                    {
                        PelmetoPluginLogHelper.eLog(_TAG, "\tPurchase failed verification: {0}", purchase.getSku());
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    PelmetoPluginLogHelper.eLog(_TAG, "\tPurchase failed verification (exception): {0}", purchase.getSku());
                }
            }
        }

        String purchaseJson = PelmetoPluginJsonHelper.toJsonStringSafe(purchaseJsonList);
        String debugStr = String.format("%d - %s", responseCode, BillingResponseToString(responseCode));

        if (responseCode == BillingClient.BillingResponse.OK)
        {
            PelmetoReportHelper.UnityMessage(_TAG, _UnityManagerName, "OnPurchasesUpdated", purchaseJson);
        }
        else if (responseCode == BillingClient.BillingResponse.USER_CANCELED)
        {
            PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "\tUser cancelled.");
            // On cancel and on failure, the verified purchases, if any, still travel in the PL
            // field.
            ReportError("OnPurchaseCancelled", BillingResponseToString(responseCode), responseCode,"",purchaseJson);
        }
        else
        {
            PelmetoPluginLogHelper.iLog(_TAG, "onPurchasesUpdated: {0}", debugStr);
            ReportError("OnPurchaseFailed", BillingResponseToString(responseCode), responseCode,"",purchaseJson);
        }

        // Runs for every response, freeing the slot that a successful launchBillingFlow left held
        // by the purchase request.
        CompleteOperation();
    }

    /**
     * Names library response codes and the plugin's own codes. A code with no case falls through
     * to the format below, so ErrorCode_ConnectionFailure (-1010) gives "*unknown (-1010)*".
     */
    protected static String BillingResponseToString(int inCode)
    {
        switch(inCode)
        {
            case BillingClient.BillingResponse.ERROR                   : return "ERROR";
            case BillingClient.BillingResponse.DEVELOPER_ERROR         : return "DEVELOPER_ERROR";
            case BillingClient.BillingResponse.BILLING_UNAVAILABLE     : return "BILLING_UNAVAILABLE";
            case BillingClient.BillingResponse.ITEM_ALREADY_OWNED      : return "ITEM_ALREADY_OWNED";
            case BillingClient.BillingResponse.ITEM_NOT_OWNED          : return "ITEM_NOT_OWNED";
            case BillingClient.BillingResponse.ITEM_UNAVAILABLE        : return "ITEM_UNAVAILABLE";
            case BillingClient.BillingResponse.OK                      : return "OK";
            case BillingClient.BillingResponse.USER_CANCELED           : return "USER_CANCELED";

            case BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED   : return "FEATURE_NOT_SUPPORTED";

            case BillingClient.BillingResponse.SERVICE_DISCONNECTED    : return "SERVICE_DISCONNECTED";

            case BillingClient.BillingResponse.SERVICE_UNAVAILABLE     : return "SERVICE_UNAVAILABLE";
            case ErrorCode_NoClient                                    : return ErrorString_NoClient;
            case ErrorCode_Exception                                   : return ErrorString_Exception;
            case ErrorCode_NoBuilder                                   : return ErrorString_NoBuilder;
            case ErrorCode_InvalidInstance                             : return ErrorString_InvalidInstance;
            case ErrorCode_NoSkus                                      : return ErrorString_NoSkus;
            case ErrorCode_LostActivity                                : return ErrorString_LostActivity;
        }

        return String.format("*unknown (%d)*", inCode);
    }

    protected boolean IsConnected_Internal() { return _ConnectionState == ConnectionState.CS_Connected; }

    /**
     * Starts inRunnable when nothing is current and the client is connected, hands it to
     * AttemptConnection when not connected, and otherwise queues it behind the current request.
     * The method is synchronized, so checking _CurrentOperation and claiming the slot cannot
     * interleave with another caller.
     */
    protected synchronized void ExecuteRequest(BillingRunnable inRunnable)
    {
        if (_CurrentOperation == null)
        {
            if (_ConnectionState == ConnectionState.CS_Connected)
            {
                PelmetoPluginLogHelper.iLog(_TAG, "Executing request...");

                _CurrentOperation = inRunnable;
                // runOnUiThread runs the request at once, still inside this lock, if the call is
                // already on the UI thread. The lock is reentrant, so the request's own
                // CompleteOperation call does not block.
                UnityPlayer.currentActivity.runOnUiThread(inRunnable);
            }
            else
            {
                PelmetoPluginLogHelper.iLog(_TAG, "Attempting re-connect to execute request...");
                // AttemptConnection queues the request when a connection is already under way.
                // Otherwise it builds a new client and runs the request once setup succeeds.
                AttemptConnection(inRunnable);
            }
        }
        else
        {
            PelmetoPluginLogHelper.iLog(_TAG, "Queuing request...");

            // The queue only waits for the current request; connection state is checked again when
            // the request is polled out.
            if (_QueuedOperations.offer(inRunnable) == false)
            {
                PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "Queuing request failed... calling failure handler");
                inRunnable.OnServiceConnectionFailure();
            }
        }
    }

    /**
     * Ends the current request and starts the oldest queued one. That request goes through
     * ExecuteRequest, so it may trigger a reconnect if the client dropped in the meantime.
     */
    protected synchronized void CompleteOperation()
    {
        // Cleared first, so ExecuteRequest sees a free slot for the polled request.
        _CurrentOperation = null;
        BillingRunnable nextRunnable = _QueuedOperations.poll();
        if (nextRunnable != null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "Executing next request...");

            ExecuteRequest(nextRunnable);
        }
    }

    /**
     * Tells inRunnable, the current request and every queued request that the service failed, and
     * leaves the queue empty. It is called on builder, build, setup and disconnect failures, with
     * null in the disconnect case.
     */
    protected synchronized void ProcessFailedConnection(BillingRunnable inRunnable)
    {
        PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "ProcessFailedConnection");
        if (inRunnable != null)
        {
            PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "\tHandling failure: {0}", inRunnable._Name);
            inRunnable.OnServiceConnectionFailure();
        }

        // Skipped when the current request is inRunnable, so no request hears about the failure
        // twice.
        if (_CurrentOperation != null && _CurrentOperation != inRunnable)
        {
            PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "\tHandling failure: {0}", _CurrentOperation._Name);
            _CurrentOperation.OnServiceConnectionFailure();
            _CurrentOperation = null;
        }

        // Each queued request is polled out before its handler runs, so the loop ends with the
        // queue empty.
        BillingRunnable nextRunnable = _QueuedOperations.poll();
        while ( nextRunnable != null )
        {
            PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "\tHandling failure: {0}", nextRunnable._Name);
            nextRunnable.OnServiceConnectionFailure();

            nextRunnable = _QueuedOperations.poll();
        }
    }

    /**
     * Returns true when already Connected, when Connecting (inRunnable is queued), or when a new
     * client has started connecting. It returns false only when the builder or client could not be
     * created. A true result says nothing about whether setup will succeed.
     */
    protected synchronized boolean AttemptConnection(final BillingRunnable inRunnable)
    {
        PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "AttemptConnection: CurrentState {0}", _ConnectionState.ToString());

        // Already connected: inRunnable takes the slot and runs at once.
        if (_ConnectionState == ConnectionState.CS_Connected)
        {
            PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "AttemptConnection: Already connected");

            if (inRunnable != null)
            {
                PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "Executing runnable...");

                _CurrentOperation = inRunnable;
                UnityPlayer.currentActivity.runOnUiThread(inRunnable);
            }

            return true;
        }

        else if (_ConnectionState == ConnectionState.CS_Connecting)
        {
            // A connection is under way, so inRunnable joins the queue and starts through
            // CompleteOperation once setup succeeds. If setup fails, ProcessFailedConnection tells
            // it of the failure instead.
            if (inRunnable != null)
            {
                PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "AttemptConnection: Connection attempt already in progress - queing operation {0}", inRunnable._Name);
                if (_QueuedOperations.offer(inRunnable) == false)
                {
                    PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "Queuing request failed... calling failure handler");
                    inRunnable.OnServiceConnectionFailure();
                }
            }

            return true;
        }

        // Reached in NotConnected, Disconnected, Failed, Reconnecting and CS_COUNT; a fresh client
        // replaces any earlier one.
        BillingClient.Builder clientBuilder = BillingClient.newBuilder(UnityPlayer.currentActivity);
        if (clientBuilder == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "\tFailed to create builder...");

            // The Failed state lets the next attempt try again from scratch.
            _ConnectionState = ConnectionState.CS_Failed;
            ReportError("OnServiceConnectionFailed", ErrorString_NoBuilder, ErrorCode_NoBuilder, "","");
            ProcessFailedConnection(inRunnable);

            return false;
        }

        // Makes this object the purchases listener, so purchase flows report to
        // onPurchasesUpdated.
        clientBuilder.setListener(this);
        _BillingClient = clientBuilder.build();
        if (_BillingClient == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "\tFailed to build client...");
            _ConnectionState = ConnectionState.CS_Failed;
            ReportError("OnServiceConnectionFailed", ErrorString_NoClient, ErrorCode_NoClient, "","");
            ProcessFailedConnection(inRunnable);

            return false;
        }
        else
        {
            // Set before startConnection so that requests arriving during setup are queued by the
            // Connecting branch instead of building a second client.
            _ConnectionState = ConnectionState.CS_Connecting;

            // IABBroadcastReceiver listener to notify us when PendingPurchases are updated
            if (_BillingClient != null && _IabBroadcastReceiver == null)
            {
                PelmetoPluginLogHelper.iLog(_TAG, "AttemptConnection creating IabBroadcastReceiver");

                // The receiver only forwards the event. Unity gets OnPendingPurchasesUpdate with
                // an empty argument, and any query for the new purchases is left to the game.
                _IabBroadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
                    public void receivedBroadcast()
                    {
                        PelmetoPluginLogHelper.iLog(_TAG, "IabBroadcastReceiver listener: PURCHASES_UPDATED was received!");
                        UnityPlayer.UnitySendMessage(PelmetoStore._UnityManagerName, "OnPendingPurchasesUpdate","");
                    }
                });

                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // Registered on the Unity activity; onDestroy unregisters it through the same
                // static field.
                UnityPlayer.currentActivity.registerReceiver(_IabBroadcastReceiver, broadcastFilter);
            }

            // startConnection returns at once. The listener below decides the outcome, then either
            // runs inRunnable or fails the pending requests.
            _BillingClient.startConnection(new BillingClientStateListener()
            {
                @Override
                public void onBillingSetupFinished(int billingResponseCode)
                {
                    // Locks the outer instance, the same lock the synchronized methods use, so
                    // state and queue updates from this callback do not interleave with requests.
                    synchronized (PelmetoStore.this)
                    {
                        if (billingResponseCode == BillingClient.BillingResponse.OK)
                        {
                            PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "onBillingSetupFinished: Successful");

                            _ConnectionState = ConnectionState.CS_Connected;

                            // OnServiceConnected goes out before inRunnable starts.
                            PelmetoReportHelper.UnityMessage(_TAG, _UnityManagerName, "OnServiceConnected", "");

                            // inRunnable takes the slot, and requests queued during Connecting
                            // wait until it completes. With no inRunnable, CompleteOperation below
                            // starts the oldest queued request.
                            if (inRunnable != null)
                            {
                                PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "Executing runnable...");

                                _CurrentOperation = inRunnable;
                                UnityPlayer.currentActivity.runOnUiThread(inRunnable);
                            }
                            else
                            {
                                // Requests queued while connecting start now.
                                CompleteOperation();
                            }
                        }
                        else
                        {
                            String errorString = BillingResponseToString(billingResponseCode);
                            PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "onBillingSetupFinished: Failed with error {0}", errorString);

                            _ConnectionState = ConnectionState.CS_Failed;
                            // The client is dropped, so requests are refused with the no-client
                            // error until a new AttemptConnection builds one.
                            _BillingClient = null;
                            ReportError("OnServiceConnectionFailed", BillingResponseToString(billingResponseCode), billingResponseCode,"","");
                            // Fails inRunnable and everything queued, each through its
                            // OnServiceConnectionFailure.
                            ProcessFailedConnection(inRunnable);
                        }

                    }
                }
                @Override
                public void onBillingServiceDisconnected()
                {
                    synchronized (PelmetoStore.this)
                    {
                        PelmetoPluginLogHelper.iLog(_TAG, "onBillingServiceDisconnected");
                        // Disconnected lets the next AttemptConnection rebuild the client.
                        _ConnectionState = ConnectionState.CS_Disconnected;
                        _BillingClient = null;

                        PelmetoReportHelper.UnityMessage(_TAG, _UnityManagerName, "OnServiceDisconnected", "");
                        // Null because no request is being started here; the current and queued
                        // requests are all told of the failure.
                        ProcessFailedConnection(null);
                    }
                }
            });
        }

        return true;
    }


    /**
     * Checks the SKU list and the client, then queues a request that asks for in-app SKU details.
     * Success is reported as a JSON list of detail strings in OnQueryInventorySucceeded; failure
     * is reported in OnQueryInventoryFailed with the response code.
     */
    protected boolean QueryInventory_Internal(final String[] inSkusToQuery)
    {
        if (_VerboseLogging == true)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "QueryInventory");
            for(int i = 0; i < inSkusToQuery.length; ++i)
            {
                PelmetoPluginLogHelper.iLog(_TAG, "\t{0}", inSkusToQuery[i]);
            }
        }

        // An empty list is refused with ErrorCode_NoSkus (-1005) before any store call.
        if (inSkusToQuery.length == 0)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "QueryInventory: No skus");
            ReportError("OnQueryInventoryFailed", ErrorString_NoSkus, ErrorCode_NoSkus, "","");
            return false;
        }

        if (_BillingClient == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "QueryInventory: No client");
            ReportError("OnQueryInventoryFailed", ErrorString_NoClient, ErrorCode_NoClient, "","");
            return false;
        }

        // Each call builds its own runnable, so _SkuDetailsList starts empty for every query.
        BillingRunnable queryInventoryRequest = new BillingRunnable("queryInventory")
        {
            ArrayList<String> _SkuDetailsList = new ArrayList<String>();
            public void run()
            {

                PelmetoPluginLogHelper.iLog(_TAG, "Executing queryInventoryRequest");

                // Checked again at run time, since a disconnect may have cleared the client while
                // the request was queued.
                if (_BillingClient != null)
                {
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // All SKUs go out in one request, typed as in-app products.
                    params.setSkusList(Arrays.asList(inSkusToQuery)).setType(BillingClient.SkuType.INAPP);
                    _BillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener()
                            {
                                @Override
                                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList)
                                {
                                    String debugStr = String.format("%d - %s", responseCode, BillingResponseToString(responseCode));
                                    // A null list is treated as failure even with an OK code.
                                    if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null)
                                    {
                                        PelmetoPluginLogHelper.iLog(_TAG, "onSkuDetailsResponse: {0} entries", skuDetailsList.size());
                                        for(SkuDetails skuDetail : skuDetailsList)
                                        {
                                            PelmetoPluginLogHelper.iLog(_TAG, "\tSku............................. {0}", skuDetail.getSku());
                                            PelmetoPluginLogHelper.iLog(_TAG, "\t\tType............................ {0}", skuDetail.getType());
                                            PelmetoPluginLogHelper.iLog(_TAG, "\t\tTitle........................... {0}", skuDetail.getTitle());
                                            PelmetoPluginLogHelper.iLog(_TAG, "\t\tDescription..................... {0}", skuDetail.getDescription());
                                            PelmetoPluginLogHelper.iLog(_TAG, "\t\tPrice........................... {0}", skuDetail.getPrice());
                                            PelmetoPluginLogHelper.iLog(_TAG, "\t\tPriceCurrencyCode............... {0}", skuDetail.getPriceCurrencyCode());
                                            PelmetoPluginLogHelper.iLog(_TAG, "\t\tPriceAmountMicros............... {0}", skuDetail.getPriceAmountMicros());
                                            PelmetoPluginLogHelper.iLog(_TAG, "\t\tFreeTrialPeriod................. {0}", skuDetail.getFreeTrialPeriod());
                                            PelmetoPluginLogHelper.iLog(_TAG, "\t\tIntroductoryPrice............... {0}", skuDetail.getIntroductoryPrice());
                                            PelmetoPluginLogHelper.iLog(_TAG, "\t\tIntroductoryPriceAmountMicros... {0}", skuDetail.getIntroductoryPriceAmountMicros());
                                            PelmetoPluginLogHelper.iLog(_TAG, "\t\tIntroductoryPriceCycles......... {0}", skuDetail.getIntroductoryPriceCycles());
                                            PelmetoPluginLogHelper.iLog(_TAG, "\t\tIntroductoryPricePeriod......... {0}", skuDetail.getIntroductoryPricePeriod());
                                            PelmetoPluginLogHelper.iLog(_TAG, "\t\tSubscriptionPeriod.............. {0}", skuDetail.getSubscriptionPeriod());
                                            PelmetoPluginLogHelper.iLog(_TAG, "\t\thashCode........................ {0}", skuDetail.hashCode());
                                            PelmetoPluginLogHelper.iLog(_TAG, "\t\tToString........................ {0}", skuDetail.toString());

                                            // Strip the "SkuDetails: " prefix to keep only the store data
                                            String skuDetailJson = skuDetail.toString().replace("SkuDetails: ","");
                                            _SkuDetailsList.add(skuDetailJson);
                                        }

                                        // One message carries every returned SKU. SKUs the store
                                        // did not return are simply absent from it.
                                        PelmetoReportHelper.UnityMessage(_TAG, _UnityManagerName, "OnQueryInventorySucceeded", PelmetoPluginJsonHelper.toJsonStringSafe(_SkuDetailsList));
                                    }
                                    else
                                    {
                                        PelmetoPluginLogHelper.eLog(_TAG, "onSkuDetailsResponse: {0}", debugStr);
                                        PelmetoStore.ReportError("OnQueryInventoryFailed", BillingResponseToString(responseCode), responseCode,"","");
                                    }
                                }
                            }
                    );
                }
                else
                {
                    // This path sends the bare error text, not the E/EC map that ReportError
                    // builds.
                    PelmetoReportHelper.UnityMessage(_TAG, _UnityManagerName, "OnQueryInventoryFailed", ErrorString_NoClient);
                }

                // Frees the run slot once the query is issued; the listener above reports on its
                // own when the answer comes.
                CompleteOperation();
            }

            public void OnServiceConnectionFailure()
            {
                // Connection failure reports -1010 without SKUs, since the list is not kept in the
                // error.
                PelmetoStore.ReportError("OnQueryInventoryFailed", ErrorString_ConnectionFailure, ErrorCode_ConnectionFailure,"","");
            }
        };

        ExecuteRequest(queryInventoryRequest);
        return true;
    }

    /**
     * Queues a request that reads the in-app purchase history and reports its verified entries as
     * a JSON list in OnQueryPurchaseHistorySucceeded.
     */
    protected boolean QueryPurchaseHistory_Internal()
    {
        PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "QueryPurchaseHistory");
        if (_BillingClient == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "QueryPurchaseHistory: No client");
            ReportError("OnQueryPurchaseHistoryFailed", ErrorString_NoClient, ErrorCode_NoClient, "","");
            return false;
        }

        BillingRunnable queryPurchaseHistoryRequest = new BillingRunnable("queryPurchaseHistory")
        {
            public void run()
            {
                PelmetoPluginLogHelper.iLog(_TAG, "Executing queryPurchaseHistoryRequest");
                if (_BillingClient != null)
                {
                    // Query using callback
                    _BillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener()
                    {
                        @Override
                        public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList)
                        {
                            String debugStr = String.format("%d - %s", responseCode, BillingResponseToString(responseCode));
                            // A null list with an OK code is reported as failure.
                            if (responseCode == BillingClient.BillingResponse.OK && purchasesList != null)
                            {
                                List<String> purchaseJsonList = new ArrayList<String>();
                                PelmetoPluginLogHelper.iLog(_TAG, "onPurchaseHistoryResponse: {0} entries", purchasesList.size());
                                for(Purchase purchase : purchasesList)
                                {
                                    DumpPurchase(purchase);
                                    try
                                    {
                                        // Entries whose signature check fails or throws are logged
                                        // and left out; the query itself still succeeds.
                                        boolean verificationResult = com.pelmeto.store.Security.verifyPurchase(_PublicKey, purchase.getOriginalJson(), purchase.getSignature());
                                        if (verificationResult == true)
                                        {
                                            PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "\tPurchase verified (simple): {0}", purchase.getSku());
                                            purchaseJsonList.add(purchase.toString().replace("Purchase. Json: ",""));
                                        }
                                        else
                                        {
                                            PelmetoPluginLogHelper.eLog(_TAG, "\tPurchase failed verification: {0}", purchase.getSku());
                                        }
                                    }
                                    catch (IOException e)
                                    {
                                        e.printStackTrace();
                                        PelmetoPluginLogHelper.eLog(_TAG, "\tPurchase failed verification (exception): {0}", purchase.getSku());
                                    }
                                }

                                PelmetoReportHelper.UnityMessage(_TAG, _UnityManagerName, "OnQueryPurchaseHistorySucceeded", PelmetoPluginJsonHelper.toJsonStringSafe(purchaseJsonList));
                            }
                            else
                            {
                                PelmetoPluginLogHelper.eLog(_TAG, "onPurchaseHistoryResponse: {0}", debugStr);
                                ReportError("OnQueryPurchaseHistoryFailed", BillingResponseToString(responseCode), responseCode, "","");
                            }
                        }
                    });
                }
                else
                {
                    // Bare error text here, not the E/EC map.
                    PelmetoReportHelper.UnityMessage(_TAG, _UnityManagerName, "OnQueryPurchaseHistoryFailed", ErrorString_NoClient);
                }

                // Frees the slot once the history query is issued, as in the inventory request.
                CompleteOperation();
            }

            public void OnServiceConnectionFailure()
            {
                PelmetoStore.ReportError("OnQueryPurchaseHistoryFailed", ErrorString_ConnectionFailure, ErrorCode_ConnectionFailure, "","");
            }
        };

        ExecuteRequest(queryPurchaseHistoryRequest);
        return true;
    }

    /**
     * Queues a request that reads the locally cached in-app purchases and reports the verified
     * ones in OnQueryCachedPurchasesSucceeded.
     */
    protected boolean QueryCachedPurchases_Internal()
    {
        if (_VerboseLogging == true)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "QueryCachedPurchases");
        }

        if (_BillingClient == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "QueryCachedPurchases: No client");
            ReportError("OnQueryCachedPurchasesFailed", ErrorString_NoClient, ErrorCode_NoClient, "","");
            return false;
        }

        BillingRunnable queryCachedPurchasesRequest = new BillingRunnable("queryCachedPurchases")
        {
            public void run()
            {
                PelmetoPluginLogHelper.iLog(_TAG, "Executing queryCachedPurchasesRequest");
                if (_BillingClient != null)
                {
                    // queryPurchases answers from the call itself, so the whole result is handled
                    // within run.
                    Purchase.PurchasesResult pResult = _BillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    int responseCode = pResult.getResponseCode();
                    if (responseCode != BillingClient.BillingResponse.OK)
                    {
                        String errorStr = String.format("%d - %s", responseCode, BillingResponseToString(responseCode));
                        PelmetoPluginLogHelper.eLog(_TAG, "QueryCachedPurchases: {0}", errorStr);
                        ReportError("OnQueryCachedPurchasesFailed", BillingResponseToString(responseCode), responseCode,"", "");
                    }
                    else
                    {
                        List<String> purchaseJsonList = new ArrayList<String>();
                        List<Purchase> purchasesList = pResult.getPurchasesList();
                        PelmetoPluginLogHelper.iLog(_TAG, "QueryCachedPurchases: {0} entries", purchasesList.size());
                        for(Purchase purchase : purchasesList)
                        {
                            DumpPurchase(purchase);
                            try
                            {
                                boolean verificationResult = com.pelmeto.store.Security.verifyPurchase(_PublicKey, purchase.getOriginalJson(), purchase.getSignature());
                                if (verificationResult == true)
                                {
                                    PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "\tPurchase verified (simple): {0}", purchase.getSku());
                                    purchaseJsonList.add(purchase.toString().replace("Purchase. Json: ",""));
                                }
                                else
                                {
                                    PelmetoPluginLogHelper.eLog(_TAG, "\tPurchase failed verification: {0}", purchase.getSku());
                                }
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                                PelmetoPluginLogHelper.eLog(_TAG, "\tPurchase failed verification (exception): {0}", purchase.getSku());
                                // This failure is sent for each purchase whose check throws,
                                // and the success message still follows with the purchases that
                                // verified.
                                ReportError("OnQueryCachedPurchasesFailed", e.getMessage(), ErrorCode_Exception,"","");
                            }
                        }

                        // Sent after the loop even when some checks threw, carrying only the
                        // purchases that verified.
                        PelmetoReportHelper.UnityMessage(_TAG, _UnityManagerName, "OnQueryCachedPurchasesSucceeded", PelmetoPluginJsonHelper.toJsonStringSafe(purchaseJsonList));
                    }
                }
                else
                {
                    ReportError("OnQueryCachedPurchasesFailed", ErrorString_NoClient, ErrorCode_NoClient,"","");
                }

                CompleteOperation();
            }

            public void OnServiceConnectionFailure()
            {
                PelmetoStore.ReportError("OnQueryCachedPurchasesFailed", ErrorString_ConnectionFailure, ErrorCode_ConnectionFailure, "","");
            }
        };

        ExecuteRequest(queryCachedPurchasesRequest);
        return true;
    }

    /**
     * Queues a request that launches the purchase screen for inSku. Unlike the other requests, it
     * keeps the run slot after launching. onPurchasesUpdated or OnHandleApplicationRelaunch frees
     * it, so later requests wait for the purchase to finish.
     */
    protected boolean PurchaseProduct_Internal(final String inSku)
    {
        PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "PurchaseProduct: {0}", inSku);
        if (_BillingClient == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "PurchaseProduct: No client");
            // Unity gets two OnPurchaseFailed messages here: first the bare error text, then the
            // E/EC/P map.
            PelmetoReportHelper.UnityMessage(_TAG, _UnityManagerName, "OnPurchaseFailed", ErrorString_NoClient);
            ReportError("OnPurchaseFailed", ErrorString_NoClient, ErrorCode_NoClient, inSku,"");
            return false;
        }

        BillingRunnable purchaseProductRequest = new BillingRunnable("purchaseProduct")
        {
            public void run()
            {
                PelmetoPluginLogHelper.iLog(_TAG, "Executing purchaseProductRequest");
                if (_BillingClient != null)
                {
                    BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
                    params.setSku(inSku);
                    params.setType(BillingClient.SkuType.INAPP);

                    PelmetoPluginLogHelper.iLog(_TAG, "\tCurrentActivity = {0}", UnityPlayer.currentActivity);
                    // launchBillingFlow only starts the flow; its return code says whether the
                    // purchase screen could be shown.
                    int responseCode = _BillingClient.launchBillingFlow(UnityPlayer.currentActivity, params.build());
                    // Only a failed launch frees the slot here. On OK the request stays current
                    // until the purchase result arrives.
                    if (responseCode != BillingClient.BillingResponse.OK)
                    {
                        PelmetoPluginLogHelper.eLog(_TAG, "PurchaseProduct: {0}", String.format("%d - %s", responseCode, BillingResponseToString(responseCode)));
                        ReportError("OnPurchaseFailed", BillingResponseToString(responseCode), responseCode, inSku,"");

                        CompleteOperation();
                    }
                }
                else
                {
                    ReportError("OnPurchaseFailed", ErrorString_NoClient, ErrorCode_NoClient, inSku,"");

                    CompleteOperation();
                }
            }

            // Runs when a new intent arrived during the request and the window focus then changed.
            // The purchase is reported lost with ErrorCode_LostActivity (-1006), and the slot is
            // freed so the queue moves on.
            public void OnHandleApplicationRelaunch()
            {
                PelmetoPluginLogHelper.iLog(_TAG, "Cancelling purchaseProductRequest due to relaunch");

                ReportError("OnPurchaseFailed", ErrorString_LostActivity, ErrorCode_LostActivity, inSku, "");
                CompleteOperation();
            }

            public void OnServiceConnectionFailure()
            {
                // The product id is empty, so the P field is left out of this error.
                PelmetoStore.ReportError("OnPurchaseFailed", ErrorString_ConnectionFailure, ErrorCode_ConnectionFailure,"","");
            }

        };

        ExecuteRequest(purchaseProductRequest);
        return true;
    }

    /**
     * Queues a request that consumes the given purchase token directly, with no lookup or
     * signature check.
     */
    protected boolean ConsumeTransaction_Internal(String inPurchaseToken)
    {
        PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "ConsumeTransaction: {0}", inPurchaseToken);
        if (_BillingClient == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "ConsumeTransaction: No client");
            ReportError("OnConsumeTransactionFailed", ErrorString_NoClient, ErrorCode_NoClient, inPurchaseToken,"");
            return false;
        }

        BillingRunnable consumeTransactionRequest = new BillingRunnable("ConsumeTransaction")
        {
            public void run()
            {
                PelmetoPluginLogHelper.iLog(_TAG, "Executing consumeTransactionRequest");
                if (_BillingClient != null)
                {
                    _BillingClient.consumeAsync(inPurchaseToken,
                            new ConsumeResponseListener()
                            {
                                @Override
                                public void onConsumeResponse(int responseCode, String purchaseToken)
                                {
                                    String debugStr = String.format("%d - %s", responseCode, BillingResponseToString(responseCode));
                                    PelmetoPluginLogHelper.iLog(_TAG, "onConsumeResponse: {0}", debugStr);
                                    if (responseCode != BillingClient.BillingResponse.OK)
                                    {
                                        // The failure carries the token the store passed back, in
                                        // the P field.
                                        PelmetoStore.ReportError("OnConsumeTransactionFailed", BillingResponseToString(responseCode), responseCode, purchaseToken,"");
                                    }
                                    else
                                    {
                                        // Note, we're returning the purchase token here, not a product Id...
                                        PelmetoReportHelper.UnityMessage(_TAG, _UnityManagerName, "OnConsumeTransactionSucceeded", purchaseToken);
                                    }
                                }
                            }
                    );
                }
                else
                {
                    PelmetoStore.ReportError("OnConsumeTransactionFailed", ErrorString_NoClient, ErrorCode_NoClient, inPurchaseToken,"");
                }

                // Frees the slot once the consume call is issued.
                CompleteOperation();
            }

            public void OnServiceConnectionFailure()
            {
                PelmetoStore.ReportError("OnConsumeTransactionFailed", ErrorString_ConnectionFailure, ErrorCode_ConnectionFailure, "","");
            }
        };

        ExecuteRequest(consumeTransactionRequest);
        return true;
    }

    /**
     * Consumes one token outside the queue and reports under the method names the caller passes.
     * Success sends the SKU; failure sends the E/EC/P map with the SKU as P.
     */
    protected void ConsumePurchaseToken(final String inPurchaseToken, final String inSku, final String inSuccessMethodName, final String inFailureMethodName)
    {
        if (_BillingClient != null)
        {
            _BillingClient.consumeAsync(inPurchaseToken,
                    new ConsumeResponseListener()
                    {
                        @Override
                        public void onConsumeResponse(int responseCode, String purchaseToken)
                        {
                            String debugStr = String.format("%d - %s", responseCode, BillingResponseToString(responseCode));
                            PelmetoPluginLogHelper.iLog(_TAG, "onConsumeResponse: {0}", debugStr);
                            if (responseCode != BillingClient.BillingResponse.OK)
                            {
                                PelmetoStore.ReportError(inFailureMethodName, BillingResponseToString(responseCode), responseCode, inSku,"");
                            }
                            else
                            {
                                // Note, we're returning the sku name here, not the purchase token...
                                PelmetoReportHelper.UnityMessage(_TAG, _UnityManagerName, inSuccessMethodName, inSku);
                            }
                        }
                    }
            );
        }
        else
        {
            // Without a client, the failure is sent at once under inFailureMethodName.
            ReportError(inFailureMethodName, ErrorString_NoClient, ErrorCode_NoClient, inSku,"");
        }
    }

    /**
     * Queues a request that finds a verified purchase of inSku, in the cache first and otherwise
     * in purchase history, and consumes its token through ConsumePurchaseToken. Results are
     * reported as OnConsumeProductSucceeded or OnConsumeProductFailed.
     */
    protected boolean ConsumeProduct_Internal(final String inSku)
    {
        PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "ConsumeProduct: {0}", inSku);
        if (_BillingClient == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "ConsumeProduct: No client");
            ReportError("OnConsumeProductFailed", ErrorString_NoClient, ErrorCode_NoClient, inSku,"");
            return false;
        }

        BillingRunnable consumeProductRequest = new BillingRunnable("consumeProduct")
        {
            public void run()
            {
                PelmetoPluginLogHelper.iLog(_TAG, "Executing consumeProductRequest");

                boolean productConsumed = false;

                // Look for the product in the cache first
                ArrayList<Purchase> purchaseList = new ArrayList<Purchase>();
                // GetCachedPurchases already filters by signature. On any non-OK result the cache
                // is skipped and history is searched instead.
                int purchaseResult = GetCachedPurchases(purchaseList);
                if (purchaseResult == BillingClient.BillingResponse.OK)
                {
                    PelmetoPluginLogHelper.iLog(_TAG, "\tFound {0} cached purchases.", purchaseList.size());

                    for(int i = 0; i < purchaseList.size(); ++i)
                    {
                        Purchase purchase = purchaseList.get(i);
                        PelmetoStore.DumpPurchase(purchase);

                        // Checked again with VerifyPurchase, which uses the singleton's key; the
                        // list holds only purchases that already passed the same check.
                        int result = VerifyPurchase(purchase);

                        // Only the first cached match is consumed, because the loop breaks there.
                        if  (result == 0 && purchase.getSku().equals(inSku))
                        {
                            PelmetoPluginLogHelper.iLog(_TAG, "\t\tFound {0} in cache: token {1}.", inSku, purchase.getPurchaseToken());

                            PelmetoPluginLogHelper.iLog(_TAG, "\tCalling ConsumePurchaseToken for {0} ({1})", inSku,  purchase.getPurchaseToken());

                            productConsumed = true;

                            ConsumePurchaseToken(purchase.getPurchaseToken(), inSku, "OnConsumeProductSucceeded", "OnConsumeProductFailed");

                            break;
                        }
                    }
                }

                // If we can't find it in the cache, look in the purchase history
                if (!productConsumed)
                {
                    // History is asked only when the cache had no verified match or could not be
                    // read.
                    if (_BillingClient != null)
                    {
                        _BillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener()
                        {
                            @Override
                            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList)
                            {
                                String debugStr = String.format("%d - %s", responseCode, BillingResponseToString(responseCode));
                                if (responseCode == BillingClient.BillingResponse.OK && purchasesList != null)
                                {
                                    // Stays false if no verified entry has the SKU, which leads to
                                    // the product-not-purchased error.
                                    boolean foundProduct = false;
                                    PelmetoPluginLogHelper.iLog(_TAG, "onPurchaseHistoryResponse: {0} entries", purchasesList.size());
                                    for(Purchase purchase : purchasesList)
                                    {
                                        DumpPurchase(purchase);

                                        int result = VerifyPurchase(purchase);
                                        if (result == 0 && purchase.getSku().equals(inSku))
                                        {
                                            PelmetoPluginLogHelper.iLog(_TAG, "\t\tFound {0} in history.", inSku);
                                            foundProduct = true;

                                            ConsumePurchaseToken(purchase.getPurchaseToken(), inSku, "OnConsumeProductSucceeded", "OnConsumeProductFailed");

                                            break;
                                        }
                                    }
                                    if (!foundProduct)
                                    {
                                        // Reports ErrorCode_ProductNotPurchased (-1009). The null
                                        // payload goes into the map as PL, since null is not equal
                                        // to "".
                                        PelmetoStore.ReportError("OnConsumeProductFailed", ErrorString_ProductNotPurchased, ErrorCode_ProductNotPurchased, inSku, null);
                                    }
                                }
                                else
                                {
                                    PelmetoPluginLogHelper.eLog(_TAG, "onPurchaseHistoryResponse: {0} {1}", responseCode, BillingResponseToString(responseCode));
                                    PelmetoStore.ReportError("OnConsumeProductFailed", BillingResponseToString(responseCode), responseCode, inSku,"");
                                }
                            }
                        });
                    }
                    else
                    {
                        PelmetoStore.ReportError("OnConsumeProductFailed", ErrorString_NoClient, ErrorCode_NoClient, inSku,"");
                    }
                }

                // Frees the slot once the cache search ends or the history query is issued.
                CompleteOperation();
            }

            public void OnServiceConnectionFailure()
            {
                PelmetoStore.ReportError("OnConsumeProductFailed", ErrorString_ConnectionFailure, ErrorCode_ConnectionFailure, "","");
            }
        };

        ExecuteRequest(consumeProductRequest);
        return true;
    }

    /**
     * Fills outList with the cached in-app purchases whose signatures verify and returns OK. It
     * returns the store's code when the query fails, ErrorCode_NoClient (-1002) without a client,
     * and ErrorCode_Exception (-1001) when a check throws.
     */
    protected int GetCachedPurchases(ArrayList<Purchase> outList)
    {
        if (_BillingClient == null)
        {
            return ErrorCode_NoClient;
        }
        Purchase.PurchasesResult pResult = _BillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        int responseCode = pResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponse.OK)
        {
            String errorStr = String.format("%d - %s", responseCode, BillingResponseToString(responseCode));
            PelmetoPluginLogHelper.eLog(_TAG, "GetCachedPurchases: {0}", errorStr);
            return responseCode;
        }
        else
        {
            List<Purchase> purchasesList = pResult.getPurchasesList();
            PelmetoPluginLogHelper.iLog(_TAG, "QueryCachedPurchases: {0} entries", purchasesList.size());
            for(Purchase purchase : purchasesList)
            {
                DumpPurchase(purchase);
                try
                {
                    boolean verificationResult = com.pelmeto.store.Security.verifyPurchase(_PublicKey, purchase.getOriginalJson(), purchase.getSignature());
                    if (verificationResult == true)
                    {
                        PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "\tPurchase verified (simple): {0}", purchase.getSku());
                        outList.add(purchase);
                    }
                    else
                    {
                        PelmetoPluginLogHelper.eLog(_TAG, "\tPurchase failed verification: {0}", purchase.getSku());
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    PelmetoPluginLogHelper.eLog(_TAG, "\tPurchase failed verification (exception): {0}", purchase.getSku());
                    // Returning here stops the scan, leaving outList with only the purchases
                    // verified before the one that threw. Each caller clears or ignores the list
                    // on a non-OK result.
                    return ErrorCode_Exception;
                }
            }
        }
        return BillingClient.BillingResponse.OK;
    }

    /**
     * Queues a request that reports all verified cached purchases. When a non-consumable SKU list
     * is given, it adds verified history entries for those SKUs that are not already in the cache.
     */
    protected boolean QueryUnconsumedTransactions_Internal(final String[] inNonConsumableSkus)
    {
        PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "QueryUnconsumedTransactions");
        if (_BillingClient == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "QueryUnconsumedTransactions: No client");
            ReportError("OnQueryUnconsumedTransactionsFailed", ErrorString_NoClient, ErrorCode_NoClient, "",inNonConsumableSkus != null ? PelmetoPluginJsonHelper.toJsonStringSafe(inNonConsumableSkus) : "");
            return false;
        }

        BillingRunnable queryUnconsumedTransactionsRunnable = new BillingRunnable("queryUnconsumedTransactions")
        {
            public void run()
            {
                PelmetoPluginLogHelper.iLog(_TAG, "Executing {0}", _Name);
                if (_BillingClient != null)
                {
                    // With a non-consumable list, merge the purchase history (filtered by that list)
                    // with the cached purchases; otherwise report only the cached purchases.
                    if (inNonConsumableSkus != null)
                    {
                        _BillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener()
                        {
                            @Override
                            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList)
                            {
                                if (responseCode == BillingClient.BillingResponse.OK && purchasesList != null)
                                {
                                    // History entries that pass the signature check; failures and
                                    // throws are only logged.
                                    List<Purchase> historyPurchaseList = new ArrayList<Purchase>();
                                    PelmetoPluginLogHelper.iLog(_TAG, "onPurchaseHistoryResponse: {0} entries", purchasesList.size());
                                    for(Purchase purchase : purchasesList)
                                    {
                                        DumpPurchase(purchase);
                                        try
                                        {
                                            boolean verificationResult = com.pelmeto.store.Security.verifyPurchase(_PublicKey, purchase.getOriginalJson(), purchase.getSignature());
                                            if (verificationResult == true)
                                            {
                                                PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "\tPurchase verified (simple): {0}", purchase.getSku());
                                                historyPurchaseList.add(purchase);
                                            }
                                            else
                                            {
                                                PelmetoPluginLogHelper.eLog(_TAG, "\tPurchase failed verification: {0}", purchase.getSku());
                                            }
                                        }
                                        catch (IOException e)
                                        {
                                            e.printStackTrace();
                                            PelmetoPluginLogHelper.eLog(_TAG, "\tPurchase failed verification (exception): {0}", purchase.getSku());
                                        }
                                    }

                                    ArrayList<Purchase> cachedPurchases = new ArrayList<Purchase>();
                                    // A cache failure does not fail the request: the cache part is
                                    // dropped and history alone fills the result.
                                    int result = GetCachedPurchases(cachedPurchases);
                                    if (result != BillingClient.BillingResponse.OK)
                                    {
                                        PelmetoPluginLogHelper.eLog(_TAG, "\tFailed getting cached purchase: {0} {1}", BillingResponseToString(result), result);
                                        cachedPurchases.clear();
                                    }
                                    else
                                    {
                                        PelmetoPluginLogHelper.iLog(_TAG, "Found {0} cached purchases.", cachedPurchases.size());
                                        for(int i = 0; i < cachedPurchases.size(); ++i)
                                        {
                                            DumpPurchase(cachedPurchases.get(i));
                                        }
                                    }

                                    // Merge the lists
                                    List<Purchase> combinedPurchaseList = new ArrayList<Purchase>(cachedPurchases);
                                    // Worked case: cached [A/t1], history [A/t1, B/t2, C/t3],
                                    // non-consumables [A, B]. A/t1 is skipped as a duplicate, B/t2
                                    // is added and C/t3 is skipped as not listed, giving [A/t1,
                                    // B/t2].
                                    for(int i = 0; i < historyPurchaseList.size(); ++i)
                                    {
                                        String historyPurchaseSku = historyPurchaseList.get(i).getSku();
                                        // History entries with an empty SKU are dropped without a
                                        // log line.
                                        if (historyPurchaseSku.isEmpty() == false)
                                        {
                                            boolean skipPurchase = true;

                                            // Look to see if the SKU is a non-consumable item
                                            for(int j = 0; j < inNonConsumableSkus.length; ++j)
                                            {
                                                if (historyPurchaseSku.equals(inNonConsumableSkus[j]))
                                                {
                                                    skipPurchase = false;
                                                    break;
                                                }
                                            }

                                            if (skipPurchase)
                                            {
                                                PelmetoPluginLogHelper.iLog(_TAG, "\tSKIPPING: Not found in non-consumable list: {0}", historyPurchaseSku);
                                            }
                                            else
                                            {
                                                // The compound key of sku + token is the best way to determine what's already in the list.
                                                boolean alreadyInCombinedList = false;
                                                for (int j = 0; j < combinedPurchaseList.size(); ++j)
                                                {
                                                    // An entry counts as present only when both SKU and
                                                    // token match, so two purchases of one SKU with
                                                    // different tokens both stay.
                                                    if ((combinedPurchaseList.get(j).getSku().equals(historyPurchaseList.get(i).getSku())) && (combinedPurchaseList.get(j).getPurchaseToken().equals(historyPurchaseList.get(i).getPurchaseToken())))
                                                    {
                                                        PelmetoPluginLogHelper.iLog(_TAG, "\tSKIPPING: Already in combined list: {0}", historyPurchaseList.get(i).getSku());
                                                        alreadyInCombinedList = true;
                                                        break;
                                                    }
                                                }

                                                if (!alreadyInCombinedList)
                                                {
                                                    PelmetoPluginLogHelper.iLog(_TAG, "ADDING: combinedPurchaseList");
                                                    DumpPurchase(historyPurchaseList.get(i));

                                                    combinedPurchaseList.add(historyPurchaseList.get(i));
                                                }
                                            }
                                        }
                                    }

                                    // Serialize the transactions
                                    ArrayList<String> purchaseJsonList = new ArrayList<String>();
                                    // Cached entries come first, then the added history entries,
                                    // each stripped of the "Purchase. Json: " text.
                                    for(int i = 0; i < combinedPurchaseList.size(); ++i)
                                    {
                                        purchaseJsonList.add(combinedPurchaseList.get(i).toString().replace("Purchase. Json: ",""));
                                    }

                                    PelmetoReportHelper.UnityMessage(_TAG, _UnityManagerName, "OnQueryUnconsumedTransactionsSucceeded", PelmetoPluginJsonHelper.toJsonStringSafe(purchaseJsonList));
                                }
                                else
                                {
                                    PelmetoPluginLogHelper.eLog(_TAG, "onPurchaseHistoryResponse: {0}", String.format("%d - %s", responseCode, BillingResponseToString(responseCode)));
                                    // A history failure fails the whole request, even though the
                                    // cache alone was not asked.
                                    ReportError("OnQueryUnconsumedTransactionsFailed", BillingResponseToString(responseCode), responseCode,"","");
                                }
                            }
                        });
                    }
                    else
                    {
                        // Without a list, only the cache is read, and any non-OK cache result is
                        // reported as a failure with no purchases.
                        ArrayList<Purchase> outPurchaseList = new ArrayList<Purchase>();
                        int result = GetCachedPurchases(outPurchaseList);
                        if (result == BillingClient.BillingResponse.OK)
                        {
                            // Serialize the transactions
                            ArrayList<String> purchaseJsonList = new ArrayList<String>();
                            for(int i = 0; i < outPurchaseList.size(); ++i)
                            {
                                purchaseJsonList.add(outPurchaseList.get(i).toString().replace("Purchase. Json: ",""));
                            }

                            PelmetoReportHelper.UnityMessage(_TAG, _UnityManagerName, "OnQueryUnconsumedTransactionsSucceeded", PelmetoPluginJsonHelper.toJsonStringSafe(purchaseJsonList));
                        }
                        else
                        {
                            String skusJsonString = inNonConsumableSkus != null ? PelmetoPluginJsonHelper.toJsonStringSafe(inNonConsumableSkus) : "";
                            ReportError("OnQueryUnconsumedTransactionsFailed", BillingResponseToString(result), result,"", skusJsonString);
                        }
                    }
                }
                else
                {
                    ReportError("OnQueryUnconsumedTransactionsFailed", ErrorString_NoClient, ErrorCode_NoClient, "", inNonConsumableSkus != null ? PelmetoPluginJsonHelper.toJsonStringSafe(inNonConsumableSkus) : "");
                }

                // Frees the slot once the cache path finishes or the history query is issued.
                CompleteOperation();
            }

            public void OnServiceConnectionFailure()
            {
                PelmetoStore.ReportError("OnQueryUnconsumedTransactionsFailed", ErrorString_ConnectionFailure, ErrorCode_ConnectionFailure, "","");
            }
        };

        ExecuteRequest(queryUnconsumedTransactionsRunnable);
        return true;
    }

    /**
     * Queues a request that reports a verified purchase of inSku as a JSON map. C is true when it
     * came from the cache and false when it came from history, and T holds the purchase JSON.
     */
    protected boolean FindLastProductTransaction_Internal(final String inSku)
    {
        PelmetoPluginLogHelper.iLogConditional(_VerboseLogging, _TAG, "FindLastProductTransaction_Internal: {0}", inSku);
        if (_BillingClient == null)
        {
            PelmetoPluginLogHelper.iLog(_TAG, "FindLastProductTransaction: No client");
            ReportError("OnFindLastProductTransactionFailed", ErrorString_NoClient, ErrorCode_NoClient, inSku, null);
            return false;
        }

        BillingRunnable findLastProductTransactionRunnable = new BillingRunnable("findLastProductTransactionRunnable")
        {
            public void run()
            {
                PelmetoPluginLogHelper.iLog(_TAG, "Executing {0}", _Name);
                if (_BillingClient != null)
                {
                    boolean foundInCache = false;

                    ArrayList<Purchase> outPurchaseList = new ArrayList<Purchase>();
                    // A cache failure is logged and the list cleared, so history is searched
                    // instead.
                    int result = GetCachedPurchases(outPurchaseList);
                    if (result != BillingClient.BillingResponse.OK)
                    {
                        PelmetoPluginLogHelper.eLog(_TAG, "\tFailed getting cached purchase: {0} {1}", BillingResponseToString(result), result);
                        outPurchaseList.clear();
                    }
                    else
                    {
                        PelmetoPluginLogHelper.iLog(_TAG, "Found {0} cached purchases.", outPurchaseList.size());
                        for(int i = 0; i < outPurchaseList.size(); ++i)
                        {
                            Purchase purchase = outPurchaseList.get(i);
                            DumpPurchase(purchase);

                            int verificationResult = VerifyPurchase(purchase);
                            // The loop does not stop at a match, so each verified cached purchase
                            // of inSku sends its own success message.
                            if (verificationResult == 0 && purchase.getSku().equals(inSku))
                            {
                                PelmetoPluginLogHelper.iLog(_TAG, "Found {0} in cache.", inSku);
                                foundInCache = true;

                                String purchaseJson = purchase.toString().replace("Purchase. Json: ","");

                                // Create the combined JSON data
                                Map<String, Object> combinedResultsMap = new HashMap<String, Object>();
                                combinedResultsMap.put("C", true);
                                combinedResultsMap.put("T", purchaseJson);

                                PelmetoReportHelper.UnityMessage(_TAG, _UnityManagerName, "OnFindLastProductTransactionSucceeded", PelmetoPluginJsonHelper.toJsonStringSafe(combinedResultsMap));
                            }
                        }
                    }

                    // History is queried only when no cached purchase matched.
                    if (!foundInCache)
                    {
                        _BillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener()
                        {
                            @Override
                            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList)
                            {
                                String debugStr = String.format("%d - %s", responseCode, BillingResponseToString(responseCode));
                                if (responseCode == BillingClient.BillingResponse.OK && purchasesList != null)
                                {
                                    boolean foundInHistory = false;
                                    PelmetoPluginLogHelper.iLog(_TAG, "onPurchaseHistoryResponse: {0} entries", purchasesList.size());
                                    for(Purchase purchase : purchasesList)
                                    {
                                        DumpPurchase(purchase);

                                        int result = VerifyPurchase(purchase);
                                        if (result == 0 && purchase.getSku().equals(inSku))
                                        {
                                            PelmetoPluginLogHelper.iLog(_TAG, "Found {0} in history.", inSku);

                                            foundInHistory = true;

                                            {
                                                String purchaseJson = purchase.toString().replace("Purchase. Json: ","");

                                                // Create the combined JSON data
                                                Map<String, Object> combinedResultsMap = new HashMap<String, Object>();
                                                combinedResultsMap.put("C", false);
                                                combinedResultsMap.put("T", purchaseJson);

                                                PelmetoReportHelper.UnityMessage(_TAG, _UnityManagerName, "OnFindLastProductTransactionSucceeded", PelmetoPluginJsonHelper.toJsonStringSafe(combinedResultsMap));
                                            }

                                            // The history search stops at its first verified
                                            // match, so it sends at most one message.
                                            break;
                                        }
                                    }

                                    if (!foundInHistory)
                                    {
                                        // Finding nothing in either place gives
                                        // ErrorCode_ProductNotPurchased (-1009) with a null PL
                                        // entry.
                                        PelmetoStore.ReportError("OnFindLastProductTransactionFailed", ErrorString_ProductNotPurchased, ErrorCode_ProductNotPurchased, inSku, null);
                                    }
                                }
                                else
                                {
                                    PelmetoPluginLogHelper.eLog(_TAG, "onPurchaseHistoryResponse: {0}", debugStr);
                                    PelmetoStore.ReportError("OnFindLastProductTransactionFailed", BillingResponseToString(responseCode), responseCode, inSku, "");
                                }
                            }
                        });
                    }
                }
                else
                {
                    ReportError("OnFindLastProductTransactionFailed", ErrorString_NoClient, ErrorCode_NoClient, inSku, null);
                }

                // Frees the slot once the cache search ends or the history query is issued.
                CompleteOperation();
            }

            public void OnServiceConnectionFailure()
            {
                PelmetoStore.ReportError("OnFindLastProductTransactionFailed", ErrorString_ConnectionFailure, ErrorCode_ConnectionFailure, "","");
            }
        };

        ExecuteRequest(findLastProductTransactionRunnable);
        return true;
    }
}
