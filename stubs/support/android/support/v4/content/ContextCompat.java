/*
 * Stand-in for the Android support library's ContextCompat, which no registry here serves: only
 * the member MainActivity calls, handing on to the platform's own Context permission check.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /**
     * API 23 only, unlike library.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
