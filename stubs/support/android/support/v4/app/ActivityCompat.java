/*
 * Stand-in for the Android support library's ActivityCompat, which no registry here serves: only
 * the members MainActivity calls, handing on to the platform's own Activity permission calls.
 */
package android.support.v4.app;

import android.app.Activity;

/**
 * Unlike the library, no pre-API-23 fallback.
 */
public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
