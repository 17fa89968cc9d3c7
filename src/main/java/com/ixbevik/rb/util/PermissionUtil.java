/*
 * Asks for external storage write permission on Android M and later. requestPermissions stores the
 * activity in a static field that checkPermission reads, collects the permissions not yet granted
 * and requests them all in one system dialog with request code 127. On earlier versions it does
 * nothing.
 */
package com.ixbevik.rb.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Request permission in Android M
 * */
public class PermissionUtil {

    private static Activity activity;
    private static String deniedPermissions;

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(Activity currentActivity){
        // Must be assigned before checkPermission runs, because that method checks against this
        // stored activity.
        activity = currentActivity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissionArray = new ArrayList<>();
            if(checkPermission(permissionArray, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                deniedPermissions += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }
            // The system dialog appears only when at least one permission is missing; the answer
            // reaches the activity's permission result callback under code 127.
            if(permissionArray.size()>0){
                String[] permissions = permissionArray.toArray(new String[permissionArray.size()]);
                ActivityCompat.requestPermissions(currentActivity,permissions,127);
            }
        }
    }

    /**
     * adds the permission to the list when it still has to be requested; returns false in that case
     * */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean checkPermission(ArrayList<String> permissionArray, String permission) {
        // Any state other than PERMISSION_GRANTED puts the permission into the request list.
        if (ContextCompat.checkSelfPermission(activity, permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            permissionArray.add(permission);
            return false;
        }else {
            return true;
        }
    }
}
