/*
 * Checks and requests Android runtime permissions for the Unity app through a short-lived
 * activity. RequestPermissions starts this activity on top of the current Unity activity. onCreate
 * asks for each listed permission that is not yet granted, or finishes at once if none are
 * missing. After the user answers, onRequestPermissionsResult restarts the app through
 * PelmetoUtilitiesHelper if any permission was granted, then closes. CheckPermission answers
 * synchronously without showing anything.
 */
package com.pelmeto.imangiutilities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class PelmetoAndroidPermissionsActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Passed to requestPermissions; the result callback receives it back as requestCode.
     */
    private final int _PermissionsRequestCode = 1;

    /**
     * Each value must map to a platform permission string in GetPermissionString, and onCreate
     * goes through every value.
     */
    public enum Permissions {
        WriteExternalStorage
    }

    /**
     * Any value with no mapping gives an empty string, which CheckPermission treats as
     * unsupported.
     */
    private static String GetPermissionString(Permissions permissions) {
        switch (permissions) {
            case WriteExternalStorage:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            default:
                return "";
        }
    }

    /**
     * Returns true only when the mapped permission is already granted; an unmapped value is logged
     * and gives false.
     */
    public static boolean CheckPermission(Activity activity, Permissions permissions) {
        PelmetoUtilitiesActivity.LogMessage("PelmetoAndroidPermissionsActivity::CheckPermissions");
        String permissionString = GetPermissionString(permissions);
        if (!permissionString.isEmpty()) {
            return ContextCompat.checkSelfPermission(activity, permissionString) == PackageManager.PERMISSION_GRANTED;
        }
        PelmetoUtilitiesActivity.LogMessage("Unsupported permissions type");
        return false;
    }

    public static void RequestPermissions() {
        PelmetoUtilitiesActivity.LogMessage("PelmetoAndroidPermissionsActivity::RequestPermissions");
        Intent intent = new Intent(UnityPlayer.currentActivity, PelmetoAndroidPermissionsActivity.class);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle icicle) {
        PelmetoUtilitiesActivity.LogMessage("PelmetoAndroidPermissionsActivity::onCreate");
        super.onCreate(icicle);
        List<String> toRequest = new ArrayList<>();
        Permissions[] values = Permissions.values();
        for (Permissions permission : values) {
            String permissionString = GetPermissionString(permission);
            // Only permissions not yet granted are collected, so only missing ones are requested.
            if (ContextCompat.checkSelfPermission(this, permissionString) != PackageManager.PERMISSION_GRANTED) {
                toRequest.add(permissionString);
            }
        }
        // Finishing right away when nothing is missing keeps the empty activity off screen.
        // Otherwise it must stay alive to receive the result callback.
        if (!toRequest.isEmpty()) {
            String[] toRequestArray = toRequest.toArray(new String[toRequest.size()]);
            ActivityCompat.requestPermissions(this, toRequestArray, _PermissionsRequestCode);
            return;
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PelmetoUtilitiesActivity.LogMessage("PelmetoAndroidPermissionsActivity::onRequestPermissionsResult");
        // Any granted result triggers PelmetoUtilitiesHelper.Restart. The activity finishes
        // whether or not anything was granted, including when the user denied everything.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                PelmetoUtilitiesHelper.Restart();
            }
        }
        finish();
    }
}
