/*
 * Shows a native Android alert dialog for Unity and reports which button closed it. ShowAlert can
 * be called from any thread and posts InternalShowAlert to the UI thread. InternalShowAlert splits
 * the button string with PelmetoPluginHelper, places list entries in the dialog's positive,
 * negative and neutral slots, and attaches listeners. Each button press, and a cancel, sends one
 * result string to the Unity object PelmetoOSAlertManager through its DismissAlert method. That
 * string is built from a button index and its text.
 */
package com.pelmeto.imangiutilities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.pelmeto.plugincore.PelmetoPluginHelper;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class PelmetoAndroidAlert {
    /**
     * Packs the button's list index and its text into the single string Unity receives; the
     * encoding itself is left to PelmetoPluginHelper.StringFromArgs.
     */
    protected static String BuildButtonResultStr(int inButtonIdx, String inText) {
        return PelmetoPluginHelper.StringFromArgs(Integer.toString(inButtonIdx), inText);
    }

    /**
     * Entry point for Unity. Dialogs must be built and shown on the UI thread, so the work is
     * posted there through the current Unity activity instead of running on the caller's thread.
     */
    public static void ShowAlert(final String inTitle, final String inMessage, final String inButtonsString, final boolean inCancelable) {
        Log.d("PelmetoAndroidAlert", "ShowAlert Entry!!! Preparing for runOnUiThread");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PelmetoAndroidAlert.InternalShowAlert(inTitle, inMessage, inButtonsString, inCancelable);
            }
        });
    }

    protected static void InternalShowAlert(final String inTitle, final String inMessage, final String inButtonsString, final boolean inCancelable) {
        Log.d("PelmetoAndroidAlert", "InternalShowAlert Entry!!!");
        // inButtonsString carries every button label in one string; the resulting list is indexed
        // to pick each slot's label, and those indices are what Unity gets back.
        final List<String> buttonStringsList = PelmetoPluginHelper.ArrayListFromString(inButtonsString);
        Log.d("PelmetoAndroidAlert", "buttonStringsList size is:" + buttonStringsList.size());
        // Recorded before the default OK is added, so a dialog with no caller buttons later
        // reports empty text instead of OK.
        boolean hasNoExplicitButton = buttonStringsList.size() == 0;
        if (buttonStringsList.size() == 0) {
            Log.d("PelmetoAndroidAlert", "Adding OK element");
            buttonStringsList.add(0, "OK");
        }
        // Slot indices into buttonStringsList, where -1 means the slot gets no button. With four
        // labels A, B, C, D: positive is 0 (A), negative is 1 (B) and neutral is 3 (D). Only
        // indices 0, 1 and the last are used, so C gets no button.
        int positiveButtonIdx = 0;
        int negativeButtonIdx = -1;
        int neutralButtonIdx = buttonStringsList.size() - 1;
        // One button: neutral only. Two: positive and neutral. Three or more: positive, negative and the last as neutral.
        if (buttonStringsList.size() == 1) {
            positiveButtonIdx = -1;
            neutralButtonIdx = 0;
        } else if (buttonStringsList.size() == 2) {
            neutralButtonIdx = 1;
        } else if (buttonStringsList.size() >= 3) {
            neutralButtonIdx = buttonStringsList.size() - 1;
            negativeButtonIdx = 1;
        } else {
            positiveButtonIdx = -1;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle(inTitle);
        builder.setMessage(inMessage);
        builder.setCancelable(inCancelable);
        if (positiveButtonIdx >= 0) {
            final String finalPositiveBtnText = buttonStringsList.get(positiveButtonIdx);
            final int finalPositiveButtonIdx = positiveButtonIdx;
            builder.setPositiveButton(finalPositiveBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The index and label are captured as finals so the listener reports this
                    // button's list position, not the dialog's which constant.
                    String inString = PelmetoAndroidAlert.BuildButtonResultStr(finalPositiveButtonIdx, finalPositiveBtnText);
                    Log.d("PelmetoAndroidAlert", "Positive - " + which + " - Sending string to unity:" + inString);
                    UnityPlayer.UnitySendMessage("PelmetoOSAlertManager", "DismissAlert", inString);
                }
            });
        }
        if (negativeButtonIdx >= 0) {
            final String finalNegativeBtnText = buttonStringsList.get(negativeButtonIdx);
            final int finalNegativeButtonIdx = negativeButtonIdx;
            builder.setNegativeButton(finalNegativeBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String inString = PelmetoAndroidAlert.BuildButtonResultStr(finalNegativeButtonIdx, finalNegativeBtnText);
                    Log.d("PelmetoAndroidAlert", "Negative - " + which + " - Sending string to unity:" + inString);
                    UnityPlayer.UnitySendMessage("PelmetoOSAlertManager", "DismissAlert", inString);
                }
            });
        }
        if (neutralButtonIdx >= 0) {
            final String finalNeutralBtnText = buttonStringsList.get(neutralButtonIdx);
            final int finalNeutralButtonIdx = neutralButtonIdx;
            // With no caller buttons, the neutral OK reports index 0 with empty text.
            final String returnText = hasNoExplicitButton ? "" : finalNeutralBtnText;
            builder.setNeutralButton(finalNeutralBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String inString = PelmetoAndroidAlert.BuildButtonResultStr(finalNeutralButtonIdx, returnText);
                    Log.d("PelmetoAndroidAlert", "Neutral - " + which + " - Sending string to unity:" + inString);
                    UnityPlayer.UnitySendMessage("PelmetoOSAlertManager", "DismissAlert", inString);
                }
            });
        }
        // A cancel, such as a back press when inCancelable is true, reports the same index and
        // text as the neutral button, so Unity sees it as that button being chosen. The list is
        // never empty here, so neutralButtonIdx is at least 0.
        final String finalNeutralBtnText2 = buttonStringsList.get(neutralButtonIdx);
        final int finalNeutralButtonIdx2 = neutralButtonIdx;
        final String returnText2 = hasNoExplicitButton ? "" : finalNeutralBtnText2;
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                String inString = PelmetoAndroidAlert.BuildButtonResultStr(finalNeutralButtonIdx2, returnText2);
                Log.d("PelmetoAndroidAlert", "CANCEL DIALOG Sending string to unity:" + inString);
                UnityPlayer.UnitySendMessage("PelmetoOSAlertManager", "DismissAlert", inString);
            }
        });
        AlertDialog dlg = builder.create();
        Log.d("PelmetoAndroidAlert", "ShowAlert Showing new dialog!!!");
        dlg.show();
    }
}
