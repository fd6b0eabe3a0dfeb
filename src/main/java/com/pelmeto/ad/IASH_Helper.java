/*
 * Builds small JSON callback messages about ad network events and sends them to a Unity object on
 * the Android UI thread. Three enums map ad networks, ad types and ad states to integer codes and
 * display strings, using static lookup maps. A message builder takes a pooled HashMap from a
 * semaphore-guarded stack, fills it with single-letter keys, turns it into a string with
 * PelmetoPluginJsonHelper.toJsonStringSafe and puts the map back in the pool. The UnityMessage
 * methods wrap that string in a pooled ReportRunnable posted through UnityPlayer.currentActivity.
 * That runnable calls UnityPlayer.UnitySendMessage and then returns itself to its own pool.
 * Logging passes through one shared verbose flag.
 */
package com.pelmeto.ad;

import android.util.Log;

import com.pelmeto.plugincore.PelmetoPluginJsonHelper;
import com.unity3d.player.UnityPlayer;

import java.text.MessageFormat;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Stack;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class IASH_Helper
{

    /* Keyname constants used in the JSON payloads sent to Unity. */
    public static String IASH_Network_Keyname = "N";
    /**
     * These single-letter keys are what the receiving side reads; T carries the ad type's display
     * string, such as "Video", not its integer code.
     */
    public static String IASH_AdType_KeyName = "T";
    public static String IASH_AdSpaceName_KeyName = "P";
    /**
     * C holds the string "true" or "false" made by GetBooleanString, not a JSON boolean; it
     * carries both dismissal completion and initialization success.
     */
    public static String IASH_Completed_KeyName = "C";
    public static String IASH_Error_KeyName = "E";

    /**
     * Each AdManager_ wrapper uses this name as the target object of UnitySendMessage.
     */
    public static String IASH_RemoteClassName = "PelmetoAdManager";
    public static String RMN_ServiceInitializeCompleted = "Callback_ServiceInitializeCompleted"; /*< Service has been initialized */
    public static String RMN_AdReceived = "Callback_AdReceived"; /*< Ad was requested for and received from a service*/
    public static String RMN_AdFailedToReceive = "Callback_AdFailedToReceive"; /*< Ad was requested for but could not be received from a service*/
    public static String RMN_AdOpened = "Callback_AdOpened"; /*< Ad was in the process of being shown (video has started, Interstitial has opened..) */
    public static String RMN_AdClicked = "Callback_AdClicked"; /*< Ad was clicked (following the ad) */
    public static String RMN_AdWillLeaveApplication = "Callback_AdWillLeaveApplication";
    public static String RMN_AdDismissed = "Callback_AdDismissed"; /*< Ad was dismissed/closed/skipped */
    public static String RMN_AdFailed = "Callback_AdFailed"; /*< Ad failed to show */


    /**
     * Each constant carries an integer code and a display name; IAN_COUNT is the value FromInt
     * returns for a code with no match.
     */
    public enum IASH_Network
    {
        IAN_Chartboost(0, "Chartboost"),
        IAN_UnityAds(1, "UnityAds"),
        IAN_AdMob(2, "AdMob"),
        IAN_AppLovin(3, "AppLovin"),
        IAN_Facebook(4,"Facebook"),

        IAN_COUNT(5,"*unknown*")
        ;



        /**
         * Keys are boxed Integer codes; FromInt boxes its int argument, so the lookup matches by
         * Integer.equals.
         */
        private static HashMap<Object, Object> _ValueMap = new HashMap<Object, Object>();
        private static HashMap<Object, Object> _StringValueMap = new HashMap<Object, Object>();
        /**
         * These defaults are overwritten by the constructor for every constant.
         */
        private int _Value = -1;
        private String _StringValue = "*unknown/unset*";

        IASH_Network(int value, String string_value)
        {
            _Value = value;
            _StringValue = string_value;
        }

        /**
         * Looks the code up in _ValueMap: FromInt(2) gives IAN_AdMob, and FromInt(7) gives
         * IAN_COUNT.
         */
        public static IASH_Network FromInt(int i)
        {
            if(_ValueMap.containsKey(i))
                return (IASH_Network)_ValueMap.get(i);

            return IASH_Network.IAN_COUNT;
        }

        public int ToInt()
        {
            return _Value;
        }

        public static String ToString(IASH_Network network)
        {
            if(_StringValueMap.containsKey(network))
                return (String)_StringValueMap.get(network);

            return String.format("*unknown (%d)*", network);
        }
        /**
         * This capitalised method is not Object.toString, so string concatenation or toString()
         * still yields the constant name, for example "IAN_AdMob", while ToString() yields
         * "AdMob".
         */
        public String ToString()
        {return _StringValue;}


        /**
         * Static blocks and static field initializers run in textual order after the constants are
         * built, so this block must stay below the two map declarations; above them it would write
         * into null maps.
         */
        static
        {
            // If two constants shared a code, the later one would replace the earlier in
            // _ValueMap, and FromInt would return only the later one.
            for (IASH_Network network : IASH_Network.values()) {
                _ValueMap.put(network._Value, network);
                _StringValueMap.put(network, network._StringValue);
            }
        }
    }

    /**
     *IASH_AdType : Different ad types we may want to show, like Videos vs interstitial card ad.
     */
    public enum IASH_AdType
    {
        IAT_Video(0,"Video"),
        IAT_Card(1,"Card"),

        /**
         * Sentinel returned by FromInt for codes that match no real ad type.
         */
        IAT_COUNT(2,"*unknown*")
        ;

        private static HashMap<Object, Object> _ValueMap = new HashMap<Object, Object>();
        private static HashMap<Object, Object> _StringValueMap = new HashMap<Object, Object>();
        private int _Value;
        private String _StringValue;

        IASH_AdType(int value, String string_value)
        {
            _Value = value;
            _StringValue = string_value;
        }

        /**
         * FromInt(1) gives IAT_Card, while FromInt(-1) or FromInt(5) gives IAT_COUNT.
         */
        public static IASH_AdType FromInt(int i)
        {
            if(_ValueMap.containsKey(i))
                return (IASH_AdType)_ValueMap.get(i);

            return IAT_COUNT;
        }

        public int ToInt()
        {
            return _Value;
        }

        public static String ToString(IASH_AdType ad_type)
        {
            if(_StringValueMap.containsKey(ad_type))
                return (String)_StringValueMap.get(ad_type);

            return String.format("*unknown (%d)*", ad_type);
        }
        public String ToString()
        {return _StringValue;}


        static
        {
            for (IASH_AdType ad_type : IASH_AdType.values()) {
                _ValueMap.put(ad_type._Value, ad_type);
                // ToString() here returns _StringValue, so the map holds the same display strings
                // the constructor stored.
                _StringValueMap.put(ad_type, ad_type.ToString());
            }
        }
    }


    /**
     * Lifecycle states of an ad, from fetch through showing; unlike the other two enums, there is
     * no COUNT sentinel.
     */
    public enum IASH_AdState
    {
        IAS_WaitingForFetch(0,"WaitingForFetch"),
        IAS_Fetching(1,"Fetching"),
        IAS_Available(2,"Available"),
        IAS_Unavailable(3,"Unavailable"),

        IAS_Showing(4,"Showing"),
        IAS_Showed_Complete(5,"Showed_Complete"),
        IAS_Showed_Incomplete(6,"Showed_Incomplete"),
        IAS_Show_Failed(7,"Show_Failed")

        ;

        private static HashMap<Object, Object> _ValueMap = new HashMap<Object, Object>();
        private static HashMap<Object, Object> _StringValueMap = new HashMap<Object, Object>();
        private int _Value;
        private String _StringValue;

        IASH_AdState(int value, String string_value)
        {
            _Value = value;
            _StringValue = string_value;
        }

        /**
         * An unknown code falls back to IAS_WaitingForFetch, so FromInt(8) and FromInt(0) both
         * return IAS_WaitingForFetch and callers cannot tell them apart.
         */
        public static IASH_AdState FromInt(int i)
        {
            if(_ValueMap.containsKey(i))
                return (IASH_AdState)_ValueMap.get(i);

            return IAS_WaitingForFetch;
        }

        public int ToInt()
        {
            return _Value;
        }

        public static String ToString(IASH_AdState ad_type)
        {
            if(_StringValueMap.containsKey(ad_type))
                return (String)_StringValueMap.get(ad_type);

            return String.format("*unknown (%d)*", ad_type);
        }
        public String ToString()
        {return _StringValue;}


        static
        {
            for (IASH_AdState ad_state : IASH_AdState.values()) {
                _ValueMap.put(ad_state._Value, ad_state);
                _StringValueMap.put(ad_state, ad_state.ToString());
            }
        }
    }





    /**********************************************
     *
     * Pool of dictionaries used to build the JSON objects we send over UnitySendMessage()
     *
     **********************************************/

    protected static Stack<HashMap<String, Object>> _ResultPool = new Stack<HashMap<String, Object>>();
    /**
     * The single permit makes the semaphore a lock around _ResultPool; a Stack's own methods do
     * not make a check-then-pop sequence atomic.
     */
    protected static Semaphore _ResultSemaphore = new Semaphore(1);
    /**
     * Both pools wait at most this many milliseconds for the permit, then fall back instead of
     * blocking the calling thread.
     */
    protected static long _SemaphoreTimeoutInMilliseconds = 3;

    /**
     * Always returns a non-null, empty map: a pooled one if the permit was obtained and the stack
     * had one, otherwise a new one. The caller owns it until it hands it to ReturnResultDict.
     */
    protected static HashMap<String, Object> GetResultDict()
    {
        boolean acquired_semaphore = false;

        try {
            LogMessage(_TAG, "ResultPool Semaphore: GetResultDict acquiring");
            // tryAcquire returns false if the permit is still held after 3 ms; an interrupt is
            // caught below and treated the same way.
            acquired_semaphore = _ResultSemaphore.tryAcquire(_SemaphoreTimeoutInMilliseconds, TimeUnit.MILLISECONDS);
            LogMessage(_TAG, "ResultPool Semaphore: tryAcquire {0}", acquired_semaphore?"SUCCESS":"FAILED");
        }
        catch (InterruptedException ex) {
            LogMessage(_TAG, "ResultPool Semaphore: GetResultDict InterruptedException");
            acquired_semaphore = false;
        }



        HashMap<String, Object> ret = null;

        if(acquired_semaphore)
        {
            // The empty check avoids the exception in normal use; the catch is a second guard that
            // leads to a fresh allocation.
            if (!_ResultPool.empty()) {
                try {
                    ret = _ResultPool.pop();
                } catch (EmptyStackException esx) {
                    ret = null;
                    LogMessage(_TAG, "*** ResultPool: GetResultDict encountered an empty stack exception!");
                }
            }
        }


        // Reached with null when the permit timed out or the pool was empty, so a miss costs one
        // allocation and never a failure.
        if(ret == null) {
            ret = new HashMap<String, Object>();
        }

        /* Prep for reuse. */
        ret.clear();

        // Release happens only on the acquiring path; releasing a permit that was never taken
        // would raise the count to two and let two threads into the pool at once.
        if(acquired_semaphore)
        {
            LogMessage(_TAG, "*** ResultPool: GetResultDict: Now contains {0} entries", _ResultPool.size());

            LogMessage(_TAG, "ResultPool Semaphore: GetResultDict releasing {0}", _ResultSemaphore.toString());
            _ResultSemaphore.release();
        }

        return ret;
    }


    /**
     * If the permit is not obtained within 3 ms, the map is simply not pooled. In either case the
     * caller must stop using it, because a later GetResultDict may hand it out and clear it.
     */
    public static void ReturnResultDict(HashMap<String, Object> dict) {

        boolean acquired_semaphore = false;
        try {
            LogMessage(_TAG, "ResultPool Semaphore: ReturnResultDict acquiring");
            acquired_semaphore = _ResultSemaphore.tryAcquire(_SemaphoreTimeoutInMilliseconds, TimeUnit.MILLISECONDS);
            LogMessage(_TAG, "ResultPool Semaphore: tryAcquire {0}", acquired_semaphore?"SUCCESS":"FAILED");
        }
        catch (InterruptedException ex) {
            LogMessage(_TAG, "ResultPool Semaphore: ReturnResultDict InterruptedException");
            acquired_semaphore = false;
        }


        if(acquired_semaphore)
        {
            // Stack.add appends to the same end that pop removes from, so this acts like push.
            _ResultPool.add(dict);
            LogMessage(_TAG, "*** ResultPool: ReturnResultDict: Now contains {0} entries", _ResultPool.size());

            LogMessage(_TAG, "ResultPool Semaphore: ReturnResultDict releasing {0}", _ResultSemaphore.toString());
            _ResultSemaphore.release();
        }


        return;
    }



    /**********************************************
     *
     * Debug Helper Functions
     *
     **********************************************/

    /* Verbose Logging. */
    protected static boolean _VerboseLogging = false;

    /**
     * Log tag used for the pool and semaphore messages; message-specific logs use the network name
     * as their tag.
     */
    protected final static String _TAG = "IASH_Helper";

    /**
     * The parameter is stored and then overwritten with true, so after any call GetVerboseLogging
     * returns true and LogMessage output is on.
     */
    public static void SetVerboseLogging(boolean verbose_logging_enabled)
    {
        _VerboseLogging = verbose_logging_enabled;

        /* Override this for now. */
        _VerboseLogging = true;


        // Uses the forced variant so the status line is written whatever the flag holds.
        IASH_Helper.LogMessageForced(_TAG, "VerboseLogging is now {0}", _VerboseLogging ? "ENABLED" : "DISABLED");
    }

    public static boolean GetVerboseLogging() {
        return _VerboseLogging;
    }

    /**
     * MessageFormat replaces {0}, {1}… with args, formats numbers by locale (for example 1234 can
     * become "1,234") and treats single quotes in the format as quoting.
     */
    protected static void LogMessage_Internal(String tag, String format, Object... args) {
        String message = MessageFormat.format(format, args);
        Log.d(tag, message);
    }

    public static void LogMessageForced(String tag, String format, Object... args) {
        LogMessage_Internal(tag, format, args);
    }

    /**
     * The arguments are still evaluated by the caller when the flag is off; only the formatting
     * and Log.d call are skipped.
     */
    public static void LogMessage(String tag, String format, Object... args) {
        if (_VerboseLogging)
            LogMessage_Internal(tag, format, args);
    }

    /**
     * Logs only when both should_log and the verbose flag are true.
     */
    public static void LogMessageConditional(String tag, boolean should_log, String format, Object... args) {
        if (should_log)
            LogMessage(tag, format, args);
    }


    /**********************************************
     *
     * String serialization for message sending to Unity Adapter.
     *
     **********************************************/

    /**
     * GetBooleanString: Accepts a bool and returns the C#-convention string
     *
     * @param value Bool value of the field
     * @return String "true" or "false".
     */
    public static String GetBooleanString(boolean value) {
        return value ? "true" : "false";
    }


    /**
     * Produces N, T and P entries. The map must be serialized before ReturnResultDict is called,
     * because once it is back in the pool another caller may clear and refill it.
     */
    public static String GetMessage(String network, IASH_AdType ad_type, String ad_space_name) {
        HashMap<String, Object> result = GetMessageDict(network, ad_type, ad_space_name);

        String ret = PelmetoPluginJsonHelper.toJsonStringSafe(result);

        ReturnResultDict(result);

        return ret;
    }


    /**
     * GetMessage_Dismissed: Generate the message required for Dismissed Callback
     */
    public static String GetMessage_Dismissed(String network, IASH_AdType ad_type, String ad_space_name, boolean completed)
    {
        // For example, ("AdMob", IAT_Video, "main", true) gives the entries N=AdMob, T=Video,
        // P=main and C=true.
        HashMap<String, Object> result = GetMessageDict(network, ad_type, ad_space_name);


        result.put(IASH_Completed_KeyName, GetBooleanString(completed));

        String ret = PelmetoPluginJsonHelper.toJsonStringSafe(result);

        ReturnResultDict(result);

        return ret;
    }

    public static String GetMessage_Error(String network, IASH_AdType ad_type, String ad_space_name, String error)
    {
        HashMap<String, Object> message_payload = GetMessageDict(network, ad_type, ad_space_name);

        // Adds the error text under E next to the N, T and P entries, for example E=no fill.
        message_payload.put(IASH_Error_KeyName, error);

        String ret = PelmetoPluginJsonHelper.toJsonStringSafe(message_payload);

        ReturnResultDict(message_payload);

        return ret;
    }

    /**
     * Builds its map directly, not through GetMessageDict, so the payload has only N and C, with
     * no ad type or ad space name.
     */
    public static String GetMessage_InitializationComplete(String network, boolean success)
    {
        HashMap<String, Object> result = GetResultDict();

        result.put(IASH_Network_Keyname, network);
        result.put(IASH_Completed_KeyName, GetBooleanString(success));

        String ret = PelmetoPluginJsonHelper.toJsonStringSafe(result);

        ReturnResultDict(result);

        return ret;
    }

    /**
     * Returns a pooled map that the caller must pass to ReturnResultDict once done; ad_type must
     * be non-null, because its ToString() is called.
     */
    public static HashMap<String, Object> GetMessageDict(String network, IASH_AdType ad_type, String ad_space_name)
    {
        HashMap<String, Object> result = GetResultDict();

        result.put(IASH_Network_Keyname, network);
        result.put(IASH_AdType_KeyName, ad_type.ToString());
        result.put(IASH_AdSpaceName_KeyName, ad_space_name);

        return result;
    }


    /**
     * Sends a message to the given Unity object and method on the UI thread.
     */
    public static void UnityMessage(String network, String class_name, String callback_method, String message_string)
    {
        // Posts the message and returns at once; it is delivered later, when the UI thread runs
        // the runnable. The network string becomes the runnable's log tag, and
        // UnityPlayer.currentActivity must be non-null here.
        UnityPlayer.currentActivity.runOnUiThread(ReportRunnable.GetItem(network, class_name, callback_method, message_string));
    }

    public static void UnityMessage_InitializeComplete(String class_name, String callback_method, String network, boolean success)
    {
        // The JSON is built on the calling thread, so the pooled map is back in its pool before
        // the runnable is posted.
        String message = GetMessage_InitializationComplete(network, success);
        UnityPlayer.currentActivity.runOnUiThread(ReportRunnable.GetItem(network, class_name, callback_method, message));
    }

    public static void UnityMessage_TypeAndAdSpaceName(String class_name, String callback_method, String network, IASH_AdType ad_type, String ad_space_name)
    {
        String message = GetMessage(network, ad_type, ad_space_name);
        UnityPlayer.currentActivity.runOnUiThread(ReportRunnable.GetItem(network, class_name, callback_method, message));
    }

    public static void UnityMessage_Error(String class_name, String callback_method, String network, IASH_AdType ad_type, String ad_space_name, String error_string)
    {
        String message = GetMessage_Error(network, ad_type, ad_space_name, error_string);
        UnityPlayer.currentActivity.runOnUiThread(ReportRunnable.GetItem(network, class_name, callback_method, message));
    }

    public static void UnityMessage_Dismissed(String class_name, String callback_method, String network, IASH_AdType ad_type, String ad_space_name, boolean completed)
    {
        String message = GetMessage_Dismissed(network, ad_type, ad_space_name, completed);
        UnityPlayer.currentActivity.runOnUiThread(ReportRunnable.GetItem(network, class_name, callback_method, message));
    }



    /* Now some specialized for the C# PelmetoAdManager in our Unity Assets. */
    public static void AdManager_UnityMessage_InitializeComplete(String network, boolean success)
    {
        // Always targets the initialization callback on the remote class; the other wrappers take
        // the callback name from the caller, such as RMN_AdReceived.
        UnityMessage_InitializeComplete(IASH_RemoteClassName, RMN_ServiceInitializeCompleted, network, success);
    }

    public static void AdManager_UnityMessage_TypeAndAdSpaceName(String callback_method, String network, IASH_AdType ad_type, String ad_space_name)
    {
        // The caller picks callback_method, for example RMN_AdReceived or RMN_AdFailedToReceive,
        // and the payload has N, T and P.
        UnityMessage_TypeAndAdSpaceName(IASH_RemoteClassName, callback_method, network, ad_type, ad_space_name);
    }

    public static void AdManager_UnityMessage_Error(String callback_method, String network, IASH_AdType ad_type, String ad_space_name, String error_message)
    {
        // Sends N, T, P and the error text under E to the given callback on the remote class.
        UnityMessage_Error(IASH_RemoteClassName, callback_method, network, ad_type, ad_space_name, error_message);
}
    public static void AdManager_UnityMessage_Dismissed(String callback_method, String network, IASH_AdType ad_type, String ad_space_name, boolean completed)
    {
        // Sends N, T, P and C, where C tells whether the ad ran to completion before it was
        // dismissed.
        UnityMessage_Dismissed(IASH_RemoteClassName, callback_method, network, ad_type, ad_space_name, completed);
    }



    /*
     * Pooled runnable that forwards a message to Unity via UnitySendMessage.
     */
    private static class ReportRunnable implements Runnable
    {
        /**
         * Pool of reusable runnables, guarded the same way as _ResultPool and, in addition, by the
         * synchronized static methods that lock the class.
         */
        protected static Stack<ReportRunnable> _ItemPool = new Stack<ReportRunnable>();
        protected static Semaphore _ItemSemaphore = new Semaphore(1);

        /**
         * Log tag for this item's messages; UnityMessage callers pass the network name here.
         */
        String Tag = "";
        String ClassName = "";
        String RemoteMethodName = "";
        String ReportString = "";

        ReportRunnable() {}

        /**
         * Overwrites every field, so a reused item keeps nothing from its previous message; a null
         * report becomes an empty string before it reaches UnitySendMessage.
         */
        public void Setup(String tag, String class_name, String remote_method_name, String report_string) {
            LogMessage(tag, "*** ReportRunnable::Setup: {0} : {1} : {2}", class_name, remote_method_name, report_string);

            Tag = tag;
            ClassName = class_name;
            RemoteMethodName = remote_method_name;
            ReportString = report_string != null ? report_string : "";
        }

        /**
         * Returns itself to the pool after sending, so a caller must not post the same instance
         * twice or use it after posting; a second run could send another message's data.
         */
        public void run() {
            LogMessage(Tag, "*** ReportRunnable: Running {0}::{1}", ClassName, RemoteMethodName);

            UnityPlayer.UnitySendMessage(ClassName, RemoteMethodName, ReportString);

            /* Return to pool. */
            ReturnItem(this);
        }


        /**
         * Always returns a configured runnable: a pooled one when the permit is obtained and the
         * pool is not empty, otherwise a new one.
         */
        public synchronized static ReportRunnable GetItem(String tag, String class_name, String remote_method_name, String report_string) {
            boolean acquired_semaphore = false;

            try {
                LogMessage(_TAG, "ReportRunnable Semaphore: GetItem acquiring");
                acquired_semaphore = _ItemSemaphore.tryAcquire(_SemaphoreTimeoutInMilliseconds, TimeUnit.MILLISECONDS);
                LogMessage(_TAG, "ReportRunnable Semaphore: tryAcquire {0}", acquired_semaphore?"SUCCESS":"FAILED");
            }
            catch (InterruptedException ex) {
                LogMessage(_TAG, "ReportRunnable Semaphore: GetItem InterruptedException");
                acquired_semaphore = false;
            }


            ReportRunnable ret = null;

            if(acquired_semaphore)
            {
                if (!_ItemPool.empty()) {
                    try {
                        ret = _ItemPool.pop();
                    } catch (EmptyStackException esx) {
                        ret = null;
                        LogMessage(tag, "*** ReportRunnable: GetItem encountered an empty stack exception!");
                    }
                }
            }


            if (ret == null) {
                ret = new ReportRunnable();
            }

            // Setup runs while the permit is still held when one was taken, and in every case
            // before the runnable is handed out.
            ret.Setup(tag, class_name, remote_method_name, report_string);


            if(acquired_semaphore)
            {
                LogMessage(tag, "*** ReportRunnable: GetItem: Now contains {0} entries", _ItemPool.size());

                LogMessage(_TAG, "ReportRunnable Semaphore: GetItem releasing {0}", _ItemSemaphore.toString());
                _ItemSemaphore.release();
            }


            return ret;
        }

        /**
         * Called from run on the UI thread. If the permit is not obtained within 3 ms, the item is
         * dropped rather than pooled, and the next GetItem allocates a new one.
         */
        public synchronized static void ReturnItem(ReportRunnable item) {

            boolean acquired_semaphore = false;
            try {
                LogMessage(_TAG, "ReportRunnable Semaphore: ReturnItem acquiring");
                acquired_semaphore = _ItemSemaphore.tryAcquire(_SemaphoreTimeoutInMilliseconds, TimeUnit.MILLISECONDS);
                LogMessage(_TAG, "ReportRunnable Semaphore: tryAcquire {0}", acquired_semaphore?"SUCCESS":"FAILED");
            }
            catch (InterruptedException ex) {
                LogMessage(_TAG, "ReportRunnable Semaphore: ReturnItem InterruptedException");
                acquired_semaphore = false;
            }


            if(acquired_semaphore)
            {
                // Pushed back onto the pool only after its message has been sent, so GetItem never
                // hands out a runnable that is still waiting to run.
                _ItemPool.add(item);
                LogMessage(item.Tag, "*** ReportRunnable: ReturnItem: Now contains {0} entries", _ItemPool.size());

                LogMessage(_TAG, "ReportRunnable Semaphore: ReturnItem releasing {0}", _ItemSemaphore.toString());
                _ItemSemaphore.release();
            }

            return;
        }
    }



}
