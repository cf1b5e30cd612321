/*
 * Checks and lists the runtime permissions for location, storage and camera. Both checks rely on
 * granted being 0 and denied being negative, so a group passes only if its results add up to
 * exactly 0.
 */
package uk.co.obtanor.ui.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class Permissions {

    private static final String[] LOCATION_PERMISSIONS = new String[]{
        android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static final String[] STORAGE_PERMISSIONS = new String[]{
        android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] CAMERA_PERMISSIONS = new String[]{
        android.Manifest.permission.CAMERA
    };

    public static boolean hasCameraPermission(Context context) {
        return hasAll(context, CAMERA_PERMISSIONS);
    }

    public static boolean hasLocationPermission(Context context) {
        return hasAll(context, LOCATION_PERMISSIONS);
    }

    public static boolean hasStoragePermission(Context context) {
        return hasAll(context, STORAGE_PERMISSIONS);
    }

    public static String[] getCameraPermissions() {
        return CAMERA_PERMISSIONS;
    }

    public static String[] getLocationPermissions() {
        return LOCATION_PERMISSIONS;
    }

    public static String[] getStoragePermissions() {
        return STORAGE_PERMISSIONS;
    }

    /**
     * Any denied result of -1 makes the sum negative, and an empty array gives false even though
     * its sum is 0.
     */
    public static boolean allGranted(int[] grantResults) {
        
        int total = 0;
        
        for (int grantResult : grantResults) {
            total += grantResult;
        }
        
        return grantResults.length > 0 && total == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean hasAll(Context context, String[] permissions) {
        
        // Every permission in the group must be granted; for example, fine granted and coarse
        // denied sum to -1, which fails.
        int total = 0;
        
        for (String permission : permissions) {
            total += ContextCompat.checkSelfPermission(context, permission);
        }
        
        return total == PackageManager.PERMISSION_GRANTED;
    }
}
